package com.dorvatia.salespeed0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.salespeed0.utils.DimenUtils;

/**
 * A row with a key and its value, and a divider line under it.
 */
public class DataItemView2 extends LinearLayout {
    private TextView tv_key;
    private TextView tv_value;
    private View line;

    public DataItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DimenUtils.dip2px(context, 8);
        row.setPadding(padding, padding, padding, padding);
        tv_key = new TextView(context);
        tv_value = new TextView(context);
        tv_key.setTextColor(0xFF666666);
        tv_key.setTextSize(16);
        tv_value.setTextColor(0xFF000000);
        tv_value.setTextSize(16);
        tv_value.setGravity(Gravity.RIGHT);
        tv_value.setPadding(padding, 0, 0, 0);
        row.addView(tv_key, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(tv_value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * showLine shows the divider line under the row; false hides it (the last row).
     */
    public void setText(String key, String value, boolean showLine) {
        tv_key.setText(key);
        tv_value.setText(value);
        line.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }
}
