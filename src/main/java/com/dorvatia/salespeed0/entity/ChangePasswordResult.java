/*
 * Parses a password-change reply into its status, its error text and its time, recording the
 * signature and time checks as flags without enforcing them.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordResult implements Serializable {
    private static final long serialVersionUID = -8096429099761603947L;
    public String return_status;
    public String return_char;
    public String time;
    public boolean isTimeCorrect = false;
    public boolean isSign = false;

    public static ChangePasswordResult parseJson(String json) {
        ChangePasswordResult result = null;
        try {
            JSONObject obj = new JSONObject(json);
            result = new ChangePasswordResult();

            result.isSign = SignUtil.isSign(obj);

            result.return_status = obj.getString("Return_Status");
            // Return_Char is read only on failure, so on "00" it stays null. A failure reply
            // without Return_Char, or any reply missing Return_Status or Time, makes the parse
            // return null.
            if (!"00".equals(result.return_status)) {
                result.return_char = obj.getString("Return_Char");
            }
            result.time = obj.getString("Time");
            result.isTimeCorrect = TimeUtil.isTimeCorrect(result.time);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
