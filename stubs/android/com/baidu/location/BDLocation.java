package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK (a device, served only as AARs with native libraries): one fix taken from android.location (no address is looked up, so the address is empty).
 */
public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getAddrStr() {
        return "";
    }
}
