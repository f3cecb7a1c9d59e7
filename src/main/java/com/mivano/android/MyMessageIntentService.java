/*
 * Push-service callbacks delivered as an intent service. onNotificationOpened and
 * onNotificationReceivedInApp pick the url and title out of the custom parameters and pass them to
 * DemoApplication.ClickAlicloudNotice, while the other four callbacks only log. The opened
 * callback gets those parameters as a JSON string and parses them with Gson; the in-app callback
 * gets them already as a map.
 */
package com.mivano.android;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerio.jxga.DemoApplication;

import java.util.HashMap;
import java.util.Map;

public class MyMessageIntentService extends AliyunMessageIntentService {
    private static final String TAG = "jxga_MyMessageIntentService";

    /**
     * Only logs; the extras map is not read here.
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        //处理推送通知
        Log.i("jxga_MyMessageReceiver", "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        //处理推送消息
        Log.i("jxga_MyMessageReceiver", "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i("jxga_MyMessageReceiver", "onNotificationOpened ：  : " + title + " : " + summary + " : " + extraMap);

        // Both stay empty unless the matching key is found, so a missing title reaches the handler
        // as an empty string.
        String vLinkURL = "";
        String vTitle = "";

        //自定义消息
        if(!extraMap.isEmpty()){
            //自定义参数
            Gson gson = new Gson();
            //数字、布尔等参数值也按字符串读取
            Map<String, String> vdiyparam = gson.fromJson(extraMap, new TypeToken<HashMap<String, String>>(){}.getType());

            //自定义参数遍历
            for (Map.Entry<String, String> entry: vdiyparam.entrySet()) {
                //添加要求参数，只筛选需要的参数
                Log.i("jxga_MyMessageReceiver", "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());

                //url网址
                if(entry.getKey().contentEquals("url")) {
                    // Keys are matched exactly and case-sensitively, and other keys are only
                    // logged. For {"url":"u","title":"t"} the handler is called with title t and
                    // link u.
                    vLinkURL = entry.getValue();
                } else
                if(entry.getKey().contentEquals("title")) {
                    vTitle = entry.getValue();
                }
            }

            //处理执勤消息通知
            if(!vLinkURL.isEmpty()){
                // Only a non-empty url opens anything; a title alone is ignored.
                DemoApplication.ClickAlicloudNotice(vTitle, vLinkURL);
            }
        }else{
            // An empty string skips parsing entirely, so no notice is opened.
            Log.i("jxga_MyMessageReceiver", "@收到通知 && 自定义消息为空");
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i("jxga_MyMessageReceiver", "onNotificationClickedWithNoAction ：  : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i("jxga_MyMessageReceiver", "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i("jxga_MyMessageReceiver", "onNotificationReceivedInApp ：  : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);

        String vLinkURL = "";  //URL网址
        String vTitle = "";  //消息标题

        // Unlike the opened callback, a null map is tested here, and the url check below still
        // runs, finding the link empty.
        if(extraMap != null){
            //自定义参数遍历
            for (Map.Entry<String, String> entry: extraMap.entrySet()) {
                //添加要求参数，只筛选需要的参数
                Log.i("jxga_MyMessageReceiver", "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());

                //url网址
                if(entry.getKey().contentEquals("url")) {
                    vLinkURL = entry.getValue();
                } else if(entry.getKey().contentEquals("title")) {
                    vTitle = entry.getValue();
                }
            }
        }else{
            Log.i("jxga_MyMessageReceiver", "@收到通知 && 自定义消息为空");
        }

        //处理执勤消息通知
        if(!vLinkURL.isEmpty()){
            // Opens the link at receipt, without waiting for a tap.
            DemoApplication.ClickAlicloudNotice(vTitle, vLinkURL);
        }
    }
}
