/*
 * Runs MyApplication.onCreate on the test app from a prepared state and checks each thing it sets
 * up. Before starting, the test clears the copied clips and the notification channel, swaps in a
 * recording handler as the earlier crash handler, creates an old log and a current log, and plants
 * a table_order row under two database versions. The assertions run inside try, so the finally
 * block always restores CrashHandler's stored handler and makes it the default again.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dorvatia.salespeed0.entity.Order;
import com.dorvatia.salespeed0.utils.TimeUtil;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** What MyApplication.onCreate sets up when the host starts the app, the old-log cleanup included. */
public class AppStartTest extends AppTest {

    @Test
    public void startCopiesClipsOpensDatabaseMakesChannelInstallsCrashHandlerAndDropsOldLogs() throws Exception {
        // Emptied first, so the byte comparison below proves that onCreate copied the clips during
        // this run.
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        for (File clip : music.listFiles()) {
            clip.delete();
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.deleteNotificationChannel("EFTPay_Biz_channel_01");
        // Read by reflection so the finally block can put back the earlier handler that
        // CrashHandler held before this test.
        Field earlier = CrashHandler.class.getDeclaredField("defaultHandler");
        earlier.setAccessible(true);
        Object restore = earlier.get(CrashHandler.getInstance());
        boolean[] handedOn = {false};
        // Installed before any onCreate, so CrashHandler.init stores this lambda as the handler it
        // hands crashes to; init does nothing when it is already the default, so the lambda
        // survives all three starts.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = true);
        File logs = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "logs");
        logs.mkdirs();
        Calendar old = Calendar.getInstance();
        old.add(Calendar.MONTH, -4);
        // %tF writes the Calendar as year-month-day with dashes; four months back lies beyond the
        // three-month age the test expects to be purged.
        File oldLog = new File(logs, String.format(Locale.US, "%tF.log", old));
        File todayLog = new File(logs, TimeUtil.getNowDate_() + ".log");
        // createNewFile is false for a file that already exists, so leftovers from an earlier run
        // fail here.
        assertTrue(oldLog.createNewFile() && todayLog.createNewFile());

        // a database of another version holding a table_order is dropped
        legacyOrderTable(7);
        app.onCreate();
        assertEquals(0, MyApplication.dbUtil.count(Order.class));

        // the same version keeps its rows and gains payment_type, once, however often the app starts
        legacyOrderTable(8);
        app.onCreate();
        app.onCreate();
        try {
            assertEquals(1, MyApplication.dbUtil.count(Order.class));
            Order order = MyApplication.dbUtil.findById(Order.class, "K1");
            order.paymentType = "ALIPAYHK";
            MyApplication.dbUtil.saveOrUpdate(order);
            assertEquals("ALIPAYHK", MyApplication.dbUtil.findById(Order.class, "K1").paymentType);

            for (String name : new String[] {"xiao_mei_num_1", "dalong_logout", "mary_hong_kong_dollar", "henry_900"}) {
                try (InputStream raw = app.getResources().openRawResource(
                        app.getResources().getIdentifier(name, "raw", app.getPackageName()))) {
                    assertTrue(name, Arrays.equals(raw.readAllBytes(),
                            Files.readAllBytes(new File(music, name + ".mp3").toPath())));
                }
            }
            NotificationChannel channel = notifications.getNotificationChannel("EFTPay_Biz_channel_01");
            assertNotNull(channel);
            assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            // Called directly rather than through a thrown exception, so the test thread keeps
            // running after the crash path.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
            assertTrue("the earlier handler gets the crash", handedOn[0]);
            assertTrue(new String(Files.readAllBytes(todayLog.toPath()), "UTF-8").contains("boom"));

            assertFalse("a log more than three months old is deleted", oldLog.exists());
            assertTrue("today's log is kept", todayLog.exists());
        } finally {
            earlier.set(CrashHandler.getInstance(), restore);
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        }
    }

    /** A table_order without payment_type holding one row, in a database of that version. */
    private static void legacyOrderTable(int version) throws Exception {
        synchronized (MyApplication.dbUtil) {
            SQLiteDatabase db = MyApplication.dbUtil.getDatabase();
            db.execSQL("DROP TABLE IF EXISTS table_order");
            // count makes DbUtils create table_order again from Order's columns; the next line
            // removes payment_type to leave the table without it.
            MyApplication.dbUtil.count(Order.class);
            db.execSQL("ALTER TABLE table_order DROP COLUMN payment_type");
            db.execSQL("INSERT INTO table_order (trade_key, date) VALUES (?, ?)", new Object[] {"K1", TimeUtil.getNowDate()});
            // Sets SQLite's user_version, the version the database reports when the app opens it.
            db.setVersion(version);
        }
    }
}
