package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK (a renderer, served only as AARs with native libraries that no JVM loads): coordinate systems.
 */
public enum CoordType {
    BD09LL, GCJ02
}
