/*
 * Handles the broadcasts fired by the notifications that MyNotificationService posts, reading the
 * message and an action code from the intent extras. A tap clears the service's saved message. If
 * the app is not in front, the tap also brings a screen back: the tracked top activity if set,
 * else the last activity in the application's list, else the login screen. A dismissal is only
 * logged, and any other or missing action code does nothing.
 */
package com.dorvatia.salespeed0;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.LoginActivity;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.lidroid.xutils.util.LogUtils;

public class NotificationBroadcast extends BroadcastReceiver {

    private static final String TAG = NotificationBroadcast.class.getName();
    public static final String EXTRA_KEY_MSG = "MSG";
    public static final String EXTRA_KEY_ACTION = "ACTION";
    /**
     * Used when the ACTION extra is absent, which leads to the default branch.
     */
    public static final int EXTRA_ACTION_NOT_EXIST = -1;
    public static final int ACTION_CLICK = 10;
    public static final int ACTION_DISMISS = 11;

    @Override
    public void onReceive(Context context, Intent intent) {
        CPushMessage msg = intent.getParcelableExtra(EXTRA_KEY_MSG);
        int action = intent.getIntExtra(EXTRA_KEY_ACTION, EXTRA_ACTION_NOT_EXIST);
        try {
            switch (action) {
                case ACTION_CLICK:
                    // 当点击通知时处理您的业务需求
                    Log.d(TAG, "click notification");
                    MyNotificationService.oldMessage = null;
                    // When the app is already in front, the tap launches nothing.
                    if (AppUtil.isTopActivity(context) == false) {//程序在后台
                        if (BaseActivity.topActivity != null) {
                            LogUtils.d("BaseActivity.topActivity!=null,,," + MyApplication.activities.size());
                            Intent intent2 = new Intent(Intent.ACTION_MAIN);
                            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName(BaseActivity.topActivity, BaseActivity.topActivity.getClass());
                            intent2.setComponent(cn);
                            // NEW_TASK is required because a receiver's context is not an
                            // activity.
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(intent2);
                        } else {
                            LogUtils.d("BaseActivity.topActivity==null,,," + MyApplication.activities.size());
                            if (MyApplication.activities.size() > 0) {
                                // The last element of the list is taken as the most recently added
                                // activity.
                                Activity topActivity2 = MyApplication.activities.get(MyApplication.activities.size() - 1);
                                Intent intent2 = new Intent(Intent.ACTION_MAIN);
                                intent2.addCategory(Intent.CATEGORY_LAUNCHER);
                                ComponentName cn = new ComponentName(topActivity2, topActivity2.getClass());
                                intent2.setComponent(cn);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                context.startActivity(intent2);
                            } else {
                                // No activities remain, so the app starts again from the login
                                // screen.
                                Intent intent2 = new Intent(context, LoginActivity.class);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent2);
                            }
                        }
                    }
                    break;
                case ACTION_DISMISS:
                    // 当点击消除时业务逻辑
                    Log.d(TAG, "dismiss notification");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A failure to start an activity is only printed, and the broadcast completes
            // normally.
            e.printStackTrace();
        }
    }
}
