/*
 * Wraps one named preferences file with typed save and get calls; each save opens its own editor
 * and commits it.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file, opened by name in private mode.
 */
public class SharedPreferenceUtil {
	private SharedPreferences sharedPreferences;

	public SharedPreferenceUtil(Context context, String fileName) {
		sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		// commit writes to disk before it returns; its boolean result is not passed on to the
		// caller.
		sharedPreferences.edit().putString(key, value).commit();
	}

	/**
	 * null when the key is absent.
	 */
	public String get(String key) {
		return sharedPreferences.getString(key, null);
	}

	public void saveBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * true when the key is absent.
	 */
	public boolean getBoolean(String key) {
		// Unlike getBooleanF, an absent key reads as true, so a flag that was never saved counts
		// as on.
		return sharedPreferences.getBoolean(key, true);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	/**
	 * false when the key is absent.
	 */
	public boolean getBooleanF(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public void saveInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key) {
		// Returns 0 both for an absent key and for a stored 0, and the two can't be told apart
		// here.
		return sharedPreferences.getInt(key, 0);
	}

	public void saveLong(String key, long value) {
		sharedPreferences.edit().putLong(key, value).commit();
	}

	public long getLong(String key) {
		return sharedPreferences.getLong(key, 0);
	}
}
