package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a renderer, served only as AARs with native libraries that no JVM loads): a pop-up over the map (declared by the app, never shown).
 */
public class InfoWindow {
}
