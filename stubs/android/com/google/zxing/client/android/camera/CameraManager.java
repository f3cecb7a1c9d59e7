package com.google.zxing.client.android.camera;

import android.content.Context;

/**
 * Stand-in for zxing's Android camera manager (the camera is a device, and the Android scanner is
 * not served): the scanner stand-in reads a picture instead, so the driver is never open.
 */
public class CameraManager {
    private boolean open;

    public CameraManager(Context context) {
    }

    public boolean isOpen() {
        return open;
    }

    public void closeDriver() {
        open = false;
    }
}
