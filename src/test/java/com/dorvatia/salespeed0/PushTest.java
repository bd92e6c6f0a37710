/*
 * Robolectric tests that feed push messages through the app's push receiver and the push SDK's
 * intent service, then run the notification service those start. They check four behaviours: a
 * signed payment notice is stored, toasted, notified and spoken once; a notice whose order fetch
 * failed is accepted when it comes again; a new-login notice logs the user out; and notices
 * failing the sign, time, user or format checks change nothing. The static helpers build signed
 * notices and deliver them the way the SDK does, and QrCodeTest reuses them. Payments are made
 * with AppTest's pay against the stub server.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.component.MyMessageIntentService;
import com.dorvatia.salespeed0.component.MyMessageReceiver;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

@Config(shadows = {VoiceTest.Extractor.class, VoiceTest.Player.class})
public class PushTest extends AppTest {
    /** A notice as the payment service pushes it: its fields signed with the app's rule. */
    public static String notice(String type, String keyName, String key, String time) throws Exception {
        // Notify_Key comes from nanoTime, so two notices built for the same trade still differ.
        // The duplicate test therefore resends the very same string.
        JSONObject push = new JSONObject().put("Notify_Type", type).put(keyName, key)
                .put("Notify_Key", "NK" + System.nanoTime()).put("Time", time);
        // The sign is computed over the four fields before it is added. Changing any field
        // afterwards, as the bad-sign case does, leaves the notice unsigned in effect.
        return push.put("sign", SignUtil.getSign(push)).toString();
    }

    public static String paidNotice(JSONObject trade) throws Exception {
        // Uses the current time so the notice passes the app's time check. Notices seven hours old
        // or seven hours ahead are refused.
        return notice("Notify_Return", "Trade_Key", trade.getString("Trade_Key"), TimeUtil.getNowTime());
    }

    static CPushMessage message(String content) {
        CPushMessage message = new CPushMessage();
        message.setTitle("notice");
        message.setContent(content);
        return message;
    }

    /** Runs the service the push receiver (or intent service) started, as the host does. */
    static void runStartedService(MyApplication app) {
        // A one-element array lets the lambda hand back the intent it found. getNextStartedService
        // consumes each intent it returns.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(MyNotificationService.class.getName(), started[0].getComponent().getClassName());
        // Runs the service's create and start command with the very intent it was started with, as
        // the system would.
        Robolectric.buildService(MyNotificationService.class, started[0]).create().startCommand(0, 1);
    }

    /** A push through MyMessageReceiver, as the push SDK delivers it. */
    public static void deliver(MyApplication app, String content) {
        Intent intent = new Intent().putExtra(MessageReceiver.EXTRA_MESSAGE, message(content));
        // Calls the receiver directly, with the application as its context.
        new MyMessageReceiver().onReceive(app, intent);
        runStartedService(app);
    }

    List<Notification> notifications() {
        // Robolectric's shadow lists every notification posted so far.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static Order stored(String key) {
        try {
            // Orders are stored with the trade key as their id. DbException becomes an
            // AssertionError so this helper can be called inside waitFor lambdas.
            return MyApplication.dbUtil.findById(Order.class, key);
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void paymentPushStoresAnnouncesNotifiesAndToastsOnceOnly() throws Exception {
        start(MainActivity.class, login(LOGIN, PASSWORD));
        File music = VoiceTest.clips(app);
        JSONObject trade = pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "12.50"));
        String key = trade.getString("Trade_Key");
        String push = paidNotice(trade);

        deliver(app, push);
        waitFor(() -> stored(key) != null);
        // The sent "12.50" comes back as "12.5", so the amount is stored as a parsed number rather
        // than as the pushed text.
        assertEquals("12.5", stored(key).total_fee);
        assertEquals(key, MyApplication.dbUtil.findById(NotifyInfo.class, key).trade_key);
        // Runs the work posted to the main looper so the toast is actually shown before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alipay收到12.5元", ShadowToast.getTextOfLatestToast());
        assertEquals(1, notifications().size());
        assertEquals("收到12.5元", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The spoken clip is chosen by the amount with two decimals, here 12.50.
        assertEquals(DataSource.toDataSource(music + "/xiao_mei_12.50.mp3"),
                shadowOf(SpeedUtil.mediaPlayer).getDataSource());

        // the same push again, through the push SDK's intent service, is ignored; a later payment
        // (whose reply lands after the duplicate's would have) is announced
        Intent again = new Intent().putExtra(MessageReceiver.EXTRA_MESSAGE, message(push));
        // The duplicate takes the intent-service path. That path still starts the notification
        // service, and the service is where the duplicate is dropped.
        Robolectric.buildIntentService(MyMessageIntentService.class, again).create().startCommand(0, 1);
        runStartedService(app);
        deliver(app, paidNotice(pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "1.00"))));
        // Waits for the second payment's notification. By then the duplicate would have produced
        // its own output.
        waitFor(() -> notifications().size() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, notifications().size());
        assertEquals("Alipay收到1.0元", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts in total shows that the duplicate added none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void aPushWhoseOrderFetchFailedIsTakenWhenDeliveredAgain() throws Exception {
        start(MainActivity.class, login(LOGIN, PASSWORD));
        JSONObject trade = pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "2.00"));
        String key = trade.getString("Trade_Key");
        String push = paidNotice(trade);
        // Saved so it can be restored after pointing HTTP at a dead port.
        String port = System.getProperty("http.proxyPort");
        // Binds a free port and closes it at once. Nothing listens there, so the app's HTTP
        // through the proxy is refused and the order fetch fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            deliver(app, push);
            // No NotifyInfo must be kept for the key, so the failed notice is not marked as seen.
            waitFor(() -> {
                try {
                    return MyApplication.dbUtil.findById(NotifyInfo.class, key) == null;
                } catch (DbException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            // Restored in finally so later tests reach the stub server even if this one fails.
            System.setProperty("http.proxyPort", port);
        }
        // The failed fetch stores no order.
        assertNull(stored(key));
        // The very same push, with the same Notify_Key, is accepted this time and the order is
        // stored.
        deliver(app, push);
        waitFor(() -> stored(key) != null);
    }

    @Test
    public void newLoginElsewhereLogsOutWithTheDialog() throws Exception {
        MainActivity main = start(MainActivity.class, login(LOGIN, PASSWORD));
        File music = VoiceTest.clips(app);
        // The User_Key matches this device's userConfirmKey. Only then does the notice count as
        // this user logging in elsewhere.
        deliver(app, notice("New_Login_IN", "User_Key", User.get(app).userConfirmKey, TimeUtil.getNowTime()));
        // The new-login notice turns auto-refresh off as soon as it is delivered.
        assertFalse(MyApplication.auto_refresh);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.prompt_new_login), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog clears the stored password, finishes the main screen and plays the
        // logout clip.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", User.get(app).password);
        assertTrue(main.isFinishing());
        assertEquals(DataSource.toDataSource(music + "/xiao_mei_logout.mp3"), shadowOf(SpeedUtil.mediaPlayer).getDataSource());
    }

    @Test
    public void pushesFailingTheChecksAreIgnored() throws Exception {
        start(MainActivity.class, login(LOGIN, PASSWORD));
        String key = pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "3.00")).getString("Trade_Key");
        String now = TimeUtil.getNowTime();
        // A valid notice with only its sign replaced.
        JSONObject badSign = new JSONObject(notice("Notify_Return", "Trade_Key", key, now)).put("sign", "0");
        // The pushes are, in order: a bad sign, seven hours old, seven hours ahead, a login for a
        // different user key, text that is not JSON, and an empty string.
        String[] pushes = {badSign.toString(),
                notice("Notify_Return", "Trade_Key", key, TimeUtil.getTime(-7 * 3600)),
                notice("Notify_Return", "Trade_Key", key, TimeUtil.getTime(7 * 3600)),
                notice("New_Login_IN", "User_Key", "another device", now),
                "not json", ""};
        for (String push : pushes) {
            deliver(app, push);
            // Each push's own text serves as the failure message, so an assertion names the case
            // that broke it.
            assertNull(push, MyApplication.dbUtil.findById(NotifyInfo.class, key));
        }
        // None of the pushes triggered the logout path: auto-refresh is still on and no offline
        // notice is set.
        assertTrue(MyApplication.auto_refresh);
        assertNull(MyApplication.downLineNotify);
    }
}
