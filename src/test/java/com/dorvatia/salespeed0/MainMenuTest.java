/*
 * Tests MainActivity and the code that returns to it: the merchant title and the local test
 * notice, the notification permission request, the six entries and the screens they open, the exit
 * prompt on logout and back, the forced logout after the same merchant logs in on another device,
 * and the notification click. The forced logout works in this order: the second login is sent
 * straight to the server, the next request from this device makes the app show downLineNotify, and
 * confirming it clears the password and finishes every open screen. The notification click depends
 * on the process importance that the test sets on the ActivityManager shadow.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorvatia.salespeed0.activity.InputAmountActivity;
import com.dorvatia.salespeed0.activity.LoginActivity;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.activity.SettingActivity;
import com.dorvatia.salespeed0.activity.ShopBarcodeActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.activity.TradeReportActivity;
import com.dorvatia.salespeed0.activity.UserInfoActivity;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.StringEncrypt;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** The main menu, the forced logout and the notification click. */
public class MainMenuTest extends AppTest {
    @Test
    public void menuShowsTheMerchantAsksForNotificationsAndOpensItsSixScreens() {
        MainActivity main = start(MainActivity.class, login(LOGIN, PASSWORD));
        assertEquals("Demo Shop", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
        // The local test notice is shown for this login.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_local_test_notice).getVisibility());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The menu asks for POST_NOTIFICATIONS with request code 200.
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // Entries and screens are paired by index: each click must start the screen at the same
        // position.
        int[] entries = {R.id.ll_shop_barcode, R.id.ll_order_barcode, R.id.iv_setting, R.id.btn_trade_report,
                R.id.btn_trade_list, R.id.btn_user_info};
        Class<?>[] screens = {ShopBarcodeActivity.class, InputAmountActivity.class, SettingActivity.class,
                TradeReportActivity.class, TradeListActivity.class, UserInfoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = start(screens[i].asSubclass(Activity.class), next);
            assertFalse(screen.isFinishing());
            // Each started screen is appended to MyApplication.activities, so the newest one is
            // last.
            assertSame(screen, MyApplication.activities.get(MyApplication.activities.size() - 1));
            // Screens share NetWorkServer's progress dialog; waiting for it to close keeps one
            // screen's request from overlapping the next.
            waitFor(() -> NetWorkServer.dialog == null || !NetWorkServer.dialog.isShowing());
        }
    }

    @Test
    public void logoutAndBackAskBeforeLeaving() {
        MainActivity main = start(MainActivity.class, login(LOGIN, PASSWORD));
        main.findViewById(R.id.btn_logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.prompt_exit), shadowOf(ask).getMessage().toString());
        // Negative keeps the menu open; idling runs the dialog's click handling before the check.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // Back shows the same prompt, and confirming it finishes the menu.
        main.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.prompt_exit), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLoginElsewhereEndsThisSessionAtTheNextServerCall() throws Exception {
        MainActivity main = start(MainActivity.class, login(LOGIN, PASSWORD));
        // The server now sees another device for this merchant, so the next request from this
        // device is refused.
        loginElsewhere();
        main.findViewById(R.id.btn_trade_report).performClick();
        TradeReportActivity report = start(TradeReportActivity.class, shadowOf(main).getNextStartedActivity());
        // The report screen's own request, sent when it starts, is what brings up the dialog.
        waitFor(() -> MyApplication.downLineNotify != null && MyApplication.downLineNotify.isShowing());
        AlertDialog notice = (AlertDialog) MyApplication.downLineNotify;
        assertEquals(report.getString(R.string.prompt_new_login), shadowOf(notice).getMessage().toString());
        assertFalse(MyApplication.auto_refresh);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming logs out: the saved password is emptied and every tracked screen is finished
        // and removed.
        assertEquals("", User.get(app).password);
        assertTrue(MyApplication.activities.isEmpty());
        assertTrue(main.isFinishing() && report.isFinishing());
    }

    @Test
    public void notificationClickBringsTheOpenScreenForwardOrOpensLogin() throws Exception {
        // A process list marking the app as cached tells the click handler that the app is in the
        // background.
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        MyNotificationService service = Robolectric.buildService(MyNotificationService.class).get();

        // With no screen open, the click opens LoginActivity in a new task.
        service.getClickPendingIntent(app, null).send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());

        MainActivity main = start(MainActivity.class, login(LOGIN, PASSWORD));
        // Drops the intents started by the login, so the next read sees only the click's intent.
        shadowOf(app).clearNextStartedActivities();
        service.getClickPendingIntent(app, null).send();
        shadowOf(Looper.getMainLooper()).idle();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(main.getComponentName(), opened.getComponent());
        // With the menu open, the click brings it back using the same flags that LoginActivity
        // uses for an open screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, opened.getFlags());

        // in front already: nothing to bring forward
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        service.getClickPendingIntent(app, null).send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The same merchant logs in on another device. */
    private static void loginElsewhere() throws Exception {
        JSONObject request = new JSONObject();
        request.put("Login_Name", LOGIN);
        // Same name and password as the test device but a different Token, so the server records a
        // login from another device.
        request.put("Login_Key", StringEncrypt.Encrypt(SignUtil.getKey() + LOGIN + PASSWORD, ""));
        request.put("User_Type", "android");
        request.put("Token", "another-device");
        request.put("Time", TimeUtil.getNowTime());
        // The sign is computed after all the fields are set, so it covers Time and Token.
        request.put("sign", SignUtil.getSign(request));
        HttpURLConnection connection = (HttpURLConnection) new URL(NetWorkServer.URL_LOGIN).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Status "00" means the server accepted this login, so the session swap has happened
        // before the test goes on.
        assertEquals("00", new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"))
                .getString("Return_Status"));
    }
}
