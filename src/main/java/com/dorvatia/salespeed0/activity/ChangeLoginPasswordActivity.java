/*
 * Screen for changing the login password, with four masked fields: old login password, new
 * password, its repeat, and the operator password. Each field has a checkbox that shows or hides
 * its text. Submitting, through the OK button or Enter in the fourth field, checks the input
 * locally in a fixed order. If every check passes, it sends the operator password and the new
 * password to NetWorkServer.changePassword. A "00" reply blanks the saved login password and calls
 * MyApplication.clearAllActivity, the logout status hands control to MyApplication.newLoginIn, and
 * other replies show nothing.
 */
package com.dorvatia.salespeed0.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.ChangePasswordResult;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.lidroid.xutils.ViewUtils;

/**
 * 更改登录密码
 */
public class ChangeLoginPasswordActivity extends BaseActivity {


	/**
	 * Old login password, compared locally with user.password.
	 */
	EditText et_password;
	/**
	 * New password; it must have at least 4 characters after trimming.
	 */
	EditText et_password2;
	/**
	 * Repeat of the new password; it must equal the new password exactly.
	 */
	EditText et_password3;
	/**
	 * Operator password. It is sent to the server and only checked locally for being non-empty.
	 */
	EditText et_password4;

	/**
	 * Each checkbox toggles the et_password field with the same suffix.
	 */
	CheckBox cb_password;
	CheckBox cb_password2;
	CheckBox cb_password3;
	CheckBox cb_password4;

	/**
	 * Stored user loaded in onCreate. Its password is the reference for the old-password check and
	 * is blanked after a successful change.
	 */
	User user;

	@Override protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_change_login_password );
		// The fields carry no injection annotations and are bound by hand in injectView, which
		// must run before the listeners below because they use those fields.
		ViewUtils.inject(this);
		injectView();
		user = User.get(this);

		// When checked, the field shows plain text; when unchecked, it masks the text again.
		cb_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if (isChecked) {
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				et_password.postInvalidate();
				Editable et = et_password.getText();
				// After switching the transformation, the cursor is placed at the end of the text.
				if (et instanceof Spannable) {
					Selection.setSelection((Spannable) et, et.length());
				}
			}
		});
		cb_password2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if (isChecked) {
					et_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				et_password2.postInvalidate();
				Editable et = et_password2.getText();
				if (et instanceof Spannable) {
					Selection.setSelection((Spannable) et, et.length());
				}
			}
		});

		cb_password3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if (isChecked) {
					et_password3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password3.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				et_password3.postInvalidate();
				Editable et = et_password3.getText();
				if (et instanceof Spannable) {
					Selection.setSelection((Spannable) et, et.length());
				}
			}
		});
		cb_password4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if (isChecked) {
					et_password4.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password4.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				et_password4.postInvalidate();
				Editable et = et_password4.getText();
				if (et instanceof Spannable) {
					Selection.setSelection((Spannable) et, et.length());
				}
			}
		});

		// Enter in the last field submits like the OK button. Only ACTION_DOWN counts, so one key
		// press submits once, and returning true consumes the event.
		et_password4.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					inputPasswordOk(v);
					return true;
				}
				return false;
			}
		});
	}

	private void injectView() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				back(v);
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				inputPasswordOk(v);
			}
		});
		// Tapping the background hides the soft keyboard.
		findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				hideKeyBoard(v);
			}
		});

		et_password = findViewById(R.id.et_password);
		et_password2 = findViewById(R.id.et_password2);
		et_password3 = findViewById(R.id.et_password3);
		et_password4 = findViewById(R.id.et_password4);

		cb_password = findViewById(R.id.cb_password);
		cb_password2 = findViewById(R.id.cb_password2);
		cb_password3 = findViewById(R.id.cb_password3);
		cb_password4 = findViewById(R.id.cb_password4);
	}


	private void back( View v ) {
		finish();
	}

	public void hideKeyBoard(View view){
		AppUtil.hideViewKeyBoard(this, view);
	}

	/**
	 * 确定
	 */
	private void inputPasswordOk(View v) {
		// Input is trimmed, so a field holding only spaces counts as empty.
		String old_password = et_password.getText().toString().trim();
		// Checks run in this order: empty fields from top to bottom, then the old-password match,
		// the new password's length and the repeat match. The first failure shows its toast,
		// focuses that field and stops.
		if (TextUtils.isEmpty(old_password)) {
			Toast.makeText(this, R.string.toast_input_old_password, Toast.LENGTH_SHORT).show();
			et_password.requestFocus();
			return;
		}
		String new_password = et_password2.getText().toString().trim();
		if (TextUtils.isEmpty(new_password)) {
			Toast.makeText(this, R.string.toast_input_new_password, Toast.LENGTH_SHORT).show();
			et_password2.requestFocus();
			return;
		}

		String new_password_again = et_password3.getText().toString().trim();
		if (TextUtils.isEmpty(new_password_again)) {
			Toast.makeText(this, R.string.toast_input_new_password_again, Toast.LENGTH_SHORT).show();
			et_password3.requestFocus();
			return;
		}

		String operate_password = et_password4.getText().toString().trim();
		if (TextUtils.isEmpty(operate_password)) {
			Toast.makeText(this, R.string.toast_input_operate_password, Toast.LENGTH_SHORT).show();
			et_password4.requestFocus();
			return;
		}

		// If user.password was blanked by an earlier successful change, or is null, any non-empty
		// input fails here.
		if (!old_password.equals(user.password)) {
			Toast.makeText(this, R.string.toast_input_old_password_error, Toast.LENGTH_SHORT).show();
			et_password.requestFocus();
			return;
		}

		// Example: "abc" (3 characters) is rejected, while "abcd" passes.
		if (new_password.length() < 4) {
			Toast.makeText(this, R.string.toast_input_new_password_too_short, Toast.LENGTH_SHORT).show();
			et_password2.requestFocus();
			return;
		}

		if (!new_password.equals(new_password_again)) {
			Toast.makeText(this, R.string.toast_input_new_password_again_not_equal, Toast.LENGTH_SHORT).show();
			et_password3.requestFocus();
			return;
		}

		// After the equality check, new_password_again equals new_password, so either value could
		// be passed.
		changePassword(operate_password, new_password_again);
	}

	private void changePassword( String operate_password, String new_password ) {
		// The fixed second argument differs from the one the operator-password screen passes.
		// onFailure is empty, so a failed request shows nothing here.
		NetWorkServer.changePassword(this, "\u03b2", operate_password, new_password, new NetWorkServer.ChangePasswordCallBack() {
			@Override public void onSuccess( ChangePasswordResult changePasswordResult ) {
				// Calling equals on the literal avoids a null-pointer exception when return_status
				// is null.
				if("00".equals(changePasswordResult.return_status)){
					Toast.makeText(ChangeLoginPasswordActivity.this, R.string.change_password_success, Toast.LENGTH_SHORT).show();
					// The saved login password is blanked before saving, so the stored user no
					// longer holds the old one.
					ChangeLoginPasswordActivity.this.user.password = "";
					ChangeLoginPasswordActivity.this.user.save(ChangeLoginPasswordActivity.this.getApplicationContext());
					MyApplication.clearAllActivity();
				} else if(NetWorkServer.LOGOUT_CODE.equals(changePasswordResult.return_status)) {
					// Any status other than "00" or NetWorkServer.LOGOUT_CODE is ignored.
					MyApplication.newLoginIn(ChangeLoginPasswordActivity.this);
				}
			}
			@Override public void onFailure() {

			}
		});
	}

}
