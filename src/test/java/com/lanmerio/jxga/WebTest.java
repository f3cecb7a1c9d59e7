/*
 * Robolectric tests that drive the app's web page screens, WebBrowserActivity and
 * WebBrowserActivityEx, and the JsObject bridge their pages call. page() opens the first screen
 * the way the main tab does and keeps its controller in the page field. Later lifecycle cycles on
 * that controller make the activity pass on results left in its static fields. Each test gets the
 * bridge from the WebView, calls it as page script would, and checks two things: the intents it
 * starts and the last URL the WebView loaded. Answers to the page show up there as "javascript:
 * ..." calls. pageEx() needs page() and opens the second screen from a link on the first.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmerio.jxga.utils.ComFunc;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 23 to 25: the web page screens and the calls their pages make through JsObject. */
public class WebTest extends AppTestBase {
    /**
     * Controller of the last screen built by page(). Tests cycle it with pause…resume so the
     * activity picks up scan results, and pageEx() leaves the first screen here.
     */
    private ActivityController<WebBrowserActivity> page;

    /**
     * Builds the screen from the intent the im_main_gn_cx click actually started, so the extras
     * and URL are the app's own, not hand-made.
     */
    private WebBrowserActivity page() {
        signIn("13800000001");
        tabs.get().getCurrentActivity().findViewById(R.id.im_main_gn_cx).performClick();
        page = Robolectric.buildActivity(WebBrowserActivity.class, started(WebBrowserActivity.class)).setup();
        return page.get();
    }

    private static WebView web(Activity activity) {
        // The two screens use different WebView ids; any activity that is not a WebBrowserActivity
        // is looked up with the Ex id.
        return activity.findViewById(activity instanceof WebBrowserActivity ? R.id.web_webbrowser_Content : R.id.web_webbrowserex_Content);
    }

    private static String loaded(Activity activity) {
        // The shadow keeps only the last URL given to loadUrl, so each "javascript: ..." call the
        // activity makes replaces the page address here.
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /**
     * Grants whatever the activity last asked for, then replays the answer under requestCode so
     * the activity's own handler carries out the deferred action. The all-zero array means
     * PERMISSION_GRANTED for each entry; the tests use code 3 for calls and 1 for the camera.
     */
    private static void grant(Activity activity, int requestCode) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        activity.onRequestPermissionsResult(requestCode, asked, granted);
    }

    /**
     * Writes a solid 64×48 PNG that stands in for a picked or shot photo, creating missing parent
     * folders first.
     */
    static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1565C0);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void page_loads_follows_progress_goes_back_and_calls_tel_links() {
        WebBrowserActivity web = page();
        // The first load carries the GAWX query; the stored web version then reads "3".
        assertTrue(loaded(web).startsWith("http://127.0.0.1:18080/web/JCCX.html?GAWX="));
        assertTrue(shadowOf(web(web)).wasClearCacheCalled());
        assertEquals("3", ComFunc.GetUserInfo(app).getWebVer());

        ProgressBar progress = web.findViewById(R.id.pro_webbrowser);
        // Progress goes through the chrome client: 40 sets the bar to 40, and 100 hides it.
        shadowOf(web(web)).getWebChromeClient().onProgressChanged(web(web), 40);
        assertEquals(40, progress.getProgress());
        shadowOf(web(web)).getWebChromeClient().onProgressChanged(web(web), 100);
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(shadowOf(web(web)).getWebViewClient().shouldOverrideUrlLoading(web(web), "tel://079186200000"));
        grant(web, 3);
        Intent call = started(i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:079186200000", call.getDataString());

        // Back steps the WebView back while it has history; without history, the back button
        // finishes the screen.
        shadowOf(web(web)).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(web(web)).getGoBackInvocations());
        shadowOf(web(web)).setCanGoBack(false);
        web.findViewById(R.id.lay_webbrowser_back).performClick();
        assertTrue(web.isFinishing());

        // A screen opened directly with these extras does not clear the cache, unlike the one
        // opened from the main tab.
        WebBrowserActivity again = open(WebBrowserActivity.class, new Intent(app, WebBrowserActivity.class)
                .putExtra("xxly", "sys").putExtra("url", "http://127.0.0.1:18080/web/A.html").putExtra("type", "jccx"));
        assertTrue(!shadowOf(web(again)).wasClearCacheCalled());
    }

    @Test
    public void page_script_sets_title_bar_version_and_new_pages() {
        WebBrowserActivity web = page();
        WebBrowserActivity.JsObject js = bridge(web);
        js.SetNavigationTitle("企业详情");
        js.HideNavigationBar();
        // Title and bar changes reach the views only after a delay, so the test waits for them.
        waitFor(() -> web.findViewById(R.id.lay_webbrowser_title).getVisibility() == View.GONE);
        assertEquals("企业详情", ((TextView) web.findViewById(R.id.txt_webbrowser_title)).getText().toString());
        // While the bar is hidden, back asks the page to leave full-image view instead of going
        // back.
        web.onBackPressed();
        assertEquals("javascript: outFullImg()", loaded(web));
        js.ShowNavigationBar();
        waitFor(() -> web.findViewById(R.id.lay_webbrowser_title).getVisibility() == View.VISIBLE);
        assertEquals(1, js.GetAppVersion());
        js.GetNewURLByTitle("QYXQ.html?id=5", "企业");
        // A relative path is resolved against the server's /web/ base and opened in the Ex screen.
        assertEquals("http://127.0.0.1:18080/web/QYXQ.html?id=5", started(WebBrowserActivityEx.class).getStringExtra("url"));
        js.GoBack("");
        assertTrue(web.isFinishing());
    }

    @Test
    public void scan_results_reach_the_page() {
        WebBrowserActivity web = page();
        // The bridge call only records the field name "sfz". The number and name arrive through
        // the static fields, and the restart-resume cycle sends them to showSFZ.
        bridge(web).CatchPerCard("sfz");
        WebBrowserActivity.gSFZ_HM = "360102199001011234";
        WebBrowserActivity.gSFZ_XM = "张三";
        page.pause().stop().restart().start().resume();
        assertEquals("javascript: showSFZ('sfz','360102199001011234','张三')", loaded(web));
        bridge(web).CatchCar("cjh");
        // A VIN of "err" makes the page hide its tip rather than receive a result.
        WebBrowserActivity.gCJH = "err";
        page.pause().stop().restart().start().resume();
        assertEquals("javascript: HideTip()", loaded(web));
    }

    @Test
    public void photo_from_the_album_is_compressed_and_sent_as_base64() throws Exception {
        WebBrowserActivity web = page();
        // CAMERA is denied, so CatchPhoto first asks for it. Once grant answers code 1, the choice
        // list appears; index 1 is picked and confirmed, which starts ACTION_PICK.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        bridge(web).CatchPhoto("zp");
        grant(web, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent pick = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        File chosen = picture(new File(app.getCacheDir(), "album.png"));
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // The picked file reaches the page only after a delay, so the test polls for the
        // showCamera call.
        waitFor(() -> loaded(web).startsWith("javascript: showCamera('zp','"));
        // Strips the call prefix and the trailing "')" (2 characters), leaving the base64 payload.
        String base64 = loaded(web).substring("javascript: showCamera('zp','".length(), loaded(web).length() - 2);
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // FF D8 opens every JPEG, so the PNG from the album was re-encoded before sending.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void page_asks_for_unbinding_and_signs_out() {
        WebBrowserActivity web = page();
        bridge(web).HttpToApp_UnBand("确定要解除绑定吗？");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要解除绑定吗？", shadowOf(ask).getMessage());
        // In this dialog the negative button performs the unbinding: login opens, the stored login
        // name is emptied and the page finishes.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        started(LoginActivity.class);
        assertEquals("", ComFunc.GetUserInfo(app).getLoginName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void page_unbinds_without_asking_when_it_sends_no_question() {
        WebBrowserActivity web = page();
        bridge(web).HttpToApp_UnBand("");
        started(LoginActivity.class);
        // With an empty question there is no dialog, and the backend's first user loses its
        // OtherNum at once.
        assertEquals("", ((com.alibaba.fastjson.JSONObject) backend.getJSONArray("users").get(0)).getString("OtherNum"));
    }

    @Test
    public void page_calls_a_phone_number_after_asking() {
        WebBrowserActivity web = page();
        // An empty number stops with a toast and starts nothing.
        bridge(web).HttpToApp_CallPhone("");
        assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        bridge(web).HttpToApp_CallPhone("079186200000");
        // A dialog shows the number on btn_phone; clicking it asks for CALL_PHONE, and the call
        // starts only after grant answers code 3.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button phone = dialog.findViewById(R.id.btn_phone);
        assertEquals("079186200000", phone.getText().toString());
        phone.performClick();
        grant(web, 3);
        assertEquals("tel:079186200000", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
    }

    @Test
    public void file_chooser_result_goes_back_to_the_page() {
        WebBrowserActivity web = page();
        Uri[] received = new Uri[1];
        ValueCallback<Uri> callback = uri -> received[0] = uri;
        // The file request is wrapped in ACTION_CHOOSER, and the Uri returned for it is handed
        // straight to the page's callback.
        web.mMyChient.openFileChooser(callback, "image/*", "");
        Intent chooser = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Uri chosen = Uri.parse("file:///sdcard/a.png");
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(chosen, received[0]);
    }

    /**
     * The page field keeps the first screen, while the returned controller is for the Ex screen
     * built from the intent GetNewURLByTitle started.
     */
    private ActivityController<WebBrowserActivityEx> pageEx() {
        page();
        bridge(page.get()).GetNewURLByTitle("QYXQ.html?id=5", "企业");
        return Robolectric.buildActivity(WebBrowserActivityEx.class, started(WebBrowserActivityEx.class)).setup();
    }

    private static WebBrowserActivityEx.JsObject bridge(WebBrowserActivityEx page) {
        // Returns the object the screen registered on its WebView under the name "JsObject".
        return (WebBrowserActivityEx.JsObject) shadowOf(web(page)).getJavascriptInterface("JsObject");
    }

    @Test
    public void ex_page_script_gets_a_typed_vin_title_version_and_map() {
        ActivityController<WebBrowserActivityEx> ex = pageEx();
        WebBrowserActivityEx web = ex.get();
        bridge(web).CatchCar("cjh1");
        // CatchCar("cjh1") starts the VIN scan action; after a VIN is typed there, the next resume
        // sends it to showCJH under the same field name.
        Intent scan = started(i -> "etop.vin.scan_camera".equals(i.getAction()));
        ResolvedScanner scanner = new ResolvedScanner(scan);
        scanner.type("LSVAA4182E2123456");
        ex.pause().stop().restart().start().resume();
        assertEquals("javascript: showCJH('cjh1','LSVAA4182E2123456')", loaded(web));

        bridge(web).SetNavigationTitle("车辆");
        waitFor(() -> ((TextView) web.findViewById(R.id.txt_webbrowserex_title)).getText().toString().equals("车辆"));
        assertEquals(1, bridge(web).GetAppVersion());
        bridge(web).ShowBaiduByNameLonLat("dt", "东湖旅馆", "115.89", "28.68");
        Intent map = started(OverlayDemo.class);
        assertEquals("东湖旅馆", map.getStringExtra("QYName"));
        OverlayDemo overlay = open(OverlayDemo.class, map);
        overlay.findViewById(R.id.lay_map_back).performClick();
        shadowOf(web).receiveResult(map, shadowOf(overlay).getResultCode(), shadowOf(overlay).getResultIntent());
        assertEquals("javascript: BaiDuLocationRet('dt','115\\u002e89','28\\u002e68')", loaded(web));
        assertEquals("", WebBrowserActivity.glongitude);
    }

    /** The VIN scanner stand-in the app's intent resolves to, with the VIN typed and OK pressed. */
    private class ResolvedScanner {
        final Activity activity;

        /**
         * Looks up whichever activity the package manager resolves the scan action to and builds
         * that class with the same intent, so the test needs no class name. A class that cannot be
         * loaded fails the test.
         */
        ResolvedScanner(Intent scan) {
            String name = app.getPackageManager().resolveActivity(scan, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
            try {
                activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), scan).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Expects the content root to be a LinearLayout holding the VIN field at index 0 and the
         * OK button at index 1; OK must finish the scanner.
         */
        void type(String vin) {
            LinearLayout form = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText(vin);
            form.getChildAt(1).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void ex_photo_from_the_camera_goes_through_the_crop_step() throws Exception {
        WebBrowserActivityEx web = pageEx().get();
        // The camera path needs mounted external storage; confirming the dialog straight away
        // starts IMAGE_CAPTURE with an output Uri.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        bridge(web).CatchPhoto("zp");
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent camera = started(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera by writing the picture to the requested output path; the capture
        // result then carries no data intent.
        picture(new File(shot.getPath()));
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = started(i -> "com.android.camera.action.CROP".equals(i.getAction()));
        // The crop step works on the same Uri the camera wrote. An OK crop, even with an empty
        // intent, sends the picture to showCamera.
        assertEquals(shot, crop.getData());
        shadowOf(web).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(loaded(web).startsWith("javascript: showCamera('zp','"));
    }
}
