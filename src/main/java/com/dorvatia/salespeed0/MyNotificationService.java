/*
 * Receives a push message carried in the start intent, checks that it is a signed, timely payment
 * notice, and for a trade not seen before fetches the order, stores it, and announces it by sound,
 * a system notification and a toast. After each fetched order it asks for a fresh payment QR code
 * for the screen that is showing one. A static busy flag and a 2000 ms timer make sure only one
 * such request runs at a time. Static fields hold state shared across calls: the last posted
 * message, the busy flag and timer, and the ids of up to ten visible notifications. Taps and
 * dismissals of the posted notifications come back as broadcasts to NotificationBroadcast.
 */
package com.dorvatia.salespeed0;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.OrderBarcodeActivity;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.Filter;
import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推送消息接收
 */
public class MyNotificationService extends Service {
    /**
     * Set only by showNotification, the pre-O path; NotificationBroadcast sets it back to null
     * when a notification is tapped.
     */
    public static CPushMessage oldMessage;
    /**
     * True while a QR code request started by getQrcode is in flight. It is volatile because the
     * timer thread and the network callbacks both read and write it.
     */
    public static volatile boolean flag_getting_qrcode;
    /**
     * Watchdog timer of the current QR code request. Callbacks compare it by identity with their
     * own timer, so an older request never releases the state of a newer one.
     */
    public static volatile Timer timer;

    public MyNotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If the extra is missing, msg is null and getOrder only records the time. A null
            // intent throws here, and the catch below absorbs it.
            CPushMessage msg = intent.getParcelableExtra("Msg");
            getOrder(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取最新订单
     */
    private void getOrder(final CPushMessage msg) {
        //保存上次收到推送消息的时间
        new SharedPreferenceUtil(this, "###last_time").saveLong("last_time", System.currentTimeMillis());
        // last_time has already been saved at this point, before any check, so empty, malformed,
        // duplicate or rejected pushes still update it.
        Log.e("notify", "收到通知");
        if (msg != null && !TextUtils.isEmpty(msg.getContent())) {
            // parseJson yields null for content it cannot read. The signature flag and then the
            // time flag are checked in that order, and a failure at any step drops the message
            // without storing anything.
            final NotifyInfo notifyInfo = NotifyInfo.parseJson(msg.getContent());
            if (notifyInfo == null) {
                Log.e("notify", "结果解析异常");
                return;
            } else if (!notifyInfo.isSign) {
                Log.e("notify", "sign error");
                return;
            } else if (!notifyInfo.isTimeCorrect) {
                Log.e("notify", "时间错误");
                return;
            }
            // Only two types pass. New_Login_IN acts only when its user_key equals the stored
            // user's confirm key; a null confirm key throws, and onStartCommand's catch absorbs
            // it.
            if ("New_Login_IN".equals(notifyInfo.notify_type)) {//有新设备登录
                if (User.get(getApplicationContext()).userConfirmKey.equals(notifyInfo.user_key)) {
                    MyApplication.newLoginIn();
                }
                return;
            } else if (!"Notify_Return".equals(notifyInfo.notify_type)) {//未知通知类型
                Log.e("notify", "unknow notify_type");
                return;
            }
            //判断是否已经接收过
            if (Filter.isReceived(MyApplication.dbUtil, notifyInfo.trade_key)) {
                Log.e("notify", "已经接收过");
                return;
            }
            try {
                // A failed save is only printed and processing goes on, so a later delivery of
                // this trade would not be filtered out.
                MyApplication.dbUtil.save(notifyInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // The callback runs later and uses the captured msg and notifyInfo.
            NetWorkServer.getOrder(this, notifyInfo.trade_key, new NetWorkServer.GetOrderCallBack() {
                @Override
                public void onSuccess(Order order) {
                    //判断是否存在此订单
                    if (Filter.hasOrder(MyApplication.dbUtil, order.trade_key)) {
                        Log.e("order", "已经存在此订单");
                        return;
                    }
                    try {
                        MyApplication.dbUtil.save(order);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Log.d("交易时间", "" + order.gmt_time);
                    Log.d("推送时间", "" + order.push_time);
                    // The sound, the notification and the toast need the push time to agree with
                    // the trade time. On a mismatch only a log line is written, but the order
                    // stays stored and the QR refresh still runs.
                    if (TimeUtil.isPushTimeCorrect(order.push_time, order.gmt_time)) {
                        //开启声音报警
                        if (Setting.get(getApplicationContext()).soundEnable && MyApplication.activities.size() > 0) {
                            OrderForSpeed orderForSpeed = OrderForSpeed.copyOrderToOrderForSpeed(order);
                            try {
                                MyApplication.dbUtil.save(orderForSpeed);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            SpeedUtil.startSpeed();
                        }
                        // msg is rewritten in place and becomes the text of both the notification
                        // and the toast. For example, a total_fee of 12.5 gives the content
                        // "收到12.5元".
                        msg.setTitle("" + order.payType);
                        msg.setContent("收到" + order.total_fee + "元");
                        if (MyApplication.activities.size() > 0) {
                            // From API 26 a notification needs a channel, which showNotification8
                            // creates before posting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification8(msg);
                            } else {
                                showNotification(msg);
                            }
                            if (BaseActivity.topActivity != null) {
                                // The toast has to be shown on the UI thread. topActivity is
                                // checked again inside because it may be null by the time the
                                // Runnable runs.
                                BaseActivity.topActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (BaseActivity.topActivity != null) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    Toast.makeText(BaseActivity.topActivity, msg.getTitle() + msg.getContent(), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    com.dorvatia.toast.Toast.makeText(BaseActivity.topActivity, msg.getTitle() + msg.getContent(), 1500).show(1);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        Log.e("时间错误", "交易时间" + order.gmt_time + ",推送时间" + order.push_time);
                    }
                    // Runs for every newly stored order, whether or not the time check passed.
                    getQrcode(getApplicationContext(), order);
                }

                @Override
                public void onFailure() {
                    // Nothing is shown to the user when the fetch fails.
                    Log.e("order", "getOrder error");
                    // the push counts as received only once its order is fetched, so a redelivery is taken
                    try {
                        MyApplication.dbUtil.deleteById(NotifyInfo.class, notifyInfo.trade_key);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取收款码
     *
     * @param context 上下文
     * @param order   收到的订单
     */
    public static void getQrcode(Context context, Order order) {
        //如果正在展示收款码(即收款活动未关闭)
        if (OrderBarcodeActivity.getActivity() != null) {
            //判断展示的qrcode是否正确
            if (OrderBarcodeActivity.getActivity().qrcode != null && OrderBarcodeActivity.getActivity().qrcode.out_trade_no != null && !OrderBarcodeActivity.getActivity().qrcode.out_trade_no.equals(order.out_trade_no)) {
                // The screen shows a code with a different out_trade_no, so the paid order belongs
                // to another code and the screen is left as it is. A null qrcode or null
                // out_trade_no falls through to a refresh.
                Log.e("qrcode", "展示的qrcode与通知获取到服务单qrcode不一样，不需更新");
                return;
            }
            //若在自定义输入界面收款成功，则将OrderBarcodeActivity关闭，保留自定义输入界面
            else if (OrderBarcodeActivity.getActivity().isInputAmount) {
                OrderBarcodeActivity.getActivity().finish();
                return;
            }
            // While a request is in flight, a new order does not start another, and no retry is
            // queued for it.
            if (flag_getting_qrcode) {
                Log.e("qrcode", "getting qrcode");
                return;
            }
            // Every exit below cancels this request's timer and clears this flag, unless the
            // 2000 ms timer has fired and a later request owns them.
            flag_getting_qrcode = true;
            // Cancelling the previous timer drops its pending task, so that task cannot clear the
            // flag this request has just set.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // The local reference is this request's identity, which the timer task and the
            // callbacks compare against the shared field.
            final Timer requestTimer = new Timer();
            timer = requestTimer;
            // After 2000 ms the task releases the flag and timer even when no reply has come. A
            // stuck request therefore blocks refreshes for about two seconds at most. A reply that
            // arrives later still updates the screen but releases nothing.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling from inside its own task ends this timer's thread once the run is
                    // done.
                    requestTimer.cancel();
                    if (timer == requestTimer) {
                        flag_getting_qrcode = false;
                        timer = null;
                    }
                }
            }, 2000);
            //获取收款码
            NetWorkServer.getQRCode(context, StringUtil.dobleFormat(OrderBarcodeActivity.getActivity().getAmount()),
                    StringUtil.dobleFormat(OrderBarcodeActivity.getActivity().tip_fee), OrderBarcodeActivity.getActivity().remark, OrderBarcodeActivity.getActivity().wallet_type, new NetWorkServer.GetQRCodeCallBack() {
                        @Override
                        public void onSuccess(QRCode qrcode) {
                            //使更新生效
                            if (OrderBarcodeActivity.getActivity() != null) {
                                OrderBarcodeActivity.getActivity().updateQRCode(qrcode, new UpdateQRCodeCallBack() {
                                    @Override
                                    public void finish() {
                                        if (timer == requestTimer) {
                                            requestTimer.cancel();
                                            timer = null;
                                            flag_getting_qrcode = false;
                                        }
                                    }
                                });
                            } else {
                                // The activity is gone, so the state is released at once.
                                if (timer == requestTimer) {
                                    requestTimer.cancel();
                                    timer = null;
                                    flag_getting_qrcode = false;
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            Log.e("qrcode", "getqrcode error");
                            // Releasing on failure lets the next order try again; nothing is shown
                            // to the user.
                            if (timer == requestTimer) {
                                requestTimer.cancel();
                                timer = null;
                                flag_getting_qrcode = false;
                            }
                        }
                    });
        }

    }

    /**
     * Passed to updateQRCode, which calls finish to end the busy period of the request that
     * started it.
     */
    public interface UpdateQRCodeCallBack {
        void finish();
    }

    /**
     * Ids of posted notifications, oldest first. The list is static, so the cap holds for every
     * instance of the service within the process.
     */
    private static List<Integer> notifyids = new ArrayList<>();

    // 修改最多十个在通知栏显示，当通通知数量大于等于十个时，后面受到通知会替换掉第一个显示的通知
    private void cancelNotify(NotificationManager notificationManager) {
        try {
            // For example, with ten ids a to j held, posting k cancels a and the list becomes b to
            // k.
            if (notifyids.size() >= 10) {
                // remove(0) returns an Integer, which is unboxed for cancel(int).
                notificationManager.cancel(notifyids.remove(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The oldest id is cancelled before the new one is recorded, and the caller posts only after
     * this returns.
     */
    private void addIds(NotificationManager manager, int id) {
        cancelNotify(manager);
        notifyids.add(id);
    }

    private void showNotification(CPushMessage cPushMessage) {
        // The id is random; if it matched a shown notification's id, posting would replace that
        // notification.
        Random rand = new Random(System.nanoTime());
        int id = rand.nextInt();
        oldMessage = cPushMessage;

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        addIds(manager, id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "its");
        builder.setContentTitle(cPushMessage.getTitle())
                .setContentText(cPushMessage.getContent())
                .setTicker(cPushMessage.getTitle() + cPushMessage.getContent()) // 通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);// 设置这个标志当用户单击面板就可以让通知将自动取消

        // getNotification is the older name for build and produces the same Notification.
        Notification notification = builder.getNotification();

        PendingIntent pendingIntentCLick = getClickPendingIntent(this, cPushMessage);
        PendingIntent pendingIntentDismiss = getDismissPendingIntent(this, cPushMessage);
        // The pending intents are set directly on the built notification, since the builder was
        // given none.
        notification.deleteIntent = pendingIntentDismiss;
        notification.contentIntent = pendingIntentCLick;
        manager.notify(id, notification); // 显示通知

        Log.e("title", "" + cPushMessage.getTitle());
        Log.e("text", "" + cPushMessage.getContent());
    }

    private void showNotification8(CPushMessage cPushMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LogUtils.e("xxxxxxxxxxxxxxxshowNotification8xxxxxxxxxxxxxxxxx");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Random rand = new Random(System.nanoTime());
                int id = rand.nextInt();
                // Creating channel "its" on every post is allowed. Once the channel exists, the
                // system keeps its importance, light and vibration, and only the name and
                // description can change.
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                addIds(manager, id);
                String name = "its_channel";
                String description = "its channel";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("its", name, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                // The first value is the wait before vibrating; the rest alternate on and off
                // durations in milliseconds.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(true);
                manager.createNotificationChannel(mChannel);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "its");
                builder.setContentTitle(cPushMessage.getTitle())
                        .setContentText(cPushMessage.getContent())
                        .setTicker(cPushMessage.getTitle() + cPushMessage.getContent()) // 通知首次出现在通知栏，带上升动画效果的
                        .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true);// 设置这个标志当用户单击面板就可以让通知将自动取消

                Notification notification = builder.build();

                PendingIntent pendingIntentCLick = getClickPendingIntent(this, cPushMessage);
                PendingIntent pendingIntentDismiss = getDismissPendingIntent(this, cPushMessage);
                notification.deleteIntent = pendingIntentDismiss;
                notification.contentIntent = pendingIntentCLick;
                manager.notify(id, notification); // 显示通知
            }
        }
    }

    /**
     * 点击通知
     */
    public PendingIntent getClickPendingIntent(Context context, CPushMessage msg) {
        Intent clickIntent = new Intent();
        clickIntent.setClass(context, NotificationBroadcast.class);
        clickIntent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg);
        clickIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_CLICK);
        // The request code is the current millisecond cut to an int, while the dismiss intent uses
        // that value plus one. Extras are ignored when PendingIntents are matched, so distinct
        // codes keep the two separate. FLAG_CANCEL_CURRENT replaces any earlier intent that has
        // the same code.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 删除通知
     */
    public PendingIntent getDismissPendingIntent(Context context, CPushMessage msg) {
        Intent dismissIntent = new Intent();
        dismissIntent.setClass(context, NotificationBroadcast.class);
        dismissIntent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, msg);
        dismissIntent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS);
        return PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() + 1), dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }
}
