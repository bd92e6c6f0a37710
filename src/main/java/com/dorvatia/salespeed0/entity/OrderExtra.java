/*
 * Parses an order-details reply that lists the refunds and the cancellation of one trade. Each
 * pipe-separated refund entry becomes a RefundOrder tied to the trade and user keys. The static
 * isRefundFinished and the instance method findRefund then search that list by refund number, and
 * findRefund builds a successful RefundResult from the match. Signature and time checks are
 * recorded as flags and not enforced, but any parse error, including one from the split fields,
 * returns null.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.utils.SignUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderExtra implements Serializable {

    private static final long serialVersionUID = 3950098164213321500L;

    // 交易流水号
    public String trade_key;

    // 交易状态
    public String trade_status = "TRADE_SUCCESS";

    public String user_key;

    // 退款数量
    public int refund_num;
    /**
     * Filled only on status "00" and null otherwise; both lookup methods allow for a null list.
     */
    public List<RefundOrder> refund_list;

    // 撤单数量
    public int cancel_num;
    public String cancel_no;
    public String cancel_time;

    public boolean isTimeCorrect = false;
    public boolean isSign = false;
    public String return_status;
    public String return_char;
    public String time;

    public static OrderExtra parseJson(String json) {
        OrderExtra e = null;
        try {
            JSONObject obj = new JSONObject(json);
            e = new OrderExtra();

            e.isSign = SignUtil.isSign(obj);

            e.return_status = obj.getString("Return_Status");
            if ("00".equals(e.return_status)) {
                e.trade_key = obj.getString("Trade_Key");
                e.trade_status = obj.getString("Trade_Status");

                // Refund_Num is taken as given and is not compared with the length of Refund_List.
                e.refund_num = obj.getInt("Refund_Num");
                e.user_key = obj.getString("User_Key");

                e.refund_list = new ArrayList<RefundOrder>();
                JSONArray refundList = obj.getJSONArray("Refund_List");
                // each entry: refund_no|refund_time|refund_amount
                for (int i = 0; i < refundList.length(); i++) {
                    RefundOrder refund = new RefundOrder();
                    refund.trade_key = e.trade_key;
                    refund.user_key = e.user_key;
                    // The pipe is escaped because split takes a regex. Trailing empty fields are
                    // dropped, so "R1||" yields a single field and leaves time and amount null.
                    String[] refund_info = refundList.getString(i).split("\\|");
                    if (refund_info.length > 0) {
                        refund.refund_no = refund_info[0];
                    }
                    if (refund_info.length > 1) {
                        refund.refund_time = refund_info[1];
                        // refund_date is the first 8 characters of refund_time. A shorter time
                        // throws, and the broad catch then makes the whole parse return null.
                        refund.refund_date = refund.refund_time.substring(0, 8);
                    }
                    if (refund_info.length > 2) {
                        refund.refund_amount = refund_info[2];
                        // An amount with a leading dot gets a zero in front, so ".5" becomes
                        // "0.5".
                        if(refund.refund_amount != null && refund.refund_amount.startsWith(".")) {
                            refund.refund_amount = "0" + refund.refund_amount;
                        }
                    }
                    e.refund_list.add(refund);
                }

                e.cancel_num = obj.getInt("Cancel_Num");
                // cancel_no|cancel_time
                String cancelNoString = obj.getString("Cancel_No");
                // A value with no pipe fills only cancel_no and leaves cancel_time null.
                String[] cancels = cancelNoString.split("\\|");
                if (cancels.length > 0) {
                    e.cancel_no = cancels[0];
                }
                if (cancels.length > 1) {
                    e.cancel_time = cancels[1];
                }
            } else {
                e.return_char = obj.getString("Return_Char");
            }

            e.time = obj.getString("Time");
            e.isTimeCorrect = TimeUtil.isTimeCorrect(e.time);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return e;
    }

    /**
     * True only when e, its refund list and refund_no are all non-null and some entry has an equal
     * refund_no, so a null refund_no always gives false.
     */
    public static boolean isRefundFinished(OrderExtra e, String refund_no) {
        if (e != null && e.refund_list != null) {
            for (RefundOrder r : e.refund_list) {
                if (refund_no != null && refund_no.equals(r.refund_no)) {
                    return true;
                }
            }
        }
        return false;
    }

    public RefundResult findRefund(String refund_no) {
        if (refund_list != null) {
            for (RefundOrder r : refund_list) {
                if (refund_no != null && refund_no.equals(r.refund_no)) {
                    RefundResult result = new RefundResult();
                    // The result is marked signed, time-correct and "00" directly, not through a
                    // fresh signature or time check. It carries the order-level trade_status and
                    // trade_key along with this refund's time.
                    result.isSign = true;
                    result.isTimeCorrect = true;
                    result.return_status = "00";
                    result.refund_time = r.refund_time;
                    result.trade_status = trade_status;
                    result.trade_key = trade_key;
                    return result;
                }
            }
        }
        // Null when refund_list is null, refund_no is null, or no entry matches.
        return null;
    }
}
