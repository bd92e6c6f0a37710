package com.dorvatia.salespeed0.utils;

import com.dorvatia.salespeed0.BuildConfig;

public class DeviceTokenUtil {
	/**
	 * The local build has cloud push off, so the device token is the local fixture token.
	 */
	public static String getToken() {
		return BuildConfig.EAQR_LOCAL_DEVICE_TOKEN;
	}
}
