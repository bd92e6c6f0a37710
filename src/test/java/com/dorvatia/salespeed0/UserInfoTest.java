/*
 * Covers the user info screen and the two password screens while logged in as PLUS. submit fills
 * the password fields in order and presses ok. expect then checks the toast that a local input
 * check shows straight away. Replies that depend on the server are awaited with waitFor, because
 * they arrive later. A successful login-password change ends the session, so the test logs in
 * again with the new password and sets the old one back. The operator password is set back through
 * a fresh change screen.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvatia.salespeed0.activity.ChangeLoginPasswordActivity;
import com.dorvatia.salespeed0.activity.ChangeOperatorPasswordActivity;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.activity.UserInfoActivity;
import com.dorvatia.salespeed0.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** User info and the two password screens, as merchant "plus" (only these tests log in with it); each change is changed back. */
public class UserInfoTest extends AppTest {
    private static final String PLUS = "plus";

    @Test
    public void userInfoShowsTheMerchantAndTheLoginPasswordScreenChecksThenChangesIt() {
        UserInfoActivity info = userInfo();
        // Each info row holds a key and a value, and text() joins them, so the expected string is
        // the label followed by the value.
        assertEquals(info.getString(R.string.user_name) + "Plus Shop", text(info.findViewById(R.id.div_user_name)));
        assertEquals("MID85200002", text(info.findViewById(R.id.div_mid)));
        assertEquals("TIDT0000002", text(info.findViewById(R.id.div_tid)));
        assertEquals(info.getString(R.string.login_name) + PLUS, text(info.findViewById(R.id.div_login_name)));
        info.findViewById(R.id.btn_change_login_pwd).performClick();
        Activity screen = start(ChangeLoginPasswordActivity.class, shadowOf(info).getNextStartedActivity());

        // fields: old, new, new again, operator; each check stops at its own toast, in this order
        expect(screen, R.string.toast_input_old_password, "", "", "", "");
        expect(screen, R.string.toast_input_new_password, PASSWORD, "", "", "");
        expect(screen, R.string.toast_input_new_password_again, PASSWORD, "4321", "", "");
        expect(screen, R.string.toast_input_operate_password, PASSWORD, "4321", "4321", "");
        // Once every field is filled and the new passwords match, a wrong old login password still
        // stops at its own toast.
        expect(screen, R.string.toast_input_old_password_error, "9999", "4321", "4321", OPERATOR_PASSWORD);
        // Three characters are rejected as too short, while the four-character "4321" passes,
        // which makes four the shortest length these cases accept.
        expect(screen, R.string.toast_input_new_password_too_short, PASSWORD, "432", "432", OPERATOR_PASSWORD);
        expect(screen, R.string.toast_input_new_password_again_not_equal, PASSWORD, "4321", "4322", OPERATOR_PASSWORD);
        // the operator password is what the server checks; a wrong one shows its message (language 1)
        submit(screen, PASSWORD, "4321", "4321", "0000");
        waitFor(() -> "payment password error".equals(ShadowToast.getTextOfLatestToast()));

        submit(screen, PASSWORD, "4321", "4321", OPERATOR_PASSWORD);
        waitFor(() -> screen.getString(R.string.change_password_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful change clears the stored password, empties the activity list and finishes
        // both screens, so the user must log in again.
        assertEquals("", User.get(app).password);
        assertTrue(MyApplication.activities.isEmpty() && screen.isFinishing() && info.isFinishing());

        // the new password logs in; then it is changed back the same way
        login(PLUS, "4321");
        // Both screens have finished, so the screen used to change the password back is built
        // directly.
        Activity back = Robolectric.buildActivity(ChangeLoginPasswordActivity.class).setup().get();
        submit(back, "4321", PASSWORD, PASSWORD, OPERATOR_PASSWORD);
        // A finishing screen is the sign that the server accepted the change back.
        waitFor(back::isFinishing);
        login(PLUS, PASSWORD);
    }

    @Test
    public void operatorPasswordScreenChecksThenTheServerDecides() {
        UserInfoActivity info = userInfo();
        info.findViewById(R.id.btn_change_operator_pwd).performClick();
        Activity screen = start(ChangeOperatorPasswordActivity.class, shadowOf(info).getNextStartedActivity());

        // fields: old operator password, new, new again
        expect(screen, R.string.toast_input_old_password, "", "", "");
        expect(screen, R.string.toast_input_new_password, OPERATOR_PASSWORD, "", "");
        expect(screen, R.string.toast_input_new_password_again, OPERATOR_PASSWORD, "8765", "");
        expect(screen, R.string.toast_input_new_password_too_short, OPERATOR_PASSWORD, "876", "876");
        expect(screen, R.string.toast_input_new_password_again_not_equal, OPERATOR_PASSWORD, "8765", "8766");
        // Input that passes every local check but has a wrong old operator password is rejected by
        // the server.
        submit(screen, "0000", "8765", "8765");
        waitFor(() -> "payment password error".equals(ShadowToast.getTextOfLatestToast()));

        submit(screen, OPERATOR_PASSWORD, "8765", "8765");
        waitFor(() -> screen.getString(R.string.change_password_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        // the stored login password stays the login password
        assertEquals(PASSWORD, User.get(app).password);

        // the server took the new one: it is now the old password that changes it back
        info.findViewById(R.id.btn_change_operator_pwd).performClick();
        // The change-back goes through a fresh screen opened from the info screen, which is still
        // open.
        Activity back = start(ChangeOperatorPasswordActivity.class, shadowOf(info).getNextStartedActivity());
        submit(back, "8765", OPERATOR_PASSWORD, OPERATOR_PASSWORD);
        waitFor(back::isFinishing);
    }

    private UserInfoActivity userInfo() {
        MainActivity main = start(MainActivity.class, login(PLUS, PASSWORD));
        main.findViewById(R.id.btn_user_info).performClick();
        return start(UserInfoActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The toast is read at once after submit, with no wait. These cases rely on the input checks
     * showing their toast before any server call.
     */
    private static void expect(Activity screen, int toast, String... fields) {
        submit(screen, fields);
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static void submit(Activity screen, String... fields) {
        // Values go to the fields in order. The operator screen passes three values, so
        // et_password4 is never set for it.
        int[] ids = {R.id.et_password, R.id.et_password2, R.id.et_password3, R.id.et_password4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(fields[i]);
        }
        screen.findViewById(R.id.btn_ok).performClick();
    }

    /** The texts a row shows, key then value. */
    private static String text(View view) {
        // A TextView returns its own text. A ViewGroup returns its children's texts joined
        // depth-first, and any other view contributes nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
