/*
 * Asks for an operate password and, depending on the "type" extra, either voids the passed order
 * through NetWorkServer.cancelOrder or returns the password to the caller. The OK button and the
 * Enter key both lead to inputPasswordOk, which rejects an empty password before it branches on
 * type. After a successful void, the order's new status is written to the local database before
 * the screen finishes with RESULT_OK.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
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
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.lidroid.xutils.ViewUtils;

/**
 * 输入操作密码
 * Extras "type" and "order". Type "cancel" voids the order with the password; any other type
 * returns the password in extra "password".
 */
public class InputPasswordActivity extends BaseActivity {
	/**
	 * Both fields are assigned in injectViews, so onCreate must run it before it attaches the
	 * listeners below.
	 */
	EditText et_password;
	CheckBox cb_password;

	/**
	 * Read once from the launch intent; a null or unknown type takes the return-the-password path.
	 */
	String type;
	Order order;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_input_password );
		ViewUtils.inject(this);
		injectViews();

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		order = (Order) intent.getSerializableExtra("order");

		// Checked shows the password in plain form and unchecked masks it again, with the cursor
		// kept at the end.
		cb_password.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				if (isChecked) {
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				et_password.postInvalidate();
				Editable et = et_password.getText();
				if (et instanceof Spannable) {
					Selection.setSelection((Spannable) et, et.length());
				}
			}
		});

		// Enter on the password field works like the OK button.
		et_password.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey( View v, int keyCode, KeyEvent event ) {
				// Only the down half of an Enter press submits, so one press sends once; the up
				// event and every other key return false and reach the field's normal handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					inputPasswordOk(v);
					return true;
				}
				return false;
			}
		});
	}

	private void injectViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				back(v);
			}
		});
		// Tapping the empty area of the layout closes the soft keyboard.
		findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				hideKeyBoard(v);
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				inputPasswordOk(v);
			}
		});

		et_password = findViewById(R.id.et_password);
		cb_password = findViewById(R.id.cb_password);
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
	private void inputPasswordOk( View v ) {
		// Trimmed first, so a password of only spaces counts as empty and surrounding spaces are
		// never sent or returned.
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(InputPasswordActivity.this, R.string.toast_input_operate_password, Toast.LENGTH_SHORT).show();
			et_password.requestFocus();
			return;
		}

		// The constant comes first, so a null type falls to the else branch instead of throwing.
		if ("cancel".equals(type)) {
			cancelOrder(password);
		} else {
			Intent intent = new Intent();
			intent.putExtra("password", password);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void cancelOrder( String password ) {
		NetWorkServer.cancelOrder(InputPasswordActivity.this, order, password, new NetWorkServer.CancelOrderCallBack() {
			@Override public void onSuccess( CancelResult cancelResult ) {
				// The voided state is stored at once; the list marks its row on RESULT_OK. On
				// failure the screen stays (NetWorkServer has shown why).
				order.trade_status = cancelResult.trade_status;
				// cancel_num is set to "1" locally next to the status the server returned; update
				// rewrites only these two columns of the stored row.
				order.cancel_num = "1";
				try {
					MyApplication.dbUtil.update(order, "trade_status", "cancel_num");
				} catch (Exception e) {
					e.printStackTrace();
				}
				setResult(RESULT_OK);
				finish();
			}
			@Override public void onFailure() {

			}
		});
	}
}
