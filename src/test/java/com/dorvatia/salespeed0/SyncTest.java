package com.dorvatia.salespeed0;

import static com.dorvatia.salespeed0.TradeListTest.openList;
import static com.dorvatia.salespeed0.TradeListTest.refresh;
import static com.dorvatia.salespeed0.TradeListTest.rows;
import static com.dorvatia.salespeed0.TradeListTest.trade;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;

import com.dorvatia.salespeed0.activity.TradeListActivity;
import com.dorvatia.salespeed0.entity.NotifyInfo;
import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.entity.RefundOrder;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The sync (timed and manual) and the daily purge, both run by MyApplication's timers. */
public class SyncTest extends AppTest {

    static <T> T find(Class<T> type, String id) {
        try {
            return MyApplication.dbUtil.findById(type, id);
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    /** The clip the announcement of an amount plays: the voice's clips merged into one file. */
    DataSource clip(String amount) {
        String music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getPath();
        return DataSource.toDataSource(app, Uri.parse(music + "/xiao_mei_" + amount + ".mp3"));
    }

    @Test
    public void timedSyncStoresAndAnnouncesNewTradesManualSyncOnlyStores() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TradeListActivity list = openList(this);
        refresh(list); // other tests' trades of the last 15 minutes are stored first, so only this one is new
        JSONObject first = trade("5.60", "Shop sale", null);
        // the app's start schedules the 15-minute sync on a Timer whose first run is at once
        app.onCreate();
        waitFor(() -> rows(list).contains(first.optString("Refer_no")));
        assertNotNull(find(Order.class, first.getString("Trade_Key")));
        // (the player gets the clip; Robolectric's player has no playback speed, so it stops at prepared)
        assertEquals(clip("5.60"), shadowOf(SpeedUtil.mediaPlayer).getDataSource());

        JSONObject second = trade("6.70", "Shop sale", null);
        refresh(list);
        assertNotNull(find(Order.class, second.getString("Trade_Key")));
        assertEquals(clip("5.60"), shadowOf(SpeedUtil.mediaPlayer).getDataSource());
    }

    @Test
    public void dailyPurgeDropsTradesRefundsAndNoticesOlderThanAMonth() throws Exception {
        LocalDate monthAgo = LocalDate.now().minusMonths(1);
        String kept = monthAgo.format(DateTimeFormatter.BASIC_ISO_DATE);
        String dropped = monthAgo.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        for (String date : new String[] {kept, dropped}) {
            Order order = new Order();
            order.trade_key = "T" + date;
            order.date = date;
            RefundOrder refund = new RefundOrder();
            refund.refund_no = "R" + date;
            refund.refund_date = date;
            NotifyInfo notice = new NotifyInfo();
            notice.trade_key = "N" + date;
            notice.date = date;
            MyApplication.dbUtil.save(order);
            MyApplication.dbUtil.save(refund);
            MyApplication.dbUtil.save(notice);
        }
        app.onCreate();
        waitFor(() -> find(NotifyInfo.class, "N" + dropped) == null);
        assertNull(find(Order.class, "T" + dropped));
        assertNull(find(RefundOrder.class, "R" + dropped));
        assertTrue(find(Order.class, "T" + kept) != null && find(RefundOrder.class, "R" + kept) != null
                && find(NotifyInfo.class, "N" + kept) != null);
    }
}
