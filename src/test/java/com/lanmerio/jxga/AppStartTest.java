/*
 * Starts the app as its manifest does, checks startup side effects and opens the launcher's login
 * screen. It then renders that screen at 480 x 800 into target/login-screen.png and prints its
 * texts and input hints to standard output.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Job 1 and README's start command: the manifest's application and launcher against the backend
 * stand-in, printing what the login screen shows and drawing it to target/login-screen.png.
 */
public class AppStartTest extends AppTestBase {
    @Test
    public void app_starts_and_shows_the_login_screen() throws Exception {
        // Startup is expected to have created notification channel "1"; getNotificationChannel
        // returns null otherwise.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("1"));
        // The device id is filled in off the main thread, so the test waits until it is non-empty
        // instead of reading it at once.
        waitFor(() -> !((DemoApplication) app).getDeviceID().isEmpty());

        assertEquals(LoginActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        LoginActivity login = loginScreen();

        View screen = login.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size, so the drawing
        // fills the 480 x 800 picture.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen (device id " + ((DemoApplication) app).getDeviceID() + "):");
        print(screen);
    }

    /**
     * Walks the view tree depth-first. EditText is tested before TextView because it is a subclass
     * and would otherwise print without its hint; views that are neither text nor groups print
     * nothing.
     */
    private static void print(View view) {
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
