/*
 * Downloads an update package on a background thread into a jxga folder on external storage.
 * Progress goes to a horizontal ProgressDialog through a main-looper Handler, and the finished
 * file is handed to the system installer. Success and failure are both finished on the main
 * thread, where GoOn decides whether the caller's callback runs.
 */
package com.lanmerio.jxga.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.lanmerio.jxga.asynctask.HandlerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装；非强制更新时，下载完成或失败后回调继续登录
 */
public class AppDownload {
	private Activity mActivity;
	private String mNewVersion, mIsMust, mDownloadURL;
	private HandlerCallback<Object> mHandlerCallback;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AppDownload(Activity pActivity, String pNewVersion, String pIsMust, String pDownloadURL,
			HandlerCallback<Object> pHandlerCallback) {
		mActivity = pActivity;
		mNewVersion = pNewVersion;
		mIsMust = pIsMust;
		mDownloadURL = pDownloadURL;
		mHandlerCallback = pHandlerCallback;
	}

	/**
	 * Call on the main thread: the dialog is created and shown here before the worker thread
	 * starts, and every later dialog change is posted back through mHandler.
	 */
	public void StartDowloadApp() {
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载新版本，请稍候...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					File vDir = new File(Environment.getExternalStorageDirectory(), "jxga");
					vDir.mkdirs();
					final File vApkFile = new File(vDir, "jxga_" + mNewVersion + ".apk");
					HttpURLConnection vConn = (HttpURLConnection) new URL(mDownloadURL).openConnection();
					vConn.setConnectTimeout(10 * 1000);
					vConn.setReadTimeout(30 * 1000);
					// getContentLength returns -1 when the server sends no length, and the
					// progress then stays at 0 for the whole download.
					final int vLength = vConn.getContentLength();
					InputStream vIn = vConn.getInputStream();
					FileOutputStream vOut = new FileOutputStream(vApkFile);
					byte[] vBuff = new byte[8192];
					int vRead, vCount = 0;
					while ((vRead = vIn.read(vBuff)) > 0) {
						vOut.write(vBuff, 0, vRead);
						vCount += vRead;
						// Example: with a 40000-byte package, after the first 8192 bytes the bar
						// shows 8192 * 100 / 40000 = 20.
						final int vProgress = vLength > 0 ? vCount * 100 / vLength : 0;
						mHandler.post(new Runnable() {
							public void run() {
								mProgressDialog.setProgress(vProgress);
							}
						});
					}
					vOut.close();
					vIn.close();
					// Install runs before GoOn, so the installer is launched even when the
					// callback then continues the login.
					mHandler.post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							Install(vApkFile);
							GoOn();
						}
					});
				} catch (Exception e) {
					// Any failure, including storage or network errors, ends with the dialog
					// dismissed, a toast, and the same GoOn step that follows a success.
					mHandler.post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							Toast.makeText(mActivity, "新版本下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							GoOn();
						}
					});
				}
			}
		}).start();
	}

	private void Install(File pApkFile) {
		// 与拍照相同，允许以file:地址交给安装程序
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent vIntent = new Intent(Intent.ACTION_VIEW);
		vIntent.setDataAndType(Uri.fromFile(pApkFile), "application/vnd.android.package-archive");
		vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(vIntent);
	}

	// 非强制更新时继续登录
	private void GoOn() {
		// Only the exact string "1" blocks the callback. An empty or any other value lets the
		// caller go on, and the callback receives null and an empty string.
		if (!"1".equals(mIsMust)) {
			mHandlerCallback.Callback(null, "");
		}
	}
}
