/*
 * Broadcast-receiver form of the same push callbacks. Every notification event is logged, and
 * custom messages are forwarded to MyNotificationService with the CPushMessage under the extra
 * "Msg", just as the intent service does. Notification extras are walked and logged entry by
 * entry, and nothing in the receiver keeps state.
 */
package com.dorvatia.salespeed0.component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.MyNotificationService;

import java.util.Map;

/**
 * 自定义接收器
 */

public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // A null map logs a placeholder line, while an empty non-null map takes the loop branch
        // and logs no parameter lines at all.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                Log.i(REC_TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.i(REC_TAG, "@收到通知 && 自定义消息为空");
        }
        // Title and summary are logged in every case, after the extras.
        Log.i(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + " "  + " " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Title and content are read without a null check on cPushMessage.
        Log.e(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        Intent intent = new Intent();
        intent.setClass(context, MyNotificationService.class);
        // The key "Msg" matches the one the intent service uses, so MyNotificationService gets the
        // same extra from either entry point.
        intent.putExtra("Msg", cPushMessage);
        context.startService(intent);
    }

}
