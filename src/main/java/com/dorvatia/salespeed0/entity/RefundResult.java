/*
 * Parses a refund reply in the same shape as the other reply classes, with the refund fields read
 * only when Return_Status is "00".
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundResult {
	public boolean isTimeCorrect = false;
	public boolean isSign = false;
	public String return_status;
	public String return_char;
	public String trade_type;
	public String trade_key;
	public String trade_status;
	public String payType;
	public String refund_time;
	public String time;
	public static RefundResult parseJson(String result){
		RefundResult info = null;
		try {
			JSONObject object = new JSONObject(result);
			info = new RefundResult();
			info.isSign = SignUtil.isSign(object);
			info.return_status = object.getString("Return_Status");
			if (!"00".equals(info.return_status)){
				info.return_char = object.getString("Return_Char");
			}else{
				info.trade_type = object.getString("Trade_Type");
				info.trade_key = object.getString("Trade_Key");
				info.trade_status = object.getString("Trade_Status");
				info.payType = object.getString("PayType");
				info.refund_time = object.getString("Refund_Time");
			}
			info.time = object.getString("Time");
			info.isTimeCorrect = TimeUtil.isTimeCorrect(info.time);
		} catch (JSONException e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
}
