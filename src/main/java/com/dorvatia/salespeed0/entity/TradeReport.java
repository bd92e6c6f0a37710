/*
 * Parses a trade-report reply and totals it locally from the three key arrays rather than reading
 * totals from the reply. Counts and amounts stay zero unless Return_Status is "00". Any exception,
 * including a short entry or a non-numeric amount, makes parseJson return null.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeReport {
	public boolean isTimeCorrect = false;//交易时间是否正确
	public boolean isSign = false;//数据指纹验证是否通过
	public String return_status;//返回状态
	public String return_char;//错误信息
	public String start_time;// 起始时间
	public String end_time;// 截止时间
	public String user_key;
	/**
	 * Filled only by the loops below, one count and one summed amount per array.
	 */
	public int trade_count = 0;
	public double trade_amount = 0;
	public int refund_count = 0;
	public double refund_amount = 0;
	public int cancel_count = 0;
	public double cancel_amount = 0;
	public int total_count = 0;
	public double total_amount = 0;
	public String time;
	
	public static TradeReport parseJson(String result){
		TradeReport info = null;
		try {
			JSONObject object = new JSONObject(result);
			info = new TradeReport();
			info.isSign = SignUtil.isSign(object);
			info.return_status = object.getString("Return_Status");
			if (!"00".equals(info.return_status)){
				info.return_char = object.getString("Return_Char");
			}else{
				info.start_time = object.getString("Start_Time");
				info.end_time = object.getString("End_Time");
				info.user_key = object.getString("User_Key");
				JSONArray array = object.getJSONArray("Trade_Key");
				for (int i = 0; i < array.length(); i++) {
					String key = array.getString(i);
					String[] fields = key.split("\\|");
					info.trade_count++;
					// For trade entries the amount is the third '|' field, at index 2. An entry
					// with fewer than three fields throws ArrayIndexOutOfBoundsException and the
					// whole report becomes null.
					info.trade_amount += Double.parseDouble(fields[2]);
				}
				array = object.getJSONArray("Refund_Key");
				for (int i = 0; i < array.length(); i++) {
					String key = array.getString(i);
					String[] fields = key.split("\\|");
					info.refund_count++;
					// Refund entries, like cancel entries below, carry their amount in the fourth
					// field, at index 3, not index 2.
					info.refund_amount += Double.parseDouble(fields[3]);
				}
				array = object.getJSONArray("Cancel_Key");
				for (int i = 0; i < array.length(); i++) {
					String key = array.getString(i);
					String[] fields = key.split("\\|");
					info.cancel_count++;
					info.cancel_amount += Double.parseDouble(fields[3]);
				}
				// Counts add up across all three kinds, but amounts subtract refunds and cancels
				// from trades. For example, trades of 100.0 and 50.0 plus one refund of 30.0 give
				// total_count 3 and total_amount 120.0.
				info.total_count = (info.trade_count+info.refund_count+info.cancel_count);
				info.total_amount = (info.trade_amount-info.refund_amount-info.cancel_amount);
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
