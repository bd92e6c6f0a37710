/*
 * Fixes the bounds of TimeUtil's date windows, its time-tolerance checks and Filter's database
 * look-ups. These are the rules the trade list, sync, purge and push depend on. Dates are built
 * from LocalDate.now(), so the cases follow the real clock. date and hoursFromNow produce the
 * yyyyMMdd and yyyyMMddHHmmss text the app stores, and day comes from TradeListTest. The Filter
 * case saves rows through MyApplication.dbUtil and then queries the same database.
 */
package com.dorvatia.salespeed0;

import static com.dorvatia.salespeed0.TradeListTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.TradeQuery;
import com.dorvatia.salespeed0.utils.Filter;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The rules the list, sync, purge and push rest on: TimeUtil's windows and Filter's look-ups. */
public class TimeRulesTest extends AppTest {

    static String date(LocalDate date) {
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String hoursFromNow(int hours) {
        return LocalDateTime.now().plusHours(hours).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    @Test
    public void dayWindowsKeepTheirBounds() {
        LocalDate today = LocalDate.now();
        // isInaMonth excludes the day exactly one month back and includes the day after it. With
        // today 20240315, 20240215 is false and 20240216 is true. Future days such as tomorrow are
        // false.
        assertTrue(TimeUtil.isInaMonth(day(-1)));
        assertTrue(TimeUtil.isInaMonth(date(today.minusMonths(1).plusDays(1))));
        assertFalse(TimeUtil.isInaMonth(date(today.minusMonths(1))));
        assertFalse(TimeUtil.isInaMonth(day(1)));

        // The seven-day window covers today and the six days before it, so day(-7) is already
        // outside.
        assertTrue(TimeUtil.isIn7day(day(-6)));
        assertFalse(TimeUtil.isIn7day(day(-7)));
        assertFalse(TimeUtil.isIn7day(day(1)));

        // isInnMonth follows the same bounds for n months: exactly three months back is out, one
        // day later is in. Text that cannot be parsed gives false rather than an exception.
        assertTrue(TimeUtil.isInnMonth(day(0), 3));
        assertTrue(TimeUtil.isInnMonth(date(today.minusMonths(3).plusDays(1)), 3));
        assertFalse(TimeUtil.isInnMonth(date(today.minusMonths(3)), 3));
        assertFalse(TimeUtil.isInnMonth(day(2), 3));
        assertFalse(TimeUtil.isInnMonth("not a date", 3));

        // The day is widened to its first and last second. 20240229 is a leap day and comes back
        // unchanged apart from the added times.
        assertEquals("20240229000000", TimeUtil.get00Time("20240229"));
        assertEquals("20240229235959", TimeUtil.get01Time("20240229"));
        // the purge compares stored yyyyMMdd dates with this as text
        assertEquals(date(today.minusMonths(1)), TimeUtil.getLastMonthDay());
        // formatTime turns "yyyy-MM-dd HH:mm:ss" into compact digits. Its first eight characters
        // are the yyyyMMdd day, here yesterday.
        assertEquals(day(-1), TimeUtil.formatTime(LocalDateTime.now().minusDays(1)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))).substring(0, 8));
        // StringUtil.formatTime converts in the opposite direction, from compact digits to the
        // separated form.
        assertEquals("2024-03-05 14:30:00", StringUtil.formatTime("20240305143000"));
    }

    @Test
    public void replyAndPushTimesMustBeNearTheirReference() {
        // Times four hours either side of now are accepted and eight hours either side are
        // rejected. The exact cut-off between the two is not fixed by these cases.
        assertTrue(TimeUtil.isTimeCorrect(hoursFromNow(0)));
        assertTrue(TimeUtil.isTimeCorrect(hoursFromNow(4)));
        assertTrue(TimeUtil.isTimeCorrect(hoursFromNow(-4)));
        assertFalse(TimeUtil.isTimeCorrect(hoursFromNow(8)));
        assertFalse(TimeUtil.isTimeCorrect(hoursFromNow(-8)));

        // For a trade at 12:00 on 20240301, the asserts accept push times from midnight of that
        // day through 18:00:00, six hours after the trade, with both ends included. One second
        // later, or the evening before, is rejected. An empty or unparseable trade time gives
        // false.
        String trade = "20240301120000";
        assertTrue(TimeUtil.isPushTimeCorrect(trade, "2024-03-01 00:00:00"));
        assertTrue(TimeUtil.isPushTimeCorrect(trade, "2024-03-01 18:00:00"));
        assertFalse(TimeUtil.isPushTimeCorrect(trade, "2024-03-01 18:00:01"));
        assertFalse(TimeUtil.isPushTimeCorrect(trade, "2024-02-29 23:59:59"));
        assertFalse(TimeUtil.isPushTimeCorrect("", "2024-03-01 12:00:00"));
        assertFalse(TimeUtil.isPushTimeCorrect("garbage", "2024-03-01 12:00:00"));
    }

    @Test
    public void filterFindsReceivedAndUnchangedOrders() throws Exception {
        DbUtils db = MyApplication.dbUtil;
        Order order = new Order();
        order.trade_key = "K1";
        db.save(order);
        NotifyInfo notice = new NotifyInfo();
        notice.trade_key = "K2";
        db.save(notice);

        // isReceived treats a null database or an empty key as already received. Otherwise it
        // finds the key in either table, the Order row K1 or the NotifyInfo row K2.
        assertTrue(Filter.isReceived(null, "K9"));
        assertTrue(Filter.isReceived(db, ""));
        assertTrue(Filter.isReceived(db, "K1"));
        assertTrue(Filter.isReceived(db, "K2"));
        assertFalse(Filter.isReceived(db, "K9"));

        // hasOrder by key looks only at Order rows, so K2, which exists only as a notice, is
        // false. An empty key still counts as present.
        assertTrue(Filter.hasOrder(db, ""));
        assertTrue(Filter.hasOrder(db, "K1"));
        assertFalse(Filter.hasOrder(db, "K2"));

        // For a listed trade, hasOrder is true only when the order is stored and no refund count,
        // cancel count or TRADE_CLOSED status is set. An empty trade key gives true even while the
        // status is still TRADE_CLOSED.
        TradeQuery.TradeQueryOrder listed = new TradeQuery.TradeQueryOrder();
        listed.trade_key = "K1";
        assertTrue(Filter.hasOrder(db, listed));
        listed.refund_num = "1";
        assertFalse(Filter.hasOrder(db, listed));
        listed.refund_num = "0";
        listed.cancel_num = "1";
        assertFalse(Filter.hasOrder(db, listed));
        listed.cancel_num = "0";
        listed.trade_status = "TRADE_CLOSED";
        assertFalse(Filter.hasOrder(db, listed));
        listed.trade_key = "";
        assertTrue(Filter.hasOrder(db, listed));
    }
}
