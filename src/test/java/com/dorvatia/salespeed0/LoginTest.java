/*
 * Tests LoginActivity: a good login saves the user and sets auto_refresh; the password is
 * remembered only when the checkbox was ticked; a reopened login screen hands over to a screen
 * that is already open; and the checks before a request are the privacy agreement, then an empty
 * name, then an empty password, before the server's wrong-password reply.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorvatia.salespeed0.activity.LoginActivity;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's login screen. */
public class LoginTest extends AppTest {
    @Test
    public void goodCredentialsSaveTheUserOpenTheMenuAndRememberThePasswordWhenAsked() {
        User user = login();
        assertEquals(MID, user.mid);
        assertEquals(PASSWORD, user.password);
        // A successful login turns on auto_refresh; the failed login at the end of this class
        // leaves it off.
        assertTrue(MyApplication.auto_refresh);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(LOGIN, text(again, R.id.et_user));
        // The name is refilled, but the password stays empty because the remember box was not
        // ticked.
        assertEquals("not remembered", "", text(again, R.id.et_password));

        CheckBox remember = again.findViewById(R.id.cb);
        // Ticking remember before the second login is what makes the third screen refill the
        // password.
        remember.performClick();
        field(again, R.id.et_password).setText(PASSWORD);
        again.findViewById(R.id.btn_login).performClick();
        // Waiting for the started screen shows the second login finished, so the remembered values
        // were saved.
        waitFor(() -> shadowOf(again).getNextStartedActivity() != null);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PASSWORD, text(third, R.id.et_password));
        assertTrue(((CheckBox) third.findViewById(R.id.cb)).isChecked());
    }

    @Test
    public void reopeningWithAnOpenScreenBringsThatScreenBack() {
        // With MainActivity already open, a new LoginActivity relaunches it with these flags and
        // finishes itself instead of asking for a login.
        MainActivity main = start(MainActivity.class, login(LOGIN, PASSWORD));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(main.getComponentName(), back.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, back.getFlags());
        assertTrue(login.isFinishing());
    }

    @Test
    public void privacyDialogAndTheChecksBeforeTheServerSaysWrongPassword() {
        Setting.setAgreePrivace(app, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox privacy = login.findViewById(R.id.cb_privace);
        assertFalse(privacy.isChecked());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.toast_agree_private), ShadowToast.getTextOfLatestToast());

        // OK, then Cancel, then OK shows that each button sets both the checkbox and the stored
        // setting; Cancel undoes the earlier OK, and the final OK leaves privacy agreed for the
        // login steps below.
        for (int button : new int[] {R.id.btn_ok, R.id.btn_cancel, R.id.btn_ok}) {
            login.findViewById(R.id.tv_privace).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView page = dialog.findViewById(R.id.webview);
            assertEquals("file:///android_asset/eftpay-privace.html", shadowOf(page).getLastLoadedUrl());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.btn_ok, privacy.isChecked());
            assertEquals(button == R.id.btn_ok, Setting.isAgreePrivace(app));
        }

        // Privacy is agreed now, so the next check in order is the empty user name.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.toast_input_user), ShadowToast.getTextOfLatestToast());
        field(login, R.id.et_user).setText(LOGIN);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.toast_input_pwd), ShadowToast.getTextOfLatestToast());
        field(login, R.id.et_password).setText("9999");
        login.findViewById(R.id.btn_login).performClick();
        // language 1 shows the server's own message
        waitFor(() -> "login name or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen and leaves auto_refresh off.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(MyApplication.auto_refresh);
    }

    /**
     * Helpers for reading and filling the screens' EditTexts by id.
     */
    static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return field(activity, id).getText().toString();
    }
}
