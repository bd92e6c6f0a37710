/*
 * Turns a JSON reply into a QRCode. The signature check and time check are only recorded in isSign
 * and isTimeCorrect, not enforced, so callers must test them. Any exception, including a missing
 * key, makes parseJson return null.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class QRCode implements Serializable{
	private static final long serialVersionUID = -1305476978237129768L;
	public boolean isTimeCorrect = false;
	public boolean isSign = false;
	public String return_status;
	public String return_char;
	public String terminal_id;
	public String merchant_id;
	public String transaction_amount;
	public String out_trade_no;
	public String payType;
	public String retrieval_reference_number;
	public String qrcode;
	public String qrcodeAddress;
	public String time;
	
	public static QRCode parseJson(String result){
		QRCode info = null;
		try {
			JSONObject object = new JSONObject(result);
			info = new QRCode();
			info.isSign = SignUtil.isSign(object);
			info.return_status = object.getString("Return_Status");
			// Only a Return_Status of "00" reads the terminal, merchant, amount and QR fields. Any
			// other value reads just Return_Char. getString throws on an absent key, so a reply
			// missing any field its branch needs yields null overall.
			if (!"00".equals(info.return_status)){
				info.return_char = object.getString("Return_Char");
			}else{
				info.terminal_id = object.getString("Terminal_ID");
				info.merchant_id = object.getString("Merchant_ID");
				info.transaction_amount = object.getString("Transaction_Amount");
				info.out_trade_no = object.getString("Out_trade_no");
				info.payType = object.getString("PayType");
				info.retrieval_reference_number = object.getString("Retrieval_Reference_Number");
				info.qrcode = object.getString("QR_code");
				info.qrcodeAddress = object.getString("QR_code_address");
			}
			// Time is read in both branches, so a reply without it also yields null.
			info.time = object.getString("Time");
			info.isTimeCorrect = TimeUtil.isTimeCorrect(info.time);
		} catch (Exception e) {
			info = null;
			e.printStackTrace();
		}
		return info;
	}
}
