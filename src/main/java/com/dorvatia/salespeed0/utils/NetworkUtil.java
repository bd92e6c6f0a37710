/*
 * Checks for an active, connected network, with a variant that tells the user by toast when there
 * is none.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dorvatia.salespeed0.R;

public class NetworkUtil {
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is up, so that case counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * Same as isNetworkConnected, and toasts check_network when there is no network.
	 */
	public static boolean networkCheck(Context context) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
