/*
 * Takes a refund amount and an operate password for the passed order and sends both to
 * NetWorkServer.refundOrder. onCreate shows the order's total in HKD, attaches setPricePoint to
 * the amount field, and wires the password toggle and the Enter key; the OK button and Enter both
 * reach inputAmountOk. On success the new trade status is stored and the updated order goes back
 * to the caller.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.RefundResult;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;

/**
 * 输入退款金额
 * Extras "type" ("refund") and "order". On success the updated order goes back in extra "order".
 */
public class InputRefundAmountActivity extends BaseActivity {
	/**
	 * All four fields are assigned in injectViews, which onCreate runs before it touches tv_amount
	 * or attaches listeners.
	 */
	TextView tv_amount;
	EditText et_amount;
	EditText et_password;
	CheckBox cb_password;

	Order order;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_input_refund_amount );
		ViewUtils.inject(this);
		injectViews();

		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");

		// The full order total is shown for reference only; the entered refund amount is not
		// compared against it here.
		tv_amount.setText(getString(R.string.trade_amount) + " HKD " + StringUtil.formatMoney(order.total_fee));

		setPricePoint(et_amount);

		// Checked reveals the password and unchecked masks it, and the cursor is put back at the
		// end after each swap.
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

		et_password.setOnKeyListener(new View.OnKeyListener() {
			@Override public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					inputAmountOk(v);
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
		findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				hideKeyBoard(v);
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick( View v ) {
				inputAmountOk(v);
			}
		});

		tv_amount = findViewById(R.id.tv_amount);
		et_amount = findViewById(R.id.et_amount);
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
	private void inputAmountOk( View v ) {
		// The same zero forms as on the amount screen count as no amount.
		String amount = et_amount.getText().toString().trim();
		// Only these exact texts count as zero: "00" can't be typed because setPricePoint cuts it
		// to "0", and a typed ".0" becomes "0.0", which is caught here, while "0.01" passes.
		if (TextUtils.isEmpty(amount) || "0.00".equals(amount) || "0".equals(amount) || "0.0".equals(amount)
				|| "0.".equals(amount)) {
			Toast.makeText(InputRefundAmountActivity.this, R.string.toast_input_amount, Toast.LENGTH_SHORT).show();
			et_amount.requestFocus();
			return;
		}
		String password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(InputRefundAmountActivity.this, R.string.toast_input_operate_password, Toast.LENGTH_SHORT).show();
			et_password.requestFocus();
			return;
		}

		// The amount goes as the trimmed text with at most two decimals, not as a parsed number.
		refundOrder(password, amount);
	}

	private void refundOrder( String password, String amount ) {
		NetWorkServer.refundOrder(InputRefundAmountActivity.this, order, password, amount, new NetWorkServer.RefundOrderCallBack() {
			@Override public void onSuccess( RefundResult refundResult, OrderExtra orderExtra ) {
				// The order's new status is stored and handed back to the list. On failure the
				// screen stays (NetWorkServer has shown why).
				order.trade_status = refundResult.trade_status;
				try {
					// Only the trade_status column of the stored order is rewritten; a failed
					// write is printed and the result is still RESULT_OK.
					MyApplication.dbUtil.update(order, "trade_status");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				// The caller gets the whole order with its new status, unlike the password
				// screen's cancel path, which returns no data.
				intent.putExtra("order", order);
				setResult(RESULT_OK, intent);
				finish();
			}
			@Override public void onFailure() {

			}
		});
	}

	// 金额输入最多保留两位小数，并规范开头的 0 和 . (the rule of InputAmountActivity.setPricePoint)
	public void setPricePoint(final EditText editText) {
		// onTextChanged rewrites the field with setText, which fires this watcher again with the
		// corrected text; that text passes every check unchanged, so the rewriting stops after one
		// round.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// Digits after the dot are the length minus one minus the dot index: for
					// "12.345", 6 - 1 - 2 = 3 > 2, so the text is cut at index 2 + 3 = 5, giving
					// "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						editText.setText(s);
						editText.setSelection(s.length());
					}
				}
				// A lone dot becomes "0." with the cursor after it.
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					editText.setText(s);
					editText.setSelection(2);
				}

				// A leading zero may only be followed by a dot: "05" is cut back to "0", and a
				// pasted "012" also becomes "0", while "0.5" is kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						editText.setText(s.subSequence(0, 1));
						editText.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}
}
