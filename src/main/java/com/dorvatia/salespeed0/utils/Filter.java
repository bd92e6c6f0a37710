/*
 * Checks the xUtils database for records keyed by trade_key so a caller can tell whether a trade
 * has already been stored. isReceived looks in both the NotifyInfo and Order tables. The hasOrder
 * overloads look only at Order, either by primary key alone or also matching status and cancel and
 * refund counts.
 */
package com.dorvatia.salespeed0.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class Filter {
    /**
     * If db is null, the key is empty or the lookup throws, the result is true, so a trade that
     * cannot be checked counts as already received.
     */
    public static boolean isReceived(DbUtils db, String trade_key) {
        try {
            if (db == null || TextUtils.isEmpty(trade_key)) {
                return true;
            }
            NotifyInfo info = db.findById(NotifyInfo.class, trade_key);
            if (info != null) {
                Log.d("db notify", info.toString());
                return true;
            }
            Order order = db.findById(Order.class, trade_key);
            if (order != null) {
                Log.d("db order", order.toString());
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Unlike isReceived, a DbException gives false here, though a null db or an empty key still
     * gives true.
     */
    public static boolean hasOrder(DbUtils db, String trade_key) {
        try {
            if (db == null || TextUtils.isEmpty(trade_key)) {
                return true;
            }
            Order order = db.findById(Order.class, trade_key);
            if (order != null) {
                Log.d("db order", order.toString());
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Finds a match only when trade_key, trade_status, cancel_num and refund_num are all equal. An
     * order whose status or counts have changed therefore returns false and counts as new.
     */
    public static boolean hasOrder(DbUtils db, TradeQuery.TradeQueryOrder query) {
        try {
            if (db == null || TextUtils.isEmpty(query.trade_key)) {
                return true;
            }
            Order order = db.findFirst(Selector.from(Order.class).where("trade_key", "=", query.trade_key).and("trade_status", "=", query.trade_status).and("cancel_num", "=", query.cancel_num).and("refund_num", "=", query.refund_num));
            if (order != null) {
                Log.d("db order", order.toString());
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
