package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device, served only as AARs with native libraries): receives location fixes.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
