package com.dorvatia.salespeed0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A DataItemView row (key and value) with a divider line under it.
 */
public class DataItemView2 extends LinearLayout {
    private DataItemView row;
    private View line;

    public DataItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        row = new DataItemView(context, null);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * showLine shows the divider line under the row; false hides it (the last row).
     */
    public void setText(String key, String value, boolean showLine) {
        row.setText(key, value);
        line.setVisibility(showLine ? View.VISIBLE : View.GONE);
    }
}
