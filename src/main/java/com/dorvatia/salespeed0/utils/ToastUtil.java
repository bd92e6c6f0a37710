package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast reused for every message, so a new text replaces the one on screen.
 */
public class ToastUtil {
	private static Toast toast;

	public static void showToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public static void dismissToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
