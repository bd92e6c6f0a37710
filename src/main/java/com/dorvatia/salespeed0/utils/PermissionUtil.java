/*
 * Checks and requests the external-storage write permission for an activity.
 */
package com.dorvatia.salespeed0.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
	/**
	 * The request code the activity's onRequestPermissionsResult receives back, to tell this
	 * request apart from others.
	 */
	public static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static final String[] PERMISSIONS_STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static boolean hasWritePermission(Activity activity) {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for WRITE_EXTERNAL_STORAGE with REQUEST_EXTERNAL_STORAGE; the answer comes to the activity's
	 * onRequestPermissionsResult.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Returns at once; the system shows the dialog, and nothing is granted until the answer
		// arrives.
		ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
	}
}
