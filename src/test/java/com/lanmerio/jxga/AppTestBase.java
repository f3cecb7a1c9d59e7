package com.lanmerio.jxga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.alibaba.fastjson.JSONObject;
import com.lanmerio.jxga.view.LoadingDialog;

import standin.BackendServer;

/**
 * Runs each test with the backend stand-in listening (its data reloaded) and the app as the
 * manifest starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected JSONObject backend;
    protected Application app;
    protected ActivityController<TabMainActivity> tabs;
    private final List<Intent> seen = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(BackendServer.PORT);
        app = RuntimeEnvironment.getApplication();
        // A new process: no scan or map result is waiting for a screen.
        WebBrowserActivity.glongitude = WebBrowserActivity.glatitude = WebBrowserActivity.gAddress = "";
        WebBrowserActivity.gCJH = WebBrowserActivity.gSFZ_HM = WebBrowserActivity.gSFZ_XM = "";
        WebBrowserActivityEx.gCJH = WebBrowserActivityEx.gSFZ_HM = WebBrowserActivityEx.gSFZ_XM = "";
        MainActivity.gJC_EWM = "";
    }

    /** Ends the main page's statistics threads, so none runs on into the next test. */
    @After
    public void stopStatistics() {
        MainActivity.bStop = true;
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
                stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().contains("GetOtherTJThread"))));
    }

    /** Runs main-looper work until the condition holds (background threads are real). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out " + ShadowDialog.getLatestDialog());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the app to start an activity of the class and returns its intent. */
    protected Intent started(Class<? extends Activity> activityClass) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activityClass.getName()));
    }

    /** Waits for a started activity's intent that matches, keeping the others for later calls. */
    protected Intent started(Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            List<Intent> fresh = new ArrayList<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                fresh.add(0, next);
            }
            seen.addAll(fresh);
            for (Iterator<Intent> it = seen.iterator(); it.hasNext(); ) {
                found[0] = it.next();
                if (match.test(found[0])) {
                    it.remove();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The object a page's script calls as JsObject. */
    protected static WebBrowserActivity.JsObject bridge(WebBrowserActivity page) {
        WebView view = page.findViewById(R.id.web_webbrowser_Content);
        return (WebBrowserActivity.JsObject) shadowOf(view).getJavascriptInterface("JsObject");
    }

    /** Presses a dialog button as a user does. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The login screen once it has read the server-address file. */
    protected LoginActivity loginScreen() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the name and password on a new login screen and presses 登录. */
    protected LoginActivity typeAndLogIn(String name, String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.txt_login_username, name);
        type(login, R.id.txt_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Signs in from the login screen as a user does and opens the tab screen it leads to. */
    protected TabMainActivity signIn(String name) {
        typeAndLogIn(name, "123456");
        tabs = Robolectric.buildActivity(TabMainActivity.class, started(TabMainActivity.class)).setup();
        return tabs.get();
    }
}
