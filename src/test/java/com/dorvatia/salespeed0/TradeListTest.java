/*
 * Drives the trade list screen against the payment server started for the tests. trade posts a
 * payment for the shop QR code, openList logs in and opens the list from the main menu, and
 * pickDate sets the day through the date dialog. refreshBy waits for the toast that ends a
 * refresh, and rows reads the references shown in the ListView. The tests check a day's trades,
 * their order, the count label, search, clearing the search, opening a detail screen, and the
 * one-month limit for both the refresh button and the pull gesture. Other test classes import
 * these helpers, so changing a helper's behaviour affects them too.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.activity.TradeDetailActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.entity.Order;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The trade list. Its helpers serve VoidRefundTest and SyncTest too. */
public class TradeListTest extends AppTest {

    /** A day relative to today as yyyyMMdd. */
    static String day(int offset) {
        // For example, offset -3 gives the date three days before today, such as 20240312 when
        // today is 20240315.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** A buyer pays the shop code; payTime (yyyyMMddHHmmss) may be null for now. */
    static JSONObject trade(String fee, String subject, String payTime) throws Exception {
        // Pay_Time is added only when it is given. JSONObject.put returns the same object, which
        // is what allows the chained calls. Callers read Refer_no and Trade_Key from the object
        // pay returns.
        JSONObject request = new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", fee).put("Subject", subject);
        return pay(payTime == null ? request : request.put("Pay_Time", payTime));
    }

    /** Logs in and opens the trade list from the main menu. */
    static TradeListActivity openList(AppTest test) {
        MainActivity main = start(MainActivity.class, test.login(LOGIN, PASSWORD));
        main.findViewById(R.id.btn_trade_list).performClick();
        // The intent that the button click started is handed to start, so the list opens with
        // whatever extras the main menu put in it.
        return start(TradeListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    static void pickDate(TradeListActivity list, String day) {
        list.findViewById(R.id.btn_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate date = LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE);
        // DatePickerDialog counts months from zero, so March (3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date-set callback, so the list already has the new day
        // when pickDate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a refresh entry and returns the toast it ends with. */
    static String refreshBy(Runnable entry) {
        // Resetting first makes the count start at zero, so a toast left over from earlier cannot
        // end the wait.
        ShadowToast.reset();
        entry.run();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    static String refresh(TradeListActivity list) {
        return refreshBy(() -> list.findViewById(R.id.refresh).performClick());
    }

    static List<String> rows(TradeListActivity list) {
        ListView lv = list.findViewById(R.id.swipe);
        List<String> rows = new ArrayList<String>();
        // The loop starts at 1 to skip the header at position 0. Every other item is an Order and
        // contributes its refer_no.
        for (int i = 1; i < lv.getCount(); i++) {
            rows.add(((Order) lv.getItemAtPosition(i)).refer_no);
        }
        return rows;
    }

    static void search(TradeListActivity list, String text) {
        ((EditText) list.findViewById(R.id.et_search)).setText(text);
        list.findViewById(R.id.btn_ok).performClick();
    }

    /** The on-screen row at a list position (the header is position 0). */
    static View row(TradeListActivity list, int position) {
        // Idling first lets pending layout run so the rows exist as children. A child index is the
        // position minus the first visible position.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = list.findViewById(R.id.swipe);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static int label(View row) {
        // The row's label is identified by the drawable resource its icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_label)).getDrawable()).getCreatedFromResId();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsADaysTradesFromTheServerWithSearchCountAndDetail() throws Exception {
        // Two trades on the same past day, the first at 10:00 and the second at 11:00. Other tests
        // may add trades on that day, so only their relative order is checked later.
        String day = day(-3);
        String a = trade("1.10", "Merchant:demo", day + "100000").getString("Refer_no");
        String b = trade("2.20", "Shop sale", day + "110000").getString("Refer_no");
        TradeListActivity list = openList(this);
        // Before a date is picked and a refresh is run, the count label shows zero.
        assertEquals("共0筆", text(list.findViewById(R.id.tv_size)));

        pickDate(list, day);
        assertEquals(LocalDate.parse(day, DateTimeFormatter.BASIC_ISO_DATE).toString(), text(list.findViewById(R.id.tv_date)));
        assertTrue(refresh(list).startsWith(list.getString(R.string.update_info_head)));
        List<String> rows = rows(list);
        // The 11:00 trade is listed above the 10:00 one, so the newest trade comes first.
        assertTrue(rows.indexOf(b) >= 0 && rows.indexOf(b) < rows.indexOf(a));
        assertEquals("共" + rows.size() + "筆", text(list.findViewById(R.id.tv_size)));

        EditText search = list.findViewById(R.id.et_search);
        search.setText(a);
        // The IME done action runs the same search that btn_ok runs in search().
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of(a), rows(list));
        assertEquals("共1筆", text(list.findViewById(R.id.tv_size)));
        assertEquals("HKD 1.10", text(row(list, 1).findViewById(R.id.tv_amount)));
        assertEquals(R.drawable.label_sale, label(row(list, 1)));

        ListView lv = list.findViewById(R.id.swipe);
        // Clicking position 1 starts the detail screen. Its intent is then opened so the amount
        // and status it shows can be checked.
        lv.performItemClick(row(list, 1), 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        TradeDetailActivity screen = start(TradeDetailActivity.class, detail);
        assertEquals("1.10", text(screen.findViewById(R.id.tv_total_amount)));
        assertEquals(screen.getString(R.string.trade_detail_success), text(screen.findViewById(R.id.tv_status)));

        // Clearing the search hides the clear button. Pressing ok with empty text restores the
        // full list that was read before the search.
        list.findViewById(R.id.btn_clear).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.btn_clear).getVisibility());
        list.findViewById(R.id.btn_ok).performClick();
        assertEquals(rows, rows(list));

        search(list, "no such trade");
        assertEquals(List.of(), rows(list));
        assertEquals(list.getString(R.string.no_trade), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullRefreshesWithinTheLastMonthOnly() throws Exception {
        // The trade is created only after the date is picked, so it can reach the list only
        // through the pull refresh that follows.
        String day = day(-4);
        TradeListActivity list = openList(this);
        pickDate(list, day);
        String c = trade("3.30", "Merchant:demo", day + "090000").getString("Refer_no");
        ListView lv = list.findViewById(R.id.swipe);
        String toast = refreshBy(() -> pull(lv));
        assertTrue(toast, toast.startsWith(list.getString(R.string.update_info_head)));
        assertTrue(rows(list).contains(c));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the spinner stops

        // Forty days back is outside the one-month window. Both the refresh button and the pull
        // gesture end with the refersh_info2 toast.
        pickDate(list, day(-40));
        assertEquals(list.getString(R.string.refersh_info2), refresh(list));
        assertEquals(list.getString(R.string.refersh_info2), refreshBy(() -> pull(lv)));
    }

    static void pull(ListView lv) {
        // A drag from y=5 at the top down to y=300, through down, move and up events at the
        // horizontal centre. All three events share the same down time t.
        long t = SystemClock.uptimeMillis();
        float x = lv.getWidth() / 2f;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 300, 0));
    }
}
