/*
 * Shows each RefundOrder in a refund_item2 row with its refund_time as given and its HKD amount,
 * without splitting the time into separate date and time columns.
 */
package com.dorvatia.salespeed0.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.StringUtil;

import java.util.List;

public class RefundItemAdapter2 extends BaseAdapter{
    Context context;
    List<RefundOrder> refund_list;
    public RefundItemAdapter2(Context context, List<RefundOrder>  refund_list){
        this.context = context;
        this.refund_list = refund_list;
    }
    @Override
    public int getCount() {
        // Row count is the list size, so a null list throws here.
        return refund_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh refund_item2 row is inflated on every call instead of reusing convertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.refund_item2, null);
        TextView tv_time= convertView.findViewById(R.id.tv_time);
        TextView tv_amount= convertView.findViewById(R.id.tv_amount);
        RefundOrder refund = refund_list.get(position);
        // refund_time is shown unformatted, and a null value appears as the text "null".
        tv_time.setText("" + refund.refund_time);
        // Unlike the other refund adapter, there is no space between "HKD" and the amount.
        tv_amount.setText("HKD"+ StringUtil.formatMoney(refund.refund_amount));

        return convertView;
    }
}
