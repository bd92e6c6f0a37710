package com.dorvatia.salespeed0.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One refund of an order, as OrderExtra.parseJson reads it from Refund_List.
 */
@Table(name = "table_refund_order")
public class RefundOrder implements Serializable {
    private static final long serialVersionUID = 6120843379512203921L;

    @Id(column = "refund_no")
    public String refund_no;

    @Column(column = "trade_key")
    public String trade_key;
    @Column(column = "user_key")
    public String user_key;
    @Column(column = "refund_time")
    public String refund_time;
    // yyyyMMdd, compared by the daily purge
    @Column(column = "refund_date")
    public String refund_date;
    @Column(column = "refund_amount")
    public String refund_amount;
}
