/*
 * Sets up process-wide state when the app starts and exposes it through static fields: the xUtils
 * database, HTTP and bitmap helpers, the list of open activities and the auto-refresh flag.
 * onCreate installs the crash handler, opens the database, starts two timers (a daily purge of old
 * records and a 15-minute refresh poll), adds a missing column and creates the notification
 * channel. The push methods watch the connection state held in pushService and controlService.
 * newLoginIn ends the session: it logs out, updates three open screens and shows a dialog whose
 * dismissal blanks the saved password and finishes the tracked activities.
 */
package com.dorvatia.salespeed0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.PushControlService;
import com.dorvatia.salespeed0.activity.InputAmountActivity;
import com.dorvatia.salespeed0.activity.OrderBarcodeActivity;
import com.dorvatia.salespeed0.activity.ShopBarcodeActivity;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.MyHttpUtils;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.dorvatia.salespeed0.utils.NetworkUtil;
import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application {

    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000. The purge timer runs at this period,
     * and the refresh poll runs at a 96th of it.
     */
    public final static long TIME_TASK_BETWEEN=1000*60*60*24;

    /**
     * Ordered list of open screens. newLoginIn treats the last element as the top activity, and
     * clearAllActivity empties it from the front.
     */
    public static List<Activity> activities=new ArrayList<Activity>();
    public static DbUtils dbUtil;
    public static MyHttpUtils httpUtil;
    public static BitmapUtils bitmapUtils;
    /**
     * Set at the very start of onCreate. newLoginIn does nothing while it is null.
     */
    public static MyApplication app;
    /**
     * Gates both the refresh poll and newLoginIn. newLoginIn sets it to false at once, so the
     * logout sequence runs only once until something sets it true again.
     */
    public static boolean auto_refresh = false;
    /**
     * Remembers the logged-out dialog so that repeated newLoginIn calls do not stack dialogs. It
     * is set back to null when the dialog is dismissed.
     */
    public static Dialog downLineNotify;
    /**
     * Created in onCreate, which runs on the main thread. checkAliPushConnect returns early while
     * it is null and uses it for its 5-second delayed checks.
     */
    Handler handler;


    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Initialised before the database and timers are set up, so it is in place for the rest of
        // startup.
        CrashHandler.getInstance().init(getApplicationContext());
        Log.e("log error init","================");
        FileUtil.save();
        FileUtil.deleteOldLogFile();
        // Opens the database "salespeed" at version 8. The upgrade listener drops the whole
        // database whenever the old and new versions differ, so a version bump discards stored
        // orders, refunds and notifications instead of migrating them.
        dbUtil = DbUtils.create(this, "salespeed", 8, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                if(oldVersion != newVersion){
                    try {
                        db.dropDb();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dbUtil.configAllowTransaction(true);
        httpUtil = new MyHttpUtils(60 * 1000);
        bitmapUtils = new BitmapUtils(this);
        // The purge timer starts immediately (its first run time is now) and then repeats once a
        // day on the Timer's own background thread, not the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    String time = TimeUtil.getLastMonthDay();
                    // The cutoff comes from TimeUtil.getLastMonthDay and is compared by the
                    // database against each table's date column. A DbException on one delete skips
                    // the remaining deletes for this run, and the next run a day later tries
                    // again.
                    dbUtil.delete(Order.class, WhereBuilder.b("date", "<", time));
                    dbUtil.delete(RefundOrder.class, WhereBuilder.b("refund_date", "<", time));
                    dbUtil.delete(NotifyInfo.class, WhereBuilder.b("date", "<", time));
                    Log.e("db delete","=================");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }, Calendar.getInstance().getTime(),TIME_TASK_BETWEEN);

        // The refresh poll runs now and then every 86,400,000 / 96 = 900,000 ms, which is 15
        // minutes, on a second Timer thread.
        Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                // It polls only while auto_refresh is on and the saved user has both a non-empty
                // password and a non-empty confirm key.
                if(auto_refresh) {
                    User user = User.get(getApplicationContext());
                    if(!TextUtils.isEmpty(user.password) && !TextUtils.isEmpty(user.userConfirmKey)) {
                        SharedPreferenceUtil spUtil = new SharedPreferenceUtil(getApplicationContext(), "###last_time");
                        long last_time = spUtil.getLong("last_time");
                        long now = System.currentTimeMillis();
                        // The refresh is skipped if the stored last_time is within the last 60
                        // seconds. For example, a last_time of 10:00:30 and a now of 10:01:00
                        // differ by 30,000 ms, so no request is sent.
                        if(now - last_time > 60000) {
                            // Asks for the window from 15 minutes ago until now, the same length
                            // as the poll period, so one window starts where the previous one
                            // ended.
                            NetWorkServer.refresh(getApplicationContext(), 0, TimeUtil.getNowTimeAddMinute(-15), TimeUtil.getNowTime(), false);
                        }
                    }
                }
            }
        }, Calendar.getInstance().getTime(), TIME_TASK_BETWEEN/96);

        // One-off schema patch. If table_order exists without a payment_type column, the column is
        // added with ALTER TABLE. Any failure is printed and startup carries on.
        try {
            if (MyApplication.dbUtil.tableIsExist(Order.class)) {
                LogUtils.d("==========================>>>");
                SQLiteDatabase db = dbUtil.getDatabase();
                if(!isColumnExist(db,"table_order","payment_type")) {
                    LogUtils.d("alter table table_order add payment_type");
                    MyApplication.dbUtil.execNonQuery("alter table table_order add payment_type varchar(50)");
                }
                LogUtils.d("<<<==========================");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();
        init();
    }

    /**
     * Does not start cloud push. It creates the notification channel and logs that the local
     * fixture token is in use.
     */
    private void init() {
        createNotificationChannel();
        Log.i("EAQRLocal", "Using the local fixture token; cloud push is disabled.");
    }

    /**
     * True while a connection check or its delayed follow-ups are pending. Every path that ends a
     * check clears it. resetAliPush also clears it, so a pending follow-up then skips its
     * reconnect or reset.
     */
    private boolean checkIngFlag = false;
    /**
     * checkIngFlag keeps runs from overlapping. The method then does nothing if there is no
     * handler, no network or no push device ID, and it clears the flag on each of those exits.
     */
    final void checkAliPushConnect() {
        LogUtils.i("checkAliPushConnect");
        if(checkIngFlag) {
            return;
        }
        checkIngFlag = true;
        if(handler == null) {
            checkIngFlag = false;
            return;
        }

        if(!NetworkUtil.isNetworkConnected(this)) {
            LogUtils.i("checkAliPushConnect 网络错误");
            FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "网络错误");
            checkIngFlag = false;
            return;
        }

        if(pushService == null || TextUtils.isEmpty(pushService.getDeviceId())) {
            checkIngFlag = false;
            return;
        }

        // Only a controlService that exists and reports itself disconnected starts the timed
        // sequence. A null controlService or a live connection just clears the flag.
        if(controlService != null && !controlService.isConnected()) {
            LogUtils.i("controlService.isConnected() = false");
            FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "controlService.isConnected() = false");
            // Reconnect after 5s; if still disconnected another 5s later, reset the channel
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks both the flag and the connection again, because during the 5-second
                    // wait the channel may have come back or resetAliPush may have cleared the
                    // flag.
                    if (checkIngFlag && !controlService.isConnected()) {
                        controlService.reconnect();
                        LogUtils.i("reconnectAliPush");
                        FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "reconnectAliPush");
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Second check after the reconnect attempt. A reset is the last
                                // step, and the flag is cleared on both branches, so the earliest
                                // reset comes 10 s after the disconnect was seen.
                                if (checkIngFlag && !controlService.isConnected()) {
                                    controlService.reset();
                                    LogUtils.i("resetAliPush");
                                    FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "resetAliPush");
                                } else {
                                    FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "网络断开判断后在5s后重连，再5s后已连接上");
                                }
                                checkIngFlag = false;
                            }
                        }, 5000);
                    } else {
                        checkIngFlag = false;
                        FileUtil.savaInportantLog("alipay push", "MyApplication checkAliPushConnect()", "网络断开判断后在5s后判断已连上");
                    }
                }
            }, 5000);
        } else {
            checkIngFlag = false;
        }
    }

    /**
     * Forces a channel reset when both services exist. checkIngFlag is cleared first, so any
     * delayed check still pending from checkAliPushConnect takes its no-action branch instead of
     * reconnecting or resetting again.
     */
    public void resetAliPush() {
        if(pushService != null && controlService != null) {
            LogUtils.i("resetAliPush:" + pushService.getDeviceId());
            FileUtil.savaInportantLog("alipay push", "MyApplication resetAliPush()", "" + pushService.getDeviceId());
            checkIngFlag = false;
            controlService.reset();
        }
    }

    /**
     * Returns false when either service is missing. Otherwise it logs the control service's live
     * connection state and returns it.
     */
    public boolean isAliPushConnected() {
        if(pushService != null && controlService != null) {
            FileUtil.savaInportantLog("alipay push", "MyApplication isAliPushConnected()", "" + controlService.isConnected());
            return controlService.isConnected();
        }
        return false;
    }

    //alipay pushService start
    CloudPushService pushService;
    /**
     * Package-private so that InitCallback, TurnOnChannelCallback and PushConnectionListener can
     * read these services through their owner reference.
     */
    PushControlService controlService;

    /**
     * Only logs that cloud push registration is disabled. It registers no callbacks or listeners.
     */
    public void registerPush() {
        Log.i("EAQRLocal", "Cloud push registration is disabled for local login.");
    }
    //alipay pushService end

    public static boolean clearAllActivity()
    {
        // Removes activities from the front until the list is empty and finishes each non-null
        // one. An exception ends the loop with the remaining activities still in the list, and the
        // method still returns true.
        try {
            while (activities.size() > 0) {
                Activity activity = activities.remove(0);
                if (activity !=null) {
                    Log.d("activity-->", activity.getClass().getName());
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Logout sequence for callers that supply the activity to host the dialog. It runs only while
     * auto_refresh is on and app is set.
     */
    public static void newLoginIn(final Activity context) {
        try {
            if (MyApplication.auto_refresh && MyApplication.app != null) {
                // Logs out first and then stops the refresh poll by clearing auto_refresh, so the
                // three screens below update their status before the dialog appears.
                SpeedUtil.speedLogout();
                MyApplication.auto_refresh = false;
                if (ShopBarcodeActivity.getActivity() != null) {
                    ShopBarcodeActivity.getActivity().setStatus();
                }
                if (OrderBarcodeActivity.getActivity() != null) {
                    OrderBarcodeActivity.getActivity().setStatus();
                }
                if (InputAmountActivity.getActivity() != null) {
                    InputAmountActivity.getActivity().setStatus();
                }

                if (context != null) {
                    // At most one dialog is shown: a new one is built only if none is stored or
                    // the stored one is no longer showing.
                    if (downLineNotify == null || !MyApplication.downLineNotify.isShowing()) {
                        downLineNotify = new AlertDialog.Builder(context)
                                .setTitle(R.string.prompt).setCancelable(false)
                                .setMessage(R.string.prompt_new_login)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Forgets the dialog, then blanks the saved password so
                                        // the refresh poll's password check fails, then finishes
                                        // all tracked activities.
                                        dialog.cancel();
                                        downLineNotify = null;
                                        User user = User.get(context);
                                        user.password = "";
                                        user.save(context);
                                        clearAllActivity();
                                    }
                                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            // Back does the same as OK, because the dialog cannot
                                            // be cancelled. Returning false leaves the key event
                                            // unconsumed.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                dialog.cancel();
                                                downLineNotify = null;
                                                User user = User.get(context);
                                                user.password = "";
                                                user.save(context);
                                                clearAllActivity();
                                            }
                                        return false;
                                    }
                                }).create();
                        downLineNotify.show();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the same sequence as the overload above, but hosts the dialog on the last activity in
     * activities. If the list is empty, no dialog is shown, though the logout and status updates
     * still happen.
     */
    public static void newLoginIn() {
        try {
            if (MyApplication.auto_refresh && MyApplication.app != null) {
                SpeedUtil.speedLogout();
                MyApplication.auto_refresh = false;
                if (ShopBarcodeActivity.getActivity() != null) {
                    ShopBarcodeActivity.getActivity().setStatus();
                }
                if (OrderBarcodeActivity.getActivity() != null) {
                    OrderBarcodeActivity.getActivity().setStatus();
                }
                if (InputAmountActivity.getActivity() != null) {
                    InputAmountActivity.getActivity().setStatus();
                }
                if (activities.size() > 0) {
                    Activity activity = activities.get(activities.size() - 1);
                    Log.d("topAcitvity", "" + activity.getLocalClassName());
                    if (activity != null) {
                        if (downLineNotify == null || !MyApplication.downLineNotify.isShowing()) {
                            downLineNotify = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.prompt).setCancelable(false)
                                    .setMessage(R.string.prompt_new_login)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            downLineNotify = null;
                                            User user = User.get(activity);
                                            user.password = "";
                                            user.save(activity);
                                            clearAllActivity();
                                        }
                                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                dialog.cancel();
                                                downLineNotify = null;
                                                User user = User.get(activity);
                                                user.password = "";
                                                user.save(activity);
                                                clearAllActivity();
                                            }
                                            return false;
                                        }
                                    }).create();
                            downLineNotify.show();
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Probes the schema by selecting zero rows and looking the column up among the cursor's column
     * names. Any query error, such as a missing table, is logged and reported as false. The cursor
     * is closed in finally.
     */
    private boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false ;
        Cursor cursor = null ;
        try{
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
        }catch (Exception e){
            LogUtils.e("checkColumnExists1..." + e.getMessage()) ;
        }finally{
            if(null != cursor && !cursor.isClosed()){
                cursor.close() ;
            }
        }
        return result ;
    }

    /**
     * Channels exist only from Android 8.0 (API level O), so older devices return here and the
     * later SDK check always passes.
     */
    private void createNotificationChannel() {
        // 创建NotificationChannel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        } else {
            LogUtils.e("xxxxxxxxxxxxxxxcreateNotificationChannelxxxxxxxxxxxxxxxxx");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

// 通知渠道ID
            String channelId = "EFTPay_Biz_channel_01";
// 用户看到的渠道名
            String channelName = "EFTPay_Biz_channel";
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

// 创建一个大于等于Android 8.0的SDK版本才能使用的渠道
            NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName,
                    NotificationManager.IMPORTANCE_HIGH);
// 配置通道说明
            notificationChannel.setDescription("EFTPay Biz channel");
// 开启通道闪光灯
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
// 开启通知震动
            notificationChannel.enableVibration(true);
// 设置震动频率
            notificationChannel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(true);
            // Registering an ID that already exists does not create a second channel, so this can
            // run on every app start.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
