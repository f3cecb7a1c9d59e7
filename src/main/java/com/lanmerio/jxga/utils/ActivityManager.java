/*
 * Keeps a static, insertion-ordered registry of open activities keyed by a caller-chosen name.
 * removeAllActivity finishes them in the order they were added, then empties the registry.
 */
package com.lanmerio.jxga.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 界面管理：登记打开的界面，退出登录或重新登录时全部关闭
 */
public class ActivityManager {
	/**
	 * A second add under the same name replaces the earlier activity, which then escapes
	 * removeAllActivity.
	 */
	private static final Map<String, Activity> gActivityMap = new LinkedHashMap<String, Activity>();

	public static void addActivity(Activity pActivity, String pName) {
		gActivityMap.put(pName, pActivity);
	}

	public static void removeActivity(String pName) {
		gActivityMap.remove(pName);
	}

	public static void removeAllActivity() {
		for (Activity vActivity : gActivityMap.values()) {
			vActivity.finish();
		}
		gActivityMap.clear();
	}
}
