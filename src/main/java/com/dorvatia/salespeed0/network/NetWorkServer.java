/*
 * Wraps the app's calls to the payment backend: login, QR code creation, order and operation-list
 * queries, trade sync, void, refund, report, password change, exchange rate and app updates. Each
 * request puts its fields into a JSONObject, adds Time, signs it with SignUtil.getSign and posts
 * it as a UTF-8 JSON body through MyApplication.httpUtil. Each reply is parsed by its entity
 * class, and most handlers then check parse success, isSign, isTimeCorrect, LOGOUT_CODE and status
 * "00" before the caller hears of it. Async methods report through the nested callback interfaces.
 * Blocking methods return the entity or null for refresh's worker thread. The static dialog and
 * the BaseActivity timer are shared by the sync, void and refund flows, so each flow closes any
 * earlier dialog before showing its own.
 */
package com.dorvatia.salespeed0.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.MyNotificationService;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.activity.BaseActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.activity.TradeReportActivity;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.ChangePasswordResult;
import com.dorvatia.salespeed0.entity.ExchangeRate;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.RefundRequest;
import com.dorvatia.salespeed0.entity.RefundResult;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.dorvatia.salespeed0.entity.TradeReport;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.entity.Version;
import com.dorvatia.salespeed0.utils.DeviceTokenUtil;
import com.dorvatia.salespeed0.utils.Filter;
import com.dorvatia.salespeed0.utils.LoadingDialog;
import com.dorvatia.salespeed0.utils.NetworkUtil;
import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.StringEncrypt;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * All members are static, so dialog, flag_refresh and refresh_count are process-wide state shared
 * by every caller and by refresh's worker thread.
 */
public class NetWorkServer {
	/**
	 * HOST and PATH prefix every service endpoint below, so changing either moves all of them;
	 * only the two version URLs use their own host.
	 */
	public static final String HOST = "http://pay.example";
	public static final String PATH = "/EFTPay_QR";
	public static final String URL_QRCODE = HOST + PATH + "/Servlet/TestQRCodeRecetion.do";
	public static final String URL_QUERY = HOST + PATH + "/Servlet/QueryTradeRecetion.do";
	public static final String URL_REFUND_ORDER = HOST + PATH + "/Servlet/TestRefundTrade.do";
	public static final String URL_CANCEL_ORDER = HOST + PATH + "/Servlet/TestCancelTrade.do";
	public static final String URL_LOGIN = HOST + PATH + "/Servlet/LoginIn.do";
	public static final String URL_REPORT = HOST + PATH + "/Servlet/AllTradeListDateQuery.do";
	/**
	 * Both sync endpoints take the same signed body, and getDateTradeQuery chooses between them by
	 * its type argument.
	 */
	public static final String URL_SYNCHRONIZE = HOST + PATH + "/Servlet/TradeListDateQuery.do";
	public static final String URL_SYNCHRONIZE_UPDATE = HOST + PATH + "/Servlet/TradeListUpdateDateQuery.do";
	//更新版本
	public static final String URL_VERSION_HOST = "http://upgrade.example:8099";
	/**
	 * A plain GET target read by getVersion; downLoadNewVersion fetches the APK named in the
	 * parsed Version from this same host.
	 */
	public static final String URL_VERSION_TXT = URL_VERSION_HOST + "/version.txt";
	public static final String URL_CHANGE_PASSWORD = HOST + PATH + "/Servlet/AlterUserSign.do";
	public static final String URL_EXCHANGE_RATE = HOST + PATH + "/Servlet/QueryForex.do";
	public static final String URL_ORDER_EXTRA = HOST + PATH + "/Servlet/TradeOperateListQuery.do";
	public static final String URL_GET_BALANCE = HOST + PATH + "/Servlet/MerchantBalanceQuery.do";//查询余额
	/**
	 * In most response handlers this status starts MyApplication.newLoginIn instead of showing an
	 * error toast. changePassword instead treats it like "00" and hands it to onSuccess.
	 */
	public static final String LOGOUT_CODE = "101";
	/**
	 * Sent as PayType in both getQRCode overloads.
	 */
	public static final String PAYTYPE = "Alipay";
	/**
	 * The shared progress dialog for refresh, cancelOrder, refundOrder and refund, getOrderExtra
	 * with showDialog, changePassword and getExchangeRate. Each of these cancels and nulls any
	 * earlier dialog before showing its own, and the callback that ends the flow cancels and nulls
	 * it again. getQRCode, login and getTradeReport declare a local dialog of the same name and
	 * never touch this field.
	 */
	public static ProgressDialog dialog;
	/**
	 * Receives the User from login once its signature, time and status checks pass; every other
	 * outcome ends in onFailure.
	 */
	public static interface GetUserCallBack {
		public void onSuccess(User user);

		public void onFailure();
	}
	/**
	 * onSuccess is reached only after the reply's terminal, merchant and amount match the values
	 * that were sent.
	 */
	public static interface GetQRCodeCallBack {
		public void onSuccess(QRCode qrcode);

		public void onFailure();
	}
	/**
	 * onSuccess gets an Order whose return_status is "00" and whose userConfirmKey was copied from
	 * the stored User.
	 */
	public static interface GetOrderCallBack {
		public void onSuccess(Order order);

		public void onFailure();
	}
	/**
	 * For status 29 the result reaches onSuccess only after cancel_time and trade_status have been
	 * copied into it from the order's operation list.
	 */
	public static interface CancelOrderCallBack {
		public void onSuccess(CancelResult cancelResult);

		public void onFailure();
	}
	/**
	 * onSuccess gets the RefundResult found in the operation list under this attempt's refund_no,
	 * together with that whole OrderExtra, not the direct reply of the refund call.
	 */
	public static interface RefundOrderCallBack {
		public void onSuccess(RefundResult refundResult, OrderExtra orderExtra);

		public void onFailure();
	}
	/**
	 * Delivers a parsed operation list that passed the sign, time and status checks.
	 */
	public static interface GetOrderExtraCallBack {
		public void onSuccess(OrderExtra orderExtra);

		public void onFailure();
	}

	/**
	 * Posts Trade_Key, User_Key and Time, signed, to URL_QUERY and reports through callBack. This
	 * handler shows no toasts and checks only that the reply parses and has status "00"; any other
	 * status ends in onFailure.
	 */
	public static void getOrder(final Context context, String tradeKey, final GetOrderCallBack callBack) {
		if(!NetworkUtil.networkCheck(context)){
			callBack.onFailure();
			return;
		}
		// The stored User's userConfirmKey both authenticates the query and is stamped onto the
		// returned Order.
		final User user = User.get(context);
		RequestParams params = new RequestParams();
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Trade_Key", tradeKey);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			// The signature covers only the fields put so far and is itself added last under
			// "sign". A field put after this call would not be part of the input SignUtil.getSign
			// saw.
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			// The JSON goes out as a raw UTF-8 request body, not as form parameters.
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			// A JSON or encoding failure while building the body ends in onFailure before any
			// request is sent.
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		// The reply arrives later in one of the two callbacks; this method returns as soon as the
		// request is queued.
		MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_QUERY, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// A missing response or empty result counts as a failure, like an
							// unparseable one.
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								Order order = Order.parseJson(responseInfo.result);
								if (order == null) {
									Log.e("order", "结果解析错误");
									callBack.onFailure();
								}
								else {
									order.userConfirmKey = user.userConfirmKey;
									if (!"00".equals(order.return_status)) {
										Log.e("order", "" + order.return_char);
										callBack.onFailure();
									}
									else {
										callBack.onSuccess(order);
									}
								}
							} else {
								Log.e("getOrder", "result is null");
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
					}
				});
	}

	/**
	 * The blocking form of getOrder, called by refresh's worker thread. It sends the same signed
	 * body with sendSync and returns the Order. It returns null for no connection, a build error,
	 * an empty body, a parse failure, a status other than "00" or any exception.
	 */
	public static Order getOrder(final Context context, String tradeKey) {
		// Uses the quiet isNetworkConnected check instead of networkCheck, which the UI-facing
		// methods use.
		if(!NetworkUtil.isNetworkConnected(context)){
			return null;
		}
		User user = User.get(context);
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Trade_Key", tradeKey);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Declared outside the try so the finally block can close the stream on every early return
		// and on exceptions.
		ResponseStream responseStream = null;
		try {
			responseStream = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.POST, URL_QUERY, params);
			String responseStr = responseStream.readString();
			// An empty string is treated the same as a missing body.
			if(TextUtils.isEmpty(responseStr)) {
				Log.e("getOrder", "result is null");
				return null;
			}
			Log.d("result", "" + responseStr);
			Order order = Order.parseJson(responseStr);
			if (order == null) {
				Log.e("order", "结果解析错误");
				return null;
			}
			order.userConfirmKey = user.userConfirmKey;
			if (!"00".equals(order.return_status)) {
				Log.e("order", "" + order.return_char);
				return null;
			}
			return order;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(responseStream != null){
				try {
					responseStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the default subject, "Merchant:" plus the stored user name. As a side effect it
	 * advances a counter kept under "num" in a preferences file of its own.
	 */
	private static String getSubject(Context context){
		SharedPreferenceUtil util = new SharedPreferenceUtil(context, "###ref_num");
		int num = util.getInt("num");
		// Worked example: a stored 9998 becomes 9999 and is saved. The next call computes 10000,
		// which is replaced by 1 before saving, so after the wrap the stored value cycles within 1
		// to 9999.
		num = num + 1;
		//计数到10000时重置为1
		if(num == 10000){
			num = 1;
		}
		util.saveInt("num", num);
		Log.d("ref_num", "" + num);
		return "Merchant:" + User.get(context).userName;
	}

	/**
	 * Requests a payment QR code for transactionAmount on the stored terminal and merchant. It
	 * builds a signed body and shows a progress dialog tied to the request. It then checks the
	 * reply in a fixed order: parse, isSign, isTimeCorrect, LOGOUT_CODE, status "00", and finally
	 * that the echoed Terminal_ID, Merchant_ID and Transaction_Amount equal what was sent. Most
	 * failures show a toast before onFailure. The logout case instead hands off to
	 * MyApplication.newLoginIn.
	 */
	public static void getQRCode(final Activity context, String transactionAmount, String tipFee, String subject, int stype,final GetQRCodeCallBack callBack) {
		if(!NetworkUtil.networkCheck(context)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(context);
		// Out_trade_no is formatted from mid, tid and the timestamp from TimeUtil.getNowTime12. A
		// null result stops the call before any JSON is built or any dialog is shown.
		String out_trade_no = StringUtil.formatOutTradeNo(user.mid, user.tid, TimeUtil.getNowTime12());
		if (out_trade_no == null) {
			Log.e("getQRCode", "out_trade_no error");
			callBack.onFailure();
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("Terminal_ID", user.tid);
			jsonObject.put("Merchant_ID", user.mid);
			jsonObject.put("Transaction_Amount", transactionAmount);
			jsonObject.put("Out_trade_no", out_trade_no);
			jsonObject.put("Token", user.token);
			jsonObject.put("User_Confirm_Key", user.userConfirmKey);
			jsonObject.put("PayType", PAYTYPE);
			jsonObject.put("BuyerType", "android");
			String tipFeeStr = "";//小费Str
			// The tip goes into the subject only when it is non-empty and not one of the listed
			// zero forms, whether bare, prefixed with HKD or RMB, or the bare prefix alone. The
			// match is on exact text. So "HKD5.00" adds "[Tip Fee:HKD5.00]" under a language other
			// than 1, "HKD0.00" adds nothing, and "0.50" still counts as a tip.
			if (!TextUtils.isEmpty(tipFee) &&
				!"0.00".equals(tipFee) &&
				!"0".equals(tipFee) &&
				!"0.0".equals(tipFee) &&
				!"0.".equals(tipFee) &&
				!"HKD".equals(tipFee) &&
				!"HKD0.00".equals(tipFee) &&
				!"HKD0".equals(tipFee) &&
				!"HKD0.0".equals(tipFee) &&
				!"HKD0.".equals(tipFee) &&
				!"RMB".equals(tipFee) &&
				!"RMB0.00".equals(tipFee) &&
				!"RMB0".equals(tipFee) &&
				!"RMB0.0".equals(tipFee) &&
				!"RMB0.".equals(tipFee)) {//小费不为空 且不为0的时候
				// Language setting 1 selects the first label; any other value falls back to the
				// English label.
				if (Setting.getLanguage(context) == 1) {
					tipFeeStr = "[小費金額:" + tipFee + "]";
				} else {
					tipFeeStr = "[Tip Fee:" + tipFee + "]";
				}
			}
			// An empty subject falls back to getSubject, which also advances its stored counter.
			// The tip text is appended in both branches.
			if (TextUtils.isEmpty(subject)) {
				jsonObject.put("Subject", getSubject(context) + tipFeeStr);
			} else {
				jsonObject.put("Subject", subject + tipFeeStr);
			}
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		// 发送网络请求,生成二维码
		final ProgressDialog dialog = LoadingDialog.showProgress(context, context.getResources().getText(R.string.getting_qrcode), true);
		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_QRCODE, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								QRCode qrcode = QRCode.parseJson(responseInfo.result);
								if (qrcode == null) {
									Log.e("getQRCode", "结果解析错误");
									Toast.makeText(context, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!qrcode.isSign) {
									Log.e("getQRCode", "sign error");
									Toast.makeText(context, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!qrcode.isTimeCorrect) {
									Log.e("getQRCode", "时间错误");
									Toast.makeText(context, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (LOGOUT_CODE.equals(qrcode.return_status)) {
									// The logout status starts the re-login flow and still calls
									// onFailure, so the caller stops waiting.
									MyApplication.newLoginIn();
									callBack.onFailure();
								}
								else if (!"00".equals(qrcode.return_status)) {
									Log.e("getQRCode", "" + qrcode.return_char);
									// Other statuses are turned into a readable message by
									// ErrorCodeParse.getQrcodeErrorStr from the status and
									// return_char.
									Toast.makeText(context, "" + ErrorCodeParse.getQrcodeErrorStr(context, qrcode.return_status, qrcode.return_char), Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}else {
									// get qrcode success
									// 请求成功，check数据，防止结果被篡改（Terminal_ID,Merchant_ID,Transaction_Amount）
									if (!jsonObject.get("Terminal_ID").equals(qrcode.terminal_id)) {
										Log.e("Terminal_ID", "Terminal_ID校验错误");
										Toast.makeText(context, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (!jsonObject.get("Merchant_ID").equals(qrcode.merchant_id)) {
										Log.e("Merchant_ID", "Merchant_ID校验错误");
										Toast.makeText(context, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (!jsonObject.get("Transaction_Amount").equals(qrcode.transaction_amount)) {
										Log.e("Transaction_Amount", "Transaction_Amount校验错误");
										Toast.makeText(context, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else {
										callBack.onSuccess(qrcode);
									}
								}
							} else {
								Log.e("getQRCode", "result is null");
								Toast.makeText(context, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}finally {
							// Runs after every onSuccess path, exceptions included, so no reply
							// leaves the dialog open.
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						dialog.cancel();
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		// Passes the dialog and the request's HttpHandler to LoadingDialog.setHandler. This can
		// only happen once send has returned the handler, so it comes last.
		LoadingDialog.setHandler(dialog, httpHandler);
	}
	/**
	 * Same request and the same reply checks as the Activity overload, for callers that have only
	 * a Context. It shows no dialog and no toasts, and it uses isNetworkConnected. Java picks this
	 * overload whenever the first argument's static type is not Activity.
	 */
	public static void getQRCode(Context context, String transactionAmount, String tipFee, String subject, int stype,final GetQRCodeCallBack callBack) {
		if(!NetworkUtil.isNetworkConnected(context)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(context);
		String out_trade_no = StringUtil.formatOutTradeNo(user.mid, user.tid, TimeUtil.getNowTime12());
		if (out_trade_no == null) {
			Log.e("getQRCode", "out_trade_no error");
			callBack.onFailure();
			return;
		}
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("Terminal_ID", user.tid);
			jsonObject.put("Merchant_ID", user.mid);
			jsonObject.put("Transaction_Amount", transactionAmount);
			jsonObject.put("Out_trade_no", out_trade_no);
			jsonObject.put("Token", user.token);
			jsonObject.put("User_Confirm_Key", user.userConfirmKey);
			jsonObject.put("PayType", PAYTYPE);
			jsonObject.put("BuyerType", "android");
			String tipFeeStr = "";//小费Str
			if (!TextUtils.isEmpty(tipFee) &&
					!"0.00".equals(tipFee) &&
					!"0".equals(tipFee) &&
					!"0.0".equals(tipFee) &&
					!"0.".equals(tipFee) &&
					!"HKD".equals(tipFee) &&
					!"HKD0.00".equals(tipFee) &&
					!"HKD0".equals(tipFee) &&
					!"HKD0.0".equals(tipFee) &&
					!"HKD0.".equals(tipFee) &&
					!"RMB".equals(tipFee) &&
					!"RMB0.00".equals(tipFee) &&
					!"RMB0".equals(tipFee) &&
					!"RMB0.0".equals(tipFee) &&
					!"RMB0.".equals(tipFee)) {//小费不为空 且不为0的时候
				if (Setting.getLanguage(context) == 1) {
					tipFeeStr = "[小費金額:" + tipFee + "]";
				} else {
					tipFeeStr = "[Tip Fee:" + tipFee + "]";
				}
			}
			if (TextUtils.isEmpty(subject)) {
				jsonObject.put("Subject", getSubject(context) + tipFeeStr);
			} else {
				jsonObject.put("Subject", subject + tipFeeStr);
			}
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		// 发送网络请求,生成二维码
		MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_QRCODE, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								QRCode qrcode = QRCode.parseJson(responseInfo.result);
								if (qrcode == null) {
									Log.e("getQRCode", "结果解析错误");
									callBack.onFailure();
								}
								else if (!qrcode.isSign) {
									Log.e("getQRCode", "sign error");
									callBack.onFailure();
								}
								else if (!qrcode.isTimeCorrect) {
									Log.e("getQRCode", "时间错误");
									callBack.onFailure();
								}
								else if (!"00".equals(qrcode.return_status)) {
									Log.e("getQRCode", "" + qrcode.return_char);
									callBack.onFailure();
								}
								else {
									// get qrcode success
									// 请求成功，check数据，防止结果被篡改（Terminal_ID,Merchant_ID,Transaction_Amount）
									if (!jsonObject.get("Terminal_ID").equals(qrcode.terminal_id)) {
										Log.e("Terminal_ID", "Terminal_ID校验错误");
										callBack.onFailure();
									}
									else if (!jsonObject.get("Merchant_ID").equals(qrcode.merchant_id)) {
										Log.e("Merchant_ID", "Merchant_ID校验错误");
										callBack.onFailure();
									}
									else if (!jsonObject.get("Transaction_Amount").equals(qrcode.transaction_amount)) {
										Log.e("Transaction_Amount", "Transaction_Amount校验错误");
										callBack.onFailure();
									}
									else {
										callBack.onSuccess(qrcode);
									}
								}
							} else {
								Log.e("getQRCode", "result is null");
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						callBack.onFailure();
						Log.e("net work error", "" + msg);
					}
				});
	}

	/**
	 * Authenticates loginName and loginPassword. The password is not sent as typed:
	 * SignUtil.getKey(), the name and the password are joined and passed through
	 * StringEncrypt.Encrypt. The result goes out as Login_Key, together with the device token from
	 * DeviceTokenUtil.
	 */
	public static void login(final Activity context, String loginName, String loginPassword, final GetUserCallBack callBack) {
		if(!NetworkUtil.networkCheck(context)){
			callBack.onFailure();
			return;
		}
		String loginKey = SignUtil.getKey() + loginName + loginPassword;
		loginKey = StringEncrypt.Encrypt(loginKey, "");
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("Login_Name", loginName);
			jsonObject.put("Login_Key", loginKey);
			jsonObject.put("User_Type", "android");
			jsonObject.put("Token", DeviceTokenUtil.getToken());
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		// Opened once the body is ready, and closed in onSuccess's finally block or in onFailure.
		final ProgressDialog dialog = LoadingDialog.showProgress(context, context.getResources().getText(R.string.logining), true);
		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_LOGIN, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								User user = User.parseJson(responseInfo.result);
								if (user == null) {
									Log.e("login", "结果解析错误");
									Toast.makeText(context, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else {
									// Login_Name and Token are copied from the request onto the
									// parsed User before the checks. A successful caller therefore
									// receives a User carrying the name it logged in with and this
									// device's token.
									user.loginName = jsonObject.getString("Login_Name");
									user.token = jsonObject.getString("Token");
									// This handler has no LOGOUT_CODE branch, so that status falls
									// through to the ErrorCodeParse.getLoginErrorStr message.
									if (!user.isSign) {
										Log.e("login", "sign error");
										Toast.makeText(context, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (!user.isTimeCorrect) {
										Log.e("login", "时间错误");
										Toast.makeText(context, R.string.result_time_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (!"00".equals(user.return_status)) {
										Log.e("login", "" + user.return_char);
										Toast.makeText(context, "" + ErrorCodeParse.getLoginErrorStr(context, user.return_status, user.return_char), Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else {
										callBack.onSuccess(user);
									}
								}
							} else {
								Log.e("login", "result is null");
								Toast.makeText(context, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}finally {
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						dialog.cancel();
						Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog, httpHandler);
	}
	/**
	 * A blocking query for the trade keys between startTime and endTime; being private, it is
	 * called only by refresh's worker thread. type 1 selects URL_SYNCHRONIZE_UPDATE and any other
	 * value URL_SYNCHRONIZE, with an identical body. The parsed TradeQuery is returned unchecked,
	 * leaving isSign, isTimeCorrect and status to refresh. It returns null on no connection, a
	 * build error or any exception.
	 */
	private static TradeQuery getDateTradeQuery(final Context context, int type, String startTime, String endTime) {
		if(!NetworkUtil.isNetworkConnected(context)){
			return null;
		}
		final User user = User.get(context);
		RequestParams params = new RequestParams();
		final JSONObject jsonObject = new JSONObject();
		String url = URL_SYNCHRONIZE;
		try {
			jsonObject.put("Start_Time", startTime);
			jsonObject.put("End_Time", endTime);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
			// 这个是判断是哪个查询接口
			if (type == 1) {
				url = URL_SYNCHRONIZE_UPDATE;
			} else {
				url = URL_SYNCHRONIZE;
			}
		}  catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		ResponseStream responseStream = null;
		try {
			responseStream = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.POST, url, params);
			String responseStr = responseStream.readString();
			Log.d("result", "" + responseStr);
			// TradeQuery.parseJson receives whatever was read. There is no empty-body test here,
			// unlike the blocking getOrder.
			return TradeQuery.parseJson(responseStr);
		} catch (Exception e) {
			Log.e("getDateTradeQuery", "network error");
			e.printStackTrace();
			return null;
		}finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * True while refresh's worker walks the trade keys. The loop tests it before each key and
	 * returns once it is false. The dialog's dismiss listener clears it, so dismissing the refresh
	 * dialog stops the sync part-way through.
	 */
	public static boolean flag_refresh = false;
	/**
	 * The number of orders saved or updated by the current refresh. It is reset to 0 when the
	 * worker starts, and only the final toast reads it.
	 */
	public static int refresh_count = 0;
	/**
	 * Brings the local order database up to date with the server for a time range. The
	 * synchronized lock covers only the dialog setup and the thread start; downloads, database
	 * writes and list updates run on a new Thread after this method returns. With showDialog and
	 * an Activity context, it shows a dismissable dialog and ends with a result toast. Otherwise
	 * it runs silently and announces each newly saved order by sound and notification.
	 */
	public static synchronized void refresh(final Context context, final int type, final String startTime, final String endTime, final boolean showDialog) {
		if(showDialog && context instanceof  Activity) {
			if(!NetworkUtil.networkCheck(context)) return;
			final Activity activity = (Activity) context;
			// Any dialog left by another flow is closed first, so the shared field then refers to
			// this refresh's dialog.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			dialog = LoadingDialog.showProgress(activity, context.getString(R.string.refreshing), true);
			// Whether the user dismisses the dialog or the worker's finally block cancels it, the
			// listener clears flag_refresh, because cancel also dismisses.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.d("dialog", "cancle");
					flag_refresh = false;
				}
			});
		}else{
			// A silent refresh opens no dialog and uses the quiet connectivity check.
			if(!NetworkUtil.isNetworkConnected(context)) return;
		}
		new Thread() {
			@Override
			public void run() {
				// A blocking fetch of the trade keys. A null result skips the loop entirely and,
				// in the dialog case, leads to the network-error toast below.
				final TradeQuery tradeQuery = getDateTradeQuery(context, type, startTime, endTime);
				try {
					flag_refresh = true;
					refresh_count = 0;
					// Only a signed, time-checked reply with status "00" is processed. Any other
					// reply falls through to the UI-thread report, which picks the matching toast.
					if (tradeQuery != null && "00".equals(tradeQuery.return_status) && tradeQuery.isSign && tradeQuery.isTimeCorrect) {
						if (tradeQuery.trade_keys != null && tradeQuery.trade_keys.size() > 0) {
							// trade_keys maps each trade key to a value that Filter.hasOrder can
							// test and that carries cancel_num. The key is used to fetch the
							// order, and the value is tested against the database first.
							for (String trade_key : tradeQuery.trade_keys.keySet()) {
								if(flag_refresh) {
									if (!Filter.hasOrder(MyApplication.dbUtil, tradeQuery.trade_keys.get(trade_key))) {//当前的这个订单不在数据库里
										try {
											// Both lookups block, which is acceptable on this
											// worker thread. If getOrder returns null,
											// getOrderExtra reads order.trade_key and throws. The
											// catch below logs that, and the loop moves on to the
											// next key.
											final Order order = getOrder(context, trade_key);
											OrderExtra orderExtra = getOrderExtra(context,order);
											if (order == null) {
												Log.e("order", "获取订单错误");
											} else if (orderExtra == null) {
												Log.e("extra", "操作同步错误");
											} else {
												// cancel_num comes from the trade-key listing and
												// refund_num from the operation list, replacing
												// whatever getOrder parsed into those fields.
												order.cancel_num = tradeQuery.trade_keys.get(trade_key).cancel_num;
												order.refund_num = ""+orderExtra.refund_num;
												if (!"00".equals(order.return_status)) {
													Log.e("order", "" + order.return_char);
												} else if (Filter.hasOrder(MyApplication.dbUtil, trade_key)) {
													if (Filter.hasOrder(MyApplication.dbUtil, tradeQuery.trade_keys.get(trade_key))) {
														Log.e("refresh", "已经存在此状态的订单"+trade_key);
														// Skipping here means the order is neither counted
														// nor pushed to a screen.
														continue;
													}
													try {
														MyApplication.dbUtil.saveOrUpdate(order);
														if(orderExtra.refund_list != null && orderExtra.refund_list.size()>0){
															MyApplication.dbUtil.saveOrUpdateAll(orderExtra.refund_list);
														}
													} catch (DbException e) {
														e.printStackTrace();
													}
													refresh_count++;
													//更新订单列表
													if (TradeListActivity.activity != null) {
														TradeListActivity.activity.addOrder(order);
													} else if(TradeReportActivity.activity != null) {
														TradeReportActivity.activity.addOrder(order);
													}
												} else {
													// A new order is stored with a plain save, since no
													// row with this key exists yet.
													try {
														MyApplication.dbUtil.save(order);
														if(orderExtra.refund_list != null && orderExtra.refund_list.size()>0){
															MyApplication.dbUtil.saveAll(orderExtra.refund_list);
														}
													} catch (DbException e) {
														e.printStackTrace();
													}
													// Announcements happen only in a silent refresh; a
													// refresh run with the dialog adds orders without
													// sound or notification. With sound enabled, an
													// OrderForSpeed copy is saved and
													// SpeedUtil.startSpeed is called, and
													// MyNotificationService.getQrcode runs in either
													// case.
													if( !showDialog){
														if (Setting.get(context).soundEnable){
															OrderForSpeed orderForSpeed = OrderForSpeed.copyOrderToOrderForSpeed(order);
															//保存在数据库,方便重听功能
															try {
																MyApplication.dbUtil.save(orderForSpeed);
															} catch (DbException e) {
																e.printStackTrace();
															}
															SpeedUtil.startSpeed();
														}
														MyNotificationService.getQrcode(context, order);
													}
													refresh_count++;
													//更新订单列表
													if (TradeListActivity.activity != null) {
														TradeListActivity.activity.addOrder(order);
													} else if(TradeReportActivity.activity != null) {
														TradeReportActivity.activity.addOrder(order);
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										Log.e("refresh", "已经存在此状态的订单"+trade_key);
									}
								}else{
									return;//刷新被取消时不提示结果
								}
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				} finally {
					// a silent refresh leaves the dialog alone: it may be a void's or a refund's
					if (showDialog && dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					// Cleared here as well as in the dismiss listener, because a silent refresh
					// has no dialog and so no listener.
					flag_refresh = false;
				}
				if (!showDialog || !(context instanceof Activity)) {
					return;//不显示对话框时不提示结果
				}
				final Activity activity = (Activity) context;
				// Toasts must be shown from the main thread, so the report is posted there with
				// runOnUiThread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The checks run in a fixed order, and the first one that fails decides
						// the single message shown: sign, time, logout, status, then the count.
						if(tradeQuery != null){
							if(!tradeQuery.isSign){
								Toast.makeText(activity,R.string.result_sign_error, Toast.LENGTH_SHORT).show();
								return;
							}
							if(!tradeQuery.isTimeCorrect){
								Toast.makeText(activity,R.string.result_time_error, Toast.LENGTH_SHORT).show();
								return;
							}
							if (LOGOUT_CODE.equals(tradeQuery.return_status)) {
								MyApplication.newLoginIn();
								return;
							}
							if(!"00".equals(tradeQuery.return_status)){
								Toast.makeText(activity, ""+ErrorCodeParse.getListErrorStr(activity,tradeQuery.return_status,tradeQuery.return_char), Toast.LENGTH_SHORT).show();
								return;
							}

							// Example: with refresh_count 3, language 1 shows the head text, "3"
							// and the end text. Another language shows "3 " and the end text, or
							// the fixed "no transaction updated" when the count is 0.
							if (Setting.getLanguage(context) == 1) {
								ToastUtil.showToast(context, context.getString(R.string.update_info_head) + refresh_count + context.getString(R.string.update_info_end));
							}else{
								if(refresh_count > 0) {
									ToastUtil.showToast(context, refresh_count + " " + context.getString(R.string.update_info_end));
								}else{
									ToastUtil.showToast(context, "no transaction updated");
								}
							}
							// Only a TradeListActivity caller redraws its view, and only when at
							// least one order was saved or updated.
							if(refresh_count > 0 && context instanceof TradeListActivity)
								((TradeListActivity)context).updateView(null);
						}else{
							Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Voids order on the server. The operator password is joined with SignUtil.getKey() and the
	 * stored loginName, encrypted, and sent as User_Operate_Key. While waiting, the shared dialog
	 * is shown and the activity's timer runs; each outcome of the request closes both. Status 29
	 * is not reported as a failure straight away. The finally block first fetches the order's
	 * operation list, then reports success with its cancel_time and trade_status, or failure if
	 * that fetch fails.
	 */
	public static void cancelOrder(final BaseActivity activity, final Order order, String loginPassword, final CancelOrderCallBack callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		final User user = User.get(activity);
		String encryptPassword = SignUtil.getKey() + user.loginName + loginPassword;
		encryptPassword = StringEncrypt.Encrypt(encryptPassword, "");
		final JSONObject jsonObject = new JSONObject();
		final RequestParams params = new RequestParams();
		try {
			jsonObject.put("Trade_Key", order.trade_key);
			jsonObject.put("Trade_Type", "Trade_Cancel");
			jsonObject.put("User_Key", user.userConfirmKey);
			//撤单号：订单号后6位+当前时分秒
			String cancelNo = order.trade_no.substring(order.trade_no.length()-6, order.trade_no.length())
					+ TimeUtil.getNowTime("HHmmss");
			jsonObject.put("Cancel_No", cancelNo);
			jsonObject.put("User_Operate_Key", encryptPassword);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}

		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		// Opened only once the body is complete. startTimer here and cancelTimer in every ending
		// callback bracket the request.
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.cancel_order), false);
		activity.startTimer();
		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_CANCEL_ORDER, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Declared outside the try so the finally block can see whether the reply
						// carried status 29.
						CancelResult cancelResult = null;
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								cancelResult = CancelResult.parseJson(responseInfo.result);
								if (cancelResult == null) {
									Log.e("cancelOrder", "结果解析错误");
									Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!cancelResult.isSign) {
									Log.e("cancelOrder", "sign error");
									Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!cancelResult.isTimeCorrect) {
									Log.e("cancelOrder", "时间错误");
									Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (LOGOUT_CODE.equals(cancelResult.return_status)) {
									MyApplication.newLoginIn();
									callBack.onFailure();
								}
								else if (!"00".equals(cancelResult.return_status)) {
									Log.e("cancelOrder", "" + cancelResult.return_char);
									Toast.makeText(activity, ""+ErrorCodeParse.getCancelErrorStr(activity, cancelResult.return_status, cancelResult.return_char), Toast.LENGTH_SHORT).show();
									// 29 (voided already) is answered below, once the order's state is synced
									if (!"29".equals(cancelResult.return_status)) {
										callBack.onFailure();
									}
								}
								else {
									callBack.onSuccess(cancelResult);
								}
							} else {
								Log.e("cancelOrder", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}finally {
							//返回码为29时同步订单的操作信息
							if(cancelResult!=null && "29".equals(cancelResult.return_status)){
								final CancelResult cancelResultFinal = cancelResult;
								// showDialog false keeps getOrderExtra from replacing the void
								// dialog; this flow closes it itself in both callbacks.
								getOrderExtra(activity, order, new GetOrderExtraCallBack() {
									@Override
									public void onSuccess(OrderExtra orderExtra) {
										// The time and status are taken from the operation list,
										// so the caller sees the order's voided state from the
										// server.
										cancelResultFinal.cancel_time = orderExtra.cancel_time;
										cancelResultFinal.trade_status = orderExtra.trade_status;
										callBack.onSuccess(cancelResultFinal);
										if (dialog != null) {
											dialog.cancel();
											dialog = null;
										}
										activity.cancelTimer();
									}
									@Override
									public void onFailure() {
										callBack.onFailure();
										if (dialog != null) {
											dialog.cancel();
											dialog = null;
										}
										activity.cancelTimer();
									}
								},false);
							} else {
								// Every other outcome has already called back in the try, so only
								// the dialog and the timer remain to be closed.
								if (dialog != null) {
									dialog.cancel();
									dialog = null;
								}
								activity.cancelTimer();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if (dialog != null) {
							dialog.cancel();
							dialog = null;
						}
						activity.cancelTimer();
						Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		// Ties the shared dialog to this request via LoadingDialog.setHandler once send has
		// returned the handler.
		LoadingDialog.setHandler(dialog, httpHandler);
	}
	/**
	 * The entry point for a refund. A RefundRequest row left by an earlier attempt on the same
	 * trade_key means that attempt may still be open. In that case the operation list is fetched
	 * first, and a new refund is sent only if OrderExtra.isRefundFinished reports the stored
	 * refund_no as done; otherwise a toast ends the flow without calling callBack. Without a
	 * stored row, refund runs directly.
	 */
	public static void refundOrder(final BaseActivity activity, final Order order, final String password, final String amount
			, final RefundOrderCallBack callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		// 首先必须查询，该订单是否有异常未处理完成的退款记录
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		// The dialog and timer opened here stay up across getOrderExtra and refund, which close
		// them when the flow ends.
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.refund_order), false);
		activity.startTimer();
		final RefundRequest request = RefundRequest.getRefund(MyApplication.dbUtil, order.trade_key);
		if (request != null) {
			// showDialog false keeps the refund dialog in place during the lookup.
			getOrderExtra(activity, order, new GetOrderExtraCallBack() {
				@Override
				public void onSuccess(OrderExtra orderExtra) {
					if(OrderExtra.isRefundFinished(orderExtra, request.refund_no)) {
						refund(activity, order, password, amount, callBack);
					}else {
						Toast.makeText(activity,"請勿過於頻繁操作退款，1分鐘後重試", Toast.LENGTH_SHORT).show();
						if (dialog != null) {
							dialog.cancel();
							dialog = null;
						}
						activity.cancelTimer();
					}
				}
				@Override
				public void onFailure() {
					if (dialog != null) {
						dialog.cancel();
						dialog = null;
					}
					activity.cancelTimer();
					Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}, false);
		} else {
			refund(activity, order, password, amount, callBack);
		}
	}

	/**
	 * Sends one refund attempt. It first saves a RefundRequest holding this attempt's refund_no
	 * and time, stored and later deleted by trade_key, so refundOrder can find an interrupted
	 * attempt next time. The server's direct reply only decides whether to go on; the result
	 * handed to the caller is looked up in the operation list by refund_no. The row is deleted
	 * when the reply fails its checks or when the refund is found. If the lookup succeeds but
	 * lists no matching refund, the row stays.
	 */
	private static void refund(final BaseActivity activity, final Order order, String loginPassword, String refundAmount
			, final RefundOrderCallBack callBack) {
		try {
			final RefundRequest request = new RefundRequest();
			request.trade_key = order.trade_key;
			String now = TimeUtil.getNowTime();
			//退款单号：订单号后6位+当前时间的第9到14位
			request.refund_no = order.trade_no.substring(order.trade_no.length()-6, order.trade_no.length()) + now.substring(8, 14);
			request.request_time = now;
			MyApplication.dbUtil.saveOrUpdate(request);
			final User user = User.get(activity);
			String encryptPassword = SignUtil.getKey() + user.loginName + loginPassword;
			encryptPassword = StringEncrypt.Encrypt(encryptPassword, "");
			final JSONObject jsonObject = new JSONObject();
			final RequestParams params = new RequestParams();
			jsonObject.put("Trade_Key", order.trade_key);
			jsonObject.put("Trade_Type", "Trade_Refund");
			jsonObject.put("Refund_No", request.refund_no);
			jsonObject.put("Amount", refundAmount);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("User_Operate_Key", encryptPassword);
			// Time reuses request_time, so the stored row and the signed body carry the same
			// timestamp.
			jsonObject.put("Time", request.request_time);
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);

			MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
					URL_REFUND_ORDER, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Set only when the reply passes every check. It decides whether the
							// finally block ends the flow or the operation-list lookup below
							// continues it.
							boolean success = false;
							try {
								if (responseInfo != null && responseInfo.result != null) {
									Log.d("result", "" + responseInfo.result);
									RefundResult refundResult = RefundResult.parseJson(responseInfo.result);
									if (refundResult == null) {
										Log.e("refund", "结果解析错误");
										Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (!refundResult.isSign) {
										Log.e("refund", "sign error");
										Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (!refundResult.isTimeCorrect) {
										Log.e("refund", "时间错误");
										Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else if (LOGOUT_CODE.equals(refundResult.return_status)) {
										MyApplication.newLoginIn();
										callBack.onFailure();
									}
									else if (!"00".equals(refundResult.return_status)) {
										Log.e("refund", "" + refundResult.return_char);
										// The server's return_char is shown unchanged; refunds
										// have no ErrorCodeParse mapping.
										Toast.makeText(activity, "" + refundResult.return_char, Toast.LENGTH_SHORT).show();
										callBack.onFailure();
									}
									else {
										//查询成功
										success = true;
									}
								} else {
									Log.e("refund", "result is null");
									Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}

							} catch (Exception e) {
								e.printStackTrace();
								callBack.onFailure();
							}
							finally {
								// On any rejected or broken reply, the stored RefundRequest is
								// deleted along with closing the dialog and timer. The next
								// refundOrder therefore does not wait on this attempt.
								if (!success) {
									if (dialog != null) {
										dialog.cancel();
										dialog = null;
									}
									activity.cancelTimer();
									try {
										MyApplication.dbUtil.deleteById(RefundRequest.class,request.trade_key);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							// Runs after the finally block, so the dialog and timer stay open
							// while the operation list is fetched.
							if (success) {
								//同步订单的操作信息，取得本次退款的结果
								try {
									getOrderExtra(activity, order, new GetOrderExtraCallBack() {
										@Override
										public void onSuccess(OrderExtra orderExtra) {
											try {
												// findRefund picks this attempt's entry by
												// refund_no. null means the list does not contain
												// it; that is reported as failure, and the
												// RefundRequest row is kept.
												RefundResult refundResult = orderExtra.findRefund(request.refund_no);
												if(refundResult != null) {
													callBack.onSuccess(refundResult, orderExtra);
													// The row is deleted only after onSuccess returns.
													// An exception in either step is caught below, and
													// the finally block still closes the dialog and
													// timer.
													MyApplication.dbUtil.deleteById(RefundRequest.class, request.trade_key);
												} else {
													callBack.onFailure();
													Toast.makeText(activity,"退款失敗", Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}finally {
												if (dialog != null) {
													dialog.cancel();
													dialog = null;
												}
												activity.cancelTimer();
											}
										}

										@Override
										public void onFailure() {
											if (dialog != null) {
												dialog.cancel();
												dialog = null;
											}
											activity.cancelTimer();
											callBack.onFailure();
											Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
										}
									}, false);
								} catch (Exception e) {
									e.printStackTrace();
									callBack.onFailure();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							error.printStackTrace();
							// On a transport error with the network down, the flow ends at once.
							// With the network up, the request may still have reached the server,
							// so the outcome is read from the operation list by refund_no, just as
							// in the success path.
							if(!NetworkUtil.networkCheck(activity)){
								callBack.onFailure();
								if (dialog != null) {
									dialog.cancel();
									dialog = null;
								}
								activity.cancelTimer();
								return;
							}
							getOrderExtra(activity, order, new GetOrderExtraCallBack() {
								@Override
								public void onSuccess(OrderExtra orderExtra) {
									try {
										RefundResult refundResult = orderExtra.findRefund(request.refund_no);
										if(refundResult != null) {
											callBack.onSuccess(refundResult, orderExtra);
											MyApplication.dbUtil.deleteById(RefundRequest.class, request.trade_key);
										} else {
											callBack.onFailure();
											Toast.makeText(activity,"退款失敗", Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}finally {
										if (dialog != null) {
											dialog.cancel();
											dialog = null;
										}
										activity.cancelTimer();
									}
								}

								@Override
								public void onFailure() {
									if (dialog != null) {
										dialog.cancel();
										dialog = null;
									}
									activity.cancelTimer();
									callBack.onFailure();
									Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
								}
							}, false);
						}

					});
		}catch (Exception e){
			// Catches failures before the request goes out, such as substring on short values, the
			// database save or JSON building, and ends the flow.
			e.printStackTrace();
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			activity.cancelTimer();
			callBack.onFailure();
		}
	}

	// 查询订单的操作记录
	public static void getOrderExtra(final Activity activity, final Order order, final GetOrderExtraCallBack callBack, final boolean showDialog) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		User user = User.get(activity);
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("Query_Type", "Operate_Query");
			jsonObject.put("Trade_Key", order.trade_key);
			jsonObject.put("GMT_Time", order.gmt_time);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if (showDialog) {
			if(dialog != null){
				dialog.cancel();
				dialog = null;
			}
			dialog = LoadingDialog.showProgress(activity, activity.getString(R.string.getting_order_extra), true);
		}

		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_ORDER_EXTRA, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								OrderExtra orderExtra = OrderExtra.parseJson(responseInfo.result);
								if (orderExtra == null) {
									Log.e("getOrderExtra", "结果解析错误");
									Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!orderExtra.isSign) {
									Log.e("getOrderExtra", "sign error");
									Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!orderExtra.isTimeCorrect) {
									Log.e("getOrderExtra", "时间错误");
									Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (LOGOUT_CODE.equals(orderExtra.return_status)) {
									MyApplication.newLoginIn();
									callBack.onFailure();
								}
								else if (!"00".equals(orderExtra.return_status)) {
									Log.e("getOrderExtra", "" + orderExtra.return_char);
									// return_char is shown unchanged here as well.
									Toast.makeText(activity, "" + orderExtra.return_char, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else {
									callBack.onSuccess(orderExtra);
								}
							} else {
								Log.e("getOrderExtra", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						} finally {
							// Only a dialog this call opened is closed. With showDialog false, the
							// field may belong to the caller's flow, or be null.
							if (showDialog && dialog != null) {
								dialog.cancel();
								dialog = null;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if (showDialog && dialog != null) {
							dialog.cancel();
							dialog = null;
						}
						Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		// Skipped without showDialog, because the field would then hold another flow's dialog or
		// null.
		if(showDialog){
			LoadingDialog.setHandler(dialog, httpHandler);
		}
	}
	// 同步查询订单的操作记录
	public static OrderExtra getOrderExtra(final Context context, final Order order) {
		if(!NetworkUtil.isNetworkConnected(context)){
			return null;
		}
		User user = User.get(context);
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("Query_Type", "Operate_Query");
			jsonObject.put("Trade_Key", order.trade_key);
			jsonObject.put("GMT_Time", order.gmt_time);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		ResponseStream responseStream = null;
		try {
			responseStream = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.POST, URL_ORDER_EXTRA, params);
			String responseStr = responseStream.readString();
			if(TextUtils.isEmpty(responseStr)) {
				Log.e("getOrderExtra", "result is null");
				return null;
			}
			Log.d("result", "" + responseStr);
			OrderExtra orderExtra = OrderExtra.parseJson(responseStr);
			if (orderExtra == null) {
				Log.e("getOrderExtra", "结果解析错误");
				return null;
			}
			else if (!orderExtra.isSign) {
				Log.e("getOrderExtra", "sign error");
				return null;
			}
			else if (!orderExtra.isTimeCorrect) {
				Log.e("getOrderExtra", "时间错误");
				return null;
			}
			else if (!"00".equals(orderExtra.return_status)) {
				Log.e("getOrderExtra", "" + orderExtra.return_char);
				return null;
			}
			else {
				return orderExtra;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			if(responseStream != null){
				try {
					responseStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Requests the summary report for startTime to endTime and hands the TradeReport to callBack
	 * after the usual checks. It uses a local dialog rather than the shared field, so it does not
	 * close another flow's dialog.
	 */
	public static void getTradeReport(final Activity activity,String startTime,String endTime, final TradeReportCallBack callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		User user = User.get(activity);
		RequestParams params = new RequestParams();
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Start_Time", startTime);
			jsonObject.put("End_Time", endTime);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Opened once the body is built, and closed in onSuccess's finally block or in onFailure.
		final ProgressDialog dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.getting_report), true);
		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_REPORT, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								TradeReport tradeReport = TradeReport.parseJson(responseInfo.result);
								if (tradeReport == null) {
									Log.e("getDateTradeQuery", "结果解析错误");
									Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!tradeReport.isSign) {
									Log.e("getDateTradeQuery", "sign error");
									Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!tradeReport.isTimeCorrect) {
									Log.e("getDateTradeQuery", "时间错误");
									Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (LOGOUT_CODE.equals(tradeReport.return_status)) {
									MyApplication.newLoginIn();
									callBack.onFailure();
								}
								else if (!"00".equals(tradeReport.return_status)) {
									Log.e("getDateTradeQuery", "" + tradeReport.return_char);
									// Status messages come from ErrorCodeParse.getReportErrorStr.
									Toast.makeText(activity, ""+ErrorCodeParse.getReportErrorStr(activity,tradeReport.return_status,tradeReport.return_char), Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else {
									callBack.onSuccess(tradeReport);
								}
							} else {
								Log.e("getDateTradeQuery", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}

						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
							callBack.onFailure();
						}finally
						{
							if (dialog != null) {
								dialog.cancel();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if (dialog != null) {
							dialog.cancel();
						}
						Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog, httpHandler);
	}

	/**
	 * Receives a TradeReport that passed the sign, time, logout and status checks.
	 */
	public static interface TradeReportCallBack {
		public void onSuccess(TradeReport tradeReport);

		public void onFailure();
	}

	/**
	 * A blocking GET of the version text, parsed by Version.parseJson. Any exception gives null.
	 * It blocks until the body is read.
	 */
	public static Version getVersion() {
		try {
			ResponseStream responseStream = MyApplication.httpUtil.sendSync(HttpRequest.HttpMethod.GET,
					URL_VERSION_TXT);
			String responseStr = responseStream.readString();
			Log.e("version", "" + responseStr);
			return Version.parseJson(responseStr);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
	}

	/**
	 * Downloads the APK named by version.apk from the version host into target. The method returns
	 * at once, and progress and completion go to the caller's callBack.
	 */
	public static void downLoadNewVersion(final Version version, String target, RequestCallBack<File> callBack) {
		String url = URL_VERSION_HOST + "/" + version.apk;
		MyApplication.httpUtil.download(url, target, callBack);
	}

	/**
	 * Changes the operator password. The old and the new password are each joined with
	 * SignUtil.getKey() and the stored loginName and encrypted, the way login builds its key. The
	 * old one goes out as Operate_Key, the new one as NewSign, and signType is passed through as
	 * SignType. Time is put before NewSign, but both precede the sign call, so both are signed.
	 */
	public static void changePassword(final BaseActivity activity, String signType, String oldPassword, String newPassword, final ChangePasswordCallBack callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		User user = User.get(activity);
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("Token", user.token);
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("SignType", signType);
			String encryptPassword = SignUtil.getKey() + user.loginName + oldPassword;
			encryptPassword = StringEncrypt.Encrypt(encryptPassword, "");
			jsonObject.put("Operate_Key", encryptPassword);
			jsonObject.put("Time", TimeUtil.getNowTime());
			encryptPassword = SignUtil.getKey() + user.loginName + newPassword;
			encryptPassword = StringEncrypt.Encrypt(encryptPassword, "");
			jsonObject.put("NewSign", encryptPassword);
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.update_password), true);

		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_CHANGE_PASSWORD, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								ChangePasswordResult changePasswordResult = ChangePasswordResult.parseJson(responseInfo.result);
								if (changePasswordResult == null) {
									Log.e("changePassword", "结果解析错误");
									Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!changePasswordResult.isSign) {
									Log.e("changePassword", "sign error");
									Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!changePasswordResult.isTimeCorrect) {
									Log.e("changePassword", "时间错误");
									Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!"00".equals(changePasswordResult.return_status)
									&& !LOGOUT_CODE.equals(changePasswordResult.return_status)) {
									Log.e("changePassword", "" + changePasswordResult.return_char);
									Toast.makeText(activity, ""+ErrorCodeParse.getPasswordErrorStr(
										activity,changePasswordResult.return_status,changePasswordResult.return_char), Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else {
									callBack.onSuccess(changePasswordResult);
								}
							} else {
								Log.e("changePassword", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}finally {
							// Runs after every onSuccess path, so the shared dialog is closed and
							// nulled even when parsing throws.
							if (dialog != null) {
								dialog.cancel();
								dialog = null;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if (dialog != null) {
							dialog.cancel();
							dialog = null;
						}
						Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		LoadingDialog.setHandler(dialog, httpHandler);
	}

	/**
	 * onSuccess receives results with status "00" or LOGOUT_CODE.
	 */
	public static interface ChangePasswordCallBack {
		public void onSuccess(ChangePasswordResult changePasswordResult);

		public void onFailure();
	}

	/**
	 * onSuccess only sees a rate whose forex_map is not 0.0.
	 */
	public static interface GetExchangeRate {
		public void onSuccess(ExchangeRate exchangeRate);

		public void onFailure();
	}

	// 获取汇率
	public static void getExchangeRate(final BaseActivity activity, final GetExchangeRate callBack) {
		if(!NetworkUtil.networkCheck(activity)){
			callBack.onFailure();
			return;
		}
		User user = User.get(activity);
		final JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("User_Key", user.userConfirmKey);
			jsonObject.put("Time", TimeUtil.getNowTime());
			String sign = SignUtil.getSign(jsonObject);
			jsonObject.put("sign", sign);
			Log.d("request json", jsonObject.toString());
			StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure();
			return;
		}
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		dialog = LoadingDialog.showProgress(activity, activity.getResources().getText(R.string.get_exchange_rate), true);

		HttpHandler httpHandler = MyApplication.httpUtil.send(HttpRequest.HttpMethod.POST,
				URL_EXCHANGE_RATE, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo != null && responseInfo.result != null) {
								Log.d("result", "" + responseInfo.result);
								ExchangeRate exchangeRate = ExchangeRate.parseJson(responseInfo.result);
								if (exchangeRate == null) {
									Log.e("getExchangeRate", "结果解析错误");
									Toast.makeText(activity, R.string.result_parse_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!exchangeRate.isSign) {
									Log.e("getExchangeRate", "sign error");
									Toast.makeText(activity, R.string.result_sign_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (!exchangeRate.isTimeCorrect) {
									Log.e("getExchangeRate", "时间错误");
									Toast.makeText(activity, R.string.result_time_error, Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else if (LOGOUT_CODE.equals(exchangeRate.return_status)) {
									MyApplication.newLoginIn();
									callBack.onFailure();
								}
								else if (!"00".equals(exchangeRate.return_status)) {
									Log.e("getExchangeRate", "" + exchangeRate.return_char);
									// Language 1 shows the server's return_char. Other languages
									// show "error code:" followed by the raw status, for example
									// "error code:05" for status 05.
									if (Setting.getLanguage(activity) == 1) {
										Toast.makeText(activity, "" + exchangeRate.return_char, Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(activity, "error code:" + exchangeRate.return_status, Toast.LENGTH_SHORT).show();
									}
									callBack.onFailure();
								}
								// 汇率异常
								else if (0.0 == exchangeRate.forex_map) {
									Log.e("getExchangeRate", "" + exchangeRate.forex_map);
									Toast.makeText(activity, "exchange rate error", Toast.LENGTH_SHORT).show();
									callBack.onFailure();
								}
								else {
									callBack.onSuccess(exchangeRate);
								}
							} else {
								Log.e("getExchangeRate", "result is null");
								Toast.makeText(activity, R.string.result_is_null, Toast.LENGTH_SHORT).show();
								callBack.onFailure();
							}
						} catch (Exception e) {
							e.printStackTrace();
							callBack.onFailure();
						}finally {
							if (dialog != null) {
								dialog.cancel();
								dialog = null;
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						Log.e("net work error", "" + msg);
						callBack.onFailure();
						if (dialog != null) {
							dialog.cancel();
							dialog = null;
						}
						Toast.makeText(activity,R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				});
		// Links the shared dialog to this request; it is done last because the handler exists only
		// after send returns.
		LoadingDialog.setHandler(dialog, httpHandler);
	}

}
