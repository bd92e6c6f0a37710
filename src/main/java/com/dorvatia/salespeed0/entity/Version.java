/*
 * Parses an update-check reply into code, name, description and apk. Any exception, including a
 * missing key or a non-integer VersionCode, returns null.
 */
package com.dorvatia.salespeed0.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Version implements Serializable{
	private static final long serialVersionUID = -4570031851278775151L;
	public int code;
	public String name;
	public String desp;
	public String apk;

	public static Version parseJson(String result){
		Version version = null;
		try {
			JSONObject object = new JSONObject(result);
			version = new Version();
			version.code = object.getInt("VersionCode");
			version.name = object.getString("VersionName");
			version.desp = object.getString("Desp");
			version.apk = object.getString("Apk");
		} catch (Exception e) {
			version = null;
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Gives a line such as "code:3,name:x,desp:y,apk:z" for logging.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("code:"+code);
		buffer.append(",name:"+name);
		buffer.append(",desp:"+desp);
		buffer.append(",apk:"+apk);
		return buffer.toString();
	}
}
