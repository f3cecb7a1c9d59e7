/*
 * Sends a form-encoded POST and returns the response body as UTF-8 text. The marker string
 * "disnetconnect" is returned both when no network is active and when any step of the request
 * fails, so callers must compare against it before parsing.
 */
package com.lanmerio.jxga.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求：表单POST（UTF-8），无网络或连接失败时返回"disnetconnect"
 */
public class NetFunc {
	public static String HttpPost(String pUrl, List<NameValuePair> pParams, Context pContext) {
		ConnectivityManager vManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo vInfo = vManager.getActiveNetworkInfo();
		if (vInfo == null || !vInfo.isConnected()) {
			return "disnetconnect";
		}
		try {
			StringBuilder vBody = new StringBuilder();
			if (pParams != null) {
				for (NameValuePair vPair : pParams) {
					if (vBody.length() > 0) {
						vBody.append('&');
					}
					vBody.append(URLEncoder.encode(vPair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(vPair.getValue()), "UTF-8"));
				}
			}
			HttpURLConnection vConn = (HttpURLConnection) new URL(pUrl).openConnection();
			vConn.setConnectTimeout(10 * 1000);
			vConn.setReadTimeout(20 * 1000);
			vConn.setRequestMethod("POST");
			vConn.setDoOutput(true);
			vConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream vOut = vConn.getOutputStream();
			vOut.write(vBody.toString().getBytes("UTF-8"));
			vOut.close();
			// getInputStream throws for an HTTP error status, which also ends in the catch below.
			return new String(ComFunc.InputStreamToByte(vConn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return "disnetconnect";
		}
	}
}
