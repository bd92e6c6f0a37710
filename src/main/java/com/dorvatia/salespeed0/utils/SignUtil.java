package com.dorvatia.salespeed0.utils;

import com.dorvatia.salespeed0.BuildConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUtil {
	public static String getKey() {
		return BuildConfig.EAQR_LOCAL_SIGNING_KEY;
	}

	/**
	 * The fields other than "sign", sorted by name, as name=value joined by '&' (an array's items
	 * joined by ',', an object as its JSON text), then "&key=" and the key, digested with StringEncrypt.
	 */
	public static String getSign(JSONObject obj) {
		List<String> names = new ArrayList<String>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			if (!"sign".equals(name)) {
				names.add(name);
			}
		}
		Collections.sort(names);
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			Object value = obj.opt(name);
			if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				StringBuilder items = new StringBuilder();
				for (int i = 0; i < array.length(); i++) {
					items.append(i > 0 ? "," : "").append(array.opt(i));
				}
				value = items;
			}
			text.append(name).append('=').append(value).append('&');
		}
		text.append("key=").append(getKey());
		return StringEncrypt.Encrypt(text.toString(), "");
	}

	public static boolean isSign(JSONObject obj) {
		return obj.has("sign") && obj.optString("sign").equals(getSign(obj));
	}
}
