package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer, served only as AARs with native libraries that no JVM loads): a marker image, named by its drawable resource.
 */
public class BitmapDescriptor {
    final int resId;
    boolean recycled;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public void recycle() {
        recycled = true;
    }
}
