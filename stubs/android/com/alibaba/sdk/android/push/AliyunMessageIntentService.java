/*
 * Sends each push intent to one abstract handler, chosen by its action and "type" extra; the
 * in-app handler always gets null for openActivity and openUrl.
 */
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK (a push server, not served): the service the SDK delivers
 * pushes to. onHandleIntent hands a delivered push to the method for its kind.
 */
public abstract class AliyunMessageIntentService extends IntentService {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra(PushIntents.TITLE);
        String summary = intent.getStringExtra(PushIntents.SUMMARY);
        switch (PushIntents.kind(intent)) {
            case PushIntents.OPENED:
                onNotificationOpened(this, title, summary, PushIntents.extraJson(intent));
                break;
            case PushIntents.NO_ACTION:
                onNotificationClickedWithNoAction(this, title, summary, PushIntents.extraJson(intent));
                break;
            case PushIntents.REMOVED:
                onNotificationRemoved(this, intent.getStringExtra(PushIntents.MESSAGE_ID));
                break;
            case PushIntents.MESSAGE:
                onMessage(this, new CPushMessage(title, summary));
                break;
            case PushIntents.IN_APP:
                onNotificationReceivedInApp(this, title, summary, PushIntents.extraMap(intent),
                        intent.getIntExtra(PushIntents.OPEN_TYPE, 0), null, null);
                break;
            default:
                onNotification(this, title, summary, PushIntents.extraMap(intent));
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
                                                        Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
