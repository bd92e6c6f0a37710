/*
 * Lists orders for TradeListActivity, one recycled row per order, each showing payment icon,
 * amount, time, trade and reference numbers, a status label and three actions. Refund and cancel
 * first require isOrderBarcode, then check status and date. They record the tapped order in the
 * activity's selectOrder and start an input screen for a result that the activity handles by
 * request code. Refund detail fetches the order's extra data, copies any changed status into the
 * order and the local database, redraws the list and opens the detail screen. Which time is shown
 * follows the activity's order_by.
 */
package com.dorvatia.salespeed0.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.activity.InputPasswordActivity;
import com.dorvatia.salespeed0.activity.InputRefundAmountActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.activity.TradeRefundDetailActivity;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private TradeListActivity context;
    private List<Order> orders;
    private User user;
    /**
     * Read once here; getView calls Setting.getLanguage again for each row instead of using this
     * field.
     */
    private int language;

    public OrderItemAdapter(TradeListActivity context, List<Order> orders) {
        super();
        this.context = context;
        this.orders = orders;

        user = User.get(context);

        language = Setting.getLanguage(context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is created once per inflated row and kept as its tag. Recycled rows carry the
        // previous order's values, so each view set below is overwritten for the new order.
        ViewHodler viewHodler = null;
        final Order order;

        // 二、设置个tag，告诉Android系统这个View用过一次了，可以复用了
        if (convertView == null) {
            viewHodler = new ViewHodler();
            // 一、使用LayoutInflater去加载View
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.order_item, null);
            viewHodler.icon = convertView.findViewById(R.id.icon);
            viewHodler.tv_amount  = convertView.findViewById(R.id.tv_amount);
            viewHodler.tv_time    = convertView.findViewById(R.id.tv_time);
            viewHodler.tv_trade_no = convertView.findViewById(R.id.tv_trade_no);
            viewHodler.tv_info   = convertView.findViewById(R.id.tv_info);

            viewHodler.tv_ref_no = convertView.findViewById(R.id.tv_ref_no);
            viewHodler.iv_label = convertView.findViewById(R.id.iv_label);

            viewHodler.ib_cancel = convertView.findViewById(R.id.ib_cancel);
            viewHodler.ib_refund = convertView.findViewById(R.id.ib_refund);
            viewHodler.ib_refund_detail = convertView.findViewById(R.id.ib_refund_detail);
            viewHodler.ll_front = convertView.findViewById(R.id.ll_front);
            viewHodler.ll_back = convertView.findViewById(R.id.ll_back);

            viewHodler.iv_more_opera = convertView.findViewById(R.id.iv_more_opera);

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }

        order = orders.get(position);

        //按支付方式显示图标
        if(user.PlusFlag){
            // The icon is chosen only when the user's PlusFlag is set. ALIPAYPLUS and ALIPAYHK get
            // their own drawables, and any other payment type gets the third icon.
            if(Order.ALIPAYPLUS.equals(order.paymentType)){
                viewHodler.icon.setImageResource(R.drawable.ic_alipay_plus);
            }else if(Order.ALIPAYHK.equals(order.paymentType)){
                viewHodler.icon.setImageResource(R.drawable.ic_alipay_hk);
            }else{
                viewHodler.icon.setImageResource(R.drawable.ic_alipay_cn);
            }
        }

        viewHodler.tv_amount.setText("HKD " + StringUtil.formatMoney(order.total_fee));

        String time;

        // The shown time follows the list's sort field: update_time when order_by is exactly
        // "update_time", gmt_time otherwise.
        if("update_time".equals(context.order_by)){
            time = TimeUtil.formatTime3(order.update_time);
        }else{
            time = TimeUtil.formatTime3(order.gmt_time);
        }

        // In language 0, two escaped markers in the formatted time are replaced with AM and PM.
        if(Setting.getLanguage(context) == 0){
            time = time.replace("\u4e0a\u5348","AM");
            time = time.replace("\u4e0b\u5348","PM");
        }

        viewHodler.tv_time.setText("" + time);

        viewHodler.tv_trade_no.setText(context.getString(R.string.trade_no) + " " + order.trade_no);

        viewHodler.tv_info.setText(""+order.subject);

        viewHodler.tv_ref_no.setText("#"+order.refer_no);

        // Hidden by default, and shown below only for an order that is neither closed nor
        // refunded, is dated today and is a barcode order.
        viewHodler.iv_more_opera.setVisibility(View.INVISIBLE);

        // A closed order whose cancel_num is "0" gets the refund label; any other cancel_num, such
        // as "1", gets the cancel label.
        if("TRADE_CLOSED".equals(order.trade_status)){         //撤销或退款
            if("0".equals(order.cancel_num)){     //分成为标签退款和取消
                viewHodler.iv_label.setImageResource(R.drawable.label_refund);
            }else{
                viewHodler.iv_label.setImageResource(R.drawable.label_cancel);
            }
        }else if("TRADE_REFUND".equals(order.trade_status)){    //退款
            viewHodler.iv_label.setImageResource(R.drawable.label_refund);
        }else{                                                  //销售
            viewHodler.iv_label.setImageResource(R.drawable.label_sale);

            // order.date is compared by equals with getNowDate, so both must be in the same
            // format.
            if(TimeUtil.getNowDate().equals(order.date)){
                if(isOrderBarcode(order)){
                    viewHodler.iv_more_opera.setVisibility(View.VISIBLE);
                }
            }
        }

        //退款
        viewHodler.ib_refund.setOnClickListener(new View.OnClickListener() {
            // Listeners are set again on each getView, and each captures this row's final order,
            // so a recycled row acts on the order it now shows.
            @Override
            public void onClick(View v) {

                // Refund applies to barcode orders only. Closed orders get the voided toast, and
                // orders dated today cannot be refunded. Any other order opens the amount screen
                // with REQUEST_CODE_INPUT_AMOUNT. selectOrder is set even when no screen opens.
                if(isOrderBarcode(order)){
                    // The intent is built before the status checks but started only in the last
                    // branch, with the order passed as an extra for the amount screen.
                    context.selectOrder = order;
                    Intent intent = new Intent(context, InputRefundAmountActivity.class);
                    if("TRADE_CLOSED".equals(order.trade_status)){       //撤销或退款
                        Toast.makeText(context, context.getString(R.string.toast_voided), Toast.LENGTH_SHORT).show();
                    }else if(TimeUtil.getNowDate().equals(order.date)){       //当日不能退款
                        Toast.makeText(context, R.string.cannot_refund, Toast.LENGTH_SHORT).show();
                    } else{
                        intent.putExtra("type","refund");
                        intent.putExtra("order",order);
                        context.startActivityForResult(intent, TradeListActivity.REQUEST_CODE_INPUT_AMOUNT);
                    }

                }else{
                    // Non-barcode orders only get a fixed toast; selectOrder is left unchanged.
                    Toast.makeText(context, "\u4e0d\u652f\u6301\u5e97\u92ea\u78bc\u4ea4\u6613\u9000\u6b3e", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //撤销
        viewHodler.ib_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel mirrors refund but is allowed only on the order's own day. It opens the
                // password screen with REQUEST_CODE_INPUT_CANCEL_PASSWORD.
                if(isOrderBarcode(order)){
                    context.selectOrder = order;
                    // Example: a barcode order that is not closed and is dated today reaches the
                    // password screen with type cancel. The same order dated yesterday gets the
                    // cannot_cancel toast.
                    Intent intent = new Intent(context, InputPasswordActivity.class);

                    if("TRADE_CLOSED".equals(order.trade_status)){       //撤销或退款
                        Toast.makeText(context, context.getString(R.string.toast_voided), Toast.LENGTH_SHORT).show();
                    }else if(!TimeUtil.getNowDate().equals(order.date)){
                        Toast.makeText(context, R.string.cannot_cancel, Toast.LENGTH_SHORT).show();
                    }else{
                        intent.putExtra("type","cancel");
                        intent.putExtra("order",order);
                        context.startActivityForResult(intent, TradeListActivity.REQUEST_CODE_INPUT_CANCEL_PASSWORD);
                    }
                }else{
                    Toast.makeText(context, "\u4e0d\u652f\u6301\u5e97\u92ea\u78bc\u4ea4\u6613\u64a4\u92b7", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //退款明细
        viewHodler.ib_refund_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOrderBarcode(order)) {

                    /**必须执行查询 退款明细*/
                    NetWorkServer.getOrderExtra(context, order, new NetWorkServer.GetOrderExtraCallBack() {
                        @Override
                        public void onSuccess(OrderExtra extra) {

                            // The sync runs only when trade_status or cancel_num differ, with
                            // cancel_num compared as text against the fetched number. cancel_num
                            // is stored as "0" or "1" (an extra count of 2 becomes "1") and
                            // refund_num keeps the count. Those three columns are written through
                            // dbUtil, the refund_list rows are saved and the list is redrawn.
                            try {
                                //同步订单状态
                                if(!order.trade_status.equals(extra.trade_status)
                                        || !order.cancel_num.equals(""+extra.cancel_num)){
                                    order.trade_status = extra.trade_status;

                                    if(extra.cancel_num == 0){
                                        order.cancel_num = "0";
                                    }else{
                                        order.cancel_num = "1";
                                    }

                                    if(extra.refund_num == 0){
                                        order.refund_num = "0";
                                    }else{
                                        order.refund_num = ""+extra.refund_num;
                                    }

                                    MyApplication.dbUtil.update(order,"trade_status","cancel_num","refund_num");

                                    if(extra!=null && extra.refund_list!=null){
                                        MyApplication.dbUtil.saveOrUpdateAll(extra.refund_list);
                                    }

                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The detail screen opens after the sync whether or not it ran or
                            // threw, with the fetched extra passed alongside the order.
                            Intent intent = new Intent(context, TradeRefundDetailActivity.class);
                            intent.putExtra("order", order);
                            intent.putExtra("extra", extra);
                            context.startActivity(intent);
                        }

                        // On failure nothing is shown and the detail screen does not open.
                        @Override
                        public void onFailure() {

                        }
                    }, true);
                }else{
                    Toast.makeText(context, "\u4e0d\u652f\u6301\u67e5\u770b\u5e97\u92ea\u78bc\u9000\u6b3e\u8a73\u60c5", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    /**
     * Views are looked up once per inflated row in getView and reused through the tag.
     */
    class ViewHodler {
        public ImageView icon;
        public TextView tv_amount;
        public TextView tv_time;
        public TextView tv_trade_no;
        public TextView tv_info;
        public TextView tv_ref_no;

        public ImageView iv_label;
        public ImageButton ib_cancel;
        public ImageButton ib_refund;
        public ImageButton ib_refund_detail;
        public RelativeLayout ll_front;
        public LinearLayout ll_back;

        public ImageView iv_more_opera;
    }

    /**
     * 是否为条码交易（非店铺码交易）
     */
    public boolean isOrderBarcode(Order order) {

        // True when out_trade_no starts with the user's mid, or when the subject starts with "Re"
        // after trimming or with "Merchant" untrimmed. Example: subject "  Refund" with no
        // out_trade_no gives true; a null out_trade_no and an empty subject give false.
        if ((order.out_trade_no != null && order.out_trade_no.startsWith(user.mid))
                || (!TextUtils.isEmpty(order.subject)
                && (order.subject.trim().startsWith("Re") || order.subject.startsWith("Merchant")))) {
            return true;
        }

        return false;
    }

}
