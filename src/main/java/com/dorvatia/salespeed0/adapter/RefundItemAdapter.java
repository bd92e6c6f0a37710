/*
 * Shows a list of RefundOrder entries, one refund_item row per entry with a date, a time and an
 * HKD amount. The list passed to the constructor is held by reference and read again on every
 * count and row request, so it must stay non-null while the adapter is in use.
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
import com.dorvatia.salespeed0.utils.TimeUtil;

import java.util.List;

public class RefundItemAdapter extends BaseAdapter{
    Context context;
    List<RefundOrder> refund_list;
    public RefundItemAdapter(Context context, List<RefundOrder>  refund_list){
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
        // Each call inflates a fresh refund_item row rather than reusing convertView, so every row
        // starts from the layout's defaults.
        convertView = LayoutInflater.from(context).inflate(R.layout.refund_item, null);
        TextView tv_date= convertView.findViewById(R.id.tv_date);
        TextView tv_time= convertView.findViewById(R.id.tv_time);
        TextView tv_refund_amount= convertView.findViewById(R.id.tv_refund_amount);
        RefundOrder refund = refund_list.get(position);
        // The same refund_time feeds both columns: formatTime5 gives the date text and formatTime2
        // the time text, and the "" + turns a null result into the text "null".
        tv_date.setText("" + TimeUtil.formatTime5(refund.refund_time));
        tv_time.setText("" + TimeUtil.formatTime2(refund.refund_time));
        // The amount is prefixed with "HKD " including a space.
        tv_refund_amount.setText("HKD "+ StringUtil.formatMoney(refund.refund_amount));

        return convertView;
    }
}
