/*
 * Checks whether a process with the given name appears in the system's running-process list.
 */
package com.lanmerio.jxga.utils;

import android.content.Context;

import java.util.List;

/**
 * 系统相关判断
 */
public class SystemUtils {
	/**
	 * 判断应用进程是否在运行
	 */
	public static boolean isAppAlive(Context pContext, String pPackageName) {
		android.app.ActivityManager vManager = (android.app.ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> vProcesses = vManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which is treated like an empty list; matching is
		// by exact process name.
		if (vProcesses != null) {
			for (android.app.ActivityManager.RunningAppProcessInfo vInfo : vProcesses) {
				if (vInfo.processName.equals(pPackageName)) {
					return true;
				}
			}
		}
		return false;
	}
}
