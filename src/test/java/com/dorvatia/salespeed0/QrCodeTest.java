/*
 * Robolectric tests for the shop-code, order-code and amount-input screens. Screens are opened by
 * tapping the way a user does, and the QR bitmap shown is decoded with ZXing. The decoded code is
 * then paid on the stub server, and the app's reaction is checked: gallery and file saves, toasts,
 * HKD/RMB conversion, the 15-minute timer, and the renewal of a fixed code. The static helpers
 * scan, text, tap and field are also used by ReportTest.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatia.salespeed0.activity.InputAmountActivity;
import com.dorvatia.salespeed0.activity.MainActivity;
import com.dorvatia.salespeed0.activity.OrderBarcodeActivity;
import com.dorvatia.salespeed0.activity.ShopBarcodeActivity;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.utils.TimeUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class QrCodeTest extends AppTest {
    /** What a buyer's scanner reads from the code on screen. */
    static String scan(Activity screen) throws Exception {
        // The barcode view must hold a BitmapDrawable; any other drawable makes this cast throw.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        // Copies the pixels row by row into the array, with stride equal to the width.
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white. decode throws if no QR code
        // can be found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the view and starts, with the very intent the app started, the screen it opened. */
    static <T extends Activity> T tap(Activity screen, int id, Class<T> type) {
        screen.findViewById(id).performClick();
        Intent[] started = new Intent[1];
        // Polled, because the click may start the next activity only after returning. The intent
        // is consumed once it is read.
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The new screen is started with the intent the app built, so its extras reach that
        // screen.
        return start(type, started[0]);
    }

    String nextToast(Runnable action) {
        // Counts toasts instead of comparing text, so a toast with the same text as the previous
        // one is still seen as new.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The main menu after login, notifications already allowed (so it asks for nothing). */
    MainActivity mainMenu() {
        // Granted up front so the main menu makes no permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return start(MainActivity.class, login(LOGIN, PASSWORD));
    }

    InputAmountActivity inputAmount() {
        // order numbers count in seconds: one an earlier test paid in this second would be refused
        VoidRefundTest.nextSecond();
        return tap(mainMenu(), R.id.ll_order_barcode, InputAmountActivity.class);
    }

    static OrderBarcodeActivity requestCode(InputAmountActivity input, String amount) {
        ((EditText) input.findViewById(R.id.et_amount)).setText(amount);
        return tap(input, R.id.btn_ok, OrderBarcodeActivity.class);
    }

    /** The task the screen put on its java.util.Timer, checked to run in 15 minutes and every 15 minutes. */
    static TimerTask scheduledTask(OrderBarcodeActivity screen) throws Exception {
        // Reads the timer's private fields by reflection. In the JDK's Timer, the task queue is a
        // heap whose index 1 holds the next task to run.
        Timer timer = (Timer) field(OrderBarcodeActivity.class, "timer").get(screen);
        Object queue = field(Timer.class, "queue").get(timer);
        TimerTask task = ((TimerTask[]) field(queue.getClass(), "queue").get(queue))[1];
        // Math.abs accepts both scheduling styles: the JDK stores a fixed-delay period as negative
        // and a fixed-rate period as positive.
        assertEquals(15 * 60 * 1000L, Math.abs(field(TimerTask.class, "period").getLong(task)));
        long delay = field(TimerTask.class, "nextExecutionTime").getLong(task) - System.currentTimeMillis();
        // The delay must fall in (14, 15] minutes. For example, 900000 ms passes and 840000 ms
        // fails; the window allows up to a minute of elapsed test time.
        assertTrue("delay " + delay, delay > 14 * 60 * 1000L && delay <= 15 * 60 * 1000L);
        return task;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because every field read through this helper is private.
        field.setAccessible(true);
        return field;
    }

    @Test
    public void shopCodeIsShownAsQrCodeAndSavedToTheGallery() throws Exception {
        ShopBarcodeActivity shop = tap(mainMenu(), R.id.ll_shop_barcode, ShopBarcodeActivity.class);
        assertEquals(SHOP_QR_CODE, scan(shop));
        assertEquals(app.getString(R.string.status_online), text(shop, R.id.tv_status));
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Registers a stream for the gallery entry the save writes into, so the bytes written can
        // be counted.
        Uri first = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(app.getContentResolver()).registerOutputStream(first, gallery);
        assertEquals(app.getString(R.string.save_picture_finish_info),
                nextToast(() -> shop.findViewById(R.id.btn_save).performClick()));
        assertTrue(gallery.size() > 0);
        // the gallery takes no second picture
        assertEquals(app.getString(R.string.save_picture_failed),
                nextToast(() -> shop.findViewById(R.id.btn_save).performClick()));

        // a save still being written when the screen is left ends with its toast all the same
        CountDownLatch left = new CountDownLatch(1);
        // Every write on this stream blocks until the latch opens. The save is therefore still in
        // progress while the screen goes through pause, stop and destroy.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/3"),
                new OutputStream() {
                    public void write(int b) throws IOException {
                        try {
                            left.await();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                });
        // setup takes a fresh screen through create, start and resume.
        ActivityController<ShopBarcodeActivity> screen = Robolectric.buildActivity(ShopBarcodeActivity.class).setup();
        // The toast must still arrive even though the screen was destroyed before the write
        // finished.
        assertEquals(app.getString(R.string.save_picture_finish_info), nextToast(() -> {
            screen.get().findViewById(R.id.btn_save).performClick();
            screen.pause().stop().destroy();
            left.countDown();
        }));
    }

    @Test
    public void shopCodeScreenBeforeAnyLogin() {
        // The count is taken before start, because the error toast is shown while the screen
        // starts.
        int shown = ShadowToast.shownToastCount();
        // A null intent and no login, so the screen has no shop code to show.
        ShopBarcodeActivity shop = start(ShopBarcodeActivity.class, null);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.qrcode_error), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.status_offline), text(shop, R.id.tv_status));
        assertEquals(app.getString(R.string.save_picture_failed),
                nextToast(() -> shop.findViewById(R.id.btn_save).performClick()));
    }

    @Test
    public void amountWithTipGivesTheOrderCodeForItsHkdAmountWithTheRmbConversion() throws Exception {
        // Saved before the input screen opens, so the screen reads these settings when it starts.
        Setting setting = Setting.get(app);
        setting.exchangeRateEnable = true;
        setting.show_tip_fee = true;
        setting.save(app);
        InputAmountActivity input = inputAmount();
        // Waits for the exchange rate fetch. The line shows RMB only once the rate is known.
        waitFor(() -> text(input, R.id.tv_trade_info).contains("RMB"));
        ((EditText) input.findViewById(R.id.et_amount)).setText("12.34");
        // 12.34 × 0.925 = 11.4145, shown as 11.41.
        assertTrue(text(input, R.id.tv_trade_info).endsWith("\n1港幣=0.925人民幣     RMB 11.41"));
        ((EditText) input.findViewById(R.id.et_tip_fee)).setText("1");
        ((EditText) input.findViewById(R.id.et_remark)).setText("table 5");
        input.findViewById(R.id.rb_wallet_cn).performClick();

        OrderBarcodeActivity order = tap(input, R.id.btn_ok, OrderBarcodeActivity.class);
        // Holds the typed 12.34 without the tip, while the code itself is for 13.34.
        assertEquals(12.34, order.amount_rmb, 0.001);
        assertEquals(1, order.wallet_type);
        // The typed 12.34 plus the tip of 1 gives 13.34.
        assertEquals("HKD 13.34", text(order, R.id.tv_amount));
        // Paying with only the scanned code shows that the amount and the subject travel inside
        // the code.
        JSONObject trade = pay(new JSONObject().put("QR_Code", scan(order)));
        assertEquals(order.qrcode.out_trade_no, trade.getString("Out_trade_no"));
        assertEquals("13.34", trade.getString("Total_fee"));
        // The remark is followed by a note of the tip amount.
        assertEquals("table 5[小費金額:HKD1.0]", trade.getString("Subject"));
    }

    @Test
    public void orderCodeIsSavedOnLongPressAndClosesWhenPaid() throws Exception {
        // The typed "8.8" is shown with two decimals, as 8.80.
        OrderBarcodeActivity order = requestCode(inputAmount(), "8.8");
        assertEquals("HKD 8.80", text(order, R.id.tv_amount));
        assertEquals(app.getString(R.string.save_order_finish_info),
                nextToast(() -> order.findViewById(R.id.iv_barcode).performLongClick()));
        // The long press writes the image under the app's external pictures directory.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "EFTPayment/orderbarcode.jpg");
        assertTrue(saved.length() > 0);

        JSONObject trade = pay(new JSONObject().put("QR_Code", scan(order)));
        // Payment on the server alone does not close the screen; the paid push does.
        assertFalse(order.isFinishing());
        PushTest.deliver(app, PushTest.paidNotice(trade));
        waitFor(order::isFinishing);
    }

    @Test
    public void after15MinutesAnOrderCodeClosesAndAFixedCodeIsRenewed() throws Exception {
        InputAmountActivity input = inputAmount();
        OrderBarcodeActivity order = requestCode(input, "5");
        // Runs the timer task directly instead of waiting 15 minutes.
        scheduledTask(order).run();
        assertTrue(order.isFinishing());

        // With rb1 checked, the next code is renewed rather than closed when the task runs.
        input.findViewById(R.id.rb1).performClick();
        OrderBarcodeActivity fixed = requestCode(input, "6");
        QRCode first = fixed.qrcode;
        scheduledTask(fixed).run();
        // The renewal swaps in a new QRCode object later, so the test compares references.
        waitFor(() -> fixed.qrcode != first);
        assertNotEquals(first.retrieval_reference_number, fixed.qrcode.retrieval_reference_number);
        // The typed "6" carries over to the renewed code as "6.00".
        assertEquals("6.00", fixed.qrcode.transaction_amount);
        assertEquals(fixed.qrcode.qrcode, scan(fixed));

        // paid: the fixed code stays open with a new code (Out_trade_no counts in seconds, so the
        // renewal waits for the next second)
        QRCode paid = fixed.qrcode;
        JSONObject trade = pay(new JSONObject().put("QR_Code", scan(fixed)));
        String second = TimeUtil.getNowTime12();
        waitFor(() -> !second.equals(TimeUtil.getNowTime12()));
        PushTest.deliver(app, PushTest.paidNotice(trade));
        // The flag being clear means the service has finished fetching the replacement code.
        waitFor(() -> fixed.qrcode != paid && !MyNotificationService.flag_getting_qrcode);
        assertFalse(fixed.isFinishing());
        assertNotEquals(paid.out_trade_no, fixed.qrcode.out_trade_no);
        assertEquals(fixed.qrcode.qrcode, scan(fixed));
    }

    @Test
    public void amountInputRules() throws Exception {
        Setting setting = Setting.get(app);
        setting.exchangeRateEnable = true;
        setting.save(app);
        InputAmountActivity input = inputAmount();
        EditText amount = input.findViewById(R.id.et_amount);
        // Each pair is the typed text and what the field keeps. More than two decimals are cut, a
        // bare "." gets a leading zero, "05" keeps only "0", and "0.5" stays as typed.
        String[][] typed = {{"12.345", "12.34"}, {".", "0."}, {"05", "0"}, {"0.5", "0.5"}};
        for (String[] t : typed) {
            amount.setText(t[0]);
            assertEquals(t[0], t[1], amount.getText().toString());
        }
        // Empty and every zero form are refused with the same toast.
        for (String zero : new String[] {"", "0", "0.", "0.0", "0.00"}) {
            amount.setText(zero);
            assertEquals(zero, app.getString(R.string.toast_input_amount),
                    nextToast(() -> input.findViewById(R.id.btn_ok).performClick()));
        }

        // RMB: the rate is fetched again and the code is asked for the amount in HKD
        waitFor(() -> text(input, R.id.tv_trade_info).contains("RMB"));
        // Switches to entering the amount in RMB.
        input.findViewById(R.id.rb_rmb).performClick();
        amount.setText("9.25");
        waitFor(() -> text(input, R.id.tv_trade_info).contains("HKD"));
        assertEquals(app.getString(R.string.text_input_amount_rmb), text(input, R.id.tv_input_label));
        // 9.25 × 1.081081 = 9.99999925, shown as HKD 10.00. The rate is 1 / 0.925 to six decimals.
        assertTrue(text(input, R.id.tv_trade_info).endsWith("\n1人民幣=1.081081港幣     HKD 10.00"));
        OrderBarcodeActivity order = tap(input, R.id.btn_ok, OrderBarcodeActivity.class);
        assertEquals("HKD 10.00", text(order, R.id.tv_amount));
        // The order code is requested for the converted HKD amount, not for the typed RMB.
        assertEquals("10.00", order.qrcode.transaction_amount);
    }
}
