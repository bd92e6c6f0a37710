/*
 * Builds a detail list from two DataItem lists. First come the trade rows; then, only when the
 * refund list is non-empty, a refund header and the refund rows. In every case a final row
 * follows, whose void and refund buttons call the Listener. getCount and getView must agree on
 * this layout, and every row is inflated anew, with the recycled view ignored.
 */
package com.dorvatia.salespeed0.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.DataItem;
import com.dorvatia.salespeed0.utils.DimenUtils;

import java.util.List;

//明细列表适配器
public class DataItemAdapter extends BaseAdapter {

    private Context context;
    private List<DataItem> dataItems;                         // 交易详情
    private List<DataItem> dataRefundItems;
    private boolean clickAble = false;     //可点击

    public DataItemAdapter(Context context, List<DataItem> dataItems, List<DataItem> dataRefundItems,
                           boolean clickAble, Listener listener) {
        super();
        this.context = context;
        this.dataItems = dataItems;
        this.clickAble = clickAble;
        this.listener = listener;
        this.dataRefundItems = dataRefundItems;
    }

    @Override
    public int getCount() {
        // Both lists must be non-null. Example: 3 items and no refunds give 4 rows (items plus
        // buttons); 3 items and 2 refunds give 7 (items, header, 2 refunds, buttons).
        if(dataRefundItems.size() == 0 ){
            return dataItems.size() + 1;
        }else{
            return dataItems.size() + 2 + dataRefundItems.size();
        }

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
    public View getView(int position, View view, ViewGroup parent) {

        View v;

        if(dataRefundItems.size()==0){
            if(position < dataItems.size()) {
                v = getDataItem(dataItems.get(position));
            }else{
                v = getButton();
            }

        }else{
            // With 3 items and 2 refunds, positions 0 to 2 are trade rows and 3 is the header.
            // Positions 4 and 5 are refund indexes 0 and 1 (position minus items minus one), and 6
            // is the buttons.
            if (position < dataItems.size()) {
                v = getDataItem(dataItems.get(position));
            } else if (position == dataItems.size()) {
                v = LayoutInflater.from(context).inflate(R.layout.trade_detail_refund_head, null);
                TextView tv = v.findViewById(R.id.tv);
                tv.setText(context.getResources().getString(R.string.trade_detail_refund));
            } else if (position > dataItems.size() && position <= dataItems.size() + dataRefundItems.size()) {
                v = getDataItem(dataRefundItems.get(position - dataItems.size() - 1));
            } else {
                v = getButton();
            }
        }

        return v;
    }

    //明细项
    private View getDataItem(DataItem dataItem){
        View v;
        //将布局文件转化成view对象
        v = LayoutInflater.from(context).inflate(R.layout.data_item, null);

        TextView tv_name = v.findViewById(R.id.tv_name);
        TextView tv_value = v.findViewById(R.id.tv_value);

        tv_name.setText(""+dataItem.name);
        tv_value.setText("" + dataItem.value);

        //可点击时使用可选中背景
        if (clickAble) {
            // clickAble only chooses a selectable background; no click listener is set on the row
            // here.
            v.setBackgroundResource(R.drawable.data_item_select_able);
        } else {
            v.setBackgroundResource(R.drawable.data_item);
        }

        // getDimension returns pixels while setTextSize with one argument expects sp, hence the
        // px2sp conversion.
        tv_name.setTextSize(DimenUtils.px2sp(context,
                context.getResources().getDimension(R.dimen.order_text_size14)));

        tv_value.setTextSize(DimenUtils.px2sp(context,
                context.getResources().getDimension(R.dimen.order_text_size14)));

        int textWidth = tv_name.getMeasuredWidth();

        tv_name.setRight(textWidth);

        return v;
    }

    //获取按钮
    private View getButton() {

        View v;
        v = LayoutInflater.from(context).inflate(
                R.layout.trade_detail_void_refund_button , null);
        Button btn_void = v.findViewById(R.id.btn_void);
        Button btn_refund = v.findViewById(R.id.btn_refund);

        btn_void.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener comes from the constructor and must be non-null by the time either
                // button is tapped.
                listener.onCancelClick();
            }
        });
        btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefundClick();
            }
        });
        return v;
    }

    public interface Listener {
        void onRefundClick();        //退款
        void onCancelClick();        //撤销
    }

    private Listener listener;

}
