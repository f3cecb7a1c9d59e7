package com.alibaba.sdk.android.push;

import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Aliyun push SDK (a push server, not served): the actions and extras of a
 * delivered push. OPENED and REMOVED have actions of their own; a received push comes with the
 * RECEIVE action and its kind in the "type" extra ("message", "inapp", "noaction" or a plain
 * notification). Custom parameters travel as a JSON object in "extraMap".
 */
public final class PushIntents {
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";
    public static final String MESSAGE_ID = "messageId";
    public static final String OPEN_TYPE = "openType";
    public static final String TYPE = "type";
    public static final String OPENED = "opened";
    public static final String REMOVED = "removed";
    public static final String NO_ACTION = "noaction";
    public static final String MESSAGE = "message";
    public static final String IN_APP = "inapp";

    static String kind(Intent intent) {
        if (ACTION_OPENED.equals(intent.getAction())) {
            return NO_ACTION.equals(intent.getStringExtra(TYPE)) ? NO_ACTION : OPENED;
        }
        if (ACTION_REMOVED.equals(intent.getAction())) {
            return REMOVED;
        }
        return String.valueOf(intent.getStringExtra(TYPE));
    }

    static String extraJson(Intent intent) {
        String json = intent.getStringExtra(EXTRA_MAP);
        return json == null ? "" : json;
    }

    static Map<String, String> extraMap(Intent intent) {
        String json = intent.getStringExtra(EXTRA_MAP);
        if (json == null || json.isEmpty()) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (Exception e) {
            return null;
        }
        return map;
    }
}
