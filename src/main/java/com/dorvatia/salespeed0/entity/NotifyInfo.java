/*
 * Parses a push notification payload into a NotifyInfo whose annotated fields map to
 * table_notify_info, with trade_key as the id column. Notify_Type decides which identifier is
 * read. The common keys, the date prefix and the two check flags are filled for every type.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "table_notify_info")
public class NotifyInfo {
    public boolean isSign = false;
    public boolean isTimeCorrect = false;

    @Id(column = "trade_key")
    public String trade_key;

    @Column(column = "notify_key")
    public String notify_key;

    @Column(column = "user_key")
    public String user_key;

    @Column(column = "notify_type")
    public String notify_type;
    @Column(column = "time")
    public String time;
    @Column(column = "date")
    public String date;
    @Column(column = "sign")
    public String sign;


    public static NotifyInfo parseJson(String json) {
        NotifyInfo e = null;
        try {
            JSONObject obj = new JSONObject(json);
            e = new NotifyInfo();

            e.isSign = SignUtil.isSign(obj);

            e.notify_type = obj.getString("Notify_Type");
            // Notify_Return reads Trade_Key and New_Login_IN reads User_Key. Any other type reads
            // neither, which leaves trade_key, the id column, null.
            if("Notify_Return".equals(e.notify_type)) {
                e.trade_key = obj.getString("Trade_Key");
            } else if("New_Login_IN".equals(e.notify_type)) {
                e.user_key = obj.getString("User_Key");
            }

            e.notify_key = obj.getString("Notify_Key");
            // The lower-case "sign" value is kept as a string, apart from the isSign result.
            e.sign = obj.getString("sign");
            e.time = obj.getString("Time");
            // date is the first 8 characters of Time. A Time shorter than 8 characters throws
            // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
            e.date = e.time.substring(0, 8);
            e.isTimeCorrect = TimeUtil.isTimeCorrect(e.time);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
        return e;
    }

    @Override
    public String toString() {
        return "[notify_key:" + notify_key + ",trade_key:" + trade_key + ",time:" + time + "]";
    }
}
