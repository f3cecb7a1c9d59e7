/*
 * Drives a signed-in officer's home tab under Robolectric and checks what it shows and what it
 * starts. Each test signs in, gets the tab that is currently shown through main(), and checks view
 * text, started intents, toasts and dialogs. The enterprise figures come from the backend's
 * enterprises array. Two tests change that array and then ask the page to reload. Expected URLs
 * are rebuilt with DESUtil.encrypt, so these checks follow whatever that cipher returns.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.client.android.CaptureActivity;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.DESUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 16: the main page of a signed-in officer, against the backend stand-in. */
public class MainTest extends AppTestBase {
    /**
     * Plain text behind the GAWX parameter for officer 13800000001: a fixed app prefix, then the
     * 360102010000 value, then the 880001 value shown in the header, each followed by ★. The scan
     * test appends the enterprise code after the last ★.
     */
    private static final String GAWX_TEXT = "JXGA_APP★360102010000★880001★";

    /**
     * Returns the activity the tab screen is showing now, so it is only valid after signIn. The
     * cast fails if the my tab is selected.
     */
    private MainActivity main() {
        return (MainActivity) tabs.get().getCurrentActivity();
    }

    private String text(int id) {
        return ((TextView) main().findViewById(id)).getText().toString();
    }

    @Test
    public void header_shows_the_officer_and_the_label_of_his_unit_level() {
        signIn("13800000001");
        // This officer's name is cut and ends with an ellipsis. Officer 13800000004 below shows
        // his name in full, and his last label reads as a checked count instead of an unchecked
        // count.
        assertEquals("欧阳建国...", text(R.id.txt_main_mj));
        assertEquals("880001", text(R.id.txt_main_jh));
        assertEquals("八一桥派出所", text(R.id.txt_main_dw));
        assertEquals("东湖区企业检查平台", text(R.id.txt_main_title));
        assertEquals("月未检查企业", text(R.id.txt_main_bt_wjc));
        // Clears the stored user so the second signIn starts from nothing and does not reuse the
        // first session.
        ComFunc.ClearUserInfo(app);
        signIn("13800000004");
        assertEquals("李明", text(R.id.txt_main_mj));
        assertEquals("月检查企业数", text(R.id.txt_main_bt_wjc));
    }

    @Test
    public void figures_come_on_open_on_pull_to_refresh_and_on_a_page_reload() {
        signIn("13800000001");
        // Opening figures for three enterprises with one checked: 2 unchecked, and 1 of 3 checked
        // gives 33%.
        waitFor(() -> text(R.id.txt_main_wjc).equals("2家（检查率33%）"));
        assertEquals("3家", text(R.id.txt_main_qys));
        assertEquals("1家", text(R.id.txt_main_dsh));
        assertEquals("1家（上传率66%）", text(R.id.txt_main_scl));

        ((JSONObject) backend.getJSONArray("enterprises").get(1)).put("JC", true);
        // Simulates a pull-down gesture on the pull-to-refresh view: a press near the top, moves
        // in 30-pixel steps down to 700, then a release.
        View pull = main().findViewById(R.id.pull_refresh_scrollview);
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 700; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 700, 0));
        // Two of three checked: 1 unchecked, and 2/3 = 66.7% shows as 66%, so the rate is cut off
        // rather than rounded.
        waitFor(() -> text(R.id.txt_main_wjc).equals("1家（检查率66%）"));

        ((JSONObject) backend.getJSONArray("enterprises").get(2)).put("JC", true);
        main().findViewById(R.id.lay_main_qys).performClick();
        WebBrowserActivity page = open(WebBrowserActivity.class, started(WebBrowserActivity.class));
        bridge(page).ReloadMsg("");
        // All three checked: 0 unchecked and 3/3 = 100%.
        waitFor(() -> text(R.id.txt_main_wjc).equals("0家（检查率100%）"));
    }

    @Test
    public void function_buttons_open_their_pages_with_the_encrypted_parameters() throws Exception {
        signIn("13800000001");
        String session = ComFunc.GetUserInfo(app).getSessionID();
        // buttons, pages and titles are parallel arrays. Index i pairs a view with the page name
        // in its URL and the title it passes, so keep them the same length and order.
        int[] buttons = {R.id.im_main_gn_cx, R.id.im_main_gn_clcx, R.id.im_main_gn_cltj, R.id.im_main_gn_scl,
                R.id.im_main_gn_gz, R.id.lay_main_qys, R.id.lay_main_dsh, R.id.lay_main_scl, R.id.lay_main_wjc};
        String[] pages = {"JCCX", "CLCX", "CLTJ", "YSCL", "GZSD", "QYSJ", "QYDS", "RWSC", "YWSC"};
        String[] titles = {"查询", "材料查询", "材料填写", "印刷材料", "告知送达", "企业受检", "待审", "任务上传", "月未检查企业"};
        for (int i = 0; i < buttons.length; i++) {
            main().findViewById(buttons[i]).performClick();
            Intent page = started(WebBrowserActivity.class);
            // Expected URL: the web base, then the page name, then GAWX as the DES hex of the
            // officer text, then HHID as the raw session id.
            assertEquals("http://127.0.0.1:18080/web/" + pages[i] + ".html?GAWX=" + DESUtil.encrypt(GAWX_TEXT)
                    + "&HHID=" + session, page.getStringExtra("url"));
            assertEquals(titles[i], page.getStringExtra("title"));
        }
    }

    /**
     * Draws text as a 240x240 QR code in a temporary PNG file and returns its file Uri, so the
     * scanner can be given an image as if it were picked from storage. Set modules become opaque
     * black pixels and the rest opaque white.
     */
    private static Uri qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void check_registration_scans_after_asking_for_the_camera() throws Exception {
        signIn("13800000001");
        // With the camera denied, the registration button must go through
        // CapturePermissionActivity, and that activity must request the camera permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        main().findViewById(R.id.im_main_gn_dj).performClick();
        CapturePermissionActivity ask = open(CapturePermissionActivity.class, started(CapturePermissionActivity.class));
        assertEquals(Manifest.permission.CAMERA, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer to the request must show a toast that starts with the no-camera text.
        ask.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有相机权限"));

        // Second round with the permission granted: the permission activity finishes and the zxing
        // CaptureActivity is started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ask = open(CapturePermissionActivity.class, new Intent(app, CapturePermissionActivity.class));
        ask.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(ask.isFinishing());
        CaptureActivity scanner = open(CaptureActivity.class, started(CaptureActivity.class));
        // The scanner has started a content picker. The test answers that picker with a generated
        // QR image instead of a camera frame.
        Intent pick = started(i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        // The tab screen is paused and stopped while the scanner holds the foreground. The
        // registration page is only checked after the tab screen resumes.
        tabs.pause().stop();
        // A code with two comma-separated fields. The first field is appended to the GAWX text.
        // The second field ends GAPARAM, after the officer's full name and unit, with ★ between
        // them.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture("QY0001,20261217")));
        assertTrue(scanner.isFinishing());
        tabs.restart().start().resume();
        Intent registration = started(WebBrowserActivity.class);
        assertEquals("http://127.0.0.1:18080/web/JCDJ.html?GAWX=" + DESUtil.encrypt(GAWX_TEXT + "QY0001")
                + "&GAPARAM=" + DESUtil.encrypt("欧阳建国民警★八一桥派出所★20261217")
                + "&HHID=" + ComFunc.GetUserInfo(app).getSessionID(), registration.getStringExtra("url"));

        main().findViewById(R.id.im_main_gn_dj).performClick();
        scanner = open(CaptureActivity.class, started(CaptureActivity.class));
        tabs.pause().stop();
        // A code with only one field must be refused with the rescan toast.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture("QY0001")));
        tabs.restart().start().resume();
        assertEquals("二维码错误，请重新扫描公安检查二维码!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notifications_switched_off_lead_to_the_app_settings() {
        // Notifications are turned off before sign-in, so the tab screen asks whether to open
        // settings. The positive button must open this package's app details settings page.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        signIn("13800000001");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您没有打开通知权限，是否去打开", shadowOf(dialog).getMessage());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = started(i -> "android.settings.APPLICATION_DETAILS_SETTINGS".equals(i.getAction()));
        assertEquals("package:com.lanmerio.jxga", settings.getDataString());
    }

    @Test
    public void push_account_is_bound_to_the_unit_once() {
        signIn("13800000001");
        // The push binding is read back from the push_standin SharedPreferences file.
        SharedPreferences push = app.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        assertEquals("360102010000", push.getString("account", null));
        waitFor(() -> ComFunc.GetUserInfo(app).getAliZH().equals("360102010000"));
        // Overwrites the stored account and builds a new tab screen. The value must stay
        // unchanged, so no rebinding happens once getAliZH already holds the unit code.
        push.edit().putString("account", "released elsewhere").commit();
        Robolectric.buildActivity(TabMainActivity.class).setup();
        assertEquals("released elsewhere", push.getString("account", null));
    }
}
