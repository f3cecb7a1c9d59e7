/*
 * Checks that the tab screen's two tabs switch, and that the my page opens each of its entries.
 * Icons are compared by the drawable resource their background was created from, so the selected
 * and normal images must swap when the tab changes.
 */
package com.lanmerio.jxga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;

/** Jobs 10 and 18: the tab screen and the "my" page. */
public class TabsTest extends AppTestBase {
    private static int icon(Activity activity, int id) {
        // The Robolectric shadow keeps the resource id a drawable was loaded from, so icons can be
        // compared without pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void tabs_switch_and_icons_follow() {
        TabMainActivity tabs = signIn("13800000001");
        assertEquals(R.drawable.tab_sy_select, icon(tabs, R.id.ib_tab_sy));
        assertEquals(R.drawable.tab_my_normal, icon(tabs, R.id.ib_tab_my));
        tabs.findViewById(R.id.lay_tab_my).performClick();
        // The my tab is index 1 and hosts MyInfoActivity, and the start tab hosts MainActivity.
        assertEquals(1, tabs.getTabHost().getCurrentTab());
        assertEquals(MyInfoActivity.class, tabs.getCurrentActivity().getClass());
        assertEquals(R.drawable.tab_sy_normal, icon(tabs, R.id.ib_tab_sy));
        assertEquals(R.drawable.tab_my_select, icon(tabs, R.id.ib_tab_my));
        tabs.findViewById(R.id.lay_tab_start).performClick();
        assertEquals(MainActivity.class, tabs.getCurrentActivity().getClass());
        assertEquals(R.drawable.tab_sy_select, icon(tabs, R.id.ib_tab_sy));
    }

    @Test
    public void my_page_opens_its_four_pages() {
        TabMainActivity tabs = signIn("13800000001");
        tabs.findViewById(R.id.lay_tab_my).performClick();
        Activity my = tabs.getCurrentActivity();
        // entries and pages are parallel arrays. Each click must start the class at the same
        // index.
        int[] entries = {R.id.lay_myinfo_qy, R.id.lay_myinfo_xt, R.id.lay_myinfo_kf, R.id.lay_myinfo_mm};
        Class<?>[] pages = {MyInfoQYActivity.class, MyInfoXTActivity.class, MyInfoKFActivity.class, ChangePassActivity.class};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            open(pages[i].asSubclass(Activity.class), started(pages[i].asSubclass(Activity.class)));
        }
    }
}
