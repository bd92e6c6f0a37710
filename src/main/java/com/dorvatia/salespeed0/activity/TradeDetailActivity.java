/*
 * Shows one trade passed in under the "order" intent extra: its formatted total, a
 * closed-or-success status label, and labelled rows for trade number, subject and time. Views are
 * bound by hand in injectView before the extra is read, and the list view is given an adapter over
 * the activity's refund_list.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.adapter.RefundItemAdapter2;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.view.DataItemView2;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeDetailActivity extends BaseActivity {

	
	TextView tv_status;
	TextView tv_total_amount;
	DataItemView2 div_trade_no;
	DataItemView2 div_trade_subject;
	DataItemView2 div_trade_time;
	ImageView iv;
	ListView lv;
	
	RefundItemAdapter2 adapter;
	List<RefundOrder> refund_list = new ArrayList<RefundOrder>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_detail);
		
		ViewUtils.inject(this);
		injectView();
		
		// Callers must supply an Order under "order"; every line below reads its fields directly.
		Intent intent = getIntent();
		Order order = (Order) intent.getSerializableExtra("order");

		tv_total_amount.setText("" + StringUtil.formatMoney(order.total_fee));
		
		// Only the exact status "TRADE_CLOSED" shows the closed label; any other status, including
		// null, shows the success label.
		if("TRADE_CLOSED".equals(order.trade_status)){
			tv_status.setText(R.string.trade_detail_closed);
		}else{
			tv_status.setText(R.string.trade_detail_success);
		}
		
		// Appending "" turns a null field into the text "null" rather than passing null to
		// setText.
		div_trade_no.setText(getResources().getString(R.string.trade_detail_no), order.trade_no + "", true);
		div_trade_subject.setText(getResources().getString(R.string.trade_detail_info), order.subject + "", true);
		div_trade_time.setText(getResources().getString(R.string.trade_detail_timex), order.gmt_time + "", true);
		
		adapter = new RefundItemAdapter2(this, refund_list);
		lv.setAdapter(adapter);

	}

	/**
	 * Must run after setContentView, since findViewById searches the layout set there.
	 */
	private void injectView() {
		tv_status = findViewById(R.id.tv_status);
		tv_total_amount = findViewById(R.id.tv_total_amount);
		div_trade_no = findViewById(R.id.div_trade_no);
		div_trade_subject = findViewById(R.id.div_trade_subject);
		div_trade_time = findViewById(R.id.div_trade_time);
		iv = findViewById(R.id.iv);
		lv = findViewById(R.id.lv);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}
		});
	}
	
	private void back(View v){
		finish();
	}
	
}
