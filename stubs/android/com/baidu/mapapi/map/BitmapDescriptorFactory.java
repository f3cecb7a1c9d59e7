package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer, served only as AARs with native libraries that no JVM loads): makes marker images.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
