/*
 * Turns error codes returned by the server into fixed English messages, with one lookup table per
 * getter. Each getter first checks Setting.getLanguage and returns the server's own errorStr when
 * it is 1, before any table is built. Otherwise it fills its static map on the first call and
 * looks the code up. A null code, an unknown code or an empty entry falls back to errorStr. The
 * same code can carry different meanings in different tables, so callers must use the getter that
 * matches the request they made.
 */
package com.dorvatia.salespeed0.network;

import android.content.Context;
import android.text.TextUtils;

import com.dorvatia.salespeed0.entity.Setting;

import java.util.HashMap;
import java.util.Map;

public class ErrorCodeParse {
	/**
	 * Each map stays null until its getter first runs with a language other than 1; it is then
	 * reused by every later call.
	 */
	public static Map<String, String> loginErrorMap;
	public static Map<String, String> qrcodeErrorMap;
	public static Map<String, String> listErrorMap;
	public static Map<String, String> reportErrorMap;
	public static Map<String, String> passwordErrorMap;
	public static Map<String, String> cancelErrorMap;
	/**
	 * In this table code 12 means a client clock mismatch, which is worded more specifically than
	 * the plain time error in the other tables.
	 */
	public static String getLoginErrorStr(Context context, String errorCode, String errorStr) {
		// language 1 keeps the server's message
		if (Setting.getLanguage(context) == 1) {
			return errorStr;
		}
		if (loginErrorMap == null) {
			loginErrorMap = new HashMap<String, String>();
			loginErrorMap.put("22", "token error, pls retry");
			loginErrorMap.put("20", "paytype parameters error");
			loginErrorMap.put("21", "login failed, pls retry");
			loginErrorMap.put("30", "connection failed");
			loginErrorMap.put("12", "time matching failed, pls check client time or contact service provider");
			loginErrorMap.put("13", "time format error, visit not allowed");
			loginErrorMap.put("10", "signature error, visit not allowed");
			loginErrorMap.put("06", "JSON request error, pls check related content");
			loginErrorMap.put("08", "output connection error");
			loginErrorMap.put("09", "return connection error");
		}
		// Keys are matched exactly as strings, so "6" does not find "06", and a null code simply
		// finds nothing.
		String errorCodeStr = loginErrorMap.get(errorCode);
		// TextUtils.isEmpty covers both a missing key and an empty message, and either one returns
		// the server's text.
		if (TextUtils.isEmpty(errorCodeStr)) {
			return errorStr;
		}
		return errorCodeStr;
	}

	/**
	 * Holds the same eight codes as the report table; editing one map does not change the other,
	 * since each getter builds its own.
	 */
	public static String getListErrorStr(Context context, String errorCode, String errorStr) {
		if (Setting.getLanguage(context) == 1) {
			return errorStr;
		}
		if (listErrorMap == null) {
			listErrorMap = new HashMap<String, String>();
			listErrorMap.put("07", "data access error, pls retry");
			listErrorMap.put("01", "Json creation error");
			listErrorMap.put("12", "time error");
			listErrorMap.put("13", "time format error, visit not allowed");
			listErrorMap.put("10", "signature error, visit not allowed");
			listErrorMap.put("06", "JSON request error, pls check related content");
			listErrorMap.put("08", "output connection error");
			listErrorMap.put("09", "return connection error");
		}
		String errorCodeStr = listErrorMap.get(errorCode);
		if (TextUtils.isEmpty(errorCodeStr)) {
			return errorStr;
		}

		return errorCodeStr;
	}

	/**
	 * Same entries as the list table, so both getters return the same text for any code.
	 */
	public static String getReportErrorStr(Context context, String errorCode, String errorStr) {
		if (Setting.getLanguage(context) == 1) {
			return errorStr;
		}

		if (reportErrorMap == null) {
			reportErrorMap = new HashMap<String, String>();
			reportErrorMap.put("07", "data access error, pls retry");
			reportErrorMap.put("01", "Json creation error");
			reportErrorMap.put("12", "time error");
			reportErrorMap.put("13", "time format error, visit not allowed");
			reportErrorMap.put("10", "signature error, visit not allowed");
			reportErrorMap.put("06", "JSON request error, pls check related content");
			reportErrorMap.put("08", "output connection error");
			reportErrorMap.put("09", "return connection error");
		}
		String errorCodeStr = reportErrorMap.get(errorCode);
		if (TextUtils.isEmpty(errorCodeStr)) {
			return errorStr;
		}

		return errorCodeStr;
	}

	/**
	 * Codes 23, 24, 26 and 29 belong only to this table; the common codes 06, 08, 09, 10, 12 and
	 * 13 follow.
	 */
	public static String getCancelErrorStr(Context context, String errorCode, String errorStr) {
		if (Setting.getLanguage(context) == 1) {
			return errorStr;
		}

		if (cancelErrorMap == null) {
			cancelErrorMap = new HashMap<String, String>();
			cancelErrorMap.put("26", "void error");
			cancelErrorMap.put("23", "Payment password error");
			cancelErrorMap.put("29", "This transaction has performed void");
			cancelErrorMap.put("21", "database enquiry error.");
			cancelErrorMap.put("24", "Incorrect transaction type.");
			cancelErrorMap.put("12", "time error");
			cancelErrorMap.put("13", "time format error, visit not allowed");
			cancelErrorMap.put("10", "signature error, visit not allowed");
			cancelErrorMap.put("06", "JSON request error, pls check related content");
			cancelErrorMap.put("08", "output connection error");
			cancelErrorMap.put("09", "return connection error");
		}
		String errorCodeStr = cancelErrorMap.get(errorCode);
		if (TextUtils.isEmpty(errorCodeStr)) {
			return errorStr;
		}
		return errorCodeStr;
	}

	/**
	 * The largest table. Its 01 means a timestamp error while the list table's 01 means Json
	 * creation failed, so reading a code with the wrong getter gives a misleading message.
	 */
	public static String getQrcodeErrorStr(Context context, String errorCode, String errorStr) {
		if (Setting.getLanguage(context) == 1) {
			return errorStr;
		}

		if (qrcodeErrorMap == null) {
			qrcodeErrorMap = new HashMap<String, String>();
			qrcodeErrorMap.put("01", "timestamp error");
			qrcodeErrorMap.put("22", "write error, pls retry");
			qrcodeErrorMap.put("07", "Get QR code request failed and return QR code not matched");
			qrcodeErrorMap.put("04", "Get QR code request failed, return error");
			qrcodeErrorMap.put("03", "Get QR code request failed, connection error");
			qrcodeErrorMap.put("02", "Get return XMLformat or parameter error");
			qrcodeErrorMap.put("05", "connection error");
			qrcodeErrorMap.put("24", "Get timestamp error");
			qrcodeErrorMap.put("23", "M_ID or T_ID transmission error");
			qrcodeErrorMap.put("11", "User Confirm Key error, can\u2019t locate user");
			qrcodeErrorMap.put("21", "Database access error");
			qrcodeErrorMap.put("12", "time error");
			qrcodeErrorMap.put("13", "time format error, visit not allowed");
			qrcodeErrorMap.put("10", "signature error, visit not allowed");
			qrcodeErrorMap.put("06", "JSON request error, pls check related content");
			qrcodeErrorMap.put("08", "output connection error");
			qrcodeErrorMap.put("09", "return connection error");
		}
		String errorCodeStt = qrcodeErrorMap.get(errorCode);
		if (TextUtils.isEmpty(errorCodeStt)) {
			return errorStr;
		}
		return errorCodeStt;
	}

	/**
	 * The only table with a three-digit code, 101 for a login timeout. It lacks the time codes 12
	 * and 13, which therefore fall back to errorStr.
	 */
	public static String getPasswordErrorStr(Context context, String errorCode, String errorStr) {
		if (Setting.getLanguage(context) == 1) {
			return errorStr;
		}
		if (passwordErrorMap == null) {
			passwordErrorMap = new HashMap<String, String>();
			passwordErrorMap.put("07", "update failed");
			passwordErrorMap.put("20", "payment type error");
			passwordErrorMap.put("23", "payment password error");
			passwordErrorMap.put("101", "login timeout");
			passwordErrorMap.put("10", "signature error, visit not allowed");
			passwordErrorMap.put("06", "JSON request error, pls check related content");
			passwordErrorMap.put("08", "output connection error");
			passwordErrorMap.put("09", "return connection error");
		}
		String passwordErrorStr = passwordErrorMap.get(errorCode);
		if (TextUtils.isEmpty(passwordErrorStr)) {
			return errorStr;
		}
		return passwordErrorStr;
	}
}
