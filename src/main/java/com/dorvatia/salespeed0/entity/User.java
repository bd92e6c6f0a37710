/*
 * Parses the login reply into a User and persists the user in the preferences file "###user". Only
 * the fields listed in save survive between get and save. The remember-password flag is kept in a
 * separate preferences file.
 */
package com.dorvatia.salespeed0.entity;

import android.content.Context;

import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;
import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable{
	private static final long serialVersionUID = 362911793136900176L;
	public boolean isTimeCorrect = false;
	public boolean isSign = false;
	public String return_status;
	public String return_char;
	public String userName;
	public String userConfirmKey;
	public String tid;
	public String mid;
	public String qrcode;
	public String qrcodeAddress;
	public String time;
	public String token;
	/**
	 * parseJson sets this only when VMP_Plus_Flag is present and not null, and its value reads as
	 * "true". A JSON boolean true is coerced by getString to "true" as well.
	 */
	public boolean PlusFlag = false;
	
	//related to login
	public String loginName;
	public String password;
	
	public static User parseJson(String result){
		User info = null;
		try {
			JSONObject object = new JSONObject(result);
			info = new User();
			info.isSign = SignUtil.isSign(object);
			info.return_status = object.getString("Return_Status");
			if (!"00".equals(info.return_status)){
				info.return_char = object.getString("Return_Char");
			}else{
				info.userName = object.getString("User_Name");
				info.userConfirmKey = object.getString("User_Confirm_Key");
				info.tid = object.getString("Terminal_ID");
				info.mid = object.getString("Merchant_ID");
				info.qrcode = object.getString("QR_Code");
				info.qrcodeAddress = object.getString("QR_Code_Address");
			}
			info.time = object.getString("Time");
			info.isTimeCorrect = TimeUtil.isTimeCorrect(info.time);
			// The flag is read after Time and outside the status branch, so it is picked up for
			// both success and error replies.
			if (!object.isNull("VMP_Plus_Flag")){
				info.PlusFlag = "true".equals(object.getString("VMP_Plus_Flag"));
			}
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * userConfirmKey is stored under "User_Confirm_Key" while the other fields use their own
	 * names. get must read the same keys.
	 */
	public void save(Context ctx) {
		SharedPreferenceUtil shared = new SharedPreferenceUtil(ctx, "###user");
		shared.save("loginName", loginName);
		shared.save("userName", userName);
		shared.save("password", password);
		shared.save("User_Confirm_Key", userConfirmKey);
		shared.save("tid", tid);
		shared.save("mid", mid);
		shared.save("qrcode", qrcode);
		shared.save("qrcodeAddress", qrcodeAddress);
		shared.save("token", token);
		shared.saveBoolean("PlusFlag", PlusFlag);
	}

	/**
	 * Mirrors save. isSign, isTimeCorrect, return_status and time are not stored, so they keep
	 * their field defaults here.
	 */
	public static User get(Context ctx) {
		SharedPreferenceUtil shared = new SharedPreferenceUtil(ctx, "###user");
		User user = new User();
		user.loginName = shared.get("loginName");
		user.userName = shared.get("userName");
		user.password = shared.get("password");
		user.userConfirmKey = shared.get("User_Confirm_Key");
		user.tid = shared.get("tid");
		user.mid = shared.get("mid");
		user.qrcode = shared.get("qrcode");
		user.qrcodeAddress = shared.get("qrcodeAddress");
		user.token = shared.get("token");
		user.PlusFlag = shared.getBoolean("PlusFlag", false);
		return user;
	}
	
	/**
	 * Uses its own preferences file, apart from "###user".
	 */
	public static void rememberPassword(Context ctx, boolean remember){
		new SharedPreferenceUtil(ctx, "###rememberpassword").saveBoolean("rememberPassword", remember);
	}
	
	public static boolean isRememberPassword(Context ctx){
		return new SharedPreferenceUtil(ctx, "###rememberpassword").getBoolean("rememberPassword", false);
	}
}
