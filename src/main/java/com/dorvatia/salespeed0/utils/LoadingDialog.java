/*
 * Keeps one progress dialog in a static field: showProgress replaces it, setHandler lets
 * cancelling a dialog cancel an HTTP request, and dismissProgress closes whichever dialog was
 * shown last.
 */
package com.dorvatia.salespeed0.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lidroid.xutils.http.HttpHandler;

public class LoadingDialog {
	private static ProgressDialog progressDialog;

	/**
	 * Shows a spinning progress dialog with the message; cancelable lets Back close it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence message, boolean cancelable) {
		// A new dialog overwrites the reference, so an earlier one still on screen can no longer
		// be closed by dismissProgress.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Cancelling the dialog cancels the request.
	 */
	public static void setHandler(ProgressDialog dialog, final HttpHandler handler) {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				handler.cancel();
			}
		});
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared so that a second dismiss call does nothing.
			progressDialog = null;
		}
	}
}
