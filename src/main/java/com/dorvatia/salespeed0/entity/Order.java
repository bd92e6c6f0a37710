/*
 * Turns a payment push payload into an Order whose annotated fields map to table_order. It is
 * stricter than the sibling reply parsers: it returns null on a failed signature, an unparsable
 * Total_fee or gmt_Time, or a Time that fails TimeUtil.isTimeCorrect. On status "00" the trade
 * fields are read, and date and update_date are derived from gmt_Time and Update_Time. On other
 * statuses only Return_Char is kept. The parse moment and the payload's Time are stored apart, in
 * time and push_time.
 */
package com.dorvatia.salespeed0.entity;

import android.util.Log;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "table_order")
public class Order implements Serializable {
    private static final long serialVersionUID = -4241116161809317100L;

    /**
     * trade_key is the id column of table_order.
     */
    @Id(column = "trade_key")
    public String trade_key;

    @Column(column = "return_status")
    public String return_status;
    @Column(column = "return_char")
    public String return_char;
    @Column(column = "payment_type")
    public String paymentType;
    @Column(column = "total_fee")
    public String total_fee;
    @Column(column = "out_trade_no")
    public String out_trade_no;
    @Column(column = "trade_no")
    public String trade_no;
    @Column(column = "refer_no")
    public String refer_no;
    @Column(column = "gmt_time")
    public String gmt_time;
    @Column(column = "payType")
    public String payType;
    @Column(column = "subject")
    public String subject;
    @Column(column = "time")
    public String time;
    @Column(column = "sign")
    public String sign;

    @Column(column = "date")
    public String date;

    public static final String ALIPAYCN = "ALIPAYCN";// 支付宝中国
    public static final String ALIPAYHK = "ALIPAYHK";// 支付宝中国香港
    public static final String ALIPAYPLUS = "APLUS";

    /**
     * This default stays in place when the payload's Trade_Status is missing or JSON null.
     */
    @Column(column = "trade_status")
    public String trade_status = "TRADE_SUCCESS";

    @Column(column = "push_time")
    public String push_time;// 推送时间
    @Column(column = "update_time")
    public String update_time;
    @Column(column = "update_date")
    public String update_date;
    @Column(column = "gmt_payment")
    public String gmt_payment;

    /**
     * Both counts are stored as strings, start at "0", and are never set by parseJson.
     */
    @Column(column = "refund_num")
    public String refund_num = "0";
    @Column(column = "cancel_num")
    public String cancel_num = "0";

    @Column(column = "user_confirm_key")
    public String userConfirmKey;

    public static Order parseJson(String json) {
        Order order = null;
        try {
            JSONObject obj = new JSONObject(json);
            order = new Order();

            // The signature is checked before any field is read, and a failure returns null rather
            // than a flagged object.
            if (!SignUtil.isSign(obj)) {
                Log.e("order", "sign error");
                return null;
            }

            order.return_status = obj.getString("Return_Status");
            if ("00".equals(order.return_status)) {
                order.trade_key = obj.getString("Trade_Key");
                try {
                    // Total_fee is normalised through a double, so "12" becomes "12.0" and "0.50"
                    // becomes "0.5"; a non-numeric value returns null.
                    order.total_fee =  Double.parseDouble(obj.getString("Total_fee")) + "";
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                    Log.e("order", "Total_fee错误");
                    return null;
                }
                order.out_trade_no = obj.getString("Out_trade_no");
                order.payType = obj.getString("PayType");
                order.sign = obj.getString("sign");
                order.trade_no = obj.getString("Trade_no");
                order.gmt_time = obj.getString("gmt_Time");
                order.refer_no = obj.getString("Refer_no");
                order.subject = obj.getString("Subject");

                try {
                    // date is the first 8 characters of the formatTime result. Any exception here,
                    // including a null or too-short result, returns null.
                    order.date = TimeUtil.formatTime(order.gmt_time).substring(0, 8);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("order", "gmt_Time错误");
                    return null;
                }

                // isNull is true both for a missing key and for a JSON null, so either case keeps
                // the default status.
                if (!obj.isNull("Trade_Status")) {
                    order.trade_status = obj.getString("Trade_Status");
                }
                if (!obj.isNull("Update_Time")) {
                    order.update_time = obj.getString("Update_Time");
                } else {
                    // Without Update_Time, the update fields fall back to gmt_Time.
                    order.update_time = order.gmt_time;
                }
                // Unlike the date line, this call has no inner try, so an exception other than
                // JSONException propagates to the caller.
                order.update_date = TimeUtil.formatTime(order.update_time).substring(0, 8);
            } else {
                order.return_char = obj.getString("Return_Char");
            }
            // time records when the payload was parsed, taken from TimeUtil.getNowTime() and not
            // from any payload value.
            order.time = TimeUtil.getNowTime();
            order.push_time = obj.getString("Time");
            // The Time check runs for every status after the fields are filled, and discards the
            // whole order on failure.
            if(!TimeUtil.isTimeCorrect(order.push_time)) {
                Log.e("order", "时间错误");
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return order;
    }

    @Override
    public String toString() {
        return "[trade_key:" + trade_key + ",time:" + time + "]";
    }
}
