/*
 * Lists the signed-in user's orders for one day from the local database, filtered by
 * reference-number search text and by either trade date or update date, and lets the user open,
 * refresh or void them. updateView rebuilds the orders list from a query built on date,
 * select_type, order_by and the search text. The date picker, radio group, order-by dialog, search
 * key and OK button each change those inputs and then call it. refresh also asks NetWorkServer for
 * the selected day's range, and the static activity field plus addOrder let single orders be
 * merged into the visible list on the UI thread. Voiding goes through InputPasswordActivity, and
 * its result is written into selectOrder in onActivityResult.
 */
package com.dorvatia.salespeed0.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.adapter.OrderItemAdapter;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.DimenUtils;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;
import com.hankkin.library.RefreshSwipeMenuListView;
import com.hankkin.library.SwipeMenu;
import com.hankkin.library.SwipeMenuCreator;
import com.hankkin.library.SwipeMenuItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TradeListActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists;
	 * it gives outside code a handle for calling addOrder.
	 */
	public static TradeListActivity activity = null;

	/**
	 * Request codes told apart in onActivityResult; a refund password result chains into
	 * REQUEST_CODE_INPUT_AMOUNT.
	 */
	public static final int REQUEST_CODE_INPUT_CANCEL_PASSWORD = 1000;
	public static final int REQUEST_CODE_INPUT_REFUND_PASSWORD = 1001;
	public static final int REQUEST_CODE_INPUT_AMOUNT = 2000;

	OrderItemAdapter adapter;
	List<Order> orders = new ArrayList<Order>();

	TextView tv_date;
	ImageView btn_date;
	ImageView btn_clear;
	EditText et_search;
	RefreshSwipeMenuListView rsmLv;
	RadioGroup rg_time;
	TextView tv_size;

    /**
     * Compared against 1 in updateView to choose the count label; reloaded from Setting near the
     * end of onCreate.
     */
    int language = 1;
    
	/**
	 * The selected day as a yyyyMMdd string, as written by onDateSet; it starts as
	 * TimeUtil.getNowDate() and is matched as plain text against the date or update_date column.
	 */
	String date;
	User user;

	/**
	 * select_type and order_by always change as a pair: "date" with "gmt_time", or "update_date"
	 * with "update_time". addOrder and refresh read order_by to tell which mode is active.
	 */
	public String select_type = "date";
	public String order_by = "gmt_time";

	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_list);
		
		activity = this;

		ViewUtils.inject(this);
		injectView();

		user = User.get(this);
		
		date = TimeUtil.getNowDate();
		adapter = new OrderItemAdapter(this, orders);

		rsmLv.setAdapter(adapter);
		rsmLv.setListViewMode(0);
		rsmLv.setOnRefreshListener(new RefreshSwipeMenuListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The spinner is stopped on a fixed 500 ms timer, not by any result from refresh.
				rsmLv.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadCompleted();
					}
				}, 500);

				refresh(null);
			}

			// Load-more does nothing; each query already returns the whole selected day.
			@Override
			public void onLoadMore() {
			}
		});

		// swipeMenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row's swipe menu holds this one item, so it always arrives as index 0 in
				// onMenuItemClick.
				SwipeMenuItem cancelItem = new SwipeMenuItem(getApplicationContext());
				cancelItem.setBackground(new ColorDrawable(0xFF999999));
				cancelItem.setWidth(DimenUtils.dip2px(getApplicationContext(), 72));
				cancelItem.setTitle("撤銷");
				cancelItem.setTitleSize(16);
				cancelItem.setTitleColor(Color.WHITE);
				cancelItem.setIcon(R.drawable.ic_order_item_cancel);
				menu.addMenuItem(cancelItem);
			}
		};
		rsmLv.setMenuCreator(creator);

		rsmLv.setItemClickListener(new RefreshSwipeMenuListView.ItemClickListener() {
			@Override
			public void onClick(int position) {
				// List positions are one-based for orders, so position - 1 indexes orders; for
				// example, position 1 opens orders.get(0), while 0 or anything past orders.size()
				// is ignored.
				if (position > 0 && position <= orders.size()) {
					Order order = orders.get(position - 1);
					// selectOrder is shared with the swipe menu and onActivityResult, which writes
					// void and refund results back into it.
					selectOrder = order;

					Intent intent = new Intent(TradeListActivity.this, TradeDetailActivity.class);
					intent.putExtra("order", selectOrder);
					startActivity(intent);
				}}});

		rsmLv.setOnMenuItemClickListener(new RefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				selectOrder = orders.get(position);
				if (index == 0) {
					cancleOrder(selectOrder);
				}
			}
		});
		
		// only today's successful trades can be swiped open (1), others not (0)
		rsmLv.setTouchModeListener(new RefreshSwipeMenuListView.TouchModeListener(){
			@Override
			public int getTouchMode(int position) {
				// Uses the same one-based mapping as the click listener; order.date is compared as
				// a string with TimeUtil.getNowDate(), so both must use the same format.
				if(position > 0 && position <= orders.size()){
					Order order = orders.get(position - 1);
					if ("TRADE_SUCCESS".equals(order.trade_status) &&
							TimeUtil.getNowDate().equals(order.date))
						return 1;
				}
				return 0;
			}});

		
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_ACTION_DONE reloads; returning false leaves the action unconsumed, so
				// the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					updateView(null);
				return false;
			}
		});

		// Sets the clear button for the initial text, since afterTextChanged fires only on later
		// edits.
		setClearStatus();
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setClearStatus();
				
			}
			});
			
		rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Must stay in step with selectOrderBy, which sets the same two pairs from its
                // dialog.
                if (checkedId == R.id.rb_trade_time) {
                	select_type = "date";
                	order_by = "gmt_time";
                } else if (checkedId == R.id.rb_update_time) {
                	select_type = "update_date";
                	order_by = "update_time";
                }
                updateView(null);
            }
        });
		

       language = Setting.getLanguage(this);
		// First load uses today's date and trade-time mode.
		updateView(null);
	}

	public Order selectOrder = null;

	public void hideKeyBoard(View v){
		AppUtil.hideViewKeyBoard(this, v);
	}
	
	public void refundDetail(Order order) {
		Intent intent = new Intent(this, TradeDetailActivity.class);
		intent.putExtra("order", order);
		startActivity(intent);
	}
	
	/**
	 * Stops both the refresh header and the list view's loading flag.
	 */
	public void loadCompleted() {
		rsmLv.complete();
		rsmLv.setLoading(false);
	}

	/**
	 * Must run after setContentView and before onCreate uses rsmLv, et_search or btn_clear.
	 */
	private void injectView() {
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateView(v);
			}	});
		
		tv_date = findViewById(R.id.tv_date);
		btn_date = findViewById(R.id.btn_date);
		findViewById(R.id.btn_date).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDate(v);
			}	});
		
		findViewById(R.id.iv_show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOrderBy(v);
			}	});
		
		btn_clear = findViewById(R.id.btn_clear);
		et_search = findViewById(R.id.et_search);
		rsmLv = findViewById(R.id.swipe);

		rg_time = findViewById(R.id.rg_time);
        tv_size = findViewById(R.id.tv_size);
        
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(v);
			}});
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(v);
			}});

		findViewById(R.id.activity_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard(v);
			}	});
		
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {

			/**
			 * 清空搜索关键字
			 *
			 * @param v
			 */
			@Override
			public void onClick(View v) {
				clearSearch(v);
			}	});
	}

	/**
	 * 清空搜索关键字
	 *
	 * @param v
	 */
	private void clearSearch(View v){
		et_search.setText("");
	}

	private void refresh(View v){
		// Dates outside TimeUtil.isInaMonth get a toast, and both the local reload and the network
		// request are skipped.
		if(!TimeUtil.isInaMonth(date)) {
			Toast.makeText(this, R.string.refersh_info2, Toast.LENGTH_SHORT).show();
			return;
		}
		// Shows what the local database already holds before the network request is made.
		updateView(null);
		// Passes 1 to request by update time and 0 by trade time, together with the two bounds
		// that TimeUtil.get00Time and get01Time compute from date.
		NetWorkServer.refresh(this, "update_time".equals(order_by)?1:0 , 
				TimeUtil.get00Time(date), 
				TimeUtil.get01Time(date), true);
	}

	/**
	 * 设置关键字清空按钮是否显示。输入框为空时隐藏，否则显示。
	 */
	private void setClearStatus(){
		if(TextUtils.isEmpty(et_search.getText().toString())) {
			btn_clear.setVisibility(View.GONE);
		}else {
			btn_clear.setVisibility(View.VISIBLE);
		}

	}
	
	private void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle so nothing reaches this screen through it after it is
		// destroyed.
		activity = null;
		super.onDestroy();
	}

	private void selectDate(View v){
		try {
			// The picker opens on the date shown in tv_date, parsed by getDateFromString2; any
			// exception while parsing or building the dialog is caught, and no dialog appears.
			String d = tv_date.getText().toString();
			Calendar c = TimeUtil.getDateFromString2(d);

			DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day) {
							Calendar date2 = Calendar.getInstance();
							date2.set(Calendar.YEAR, year);
							// DatePicker months are zero-based like Calendar's, so month is passed
							// through unchanged.
							date2.set(Calendar.MONTH, month);
							date2.set(Calendar.DATE, day);

							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
							// Stores yyyyMMdd for queries while tv_date gets yyyy-MM-dd;
							// updateView then rewrites tv_date from date through
							// TimeUtil.formatDate.
							TradeListActivity.this.date = sdf.format(date2.getTime());

							sdf = new SimpleDateFormat("yyyy-MM-dd");
							String shown = sdf.format(date2.getTime());
							tv_date.setText(shown);

							updateView(null);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

			dialog.getWindow().setBackgroundDrawableResource(R.drawable.none);
			dialog.setTitle(R.string.select_trade_date);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// reload the list from the local database
	public void updateView(View v) {
		// tv_date is always re-derived from date, which keeps the label and the query in step.
		tv_date.setText(TimeUtil.formatDate(date));
		String search = et_search.getText().toString().trim();

		// Clearing first means a failed query leaves an empty list rather than rows from the
		// previous query.
		orders.clear();
		try {
			Selector selector = Selector.from(Order.class);
			// Rows must match the day on the chosen column, belong to the current user's confirm
			// key, and contain the search text anywhere in refer_no. An empty search becomes "%%",
			// which matches every non-null refer_no.
			selector.where(select_type, "=", date)
				.and("user_confirm_key", "=", user.userConfirmKey)
				.and("refer_no", "like", "%" + search + "%");
			// The second argument asks xUtils for descending order, so the newest time comes
			// first.
			selector.orderBy(order_by, true);

			List<Order> list = MyApplication.dbUtil.findAll(selector);
			Log.d("orders", (list == null) + "");

			if(list != null){
				orders.addAll(list);
				Log.d("orders size", list.size() + "");
			}

			// The no-result toast appears only for a non-empty search, not for a day without
			// trades.
			if(!TextUtils.isEmpty(search) && (list == null || list.size() == 0))
				ToastUtil.showToast(this, getString(R.string.no_trade));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after an exception, so the adapter always reflects the cleared or refilled
		// list.
		adapter.notifyDataSetChanged();
		// Language 1 gets the Chinese count label; any other value gets "Counts:".
		if(language == 1)
		tv_size.setText("共" + adapter.getCount() + "筆");
		else
        tv_size.setText("Counts:" +adapter.getCount());
	}

	public void selectOrderBy(View v){
		new AlertDialog.Builder(this)
		.setTitle(R.string.select_by)
		.setItems(R.array.select_type, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 1 of the select_type array picks update-date mode; any other item,
				// including 0, picks trade-date mode.
				if (which == 1) {
					select_type = "update_date";
					order_by = "update_time";
				} else{
					select_type = "date";
					order_by = "gmt_time";
				}
				updateView(null);
			}
		}).create().show();
	}

	/**
	 * Synchronized, and may be called from outside the UI thread; it repeats the query's filter in
	 * memory instead of reloading.
	 */
	public synchronized void addOrder(final Order order) {
		Log.d("date", date + "");
		Log.d("order.date", (order == null ? null : order.date) + "");

		final String search = et_search.getText().toString().trim();

		// Mirrors updateView's filter: the order's date (or update_date in update-time mode) must
		// equal the selected day, and refer_no must contain the search text when one is set.
		// Orders that fail either check are dropped without notice.
		if (order != null && (("gmt_time".equals(order_by) && order.date != null && order.date.equals(date))
								|| ("update_time".equals(order_by) && order.update_date != null && order.update_date.equals(date)))
					&& (TextUtils.isEmpty(search) || (order.refer_no != null && order.refer_no.contains(search)))	) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The lookup and the list edit both happen in the posted runnable, on the same
					// UI thread where updateView rebuilds orders.
					int index = findOrder(orders, order);
					if (index == -1) {
						// A new trade_key goes to the top regardless of sort order; a known one is
						// replaced at its current index, so its position is kept.
						orders.add(0, order);
					} else {
						orders.remove(index);
						orders.add(index, order);
					}
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	

	/**
	 * Matches on trade_key only; returns -1 when no match is found, or when a null trade_key
	 * throws and the catch swallows the exception.
	 */
	public int findOrder(List<Order> orders, Order o) {
		try {
			for (int i = 0; i < orders.size(); i++)
				if (orders.get(i).trade_key.equals(o.trade_key))
					return i;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void cancleOrder(Order order) {
		// Only orders that pass isOrderBarcode can be voided; others get a toast.
		if (isOrderBarcode(order)) {
			Intent i = new Intent(this, InputPasswordActivity.class);

			// Already-closed orders and orders not dated today are refused with a toast before the
			// password screen opens.
			if("TRADE_CLOSED".equals(order.trade_status)){
				ToastUtil.showToast(this, getResources().getString(R.string.toast_voided));
				return;
			}

			if(!TimeUtil.getNowDate().equals(order.date)){
				ToastUtil.showToast(this, getResources().getString(R.string.cannot_cancel));
				return;
			}

			i.putExtra("type", "cancel");
			i.putExtra("order", order);
			// The password screen receives type "cancel" and the order; RESULT_OK then marks
			// selectOrder closed.
			startActivityForResult(i, REQUEST_CODE_INPUT_CANCEL_PASSWORD);
		} else {
			Toast.makeText(this, "不支持店鋪碼交易撤銷", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * True when out_trade_no starts with the user's mid, or when subject starts with "Re" after
	 * trimming, or starts with "Merchant" as is; for example, a subject of " Refund" passes
	 * through the trimmed check.
	 */
	public boolean isOrderBarcode(Order order) {
		return ((order.out_trade_no != null && order.out_trade_no
				.startsWith(user.mid)) || (!TextUtils.isEmpty(order.subject) && (order.subject
				.trim().startsWith("Re") || order.subject.startsWith("Merchant"))));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_CODE_INPUT_CANCEL_PASSWORD) {
			if (resultCode == RESULT_OK) {
				// Only the in-memory selectOrder is changed; cancel_num is set to "1" after a void
				// and to "0" after a refund below.
				selectOrder.trade_status = "TRADE_CLOSED";
				selectOrder.cancel_num = "1";
				adapter.notifyDataSetChanged();
			}
		}else if(requestCode == REQUEST_CODE_INPUT_REFUND_PASSWORD){
			if(resultCode == RESULT_OK){
				// A non-empty password is kept in the field and opens amount entry; an empty or
				// missing one ends the refund chain here.
				if(data != null && data.hasExtra("password")){
					password = data.getStringExtra("password");
					if(!TextUtils.isEmpty(password)){
						Intent i = new Intent(this, InputRefundAmountActivity.class);
						startActivityForResult(i, REQUEST_CODE_INPUT_AMOUNT);
					}
				}
			}
		}else if(requestCode == REQUEST_CODE_INPUT_AMOUNT){
			if(resultCode == RESULT_OK){
				if(data != null && data.hasExtra("order")){
					Order o = (Order) data.getSerializableExtra("order");
					// The amount screen's returned order supplies only the new status; the
					// remaining fields of selectOrder stay as they were.
					selectOrder.trade_status = o.trade_status;
					selectOrder.cancel_num = "0";
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
