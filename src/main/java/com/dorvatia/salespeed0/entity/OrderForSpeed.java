/*
 * Holds a copy of an Order as a row in its own xUtils table, so orders can be held there and taken
 * back out one at a time. copyOrderToOrderForSpeed builds a row object from an Order.
 * getFirstOrderForSpeed reads the first row and deletes it from the table.
 * copyOrderForSpeedToOrder turns a taken row back into an Order. All table access goes through the
 * shared MyApplication.dbUtil, and a DbException is printed and turned into null or zero instead
 * of being thrown.
 */
package com.dorvatia.salespeed0.entity;

import com.dorvatia.salespeed0.MyApplication;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;

@Table(name="table_order_for_speed")
public class OrderForSpeed implements Serializable{
	private static final long serialVersionUID = -4241116161809317100L;
	@Column(column="return_status")
	public String return_status;
	@Column(column="return_char")
	public String return_char;
	/**
	 * trade_key is the primary key, and getFirstOrderForSpeed deletes by it. A row whose trade_key
	 * is null is neither returned nor deleted by that method.
	 */
	@Id(column="trade_key")
	public String trade_key;
	@Column(column="total_fee")
	public String total_fee;
	@Column(column="out_trade_no")
	public String out_trade_no;
	@Column(column="payType")
	public String payType;
	@Column(column="gmt_payment")
	public String gmt_payment;
	@Column(column="sign")
	public String sign;
	@Column(column="time")
	public String time;
	@Column(column="push_time")
	public String push_time;
	@Column(column="gmt_time")
	public String gmt_time;
	@Column(column="date")
	public String date;
	@Column(column="trade_no")
	public String trade_no;
	@Column(column="refer_no")
	public String refer_no;
	@Column(column="subject")
	public String subject;
	@Column(column="user_confirm_key")
	public String userConfirmKey;
	/**
	 * These defaults only apply to an object made with new. copyOrderToOrderForSpeed overwrites
	 * them with the Order's values, even when those are null.
	 */
	@Column(column="trade_status")
	public String trade_status = "TRADE_SUCCESS";
	@Column(column="cancel_num")
	public String cancel_num = "0";
	@Column(column="refund_num")
	public String refund_num = "0";
	@Column(column="update_time")
	public String update_time;
	@Column(column="update_date")
	public String update_date;
	
	/**
	 * Reads and deletes in two separate calls. Which row counts as first is left to findFirst,
	 * since no ordering is given. If deleteById throws, control jumps to the catch and null is
	 * returned even though the row was found and is still stored.
	 */
	public static OrderForSpeed getFirstOrderForSpeed(){
		try {
			OrderForSpeed entity = MyApplication.dbUtil.findFirst(OrderForSpeed.class);
			if (entity != null && entity.trade_key != null){
				MyApplication.dbUtil.deleteById(OrderForSpeed.class, entity.trade_key);
				return entity;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * A failed count returns 0, the same as an empty table.
	 */
	public static long countOrderForSpeed(){
		long count = 0;
		try {
			count = MyApplication.dbUtil.count(OrderForSpeed.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * Copies field by field and shares the same String references. A field added to both classes
	 * must be added here and in copyOrderForSpeedToOrder, or it is silently dropped on the round
	 * trip.
	 */
	public static OrderForSpeed copyOrderToOrderForSpeed(Order order){
		if (order == null){
			return null;
		}
		OrderForSpeed speed = new OrderForSpeed();
		speed.return_status = order.return_status;
		speed.return_char = order.return_char;
		speed.trade_key = order.trade_key;
		speed.total_fee = order.total_fee;
		speed.out_trade_no = order.out_trade_no;
		speed.payType = order.payType;
		speed.gmt_payment = order.gmt_payment;
		speed.sign = order.sign;
		speed.time = order.time;
		speed.push_time = order.push_time;
		speed.gmt_time = order.gmt_time;
		speed.date = order.date;
		speed.trade_no = order.trade_no;
		speed.refer_no = order.refer_no;
		speed.subject = order.subject;
		speed.userConfirmKey = order.userConfirmKey;
		speed.trade_status = order.trade_status;
		speed.cancel_num = order.cancel_num;
		speed.refund_num = order.refund_num;
		speed.update_time = order.update_time;
		speed.update_date = order.update_date;
		return speed;
	}
	
	/**
	 * The exact mirror of copyOrderToOrderForSpeed. A null input gives null rather than an empty
	 * Order.
	 */
	public static Order copyOrderForSpeedToOrder(OrderForSpeed speed){
		if (speed == null){
			return null;
		}
		Order order = new Order();
		order.return_status = speed.return_status;
		order.return_char = speed.return_char;
		order.trade_key = speed.trade_key;
		order.total_fee = speed.total_fee;
		order.out_trade_no = speed.out_trade_no;
		order.payType = speed.payType;
		order.gmt_payment = speed.gmt_payment;
		order.sign = speed.sign;
		order.time = speed.time;
		order.push_time = speed.push_time;
		order.gmt_time = speed.gmt_time;
		order.date = speed.date;
		order.trade_no = speed.trade_no;
		order.refer_no = speed.refer_no;
		order.subject = speed.subject;
		order.userConfirmKey = speed.userConfirmKey;
		order.trade_status = speed.trade_status;
		order.cancel_num = speed.cancel_num;
		order.refund_num = speed.refund_num;
		order.update_time = speed.update_time;
		order.update_date = speed.update_date;
		return order;
	}
}
