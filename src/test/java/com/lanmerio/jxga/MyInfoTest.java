/*
 * Covers the four pages behind the my tab: officer details with unbinding, the system version and
 * cache clearing, the customer service list, and password change. page() signs in, switches to the
 * my tab, clicks one entry and opens the activity that entry started. Tests then change the first
 * backend user or the stored USERINFO, and check toasts, started activities and what is left in
 * storage.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ComFunc;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19 to 22: the pages of the "my" tab for a signed-in officer. */
public class MyInfoTest extends AppTestBase {
    /**
     * Generic so that the caller gets the page already typed as its own class.
     */
    private <T extends Activity> T page(int entry, Class<T> pageClass) {
        signIn("13800000001");
        tabs.get().findViewById(R.id.lay_tab_my).performClick();
        tabs.get().getCurrentActivity().findViewById(entry).performClick();
        return open(pageClass, started(pageClass));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The backend's first user record. The tests rely on it being officer 13800000001.
     */
    private JSONObject firstUser() {
        return (JSONObject) backend.getJSONArray("users").get(0);
    }

    @Test
    public void officer_page_shows_details_and_unbinding_signs_out() {
        MyInfoQYActivity officer = page(R.id.lay_myinfo_qy, MyInfoQYActivity.class);
        assertEquals("880001", text(officer, R.id.txt_myinfo_jh));
        assertEquals("欧阳建国民警", text(officer, R.id.txt_myinfo_mjxm));
        assertEquals("360102010000", text(officer, R.id.txt_myinfo_qybh));
        assertEquals("八一桥派出所", text(officer, R.id.txt_myinfo_dwmc));
        officer.findViewById(R.id.btn_myinfo_unband).performClick();
        // The test confirms the unbinding with BUTTON_NEGATIVE, so swapping the dialog's buttons
        // would break it.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        started(LoginActivity.class);
        assertEquals("解除民警绑定成功！", ShadowToast.getTextOfLatestToast());
        // Unbinding must clear OtherNum on the server record, the stored login name and the push
        // account, and must finish both the page and the tab screen.
        assertEquals("", firstUser().getString("OtherNum"));
        assertEquals("", ComFunc.GetUserInfo(app).getLoginName());
        assertNull(app.getSharedPreferences("push_standin", Context.MODE_PRIVATE).getString("account", null));
        assertTrue(officer.isFinishing() && tabs.get().isFinishing());
    }

    @Test
    public void system_page_shows_the_version_and_clears_the_page_cache() {
        MyInfoXTActivity system = page(R.id.lay_myinfo_xt, MyInfoXTActivity.class);
        assertEquals("1.0.0", text(system, R.id.txt_myinfo_ver));
        // Cache clearing goes through a web page. The entry starts WebBrowserActivity on
        // ClearCache.html, and opening that page must call clearCache on its WebView.
        system.findViewById(R.id.lay_myinfo_hc).performClick();
        Intent clear = started(WebBrowserActivity.class);
        assertEquals("http://127.0.0.1:18080/app/ClearCache.html", clear.getStringExtra("url"));
        WebBrowserActivity web = open(WebBrowserActivity.class, clear);
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_webbrowser_Content)).wasClearCacheCalled());
    }

    @Test
    public void customer_service_lists_the_entries_cut_at_14_and_tells_a_failure() {
        MyInfoKFActivity service = page(R.id.lay_myinfo_kf, MyInfoKFActivity.class);
        ListView list = service.findViewById(R.id.lv_myinfo_sh);
        // The list is filled only after a network reply, so the test waits for the adapter before
        // it reads the rows, keyed by title.
        waitFor(() -> list.getAdapter() != null);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.put((String) row.get("title"), (String) row.get("info"));
        }
        assertEquals(3, rows.size());
        assertEquals("0791-86200000", rows.get("客服电话"));
        // The address is cut after 14 characters and gets ... appended.
        assertEquals("南昌市东湖区八一大道三百六十...", rows.get("办公地址"));

        USERINFO user = ComFunc.GetUserInfo(app);
        // Points the API at port 9 on localhost, where the test expects no answer, so the next
        // load must show the network failure toast.
        user.setOpenUrlApi("http://127.0.0.1:9/");
        ComFunc.SetUserInfo(app, user);
        open(MyInfoKFActivity.class, new Intent(app, MyInfoKFActivity.class));
        waitFor(() -> "网络连接失败，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void change(ChangePassActivity page, String old, String new1, String new2) {
        type(page, R.id.txt_changepass_oldpass, old);
        type(page, R.id.txt_changepass_newpass, new1);
        type(page, R.id.txt_changepass_newpass1, new2);
        page.findViewById(R.id.btn_changepass_change).performClick();
    }

    @Test
    public void change_password_refuses_bad_input() {
        ChangePassActivity page = page(R.id.lay_myinfo_mm, ChangePassActivity.class);
        // Each row holds the old password, the new one, the repeat and the expected toast. The
        // last row differs from the signed-in password 123456 and is rejected at once, without
        // waiting for a reply.
        String[][] cases = {{"", "1", "1", "请输入原密码！"}, {"123456", "", "1", "请输入新密码！"},
                {"123456", "1", "", "请再次输入新密码！"}, {"123456", "1", "2", "新密码输入错误，请重新输入！"},
                {"654321", "1", "1", "原密码输入错误，请重新输入！"}};
        for (String[] c : cases) {
            change(page, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void change_password_on_the_server_forgets_it_and_returns_to_login() {
        ChangePassActivity page = page(R.id.lay_myinfo_mm, ChangePassActivity.class);
        // The server holds a different hash, so the local checks pass and the reply carries the
        // server's own error text.
        firstUser().put("Pass", ComFunc.pwdMD5("000000"));
        change(page, "123456", "888888", "888888");
        waitFor(() -> "修改密码失败，原因：旧密码输入错误！".equals(ShadowToast.getTextOfLatestToast()));

        // With the hash restored, the change succeeds. The server stores the new MD5, the saved
        // password and its length are cleared, and the app returns to login.
        firstUser().put("Pass", ComFunc.pwdMD5("123456"));
        change(page, "123456", "888888", "888888");
        started(LoginActivity.class);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(ComFunc.pwdMD5("888888"), firstUser().getString("Pass"));
        assertEquals("", ComFunc.GetUserInfo(app).getLoginPass());
        assertEquals("", ComFunc.GetUserInfo(app).getLoginPassLen());
    }
}
