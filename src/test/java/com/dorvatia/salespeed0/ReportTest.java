/*
 * A Robolectric test of the trade report screen. It reads the figures shown for today, then makes
 * sales, a void and a refund on the stub server through the app's NetWorkServer calls. It then
 * picks dates in the report's date dialog and checks that today's figures grow by exactly the new
 * trades, and that the earlier day shows only its own sale.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.activity.TradeReportActivity;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.OrderExtra;
import com.dorvatia.salespeed0.entity.RefundResult;
import com.dorvatia.salespeed0.network.NetWorkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportTest extends AppTest {
    static double number(TextView view) {
        // Strips the currency prefix and thousands commas, so "HKD 1,234.50" becomes 1234.5.
        return Double.parseDouble(view.getText().toString().replace("HKD ", "").replace(",", ""));
    }

    /** Sales, refunds and voids (amount and count of each), then the total amount and count. */
    static double[] figures(TradeReportActivity report) {
        // Slots 0 to 5 come from the six data rows; slot 6 is the total amount and slot 7 the
        // total count.
        double[] figures = new double[8];
        int[] rows = {R.id.dataItem1, R.id.dataItem2, R.id.dataItem3, R.id.dataItem4, R.id.dataItem5, R.id.dataItem6};
        for (int i = 0; i < rows.length; i++) {
            // Child 1 of each row is read as the row's value.
            figures[i] = number((TextView) ((ViewGroup) report.findViewById(rows[i])).getChildAt(1));
        }
        figures[6] = number(report.findViewById(R.id.tv_amount));
        figures[7] = number(report.findViewById(R.id.tv_count));
        return figures;
    }

    /** Waits for the report's request (it shows a progress dialog until the reply is in). */
    static double[] loaded(TradeReportActivity report) {
        // The dialog is taken before waiting, so it must be the progress dialog shown by the
        // latest request.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        return figures(report);
    }

    static double[] pick(TradeReportActivity report, int year, int month, int day) {
        report.findViewById(R.id.btn_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as in Calendar.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date handler run on the main looper and send the report request.
        shadowOf(Looper.getMainLooper()).idle();
        return loaded(report);
    }

    /**
     * Counts successful void and refund callbacks, and an AtomicInteger keeps the count consistent
     * across threads. Each waitFor then blocks until its callback has been counted.
     */
    static class Done extends AtomicInteger implements NetWorkServer.CancelOrderCallBack, NetWorkServer.RefundOrderCallBack {
        public void onSuccess(CancelResult result) {
            incrementAndGet();
        }

        public void onSuccess(RefundResult result, OrderExtra extra) {
            incrementAndGet();
        }

        public void onFailure() {
            fail();
        }
    }

    @Test
    public void reportShowsTheDaysSalesRefundsVoidsAndTotals() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TradeReportActivity report = QrCodeTest.tap(start(MainActivity.class, login(LOGIN, PASSWORD)),
                R.id.btn_trade_report, TradeReportActivity.class);
        double[] before = loaded(report);

        // today: two sales, one of them voided, and a refund of a sale of an earlier day
        pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "10.00"));
        JSONObject voided = pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "2.50"));
        // This sale is dated on an earlier day, so only its refund belongs to today.
        JSONObject earlier = pay(new JSONObject().put("QR_Code", SHOP_QR_CODE).put("Total_fee", "3.00")
                .put("Pay_Time", "20190304120000"));
        Done done = new Done();
        // Voids the 2.50 sale.
        NetWorkServer.cancelOrder(report, Order.parseJson(voided.toString()), OPERATOR_PASSWORD, done);
        waitFor(() -> done.get() == 1);
        // Refunds 1.00 of the earlier day's 3.00 sale.
        NetWorkServer.refundOrder(report, Order.parseJson(earlier.toString()), OPERATOR_PASSWORD, "1.00", done);
        waitFor(() -> done.get() == 2);

        Calendar today = Calendar.getInstance();
        double[] after = pick(report, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        // Sales are 10.00 + 2.50 = 12.50 over 2 trades, plus one refund of 1.00 and one void of
        // 2.50. The total is 12.50 − 1.00 − 2.50 = 9.00 over 2 + 1 + 1 = 4 trades.
        double[] added = {12.50, 2, 1.00, 1, 2.50, 1, 9.00, 4};
        for (int i = 0; i < added.length; i++) {
            // Compares increases rather than absolute values, so trades already on the server for
            // today do not matter.
            assertEquals("figure " + i, before[i] + added[i], after[i], 0.001);
        }

        // The earlier day shows just its 3.00 sale, because the refund is counted on the day it
        // was made.
        double[] earlierDay = pick(report, 2019, Calendar.MARCH, 4);
        assertEquals("2019-03-04", QrCodeTest.text(report, R.id.btn_date));
        assertEquals("2019-03-04", QrCodeTest.text(report, R.id.tv_date));
        assertArrayEquals(new double[] {3.00, 1, 0, 0, 0, 0, 3.00, 1}, earlierDay, 0.001);
    }
}
