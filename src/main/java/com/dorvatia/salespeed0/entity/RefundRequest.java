/*
 * Stores one refund request per trade_key with the time it was made. getRefund finds a request for
 * a trade made within a recent time window, so a caller can tell whether a refund for that trade
 * was asked for lately.
 */
package com.dorvatia.salespeed0.entity;

import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;

@Table(name="table_refund_request")
public class RefundRequest implements Serializable{
	private static final long serialVersionUID = 4646687349037491688L;
	@Id(column="trade_key")
	public String trade_key;
	@Column(column="refund_no")
	public String refund_no;
	@Column(column="request_time")
	public String request_time;
	/**
	 * Returns null for a null dbUtils, an empty key, no match or a DbException. The window runs
	 * from TimeUtil.getTime(-60) to the current time. It is compared on the stored request_time
	 * strings, so it depends on that text sorting in time order.
	 */
	public static RefundRequest getRefund(DbUtils dbUtils, String tradeKey){
		if (dbUtils == null || TextUtils.isEmpty(tradeKey)){
			return null;
		}
		try {
			String before = TimeUtil.getTime(-60);
			String now = TimeUtil.getNowTime();
			RefundRequest req = dbUtils.findFirst(Selector.from(RefundRequest.class)
					.where("trade_key", "=", tradeKey)
					.and("request_time", ">=", before)
					.and("request_time", "<=", now));
			if (req != null){
				Log.d("db refund", req.toString());
				return req;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Used by the debug log in getRefund. It shows only the key and the request time.
	 */
	public String toString(){
		return "["+trade_key+":"+request_time+"]";
	}
}
