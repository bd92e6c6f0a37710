/*
 * Shows one day's trade figures. updateView resets every figure to zero, then asks
 * NetWorkServer.getTradeReport for that day. When the callback succeeds it fills a total amount
 * and count, plus amount and count pairs for trades, refunds and cancels. A date picker changes
 * the day and reloads. addOrder is reached through the static activity field, which is set from
 * onCreate to onDestroy, and it reloads when an incoming order carries the shown day.
 */
package com.dorvatia.salespeed0.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.TradeReport;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.dorvatia.salespeed0.view.DataItemView;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//交易报告
public class TradeReportActivity extends BaseActivity {

    public static TradeReportActivity activity;

    Button btn_date;

    TextView tv_date;

    TextView tv_amount;
    TextView tv_count;
    DataItemView dataItem1;
    DataItemView dataItem2;
    DataItemView dataItem3;
    DataItemView dataItem4;
    DataItemView dataItem5;
    DataItemView dataItem6;

    User user;

    /**
     * Fallback labels for the data rows. onCreate overwrites both with string resources before the
     * first updateView, so the six rows share just these two labels.
     */
    String key_trade_amount = "交易金額";
    String key_trade_count = "交易笔数";

    /**
     * The day being reported. onDateSet writes it as yyyyMMdd, and it feeds both the query window
     * in updateView and the equals check in addOrder, so order.date must use the same format to
     * match.
     */
    String date;               //日期

    private void injectView() {
        btn_date       = findViewById(R.id.btn_date);
        tv_date        = findViewById(R.id.tv_date);
        tv_amount      = findViewById(R.id.tv_amount);
        tv_count       = findViewById(R.id.tv_count);
        dataItem1      = findViewById(R.id.dataItem1);
        dataItem2      = findViewById(R.id.dataItem2);
        dataItem3      = findViewById(R.id.dataItem3);
        dataItem4      = findViewById(R.id.dataItem4);
        dataItem5      = findViewById(R.id.dataItem5);
        dataItem6      = findViewById(R.id.dataItem6);
        findViewById(R.id.btn_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(v);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView(v);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_report);
        activity = this;
        ViewUtils.inject(this);
        injectView();

        user = User.get(this);
        key_trade_amount = getResources().getString(R.string.trade_amount);
        key_trade_count  = getResources().getString(R.string.trade_count);

        // date and the button text both start from the current time. selectDate parses the button
        // text back to seed the picker, so that text must stay in a form getDateFromString2
        // accepts.
        date = TimeUtil.getNowDate();
        btn_date.setText(TimeUtil.getNowDate_2());

        updateView(null);
    }

    //选择日期
    private void selectDate(View v){
        try {
            // The picker opens on the day shown on the button. If parsing or building the dialog
            // throws, the catch below only prints the stack trace and no dialog appears.
            Calendar calendar = TimeUtil.getDateFromString2(btn_date.getText().toString());
            DatePickerDialog dialog = new DatePickerDialog(this,
                    android.R.style.Theme_Holo_Light_Dialog,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Starting from now, only year, month and day are replaced. DatePicker
                            // and Calendar both count months from zero, so monthOfYear 2 becomes
                            // 03 in both the compact date and the dashed button text.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DATE, dayOfMonth);

                            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
                            date = formatter1.format(cal.getTime());

                            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
                            String tempDate = formatter2.format(cal.getTime());
                            btn_date.setText(tempDate);
                            updateView(null);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            dialog.getWindow().setBackgroundDrawableResource(R.drawable.none);

            dialog.setTitle(R.string.select_trade_date);

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView(View v){

        //显示交易日期
        try {
            Log.d("date",""+date);
            // If formatting fails, the label keeps its old text, but the figures below are still
            // reset and fetched.
            tv_date.setText(TimeUtil.formatDate(date));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //清空旧数据
        tv_amount.setText("0.00");
        // The figures are zeroed before the request. While it runs, and after onFailure (which
        // does nothing), the screen shows zeros instead of the previous day's numbers.
        tv_count.setText("0");
        dataItem1.setText(key_trade_amount,"HKD " + "0.00");
        dataItem2.setText(key_trade_count, "0");
        dataItem3.setText(key_trade_amount,"HKD " + "0.00");
        dataItem4.setText(key_trade_count, "0");
        dataItem5.setText(key_trade_amount,"HKD " + "0.00");
        dataItem6.setText(key_trade_count, "0");

        //显示交易报告统计
        NetWorkServer.getTradeReport(this,
                TimeUtil.get00Time(date),TimeUtil.get01Time(date),
                new NetWorkServer.TradeReportCallBack() {
            // The query window runs from get00Time to get01Time of date. Rows 1 and 2 take trade
            // amount and count, 3 and 4 refund, and 5 and 6 cancel, each amount prefixed with HKD.
            @Override
            public void onSuccess(TradeReport tr) {
                dataItem1.setText(key_trade_amount,"HKD " + StringUtil.formatMoney(""+tr.trade_amount));
                if(tr.trade_count == 0){
                    dataItem2.setText(key_trade_count, ("0"));
                }else{
                    dataItem2.setText(key_trade_count, (""+tr.trade_count));
                }

                dataItem3.setText(key_trade_amount,"HKD " + StringUtil.formatMoney(""+tr.refund_amount));
                if(tr.refund_count == 0){
                    dataItem4.setText(key_trade_count, ("0"));
                }else{
                    dataItem4.setText(key_trade_count, ("" + tr.refund_count));
                }

                dataItem5.setText(key_trade_amount,"HKD " + StringUtil.formatMoney(""+tr.cancel_amount));
                if(tr.cancel_count == 0){
                    dataItem6.setText(key_trade_count, ("0"));
                }else{
                    dataItem6.setText(key_trade_count, ("" + tr.cancel_count));
                }

                // Totals within 0.001 of zero, such as -0.0004 from floating error, are shown as
                // 0.00 instead of passing through formatMoney.
                if(tr.total_amount > -0.001 && tr.total_amount < 0.001){
                    tv_amount.setText("0.00");
                }else{
                    tv_amount.setText(StringUtil.formatMoney(""+tr.total_amount));
                }

                if(tr.total_count == 0){
                    tv_count.setText("0");
                }else{
                    tv_count.setText(""+tr.total_count);
                }
            }
            @Override
            public void onFailure() {

            }
        });
    }

    //更新订单
    public synchronized void addOrder(final Order order) {

        // synchronized, so concurrent callers run one at a time. An order with no date, or with a
        // date other than the one shown, is ignored. A match reloads on the UI thread because
        // updateView touches views.
        Log.d("date",""+date);
        Log.d("order.date",""+order.date);

        if(order.date!=null){
            if(order.date.equals(date)){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView(null);
                    }
                });
            }
        }
    }

    //刷新
    private void refresh(View v){
        updateView(null);
    }

    //退出
    private void back(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        activity = null;
        super.onDestroy();
    }

}
