package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native JPEG library: writes the bitmap as JPEG at the given quality with the
 * platform encoder.
 */
public class NativeUtil {
    public static void compressBitmap(Bitmap bit, int quality, String fileName, boolean optimize) throws IOException {
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
