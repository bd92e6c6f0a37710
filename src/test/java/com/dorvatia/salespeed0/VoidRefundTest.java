/*
 * Drives the trade list's void, refund and refund-detail actions through Robolectric, using trades
 * made by TradeListTest's helpers and checking toasts, row labels and the Order, RefundOrder and
 * RefundRequest rows in MyApplication.dbUtil. Most helpers follow one pattern: reset ShadowToast,
 * click, then read either a toast or the screen's finished state. A screen that closes with a
 * result has to be passed to back before the list shows the trade's new label.
 */
package com.dorvatia.salespeed0;

import static com.dorvatia.salespeed0.TradeListTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvatia.salespeed0.activity.InputPasswordActivity;
import com.dorvatia.salespeed0.activity.InputRefundAmountActivity;
import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.activity.TradeRefundDetailActivity;
import com.dorvatia.salespeed0.entity.CancelResult;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.entity.RefundRequest;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.LoadingDialog;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Void, refund and refund details from the trade list's rows. */
public class VoidRefundTest extends AppTest {

    /** Types into an operator password screen and presses OK; returns the toast, or null when it closed. */
    static String enter(Activity screen, String amount, String password) {
        // A null amount leaves et_amount untouched, which is how the password screen is driven.
        if (amount != null) {
            ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        }
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // Resetting first makes shownToastCount count only toasts from this click, so an older
        // toast can't end the wait early.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_ok).performClick();
        // The answer can come from a background request, so this waits until the screen closes or
        // a toast appears.
        waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > 0);
        // A finishing screen counts as success and gives null even if a toast was also shown.
        return screen.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Hands a closed screen's result back to the list, as the host does. */
    static void back(TradeListActivity list, Activity screen) {
        // A screen that closed without RESULT_OK fails here instead of being delivered.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Passing the screen's own starting intent lets Robolectric match it to the request code
        // the list used, so the list's onActivityResult gets the screen's result intent.
        shadowOf(list).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** Refund numbers end in the second they are asked for: waits for the next one. */
    static void nextSecond() {
        // Polls until TimeUtil.getNowTime's string changes, so a number built from the next call
        // can't match one made in the current second.
        String now = TimeUtil.getNowTime();
        waitFor(() -> !now.equals(TimeUtil.getNowTime()));
    }

    /**
     * Clicks a button in row 1 and returns the toast shown during the click, or null; a toast
     * shown later by a background request is not seen.
     */
    static String tap(TradeListActivity list, int button) {
        ShadowToast.reset();
        row(list, 1).findViewById(button).performClick();
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null;
    }

    /**
     * Fails if the refund button raises any toast, then starts the screen the list asked for.
     */
    static InputRefundAmountActivity refundScreen(TradeListActivity list) {
        assertNull(tap(list, R.id.ib_refund));
        return start(InputRefundAmountActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** Swipes a row to the left and returns the menu items it shows. */
    static ArrayList<View> swipe(TradeListActivity list, int position) {
        ListView lv = list.findViewById(R.id.swipe);
        View row = row(list, position);
        long t = SystemClock.uptimeMillis();
        // The gesture starts at 90% of the width and moves left by half the width, past the list's
        // quarter-width threshold; for a 1000 px list it runs from 900 to 400.
        float x = lv.getWidth() * 0.9f;
        float y = row.getTop() + row.getHeight() / 2f;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - lv.getWidth() / 2f, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - lv.getWidth() / 2f, y, 0));
        ArrayList<View> items = new ArrayList<View>();
        // ViewGroup.findViewsWithText skips children that are not VISIBLE, so the list is empty
        // when the swipe opened no menu.
        row.findViewsWithText(items, "撤銷", View.FIND_VIEWS_WITH_TEXT);
        return items;
    }

    @Test
    public void voidsTodaysOrderTradeFromTheSwipeMenu() throws Exception {
        TradeListActivity list = openList(this);
        QRCode[] code = new QRCode[1];
        nextSecond(); // order numbers count in seconds
        // onFailure leaves code[0] null, so a failed request keeps the wait below from finishing.
        NetWorkServer.getQRCode(app, "1.50", "", null, 0, new NetWorkServer.GetQRCodeCallBack() {
            public void onSuccess(QRCode qrcode) {
                code[0] = qrcode;
            }

            public void onFailure() {
            }
        });
        waitFor(() -> code[0] != null);
        // The paid QR code trade is today's and voidable; the shop trade made next is refused by
        // every action.
        JSONObject paid = pay(new JSONObject().put("QR_Code", code[0].qrcode));
        String shop = trade("4.00", "Shop sale", null).getString("Refer_no");
        refresh(list);

        // The shop trade refuses void, refund and details with a toast, and its swipe menu's first
        // item gives the same toast as the void button.
        search(list, shop);
        assertEquals("不支持店鋪碼交易撤銷", tap(list, R.id.ib_cancel));
        assertEquals("不支持店鋪碼交易退款", tap(list, R.id.ib_refund));
        assertEquals("不支持查看店鋪碼退款詳情", tap(list, R.id.ib_refund_detail));
        swipe(list, 1).get(0).performClick();
        assertEquals("不支持店鋪碼交易撤銷", ShadowToast.getTextOfLatestToast());

        // Today's paid trade can't be refunded but can be voided from the swipe menu, which opens
        // the password screen; a wrong password keeps that screen open with a toast.
        search(list, paid.getString("Refer_no"));
        assertEquals(list.getString(R.string.cannot_refund), tap(list, R.id.ib_refund));
        swipe(list, 1).get(0).performClick();
        InputPasswordActivity password = start(InputPasswordActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Payment password error", enter(password, null, "0000"));
        assertNull(enter(password, null, OPERATOR_PASSWORD));
        back(list, password);
        // After the void the row is labelled cancelled and the stored order is closed with a void
        // count of 1.
        assertEquals(R.drawable.label_cancel, label(row(list, 1)));
        Order stored = MyApplication.dbUtil.findById(Order.class, paid.getString("Trade_Key"));
        assertEquals("TRADE_CLOSED", stored.trade_status);
        assertEquals("1", stored.cancel_num);

        // A voided row opens no menu, and both buttons answer that it was voided.
        assertTrue(swipe(list, 1).isEmpty());
        assertEquals(list.getString(R.string.toast_voided), tap(list, R.id.ib_cancel));
        assertEquals(list.getString(R.string.toast_voided), tap(list, R.id.ib_refund));

        // a void the server already has (code 29) is answered once, with the state it synced
        List<String> answers = new ArrayList<String>();
        NetWorkServer.cancelOrder(list, stored, OPERATOR_PASSWORD, new NetWorkServer.CancelOrderCallBack() {
            public void onSuccess(CancelResult result) {
                answers.add(result.trade_status);
            }

            public void onFailure() {
                answers.add("failure");
            }
        });
        waitFor(() -> answers.contains("TRADE_CLOSED"));
        // Exactly one entry must be present, so no onFailure call may come before the success.
        assertEquals(List.of("TRADE_CLOSED"), answers);
    }

    @Test
    public void aVoidOrRefundUnansweredForOverAMinuteShowsTheNetworkErrorAndDropsItsDialog() throws Exception {
        TradeListActivity list = openList(this);
        // The shared dialog is set first so the timeout has one to dismiss, as during a real void.
        NetWorkServer.dialog = LoadingDialog.showProgress(list, list.getString(R.string.cancel_order), false);
        list.startTimer(); // as cancelOrder and refundOrder do before their request
        // Real time passes here: 61500 ms is one minute plus 1.5 s of margin, and idling the main
        // looper then runs what the timer posted.
        Thread.sleep(61500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(NetWorkServer.dialog);
    }

    @Test
    public void refundsPartlyAndTheListFollowsTheUpdateTime() throws Exception {
        // A trade dated yesterday at 120000 can be refunded but not voided.
        String day = day(-1);
        String ref = trade("10.00", "Merchant:demo", day + "120000").getString("Refer_no");
        TradeListActivity list = openList(this);
        pickDate(list, day);
        refresh(list);
        search(list, ref);
        assertEquals(list.getString(R.string.cannot_cancel), tap(list, R.id.ib_cancel));

        InputRefundAmountActivity screen = refundScreen(list);
        // Refunding 3.00 of 10.00 leaves 7.00, so the later 8.00 request is refused with that
        // amount in the toast.
        assertNull(enter(screen, "3.00", OPERATOR_PASSWORD));
        back(list, screen);
        assertEquals(R.drawable.label_refund, label(row(list, 1)));
        screen = refundScreen(list);
        // A new second keeps this refund's number from matching the first one.
        nextSecond();
        assertEquals("refund amount is more than the amount left (HKD 7.00)", enter(screen, "8.00", OPERATOR_PASSWORD));

        // the refund changed the trade's update time; a refresh stores the changed trade
        assertEquals(list.getString(R.string.update_info_head) + 1 + list.getString(R.string.update_info_end),
                refresh(list));
        // Listing by update time moves the trade to today, the day of its refund.
        list.findViewById(R.id.rb_update_time).performClick();
        assertEquals(List.of(), rows(list));
        pickDate(list, day(0));
        assertEquals(List.of(ref), rows(list));
        // After the dialog's first item, today is empty again and yesterday lists the trade, as it
        // did before the switch.
        list.findViewById(R.id.iv_show).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(List.of(), rows(list));
        pickDate(list, day);
        assertEquals(List.of(ref), rows(list));
    }

    @Test
    public void refundsFullyAndShowsTheRefundsNewestFirst() throws Exception {
        // Refunds of 4.00 and then 6.00 bring the 10.00 trade to fully refunded.
        String day = day(-2);
        JSONObject paid = trade("10.00", "Merchant:demo", day + "120000");
        String key = paid.getString("Trade_Key");
        TradeListActivity list = openList(this);
        pickDate(list, day);
        refresh(list);
        search(list, paid.getString("Refer_no"));
        InputRefundAmountActivity screen = refundScreen(list);
        assertNull(enter(screen, "4.00", OPERATOR_PASSWORD));
        back(list, screen);

        // a refund of the last minute that the server has not finished holds the next one back
        RefundRequest pending = new RefundRequest();
        // deleteById below uses the trade key, so the request is stored under trade_key;
        // request_time of now places it within the last minute.
        pending.trade_key = key;
        pending.refund_no = "000000000000";
        pending.request_time = TimeUtil.getNowTime();
        MyApplication.dbUtil.save(pending);
        screen = refundScreen(list);
        assertEquals("請勿過於頻繁操作退款，1分鐘後重試", enter(screen, "6.00", OPERATOR_PASSWORD));
        MyApplication.dbUtil.deleteById(RefundRequest.class, key);
        nextSecond();
        // The refused screen stays open and is reused for the retry.
        assertNull(enter(screen, "6.00", OPERATOR_PASSWORD));
        back(list, screen);
        assertEquals(R.drawable.label_refund, label(row(list, 1)));
        // A fully refunded trade answers the refund button with toast_voided.
        assertEquals(list.getString(R.string.toast_voided), tap(list, R.id.ib_refund));

        // the local row still shows the trade unrefunded, as when it was refunded elsewhere
        Order stored = MyApplication.dbUtil.findById(Order.class, key);
        // Only trade_status is written, so the row shows a sale until opening the details restores
        // the stored order.
        stored.trade_status = "TRADE_SUCCESS";
        MyApplication.dbUtil.update(stored, "trade_status");
        // After btn_ok the row shows the local change, the sale label.
        list.findViewById(R.id.btn_ok).performClick();
        assertEquals(R.drawable.label_sale, label(row(list, 1)));
        assertNull(tap(list, R.id.ib_refund_detail));
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes each intent it returns; the loop drops intents without a
        // component until the detail screen's intent arrives.
        waitFor(() -> (opened[0] = shadowOf(list).getNextStartedActivity()) != null && opened[0].getComponent() != null);
        TradeRefundDetailActivity detail = start(TradeRefundDetailActivity.class, opened[0]);
        stored = MyApplication.dbUtil.findById(Order.class, key);
        assertEquals("TRADE_CLOSED", stored.trade_status);
        assertEquals("2", stored.refund_num);
        assertEquals(2, MyApplication.dbUtil.count(RefundOrder.class));
        assertEquals(R.drawable.label_refund, label(row(list, 1)));
        ListView refunds = detail.findViewById(R.id.lv);
        // Rows come newest first: the 6.00 refund before the 4.00 one.
        assertEquals(2, refunds.getCount());
        assertEquals("HKD 6.00", text(refunds.getAdapter().getView(0, null, refunds).findViewById(R.id.tv_refund_amount)));
        assertEquals("HKD 4.00", text(refunds.getAdapter().getView(1, null, refunds).findViewById(R.id.tv_refund_amount)));
    }
}
