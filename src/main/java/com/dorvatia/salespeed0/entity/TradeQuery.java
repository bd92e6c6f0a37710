/*
 * Parses a trade-query reply into an ordered map of trades keyed by trade_key. Each array entry is
 * a '|'-separated string whose missing trailing parts keep the TradeQueryOrder defaults. As in the
 * other reply classes, the sign and time checks are only recorded, and any exception returns null.
 */
package com.dorvatia.salespeed0.entity;

import android.util.Log;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeQuery {
	public boolean isTimeCorrect = false;
	public boolean isSign = false;
	public String return_status;
	public String return_char;
	public String start_time;
	public String end_time;
	public String user_key;
	/**
	 * Keeps trades in array order. A duplicate trade_key replaces the earlier entry's value but
	 * keeps that entry's original position.
	 */
	public LinkedHashMap<String,TradeQueryOrder> trade_keys;
	public String time;
	
	public static class TradeQueryOrder{
		public String trade_key;
		public String trade_status = "TRADE_SUCCESS";
		public String cancel_num = "0";
		public String refund_num = "0";
	}
	
	public static TradeQuery parseJson(String result){
		TradeQuery info = null;
		try {
			JSONObject object = new JSONObject(result);
			info = new TradeQuery();
			info.isSign = SignUtil.isSign(object);
			info.return_status = object.getString("Return_Status");
			if (!"00".equals(info.return_status)){
				info.return_char = object.getString("Return_Char");
			}else{
				info.start_time = object.getString("Start_Time");
				info.end_time = object.getString("End_Time");
				info.user_key = object.getString("User_Key");
				info.trade_keys = new LinkedHashMap<String,TradeQueryOrder>();
				JSONArray array = object.getJSONArray("Trade_Key");
				for (int i = 0; i < array.length(); i++) {
					TradeQueryOrder query = new TradeQueryOrder();
					// The '|' is escaped because split takes a regex. For example, "A|B|2" gives
					// trade_key A, trade_status B and cancel_num 2, while refund_num stays "0".
					// split drops trailing empty parts, so "A||" has length 1 and keeps all three
					// defaults.
					String[] fields = array.getString(i).split("\\|");
					Log.d("fields", Arrays.asList(fields).toString());
					query.trade_key = fields[0];
					if (fields.length > 1){
						query.trade_status = fields[1];
					}
					if (fields.length > 2){
						query.cancel_num = fields[2];
					}
					if (fields.length > 3){
						query.refund_num = fields[3];
					}
					info.trade_keys.put(query.trade_key,query);
				}
			}
			info.time = object.getString("Time");
			info.isTimeCorrect = TimeUtil.isTimeCorrect(info.time);
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
}
