/*
 * Keeps app settings in the preferences file "###setting". save writes every field and get
 * rebuilds a Setting from it, using fallbacks for absent values. language is written and read
 * directly through SharedPreferences. The privacy-agreement flag lives in the same file but is
 * read and written separately from save and get.
 */
package com.dorvatia.salespeed0.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvatia.salespeed0.utils.SharedPreferenceUtil;

public class Setting {
	public boolean exchangeRateEnable = false;
	public boolean soundEnable = true;
	public boolean qrcode_auto_refersh = false;
	public boolean show_tip_fee = true;
	public String soundPerson = "xiaomei";
	public int language = 1;
	
	/**
	 * Writes each field under its own key. The key names must match those read in get.
	 */
	public void save(Context ctx) {
		SharedPreferenceUtil shared = new SharedPreferenceUtil(ctx, "###setting");
		shared.saveBoolean("exchangeRateEnable", exchangeRateEnable);
		shared.saveBoolean("soundEnable", soundEnable);
		shared.saveBoolean("show_tip_fee", show_tip_fee);
		shared.saveBoolean("qrcode_auto_refersh", qrcode_auto_refersh);
		shared.save("soundPerson", soundPerson);
		// The language write uses commit, so it is stored synchronously before save returns.
		Setting.saveLanguage(ctx, language);
	}

	/**
	 * qrcode_auto_refersh and show_tip_fee fall back to the same values as the field initializers.
	 * A missing soundPerson is reset to "xiaomei" so callers never see null.
	 */
	public static Setting get(Context ctx) {
		SharedPreferenceUtil shared = new SharedPreferenceUtil(ctx, "###setting");
		Setting info = new Setting();
		info.exchangeRateEnable = shared.getBooleanF("exchangeRateEnable");
		info.soundEnable = shared.getBoolean("soundEnable");
		info.qrcode_auto_refersh = shared.getBoolean("qrcode_auto_refersh", false);
		info.show_tip_fee = shared.getBoolean("show_tip_fee", true);
		info.soundPerson = shared.get("soundPerson");
		if (info.soundPerson == null){
			info.soundPerson = "xiaomei";
		}
		info.language = Setting.getLanguage(ctx);
		return info;
	}
	
	public static void saveLanguage(Context ctx, int language){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("###setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("language", language);
		editor.commit();
	}
	
	/**
	 * The default of 1 matches the field initializer, so a fresh install gets the same language as
	 * a new Setting.
	 */
	public static int getLanguage(Context ctx){
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("###setting", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("language", 1);
	}
	
	public static void setAgreePrivace(Context ctx, boolean remember){
		new SharedPreferenceUtil(ctx, "###setting").saveBoolean("AgreePrivace", remember);
	}
	
	public static boolean isAgreePrivace(Context ctx){
		return new SharedPreferenceUtil(ctx, "###setting").getBoolean("AgreePrivace", false);
	}
}
