/*
 * Checks how push notices lead to a page. A notice is built as an intent carrying the push
 * library's type, title and extra map. It is delivered either as a broadcast or directly to
 * MyMessageIntentService. While the app runs, it opens the tab screen and a WebBrowserActivity
 * whose url gets GAWX and HHID appended. With no running process, it goes through LoginActivity
 * first. A notice whose extras lack a url must start nothing.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.PushIntents;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.DESUtil;
import com.mivano.android.MyMessageIntentService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: a delivered push notice opens its page whether or not the app runs. */
public class PushTest extends AppTestBase {
    private static final String NOTICE = "http://127.0.0.1:18080/web/Notice.html?id=7";

    /**
     * setPackage limits the broadcast to this app's receivers. extraMap is a JSON text and may be
     * empty.
     */
    private Intent push(String action, String type, String extraMap) {
        return new Intent(action).setPackage(app.getPackageName()).putExtra(PushIntents.TYPE, type)
                .putExtra(PushIntents.TITLE, "检查通知").putExtra(PushIntents.EXTRA_MAP, extraMap);
    }

    /**
     * The notice url already has a query, so the parameters are joined with &.
     */
    private String expectedUrl(String link) throws Exception {
        return link + "&GAWX=" + DESUtil.encrypt("JXGA_APP★360102010000★880001★")
                + "&HHID=" + ComFunc.GetUserInfo(app).getSessionID();
    }

    @Test
    public void notice_opened_while_the_app_runs_shows_the_tab_screen_and_the_notice_page() throws Exception {
        signIn("13800000001");
        String extras = "{\"url\":\"" + NOTICE + "\",\"title\":\"检查通知\",\"id\":7,\"top\":true}";
        app.sendBroadcast(push(PushIntents.ACTION_OPENED, null, extras));
        // Robolectric delivers broadcasts on the main looper, so the looper is idled before the
        // test looks for started activities.
        shadowOf(Looper.getMainLooper()).idle();
        started(TabMainActivity.class);
        Intent page = started(WebBrowserActivity.class);
        assertEquals(expectedUrl(NOTICE), page.getStringExtra("url"));
        assertEquals("检查通知", page.getStringExtra("title"));
        // The same opened notice handled by the service must also open the page.
        Robolectric.buildService(MyMessageIntentService.class, push(PushIntents.ACTION_OPENED, null, extras)).create().startCommand(0, 1);
        assertEquals(expectedUrl(NOTICE), started(WebBrowserActivity.class).getStringExtra("url"));
    }

    @Test
    public void notice_while_the_app_is_not_running_starts_the_launcher_and_opens_after_sign_in() throws Exception {
        signIn("13800000001");
        // An empty process list makes the app look as if it is not running.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
        Intent delivered = push(PushIntents.ACTION_RECEIVE, PushIntents.IN_APP, "{\"url\":\"" + NOTICE + "\",\"title\":\"检查通知\"}");
        Robolectric.buildService(MyMessageIntentService.class, delivered).create().startCommand(0, 1);
        Intent launcher = started(LoginActivity.class);
        // The notice travels to the launcher in the noticexx bundle. It is opened only after
        // sign-in, and that page is marked with xxly set to notice.
        assertEquals(NOTICE, launcher.getBundleExtra("noticexx").getString("url"));

        Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        open(TabMainActivity.class, started(TabMainActivity.class));
        Intent page = started(WebBrowserActivity.class);
        assertEquals(expectedUrl(NOTICE), page.getStringExtra("url"));
        assertEquals("notice", page.getStringExtra("xxly"));
    }

    @Test
    public void notice_without_a_url_opens_nothing() {
        signIn("13800000001");
        // One notice with an empty extra map and one with a map that has no url.
        app.sendBroadcast(push(PushIntents.ACTION_OPENED, null, ""));
        app.sendBroadcast(push(PushIntents.ACTION_RECEIVE, PushIntents.IN_APP, "{\"title\":\"检查通知\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
