/*
 * Shows one order and its refunds, newest first, from the "order" and optional "extra" intent
 * extras. The extra's refund list is sorted in place and then copied into refund_list before the
 * adapter is created, so the adapter receives the refunds already ordered.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.adapter.RefundItemAdapter;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeRefundDetailActivity extends BaseActivity {

	ImageView icon;
	TextView tv_amount;
	TextView tv_time;
	TextView tv_trade_no;
	TextView tv_info;
	TextView tv_ref_no;
	ListView lv;
	
	RefundItemAdapter adapter;
	List<RefundOrder> refund_list = new ArrayList<RefundOrder>();
	
	Order order;
	OrderExtra extra;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_refund_detail);
		
		ViewUtils.inject(this);
		injectView();
		
		Intent intent = getIntent();
		// "order" is required, since its fields are read below; "extra" may be null and is checked
		// before use.
		order = (Order) intent.getSerializableExtra("order");
		extra = (OrderExtra) intent.getSerializableExtra("extra");
		
		// Any payType other than exactly "Alipay", including null, shows the WeChat icon.
		if("Alipay".equals(order.payType))
			icon.setImageResource(R.drawable.ic_alipay);
		else 
			icon.setImageResource(R.drawable.ic_wechat);

		// The amount is always labelled HKD, whatever the order holds.
		tv_amount.setText("HKD " + StringUtil.formatMoney(order.total_fee));
		
		// Appending "" turns a null result into the text "null".
		tv_time.setText(TimeUtil.formatTime3(order.gmt_time) + "");
		tv_trade_no.setText(getString(R.string.trade_no) + order.trade_no);
		tv_info.setText(order.subject + "");
		tv_ref_no.setText("#" + order.refer_no);
		
		// newest refund first
		if(extra != null && extra.refund_list != null){
			Collections.sort(extra.refund_list, new Comparator<RefundOrder>(){
				@Override
				public int compare(RefundOrder lhs, RefundOrder rhs) {
					try{
						// Comparing rhs to lhs gives descending order; a refund without a time
						// comes last.
						if (lhs.refund_time == null || rhs.refund_time == null) {
							// If lhs has no time and rhs has one, 1 - 0 = 1 places lhs after rhs;
							// if both lack a time, 0 - 0 = 0 treats them as equal.
							return (lhs.refund_time == null ? 1 : 0) - (rhs.refund_time == null ? 1 : 0);
						}
						// Swapping the operands reverses natural order, so later refund times sort
						// first.
						return rhs.refund_time.compareTo(lhs.refund_time);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Reached only after an exception, which leaves the pair treated as equal.
					return 0;
				}});
			
			// Copied only when both extra and its list exist; otherwise the adapter is given an
			// empty list.
			refund_list.addAll(extra.refund_list);
		}
		
		adapter = new RefundItemAdapter(this, refund_list);
		lv.setAdapter(adapter);

	}
	
	/**
	 * Must run after setContentView, since every lookup searches that layout.
	 */
	private void injectView() {
		icon = findViewById(R.id.icon);
		tv_amount = findViewById(R.id.tv_amount);
		tv_time = findViewById(R.id.tv_time);
		tv_trade_no = findViewById(R.id.tv_trade_no);
		tv_info = findViewById(R.id.tv_info);
		tv_ref_no = findViewById(R.id.tv_ref_no);
		lv = findViewById(R.id.lv);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back(view);
			}	});
	}

	private void back(View v){
		finish();
	}
	
}
