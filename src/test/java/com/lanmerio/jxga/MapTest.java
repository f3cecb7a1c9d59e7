/*
 * Exercises the map screen, OverlayDemo, in two cases: when a web page asks for a named point, and
 * when it is opened with no point. Helpers read markers from the MapView's map. Checks cover the
 * marker, the static glongitude and glatitude fields of WebBrowserActivity, and the JavaScript the
 * page loads after the map closes. Positions come from the LocationManager shadow, and permissions
 * come from the application shadow.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 26 (and the map calls of job 24): the map screen a page opens. */
public class MapTest extends AppTestBase {
    private static BaiduMap map(Activity overlay) {
        return ((MapView) overlay.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Requires exactly one overlay before returning it, so a marker left behind by a tap or a new
     * position fails the test.
     */
    private static MarkerOptions marker(Activity overlay) {
        assertEquals(1, map(overlay).getOverlays().size());
        return map(overlay).getOverlays().get(0);
    }

    /** The script text with its \\uXXXX escapes read as the page's script reads them. */
    private static String asPageReads(String script) {
        Matcher escape = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(script);
        StringBuilder text = new StringBuilder();
        while (escape.find()) {
            escape.appendReplacement(text, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        return escape.appendTail(text).toString();
    }

    @Test
    public void page_point_is_looked_up_tapped_and_saved_back_to_the_page() {
        signIn("13800000001");
        tabs.get().getCurrentActivity().findViewById(R.id.im_main_gn_cx).performClick();
        ActivityController<WebBrowserActivity> page = Robolectric.buildActivity(WebBrowserActivity.class,
                started(WebBrowserActivity.class)).setup();
        // Location is denied when the page asks for it. The map screen is only looked for after
        // the permission result with request code 2 arrives.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge(page.get()).ShowBaiduByNameLonLat("dt", "东湖旅馆", "115.89", "28.68");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.get().onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        OverlayDemo overlay = open(OverlayDemo.class, started(OverlayDemo.class));
        // The marker appears only after an asynchronous lookup, so the test waits for it.
        waitFor(() -> !map(overlay).getOverlays().isEmpty());
        assertEquals("东湖旅馆", marker(overlay).getTitle());
        assertEquals(28.68, marker(overlay).getPosition().latitude, 0.0001);

        MapView view = overlay.findViewById(R.id.bmapView);
        long now = SystemClock.uptimeMillis();
        // Taps 50 pixels right of the view centre. The marker must then lie east of 115.89, which
        // shows that a tap replaces the point.
        float x = view.getWidth() / 2f + 50, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        double tappedLon = marker(overlay).getPosition().longitude;
        assertTrue(tappedLon > 115.8901);

        overlay.findViewById(R.id.lay_map_save).performClick();
        waitFor(overlay::isFinishing);
        // %f gives six decimals, the format expected in glongitude and in the script.
        String lon = String.format("%f", tappedLon);
        assertEquals(lon, WebBrowserActivity.glongitude);
        page.pause().stop().restart().start().resume();
        // Expected call: BaiDuLocationRet with the tag dt, the tapped longitude, a latitude near
        // 28.6, and an address made of the latitude and the first seven characters of the
        // longitude.
        assertTrue(asPageReads(shadowOf((WebView) page.get().findViewById(R.id.web_webbrowser_Content)).getLastLoadedUrl())
                .matches("javascript: BaiDuLocationRet\\('dt','" + lon + "','28\\.6[0-9]+','地址28\\.6[0-9]+," + lon.substring(0, 7) + "'\\)"));
    }

    @Test
    public void without_a_point_device_fixes_are_followed_and_back_hands_the_point_back() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An empty name and empty coordinates mean no point is given, so the screen must follow
        // device positions.
        ActivityController<OverlayDemo> live = Robolectric.buildActivity(OverlayDemo.class, new Intent(app, OverlayDemo.class)
                .putExtra("QYName", "").putExtra("lon", "").putExtra("lat", "")).setup();
        OverlayDemo overlay = live.get();
        // Saving before any position is known is refused with a toast, and the screen stays open.
        overlay.findViewById(R.id.lay_map_save).performClick();
        assertEquals("正在定位，请稍后再保存", ShadowToast.getTextOfLatestToast());
        assertFalse(overlay.isFinishing());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.7);
        fix.setLongitude(115.9);
        fix.setAccuracy(5);
        // A 5 m GPS fix at 28.7, 115.9 must both place the marker and centre the map.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        waitFor(() -> !map(overlay).getOverlays().isEmpty());
        assertEquals(115.9, marker(overlay).getPosition().longitude, 1e-9);
        assertEquals(28.7, map(overlay).getMapStatus().target.latitude, 1e-9);
        // Back also returns the current point, each coordinate formatted with six decimals.
        overlay.findViewById(R.id.lay_map_back).performClick();
        assertEquals("115.900000", WebBrowserActivity.glongitude);
        assertEquals("28.700000", WebBrowserActivity.glatitude);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // After destroy, no GPS update request may remain registered.
        live.destroy();
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Coordinates 0,0 with no name must end in the no-result toast.
        open(OverlayDemo.class, new Intent(app, OverlayDemo.class).putExtra("QYName", "").putExtra("lon", "0").putExtra("lat", "0"));
        waitFor(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
    }
}
