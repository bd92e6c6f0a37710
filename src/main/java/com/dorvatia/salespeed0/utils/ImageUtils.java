package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.IOException;

public class ImageUtils {
	/**
	 * Saves the bitmap into the device's pictures through MediaStore; throws when it isn't stored.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp, String name, String description) throws IOException {
		String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, name, description);
		if (url == null) {
			throw new IOException("image not saved: " + name);
		}
	}
}
