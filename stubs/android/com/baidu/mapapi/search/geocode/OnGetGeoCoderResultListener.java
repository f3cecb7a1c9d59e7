package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu search SDK (a geocoding server, served only as AARs with native libraries): receives geocoding answers.
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
