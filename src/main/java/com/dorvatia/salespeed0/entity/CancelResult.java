/*
 * Parses the JSON reply to a cancel request into flat fields plus two check flags, isSign and
 * isTimeCorrect. Parsing never rejects a reply because of those flags, so callers must inspect
 * them themselves.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelResult implements Serializable{
    private static final long serialVersionUID = -5340251830506191565L;
    public String return_status;
    public String return_char;

    public String trade_type;// 交易类型
    public String trade_key;// 交易流水号
    public String trade_status;// 交易状态
    public String payType;// 支付类型
    public String time;
    public String cancel_time;
    /**
     * Both flags stay false unless parseJson sets them.
     */
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static CancelResult parseJson(String json) {
        CancelResult result = null;
        try {
            JSONObject obj = new JSONObject(json);
            result = new CancelResult();

            // The signature result is only recorded; a failed check still yields a filled-in
            // result.
            result.isSign = SignUtil.isSign(obj);

            result.return_status = obj.getString("Return_Status");
            // Status "00" means success and requires all five trade keys, while any other status
            // reads only Return_Char. A missing required key throws JSONException and the whole
            // parse returns null, for example a "00" reply without Cancel_Time.
            if ("00".equals(result.return_status)) {
                result.trade_type = obj.getString("Trade_Type");
                result.trade_key = obj.getString("Trade_Key");
                result.trade_status = obj.getString("Trade_Status");
                result.payType = obj.getString("PayType");
                result.cancel_time = obj.getString("Cancel_Time");
            } else {
                result.return_char = obj.getString("Return_Char");
            }
            // Time is required on both branches and drives isTimeCorrect.
            result.time = obj.getString("Time");
            result.isTimeCorrect = TimeUtil.isTimeCorrect(result.time);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
