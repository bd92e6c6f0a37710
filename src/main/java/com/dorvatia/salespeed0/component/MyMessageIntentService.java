/*
 * Receives push callbacks as an intent service: custom messages are handed on to
 * MyNotificationService, while the notification callbacks only write log lines under REC_TAG.
 * onMessage is the one method with an effect beyond logging. It starts the service with the whole
 * CPushMessage in the intent extra "Msg", so whatever reads that intent must use that key.
 */
package com.dorvatia.salespeed0.component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.MyNotificationService;

import java.util.Map;

/**
 * 自定义的IntentService，用于处理推送消息到达时的回调
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    private static final String REC_TAG = "MyMessageIntentService";

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // Title and content are read from cPushMessage with no null check, so a null message fails
        // here before the service is started.
        Log.e(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        Intent intent = new Intent();
        // An explicit component intent, so only MyNotificationService receives it; startService
        // creates the service, or delivers the intent to an instance that is already running.
        intent.setClass(context, MyNotificationService.class);
        intent.putExtra("Msg", cPushMessage);
        context.startService(intent);
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Only the title and summary are logged, and extraMap is not used.
        Log.i(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + " " + " " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }
}
