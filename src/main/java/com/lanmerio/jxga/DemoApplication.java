/*
 * Application entry point that sets up the map SDK with BD09LL coordinates, keeps the application
 * context in a static field and registers the device with the Alibaba Cloud push service.
 * Registration is asynchronous: the push device ID is stored only when onSuccess runs, so
 * getDeviceID returns an empty string before that or after a failure. ClickAlicloudNotice is the
 * shared handler that push callbacks use to open a notice link, and it relies on onCreate having
 * set the static context.
 */
package com.lanmerio.jxga;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.lanmerio.jxga.model.USERINFO;
import com.lanmerio.jxga.utils.ComFunc;
import com.lanmerio.jxga.utils.DESUtil;
import com.lanmerio.jxga.utils.SystemUtils;

public class DemoApplication extends Application {
	private static final String TAG = "jxga_Init";
	private String DeviceID = "";

	/**
	 * Static so ClickAlicloudNotice can start activities without an instance; it stays null until
	 * onCreate runs.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
		SDKInitializer.initialize(this);
		//设置使用的坐标类型，包括BD09LL和GCJ02两种坐标
		SDKInitializer.setCoordType(CoordType.BD09LL);
		//初始化Application Context，用于Application全局变量
		context = getApplicationContext();

		initCloudChannel(this);
	}

	/**
	 * 初始化阿里云推送通道
	 * @param applicationContext
	 */
	private void initCloudChannel(Context applicationContext) {
		// The notification channel is created before the push SDK is initialised, so it already
		// exists when the first push notification is posted.
		createNotificationChannel();
		PushServiceFactory.init(applicationContext);
		final CloudPushService pushService = PushServiceFactory.getCloudPushService();
		pushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "init cloudchannel success");
				if (PushServiceFactory.getCloudPushService() != null) {
					DeviceID = PushServiceFactory.getCloudPushService().getDeviceId();
					Log.i(TAG, "DeviceId:" + DeviceID);
				}
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});

	}

	/**
	 * 创建通知通道(目前只支持android8.0或以上)
	 */
	@SuppressLint("NewApi")
	private void createNotificationChannel() {
		// Channels exist only from Android 8.0 (API 26); on older versions nothing is created
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String id = "1";
			CharSequence name = "notification channel";
			String description = "notification description";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(id, name, importance);
			mChannel.setDescription(description);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(true);
			// By Android's vibration pattern rules, the first value is the delay before vibrating
			// and the rest alternate between on and off durations in milliseconds.
			mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
			mNotificationManager.createNotificationChannel(mChannel);
		}
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	/**
	 * 点击阿里云通知消息
	 * @param title			标题
	 * @param LinkURL		连接地址
	 */
	public static void ClickAlicloudNotice(String title, String LinkURL) {

		if (!LinkURL.isEmpty()) {

			// The two branches differ. A live process opens the web page directly, with the
			// encrypted user data and session ID appended. A dead one only relaunches the app with
			// the bare link in a bundle.
			if (SystemUtils.isAppAlive(context, "com.lanmerio.jxga")) {
				Log.i(TAG, "the app process is alive");
				//生成启动Activity Intent意图
				Intent mainIntent = new Intent(context, TabMainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required because the activities are started from the
				// application context, not from an activity.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				USERINFO gUSERINFO = ComFunc.GetUserInfo(context);  //用户信息

				//构造参数
				String vDecryptText = context.getResources().getString(R.string.ZDType) + "★"
						+ gUSERINFO.getDWBM() + "★"
						+ gUSERINFO.getOtherNum() + "★";
				// If encryption throws, the stack trace is printed and GAWX is sent empty. With
				// ZDType X, DWBM Y and OtherNum Z, the encrypted text is X★Y★Z★.
				String vEncryptText = "";
				try {
					vEncryptText = DESUtil.encrypt(vDecryptText);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Started together with mainIntent, so TabMainActivity sits under
				// WebBrowserActivity in the back stack. The url parameters are joined with '&',
				// which assumes LinkURL already holds a query string.
				Intent detailIntent = new Intent(context, WebBrowserActivity.class);
				detailIntent.putExtra("xxly", "notice");  //消息来源

				//system数据
                detailIntent.putExtra("url", LinkURL
                        + "&GAWX=" + vEncryptText
                        + "&HHID=" + gUSERINFO.getSessionID());  //消息地址
                detailIntent.putExtra("title", title);  //消息标题
                detailIntent.putExtra("type", "0");  //消息类型

				// 叠加Intent
				Intent[] intents = new Intent[]{mainIntent, detailIntent};
				// 启动Activity
				context.startActivities(intents);

			} else {
				Log.i(TAG, "the app process is dead");

				PackageManager packageManager = context.getPackageManager();
				// 启动应用的首页Acitivity（MAIN/LANUCH）
				Intent launchIntent = packageManager.getLaunchIntentForPackage("com.lanmerio.jxga");
				// The notice data is nested in one Bundle under the "noticexx" extra, so the
				// launch activity has to unpack that bundle to find url, title and type.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				Bundle bundle = new Bundle();
				bundle.putString("xxly", "notice");  //消息来源

				//system数据
				bundle.putString("url", LinkURL);  //消息地址
				bundle.putString("title", title);  //消息标题
				bundle.putString("type", "0");  //消息类型

				// 启动Activity
				launchIntent.putExtra("noticexx", bundle);
				context.startActivity(launchIntent);
			}
		}
	}

}
