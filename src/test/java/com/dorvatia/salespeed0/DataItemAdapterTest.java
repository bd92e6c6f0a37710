/*
 * Tests DataItemAdapter by calling getCount and getView directly, the way a list would, and
 * checking the row layout, the backgrounds and the listener calls. The count is the detail rows
 * plus a final buttons row; when refunds are shown, a heading row and one row per refund come
 * between the detail rows and the buttons row.
 */
package com.dorvatia.salespeed0;

import static com.dorvatia.salespeed0.TradeListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dorvatia.salespeed0.adapter.DataItemAdapter;
import com.dorvatia.salespeed0.entity.DataItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * DataItemAdapter. No screen of the app sets it on a list (TradeDetailActivity uses
 * RefundItemAdapter2), so its rows are asked for as a list would ask.
 */
public class DataItemAdapterTest extends AppTest {

    /**
     * Builds one name/value row item, filling the fields directly.
     */
    static DataItem item(String name, String value) {
        DataItem item = new DataItem();
        item.name = name;
        item.value = value;
        return item;
    }

    /**
     * Two adapters share one listener. The clicks list records the order of calls across both of
     * them, so index 2 is the first click on the second adapter.
     */
    @Test
    public void showsRowsThenRefundsThenButtonsThatCallItsListener() {
        List<String> clicks = new ArrayList<String>();
        DataItemAdapter.Listener listener = new DataItemAdapter.Listener() {
            public void onRefundClick() {
                clicks.add("refund");
            }

            public void onCancelClick() {
                clicks.add("void");
            }
        };
        List<DataItem> items = List.of(item("No.", "T1"), item("Amount", "HKD 9.00"));
        DataItemAdapter plain = new DataItemAdapter(app, items, new ArrayList<DataItem>(), false, listener);
        // Two detail items plus one buttons row gives 3.
        assertEquals(3, plain.getCount());
        View row = plain.getView(1, null, null);
        assertEquals("Amount", text(row.findViewById(R.id.tv_name)));
        assertEquals("HKD 9.00", text(row.findViewById(R.id.tv_value)));
        // Plain detail rows use the data_item background; refund rows use a selectable one (see
        // below).
        assertEquals(R.drawable.data_item, shadowOf(row.getBackground()).getCreatedFromResId());
        View buttons = plain.getView(2, null, null);
        buttons.findViewById(R.id.btn_void).performClick();
        buttons.findViewById(R.id.btn_refund).performClick();
        // The order matches the clicks: void first, then refund.
        assertEquals(List.of("void", "refund"), clicks);

        List<DataItem> refunds = List.of(item("2026-12-01", "HKD 1.00"), item("2026-12-02", "HKD 2.00"));
        DataItemAdapter withRefunds = new DataItemAdapter(app, items, refunds, true, listener);
        // 2 detail rows + 1 refund heading + 2 refund rows + 1 buttons row = 6.
        assertEquals(6, withRefunds.getCount());
        assertEquals("T1", text(withRefunds.getView(0, null, null).findViewById(R.id.tv_value)));
        // Index 2 is the heading, which comes right after the two detail rows (0 and 1), so the
        // refunds fill 3 and 4.
        assertEquals(app.getString(R.string.trade_detail_refund), text(withRefunds.getView(2, null, null).findViewById(R.id.tv)));
        row = withRefunds.getView(3, null, null);
        assertEquals("2026-12-01", text(row.findViewById(R.id.tv_name)));
        assertEquals(R.drawable.data_item_select_able, shadowOf(row.getBackground()).getCreatedFromResId());
        assertEquals("HKD 2.00", text(withRefunds.getView(4, null, null).findViewById(R.id.tv_value)));
        // The last row (5) holds the buttons here, because the refund rows push it down from index
        // 2.
        withRefunds.getView(5, null, null).findViewById(R.id.btn_refund).performClick();
        assertEquals("refund", clicks.get(2));
    }
}
