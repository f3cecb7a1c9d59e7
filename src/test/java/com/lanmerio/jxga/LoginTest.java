/*
 * Exercises the login screen end to end against the test backend, with Robolectric activities
 * running alongside real background threads. Each test first changes the backend's JSON ("road",
 * "app", "users") to steer which branch the app takes. It then checks toasts, dialogs, started
 * intents or backend data.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.utils.DESUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 9: from the login screen on, against the backend stand-in. */
public class LoginTest extends AppTestBase {
    /**
     * Returns the most recent alert dialog Robolectric has seen, which may belong to an earlier
     * step, so tests wait until it is showing or carries the expected message.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks a link on the login screen and returns the url extra of the next WebBrowserActivity
     * intent, consuming that intent from the started list.
     */
    private String pageOf(LoginActivity login, int link) {
        login.findViewById(link).performClick();
        return started(WebBrowserActivity.class).getStringExtra("url");
    }

    @Test
    public void address_file_gives_the_urls_and_defaults_stand_in_when_it_fails() {
        // On the first load, the register link uses the host read from the server-address
        // response.
        assertEquals("http://127.0.0.1:18080/app/Register.html?type=jxga", pageOf(loginScreen(), R.id.txt_login_register));
        // Removing StartTip from the road data makes that response unusable, so the next login
        // screen builds the same link on its default host.
        backend.getJSONObject("road").remove("StartTip");
        assertEquals("http://localhost:18080/app/Register.html?type=jxga", pageOf(loginScreen(), R.id.txt_login_register));
    }

    @Test
    public void start_tip_of_type_1_shows_and_type_2_goes_on_to_automatic_sign_in() {
        // Signing in once saves a password, which the later login screens need for automatic
        // sign-in.
        signIn("13800000001");
        JSONObject road = backend.getJSONObject("road");
        road.put("StartTip", "系统维护通知");
        road.put("StartTipType", "1");
        loginScreen();
        // With type 1 the tip is shown as a dialog carrying that message.
        assertEquals("系统维护通知", shadowOf(dialog()).getMessage());
        road.put("StartTipType", "2");
        LoginActivity login = loginScreen();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // With type 2, pressing the positive button continues: the password field shows six
        // asterisks, one per character of the saved 123456, and the tab screen starts.
        assertEquals("******", ((EditText) login.findViewById(R.id.txt_login_password)).getText().toString());
        started(TabMainActivity.class);
    }

    @Test
    public void empty_fields_and_a_wrong_password_are_refused() {
        LoginActivity login = loginScreen();
        // An empty name is refused before the password is looked at; only with both fields filled
        // does the server answer.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_login_username, "13800000001");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.txt_login_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong-password answer comes from a background request, so the test waits for the
        // toast and then expects the password field to have been emptied.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) login.findViewById(R.id.txt_login_password)).getText().toString());
    }

    @Test
    public void eye_shows_and_hides_the_password() {
        LoginActivity login = loginScreen();
        EditText password = login.findViewById(R.id.txt_login_password);
        ImageView eye = login.findViewById(R.id.im_login_password);
        // Each click toggles both the password field's input type and the eye icon; two clicks
        // return to the hidden state.
        eye.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(R.drawable.see, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        assertEquals(R.drawable.see_no, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void new_version_is_downloaded_installed_and_login_goes_on() throws Exception {
        backend.getJSONObject("app").put("NEWVERSION", "2");
        // Storage permission is denied first, so the update path has to request it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = typeAndLogIn("13800000001", "123456");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("检测到新版本，立即更新吗？", shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the test grants the
        // permissions and calls the result method with request code 3.
        login.onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The install intent is a VIEW with the package-archive type, and the downloaded file must
        // hold exactly the backend's APK text.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(backend.getJSONObject("app").getString("APK"),
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        // ISMUST is not 1 here, so after installation the login goes on to the tab screen.
        started(TabMainActivity.class);
    }

    @Test
    public void mandatory_update_offers_no_later() {
        backend.getJSONObject("app").put("NEWVERSION", "2");
        // With ISMUST set to 1 the question changes and no negative button is visible, leaving no
        // way to postpone.
        backend.getJSONObject("app").put("ISMUST", "1");
        typeAndLogIn("13800000001", "123456");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("您现在的版本已经无法继续使用，请立即更新！", shadowOf(dialog()).getMessage());
        assertFalse(dialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void operation_tip_shows_before_going_on() {
        backend.getJSONObject("app").put("OPTIP", "今日有检查任务");
        // OPTIP with OPTYPE 2 shows the tip as a dialog whose positive button continues to the tab
        // screen.
        backend.getJSONObject("app").put("OPTYPE", "2");
        typeAndLogIn("13800000001", "123456");
        waitFor(() -> dialog() != null && dialog().isShowing());
        assertEquals("今日有检查任务", shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        started(TabMainActivity.class);
    }

    @Test
    public void unbound_user_gets_the_bind_page() throws Exception {
        // This account is answered as unbound, so instead of the tab screen the app opens the web
        // page of type band.
        typeAndLogIn("13800000002", "123456");
        Intent bind = started(WebBrowserActivity.class);
        // The WX parameter is DESUtil.encrypt of "10002" and the login name joined by ★, so the
        // expected url is built the same way.
        assertEquals("http://127.0.0.1:18080/app/Band.html?WX=" + DESUtil.encrypt("10002★13800000002"),
                bind.getStringExtra("url"));
        assertEquals("band", bind.getStringExtra("type"));
    }

    @Test
    public void refused_officer_login_offers_unbinding() {
        typeAndLogIn("13800000003", "123456");
        // This account's officer login is refused with a dialog. Its negative button leads to a
        // second question, and the negative button there performs the unbinding.
        waitFor(() -> dialog() != null && "民警账号已停用".equals(shadowOf(dialog()).getMessage()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("您是否要解除民警绑定？", shadowOf(dialog()).getMessage());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> "解除民警绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The unbinding clears OtherNum for the third entry of the backend's users array and
        // removes the saved push account.
        assertEquals("", ((JSONObject) backend.getJSONArray("users").get(2)).getString("OtherNum"));
        assertNull(app.getSharedPreferences("push_standin", Context.MODE_PRIVATE).getString("account", null));
    }

    @Test
    public void reset_password_page_carries_the_typed_name() {
        // After a failed login the name stays typed, and the reset-password page's url ends with
        // that name as PHONE1.
        LoginActivity login = typeAndLogIn("13800000001", "654321");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login.findViewById(R.id.txt_login_resetpass).performClick();
        Intent reset = started(WebBrowserActivity.class);
        assertEquals("resetpass", reset.getStringExtra("type"));
        assertTrue(reset.getStringExtra("url").endsWith("GetPass.html?type=jxga&PHONE1=13800000001"));
    }
}
