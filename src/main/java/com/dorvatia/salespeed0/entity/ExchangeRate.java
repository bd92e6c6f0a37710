/*
 * Parses an exchange-rate reply into the FOREX rate as a double and a formatted update time. The
 * signature and time checks are stored as flags and not enforced, and a missing required key
 * returns null.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRate {
    public boolean isSign = false;
    public String return_status;
    public String return_char;
    public String time;
    public String forex_upadte_time;
    /**
     * Stays 0.0 when the status is not "00".
     */
    public double forex_map;
    public boolean isTimeCorrect = false;


    public static ExchangeRate parseJson(String json) {
        ExchangeRate e = null;
        try {
            JSONObject obj = new JSONObject(json);
            e = new ExchangeRate();

            // the signature covers ForexMap too, so a changed rate fails the check
            e.isSign = SignUtil.isSign(obj);

            e.return_status = obj.getString("Return_Status");
            if ("00".equals(e.return_status)) {
                // FOREX arrives as a string inside ForexMap, so "0.91" becomes 0.91. A non-numeric
                // value throws NumberFormatException, which the JSONException handler does not
                // catch, so it leaves this method.
                e.forex_map = Double.parseDouble(obj.getJSONObject("ForexMap").getString("FOREX"));
                // forex_upadte_time holds the result of formatTime4, not the raw UPDATE_TIME
                // value.
                e.forex_upadte_time = TimeUtil.formatTime4(obj.getJSONObject("ForexMap").getString("UPDATE_TIME"));
            } else {
                e.return_char = obj.getString("Return_Char");
            }
            e.time = obj.getString("Time");
            e.isTimeCorrect = TimeUtil.isTimeCorrect(e.time);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
        return e;
    }
}
