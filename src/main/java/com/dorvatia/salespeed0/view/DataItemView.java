/*
 * Builds in code a horizontal row of two text views, a grey key and a black value, and fills both
 * through setText.
 */
package com.dorvatia.salespeed0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvatia.salespeed0.utils.DimenUtils;

/**
 * A row with a key on the left and its value on the right.
 */
public class DataItemView extends LinearLayout {
    private TextView tv_key;
    private TextView tv_value;

    public DataItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp converted to pixels, used around the row and as the gap before the value.
        int padding = DimenUtils.dip2px(context, 8);
        setPadding(padding, padding, padding, padding);
        tv_key = new TextView(context);
        tv_value = new TextView(context);
        tv_key.setTextColor(0xFF666666);
        tv_key.setTextSize(16);
        tv_value.setTextColor(0xFF000000);
        tv_value.setTextSize(16);
        tv_value.setGravity(Gravity.RIGHT);
        tv_value.setPadding(padding, 0, 0, 0);
        addView(tv_key, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the value all the width the key leaves; with right gravity,
        // the values of stacked rows line up on the right edge.
        addView(tv_value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setText(String key, String value) {
        tv_key.setText(key);
        tv_value.setText(value);
    }
}
