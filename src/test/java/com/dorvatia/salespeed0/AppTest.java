/*
 * Base class for the Robolectric tests: before each test it starts the pay server process, takes
 * the application and gives SpeedUtil a fresh static player, and after each test it puts the app's
 * shared statics back to their starting values. Subclasses drive screens through helpers that
 * share these rules. waitFor pumps the main looper until a condition holds. login clicks through
 * LoginActivity and returns the MainActivity intent it started. pay posts a buyer's payment
 * straight to the server, and start builds and resumes a screen. The helpers that reach the server
 * rely on startApp having run first.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;

import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.LoginActivity;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.SpeedUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app as Robolectric starts it (MyApplication from the manifest), the
 * payment server replacement reached through the proxy setting, and the app's statics reset
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Credentials and merchant values the tests send or compare against; login() sends LOGIN and
     * PASSWORD, and LoginTest expects the saved user's mid to equal MID.
     */
    public static final String LOGIN = "demo";
    public static final String PASSWORD = "1234";
    public static final String OPERATOR_PASSWORD = "5678";
    public static final String MID = "85200001";
    public static final String SHOP_QR_CODE = "EFTPAYQR-SHOP-85200001";

    protected MyApplication app;

    @Before
    public void startApp() throws Exception {
        // Runs before the application is fetched, so the server is already up when a test's first
        // screen sends a request.
        PayServerProcess.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // each test is a new run of the app: its static player starts idle
        SpeedUtil.mediaPlayer = new MediaPlayer();
    }

    @After
    public void resetStatics() throws Exception {
        // Static fields outlive a single test, so each one is reset here; without this, a dialog,
        // a flag or the list of open screens from one test would still be seen by the next test
        // (for example downLineNotify still showing).
        MyApplication.activities.clear();
        MyApplication.auto_refresh = false;
        MyApplication.downLineNotify = null;
        BaseActivity.topActivity = null;
        NetWorkServer.flag_refresh = false;
        MyNotificationService.flag_getting_qrcode = false;
        // These six activity classes each keep a static field named "activity"; reflection reaches
        // it because it is not accessible from here, and getDeclaredField throws if one of the
        // classes drops or renames the field.
        for (String name : new String[] {"MainActivity", "TradeReportActivity", "InputAmountActivity",
                "ShopBarcodeActivity", "TradeListActivity", "OrderBarcodeActivity"}) {
            Field field = Class.forName("com.dorvatia.salespeed0.activity." + name).getDeclaredField("activity");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Idles the main looper until the condition holds (HTTP replies come back on it). */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 15000 ms after the call; past it, the assertion below fails instead of
        // looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs the tasks posted to the main looper, so replies delivered there are
            // handled before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The latest toast is put in the failure message because errors from the server
            // usually surface as toasts.
            assertTrue("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives background request threads time to post their results
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through LoginActivity as a user does; returns the started MainActivity intent. */
    public Intent login(String name, String password) {
        // Agrees to privacy first, because LoginActivity refuses to log in without it and shows a
        // toast instead.
        Setting.setAgreePrivace(app, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // skips what earlier screens started without a component (a permission request)
            while ((started[0] = shadowOf(login).getNextStartedActivity()) != null && started[0].getComponent() == null) {
            }
            return started[0] != null;
        });
        // The first intent with a component must be MainActivity; anything else means the login
        // went elsewhere.
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Logs in with the default credentials and reads back the User that the login saved.
     */
    public User login() {
        login(LOGIN, PASSWORD);
        return User.get(app);
    }

    /** A buyer's payment through the replacement's Pay.do; returns the trade it made. */
    public static JSONObject pay(JSONObject request) throws Exception {
        // The URL is built from NetWorkServer's HOST and PATH, so it reaches whichever server the
        // app itself is set to use.
        HttpURLConnection connection = (HttpURLConnection) new URL(NetWorkServer.HOST + NetWorkServer.PATH
                + "/Servlet/Pay.do").openConnection();
        // Asking for output turns the HttpURLConnection request into a POST.
        connection.setDoOutput(true);
        // The body is written and closed before the reply is read; getInputStream throws an
        // IOException on an error status, which fails the calling test.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8"));
        }
    }

    /**
     * setup() runs the activity through create, start and resume, so its views and onResume
     * requests exist when this returns.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
