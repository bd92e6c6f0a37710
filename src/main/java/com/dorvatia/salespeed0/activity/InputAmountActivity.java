/*
 * Collects a payment amount in HKD or RMB, an optional tip, a wallet choice, a remark and a
 * refresh mode, then asks NetWorkServer for a QR code and opens OrderBarcodeActivity with the
 * totals. When the exchange-rate setting is on, the rate is fetched on create, on resume and
 * whenever RMB is picked. Every edit to the amount or tip refreshes a live conversion line from
 * the cached rates. The static activity reference is set in onCreate and cleared in onDestroy so
 * other code can reach the visible screen. Setting must be loaded before the text watchers are
 * attached, because they read it.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.ExchangeRate;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputAmountActivity extends BaseActivity {

	// -------------------以下布局初始化
	TextView tv_status;
	EditText et_amount;
	EditText et_remark;
	RadioGroup rg;
	TextView tv_currency_type;
	RadioGroup rg_currency_type;
	TextView tv_input_label;
	TextView tv_trade_info;
	RadioGroup rg_wallet;
	EditText et_tip_fee;
	TextView tv_tip_fee;

	// -----------以下是基本操作

	Setting setting;

	/**
	 * Holds the current instance between onCreate and onDestroy, and is null outside that span.
	 */
	private static InputAmountActivity activity;
	// 汇率最后更新时间
	String exchange_rate_update_time = "";
	// 港币转人民币汇率
	double exchange_rate_hkd_to_rmb = 0.8493;
	// 人民币转港币汇率，为港币转人民币汇率的倒数
	double exchange_rate_rmb_to_hkd = 1.1775;

	/**
	 * Recomputed on each confirm and added to the amount before conversion.
	 */
	double fee = 0;// 小费

	/**
	 * 设置在线还是线下状态
	 */
	public void setStatus() {
		// Chooses between the online and offline label from the shared auto_refresh flag.
		if (MyApplication.auto_refresh) {
			tv_status.setText(R.string.status_online);
		} else {
			tv_status.setText(R.string.status_offline);
		}
	}

	public static InputAmountActivity getActivity() {
		return activity;
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so getActivity returns null once teardown starts.
		activity = null;
		super.onDestroy();
	}

	private void injectView() {
		tv_status = findViewById(R.id.tv_status);

		tv_tip_fee = findViewById(R.id.tv_tip_fee);
		et_tip_fee = findViewById(R.id.et_tip_fee);

		tv_currency_type = findViewById(R.id.tv_currency_type);
		rg_currency_type = findViewById(R.id.rg_currency_type);

		rg_wallet = findViewById(R.id.rg_wallet);

		tv_input_label = findViewById(R.id.tv_input_label);
		tv_trade_info = findViewById(R.id.tv_trade_info);

		rg = findViewById(R.id.rg);

		et_amount = findViewById(R.id.et_amount);
		et_remark = findViewById(R.id.et_remark);
		// The button, Enter on the remark field and nothing else start the QR request.
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputAmountOk(v);

			}
		});
		findViewById(R.id.activity_layout).setOnClickListener(

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideKeyBoard(v);

					}
				});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(v);

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_input_amount);

		setting = Setting.get(this);

		// xUtils injection runs first, then injectView binds the same views by id.
		ViewUtils.inject(this);

		injectView();

		// Both fields get the two-decimal watcher, so changing the tip also refreshes the
		// conversion line, which always reads et_amount.
		setPricePoint(et_amount);
		setPricePoint(et_tip_fee);

		et_remark.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press submits once, and returning true
				// keeps the newline out of the remark.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 处理事件
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						inputAmountOk(v);
						return true;
					}
				}
				return false;
			}
		});

		setStatus();

		if (setting.qrcode_auto_refersh) {
			// rb1 is preselected when the saved setting asks for QR auto refresh; inputAmountOk
			// turns this into the isInputAmount extra.
			rg.check(R.id.rb1);
		} else {
			rg.check(R.id.rb0);
		}

		if (setting.show_tip_fee) {
			tv_tip_fee.setVisibility(View.VISIBLE);
			et_tip_fee.setVisibility(View.VISIBLE);
		} else {
			tv_tip_fee.setVisibility(View.GONE);
			et_tip_fee.setVisibility(View.GONE);
		}

		if (!setting.exchangeRateEnable) {
			// 隐藏汇率选择按钮
			tv_currency_type.setVisibility(View.GONE);
			rg_currency_type.setVisibility(View.GONE);
			tv_trade_info.setVisibility(View.GONE);
			tv_input_label.setText(R.string.text_input_amount);
		} else {
			// 启用汇率选择按钮
			tv_currency_type.setVisibility(View.GONE);
			rg_currency_type.setVisibility(View.VISIBLE);
			tv_trade_info.setVisibility(View.VISIBLE);

			// The label follows whichever currency button the layout has checked when the screen
			// is built.
			if (rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb) {
				tv_input_label.setText(R.string.text_input_amount_rmb);// 输入人民币
			} else {
				tv_input_label.setText(R.string.text_input_amount_hkd);// 输入港币
			}

			initExchangeRate();
		}

	}

	/**
	 * 港币转人民币汇率显示
	 * 
	 * @param hkd
	 */
	public String showHKD2RMB(double hkd) {
		// The converted amount is built before the empty-time check, but it is only shown once a
		// rate has arrived.
		String rmb = StringUtil.dobleFormat(hkd * exchange_rate_hkd_to_rmb + "");
		if (TextUtils.isEmpty(exchange_rate_update_time)) {
			return getResources().getString(R.string.exchange_rate_update_failed);
		} else {
			// Language value 1 gives Chinese currency names in the rate line, and any other value
			// gives currency codes.
			if (setting.language == 1) {
				return getResources().getString(R.string.exchange_rate_update_time) + " " + exchange_rate_update_time
						+ "\n1港幣=" + exchange_rate_hkd_to_rmb + "人民幣     RMB " + rmb;
			} else {
				return getResources().getString(R.string.exchange_rate_update_time) + " " + exchange_rate_update_time
						+ "\n1HKD=" + exchange_rate_hkd_to_rmb + "RMB     RMB " + rmb;
			}

		}
	}

	/**
	 * 人民币转港币汇率显示
	 * 
	 * @param rmb
	 */
	public String showRMB2HKD(double rmb) {
		String hkd = StringUtil.dobleFormat(rmb * exchange_rate_rmb_to_hkd + "");
		// Without a successful fetch this returns the failure text, even though default rates stay
		// in the fields and inputAmountOk still uses them.
		if (TextUtils.isEmpty(exchange_rate_update_time)) {
			return getResources().getString(R.string.exchange_rate_update_failed);
		} else {
			if (setting.language == 1) {
				// 转港币
				return getResources().getString(R.string.exchange_rate_update_time) + " " + exchange_rate_update_time
						+ "\n1人民幣=" + exchange_rate_rmb_to_hkd + "港幣     HKD " + hkd;
			} else {
				return getResources().getString(R.string.exchange_rate_update_time) + " " + exchange_rate_update_time
						+ "\n1RMB=" + exchange_rate_rmb_to_hkd + "HKD     HKD " + hkd;
			}
		}
	}

	/**
	 * 获取汇率，并显示
	 */
	public void initExchangeRate() {
		// The listener is attached again on every call, and each new one replaces the old.
		rg_currency_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking RMB always fetches a fresh rate; picking HKD only recomputes with the
				// cached rate.
				if (rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb) {
					// 选择RMB
					NetWorkServer.getExchangeRate(InputAmountActivity.this, new NetWorkServer.GetExchangeRate() {

						@Override
						public void onSuccess(ExchangeRate exchangeRate) {
							exchange_rate_update_time = exchangeRate.forex_upadte_time;
							// Both rates are cut, not rounded, to six decimals, so 0.84931299
							// becomes 0.849312, and the RMB-to-HKD rate is the cut inverse, so 0.8
							// gives 1.25.
							exchange_rate_hkd_to_rmb = Math.floor(exchangeRate.forex_map * 1000000) / 1000000;
							exchange_rate_rmb_to_hkd = Math.floor((1 / exchange_rate_hkd_to_rmb) * 1000000) / 1000000;

							if (rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb) {
								double rmb = 0;
								try {
									rmb = Double.parseDouble(et_amount.getText().toString().trim());
								} catch (Exception e) {
								}

								// 输入人民币
								tv_input_label.setText(R.string.text_input_amount_rmb);
								tv_trade_info.setText(showRMB2HKD(rmb));
							} else {
								double hkd = 0;
								try {
									hkd = Double.parseDouble(et_amount.getText().toString().trim());
								} catch (Exception e) {
								}

								// 输入港币
								tv_input_label.setText(R.string.text_input_amount_hkd);
								tv_trade_info.setText(showHKD2RMB(hkd));
							}
						}

						@Override
						public void onFailure() {
							// Falling back to HKD fires this listener again, which takes the HKD
							// branch and shows the conversion with the rate still cached.
							rg_currency_type.check(R.id.rb_hkd);

						}
					});

				} else {
					// 选择HKD
					// 输入港币
					tv_input_label.setText(R.string.text_input_amount_hkd);
					double d = 0;
					try {
						d = Double.parseDouble(et_amount.getText().toString().trim());
					} catch (Exception e) {
					}
					tv_trade_info.setText(showHKD2RMB(d));
				}

			}
		});

		// The first fetch runs right away, whatever currency is checked, so the line fills in
		// without user action.
		NetWorkServer.getExchangeRate(this, new NetWorkServer.GetExchangeRate() {

			@Override
			public void onSuccess(ExchangeRate exchangeRate) {
				exchange_rate_update_time = exchangeRate.forex_upadte_time;
				exchange_rate_hkd_to_rmb = Math.floor(exchangeRate.forex_map * 1000000) / 1000000;
				exchange_rate_rmb_to_hkd = Math.floor((1 / exchange_rate_hkd_to_rmb) * 1000000) / 1000000;

				if (rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb) {
					// 输入人民币
					double rmb = 0;
					try {
						// Text that does not parse, empty text included, shows as a conversion of
						// 0.
						rmb = Double.parseDouble(et_amount.getText().toString().trim());
					} catch (Exception e) {
					}
					tv_input_label.setText(R.string.text_input_amount_rmb);
					tv_trade_info.setText(showRMB2HKD(rmb));
				} else {
					// 输入港币
					double hkd = 0;
					try {
						hkd = Double.parseDouble(et_amount.getText().toString().trim());
					} catch (Exception e) {
					}

					tv_input_label.setText(R.string.text_input_amount_hkd);
					tv_trade_info.setText(showHKD2RMB(hkd));
				}

			}

			@Override
			public void onFailure() {
				// With no rate the screen is forced back to HKD input.
				rg_currency_type.check(R.id.rb_hkd);

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs after onCreate on first start, so with rates enabled the listener is
		// set and a rate requested each time the screen comes to the front.
		if (setting.exchangeRateEnable) {
			// 设置了汇率显示，先获取汇率，再在getExchangeRate回调中改变显示
			initExchangeRate();

		}
	}

	/**
	 * 确定输入金额
	 * 
	 * @param v
	 */
	private void inputAmountOk(View v) {
		String sAmount = et_amount.getText().toString().trim();
		final String sTipFee = et_tip_fee.getText().toString().trim();// tip fee
		// Zero is found by string match; the watcher blocks other forms such as "00", so these
		// four spellings and empty are the zero cases left.
		if (TextUtils.isEmpty(sAmount) || "0.00".equals(sAmount) || "0".equals(sAmount) || "0.0".equals(sAmount)
				|| "0.".equals(sAmount)) {
			Toast.makeText(this, R.string.toast_input_amount, Toast.LENGTH_SHORT).show();
		} else {
			fee = 0;// 如果有tip fee ，则算进去
			if (!TextUtils.isEmpty(sTipFee)) {

				try {
					// A tip that does not parse leaves fee at 0 and the order goes on without it.
					fee = Double.parseDouble(sTipFee);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final int wallet_type;
			// Wallet type 1 goes with the CN wallet button, and any other choice sends 0.
			if (rg_wallet.getCheckedRadioButtonId() == R.id.rb_wallet_cn) {
				wallet_type = 1;// 中国的钱包
			} else {
				wallet_type = 0;// 香港的钱包
			}

			if (rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb) {
				// 输入RMB，转换成HKD，默认为HKD
				// 考虑到小费，传给后台的HKD和RMB要加上tip fee
				final double amount_rmb = Double.parseDouble(sAmount) + fee;
				// The tip is added before converting, so 100 RMB plus a 10 tip at 1.25 gives
				// amount_rmb 110 and amount_hkd 137.5.
				final double amount_hkd = (Double.parseDouble(sAmount) + fee) * exchange_rate_rmb_to_hkd;
				// The server always gets the HKD total, formatted by StringUtil, and the tip goes
				// as a currency-tagged string such as "RMB10.0".
				NetWorkServer.getQRCode(this, StringUtil.dobleFormat(amount_hkd + ""), "RMB" + fee,
						et_remark.getText().toString(), wallet_type, new NetWorkServer.GetQRCodeCallBack() {

							@Override
							public void onSuccess(QRCode qrcode) {

								Intent intent = new Intent(getApplicationContext(), OrderBarcodeActivity.class);
								intent.putExtra("qrcode", qrcode);
								// isInputAmount is false in auto-refresh mode (rb1) and true
								// otherwise, and the flag is read when the callback runs, not when
								// the request starts.
								if (rg.getCheckedRadioButtonId() == R.id.rb1) {
									intent.putExtra("isInputAmount", false);
								} else {
									intent.putExtra("isInputAmount", true);
								}
								intent.putExtra("amount_hkd", amount_hkd);
								intent.putExtra("amount_rmb", amount_rmb);
								intent.putExtra("remark", et_remark.getText().toString());
								intent.putExtra("tip_fee", "RMB" + fee);
								intent.putExtra("wallet_type", wallet_type);
								startActivity(intent);
							}

							@Override
							public void onFailure() {

							}
						});

			} else {
				// 考虑到小费
				final double amount_rmb = (Double.parseDouble(sAmount) + fee) * exchange_rate_hkd_to_rmb;
				final double amount_hkd = Double.parseDouble(sAmount) + fee;
				NetWorkServer.getQRCode(this, StringUtil.dobleFormat(amount_hkd + ""), "HKD" + fee,
						et_remark.getText().toString(), wallet_type, new NetWorkServer.GetQRCodeCallBack() {

							@Override
							public void onSuccess(QRCode qrcode) {

								Intent intent = new Intent(getApplicationContext(), OrderBarcodeActivity.class);
								intent.putExtra("qrcode", qrcode);
								if (rg.getCheckedRadioButtonId() == R.id.rb1) {
									intent.putExtra("isInputAmount", false);
								} else {
									intent.putExtra("isInputAmount", true);
								}
								intent.putExtra("amount_hkd", amount_hkd);
								intent.putExtra("amount_rmb", amount_rmb);
								intent.putExtra("remark", et_remark.getText().toString());
								intent.putExtra("tip_fee", "HKD" + fee);
								intent.putExtra("wallet_type", wallet_type);
								startActivity(intent);

							}

							@Override
							public void onFailure() {
							}
						});

			}

		}
	}

	// 金额输入最多保留两位小数，并规范开头的 0 和 .
	public void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// Counts digits after the first dot, so "12.345" has three and is cut to
					// "12.34" with the cursor moved to the end.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						// setText here fires the watcher again, but the shortened text passes this
						// check, so the nested call changes nothing more.
						editText.setText(s);
						editText.setSelection(s.length());
					}
				}
				if (s.toString().trim().equals(".")) {
					// A lone "." becomes "0." and the cursor goes after the dot.
					s = "0" + s;
					editText.setText(s);
					editText.setSelection(2);
				}

				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					// A leading 0 may only be followed by a dot, so typing "05" leaves "0", and
					// the return skips any later check.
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
				// 输入金额时也能即时显示汇率
				if (setting.exchangeRateEnable) {

					// The label and conversion line are rebuilt after every change with the rates
					// cached at that moment.
					if (rg_currency_type.getCheckedRadioButtonId() == R.id.rb_rmb) {
						// 输入人民币
						tv_input_label.setText(R.string.text_input_amount_rmb);
						double rmb = 0;
						try {
							rmb = Double.parseDouble(et_amount.getText().toString().trim());
						} catch (Exception e) {
						}
						tv_trade_info.setText(showRMB2HKD(rmb));
					} else {
						// 输入港币
						tv_input_label.setText(R.string.text_input_amount_hkd);
						double d = 0;
						try {
							d = Double.parseDouble(et_amount.getText().toString().trim());
						} catch (Exception e) {
						}
						tv_trade_info.setText(showHKD2RMB(d));
					}

				}
			}

		});

	}

	/**
	 * 设置输入的控制，只能输入中英文、数字和常用符号，不能输入 \ /
	 * 
	 * @param editText
	 */

	public static void setInputControl(EditText editText) {

		// The filter rejects the whole inserted chunk if any of its characters fails, by returning
		// an empty string; returning null keeps the input as typed.
		InputFilter f = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
				int i = start;
				for (; i < end; i++) {
					if (isInputChar(src.charAt(i) + "")) {
						// The slash passes isInputChar because it is in the symbol list, so it is
						// rejected here; the backslash matches neither list and is rejected in the
						// else branch.
						if (Character.toString(src.charAt(i)).equals("\\")
								|| Character.toString(src.charAt(i)).equals("/")) {
							return "";
						}
					} else {
						return "";
					}

				}

				return null;
			}
		};
		editText.setFilters(new InputFilter[] { f });
	}

	/**
	 * 判断是否输入中文或英文或数字
	 * 
	 * @param checkStr
	 * @return
	 */
	public static boolean isInputChar(String checkStr) {
		// ASCII symbols, full-width Chinese punctuation and a space are allowed by direct lookup,
		// with no regex.
		String ex = "!@#$%&*()-_=+|[]{}:;'\"<>,.?/！@#￥%&*（）\u2014\u2014-+=|、【】｛｝；‘’？。， ";
		if (ex.contains(checkStr)) {
			return true;
		}

		// A character class matches one character, so only letters, digits, CJK unified ideographs
		// and the literal parentheses pass here.
		Pattern pattern = Pattern.compile("[(a-zA-Z0-9\u4E00-\u9FA5)]");
		Matcher matcher = pattern.matcher(checkStr);
		return matcher.find();
	}

	public static String filter(String source) {

		// Removes every character outside that class, so "a-b(c)中" becomes "ab(c)中".
		String regEx = "[^(a-zA-Z0-9\\u4E00-\\u9FA5)]";

		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(source);
		return matcher.replaceAll("");
	}

	// -----------------以下是控件的操作

	private void back(View v) {
		finish();
	}

	public void hideKeyBoard(View v) {
		// Called from the layout's click listener, so tapping outside the fields dismisses the
		// keyboard.
		AppUtil.hideViewKeyBoard(this, v);
	}

}
