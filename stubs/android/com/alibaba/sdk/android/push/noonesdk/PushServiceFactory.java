package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * Stand-in for the Aliyun push SDK (a push server, not served). Registration gives this install a
 * device id, kept across starts; bind and unbind keep the account. Each call answers onSuccess on
 * the main thread, as the SDK does. Pushes are delivered as the SDK delivers them: a broadcast to
 * the app's MessageReceiver, an intent to its AliyunMessageIntentService.
 */
public class PushServiceFactory {
    private static PushService sService;

    public static void init(Context context) {
        sService = new PushService(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }

    static class PushService implements CloudPushService {
        private final SharedPreferences prefs;
        private final Handler handler = new Handler(Looper.getMainLooper());

        PushService(Context context) {
            prefs = context.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        }

        public void register(Context context, CommonCallback callback) {
            if (getDeviceId() == null) {
                prefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).commit();
            }
            answer(callback, getDeviceId());
        }

        public String getDeviceId() {
            return prefs.getString("deviceId", null);
        }

        public void bindAccount(String account, CommonCallback callback) {
            prefs.edit().putString("account", account).commit();
            answer(callback, account);
        }

        public void unbindAccount(CommonCallback callback) {
            prefs.edit().remove("account").commit();
            answer(callback, "");
        }

        private void answer(final CommonCallback callback, final String response) {
            handler.post(new Runnable() {
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
