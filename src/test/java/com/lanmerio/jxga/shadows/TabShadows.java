/*
 * Robolectric shadows, one static nested class per framework class. The four tab shadows declare
 * no @Implementation methods, so the real framework code runs for those classes.
 */
package com.lanmerio.jxga.shadows;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TabHost;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows that leave the real tab classes alone, so TabMainActivity creates its child activities,
 * and a geocoder that names the point it is asked about.
 */
public class TabShadows {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /**
     * The class is named as a string with isInAndroidSdk false, since it is not in the public SDK.
     * Answering false makes every intent count as an ordinary activity intent.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /**
     * A latitude of exactly 0 gives no address. Any other point gives one address whose line is
     * "地址" followed by the coordinates to three places, so 28.68, 115.89 becomes
     * "地址28.680,115.890". Locale.ROOT keeps the dot as decimal separator, and maxResults is
     * ignored.
     */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (latitude == 0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, String.format(Locale.ROOT, "地址%.3f,%.3f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }
}
