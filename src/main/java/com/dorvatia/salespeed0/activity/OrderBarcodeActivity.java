/*
 * Shows a payment QR code for one order, with a logo drawn into it, and keeps the screen on while
 * it is shown. onCreate reads the QRCode, HKD amount, remark, tip fee and wallet type from the
 * launching Intent, sizes the code area, then calls updateQRCode. updateQRCode restarts a
 * 15-minute repeating timer and hands the code to updateView, which draws it on the UI thread.
 * When the timer fires, an input-amount order closes the screen, while a fixed code is fetched
 * again through NetWorkServer.getQRCode and redrawn. The static activity field lets getActivity
 * return the live instance, so updateQRCode can also be called from outside with a
 * MyNotificationService callback.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.MyNotificationService;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.QRCode;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.BitmapUtil;
import com.dorvatia.salespeed0.utils.FileUtil;
import com.dorvatia.salespeed0.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class OrderBarcodeActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getActivity returns null whenever no order
     * screen is alive.
     */
    private static OrderBarcodeActivity activity;
    TextView tv_status;
    ImageView iv_barcode;
    RelativeLayout rl_barcode;
    TextView tv_amount;
    TextView tv_shop_name;
    LinearLayout ll_alipay_plus;
    User user;
    /**
     * The QR bitmap on screen; updateView recycles it before drawing the next one, save copies it,
     * and onDestroy recycles it.
     */
    Bitmap bmp;
    /**
     * Decoded once in onCreate and drawn into every QR code built by updateView; it must outlive
     * all of them, so it is recycled only in onDestroy.
     */
    Bitmap logo;
    public QRCode qrcode;
    public double amount_hkd;
    public double amount_rmb;
    public String remark;
    public String tip_fee;
    public int wallet_type;
    /**
     * True means a one-off order code and false means a fixed merchant code; this picks what the
     * timer does and how updateQRCode treats a call that carries a callback.
     */
    public boolean isInputAmount = true;
    PowerManager powerManager;
    Timer timer;

    /**
     * Reads the shared MyApplication.auto_refresh flag only at call time, so the label changes
     * only when this method runs again.
     */
    public void setStatus() {
        if(MyApplication.auto_refresh){
            tv_status.setText(R.string.status_online);
        }else{
            tv_status.setText(R.string.status_offline);
        }
    }

    private void injectView() {
        tv_status = findViewById(R.id.tv_status);
        iv_barcode = findViewById(R.id.iv_barcode);
        rl_barcode = findViewById(R.id.rl_barcode);
        tv_amount = findViewById(R.id.tv_amount);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        ll_alipay_plus = findViewById(R.id.ll_alipay_plus);
        findViewById(R.id.back).setOnClickListener(this::back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_order_barcode);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Keeps the display awake while this window is in front, so the customer can scan without
        // the screen dimming.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user = User.get(this);
        ViewUtils.inject(this);
        injectView();
        tv_shop_name.setText("" + User.get(this).userName);
        // Missing extras fall back to these defaults: isInputAmount true, both amounts 0 and
        // wallet type 1, while qrcode, remark and tip_fee stay null.
        qrcode = (QRCode) getIntent().getSerializableExtra("qrcode");
        isInputAmount = getIntent().getBooleanExtra("isInputAmount", true);
        amount_hkd = getIntent().getDoubleExtra("amount_hkd", 0);
        amount_rmb = getIntent().getDoubleExtra("amount_rmb", 0);
        remark = getIntent().getStringExtra("remark");
        tip_fee = getIntent().getStringExtra("tip_fee");
        wallet_type = getIntent().getIntExtra("wallet_type", 1);
        // The double is turned into a string before formatting; for example 12.5 becomes "12.5"
        // and is passed to StringUtil.formatMoney.
        tv_amount.setText("HKD " + StringUtil.formatMoney("" + amount_hkd));
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        // The constructor size is overwritten just below. For a 1080-pixel-wide screen the box is
        // 720 by 720 with 180 on each side, and 180 + 720 + 180 = 1080 centres it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(3 * width / 4, 3 * width / 4);
        lp.width = 2 * width / 3;
        lp.height = lp.width;
        lp.leftMargin = width / 6;
        lp.rightMargin = lp.leftMargin;
        rl_barcode.setLayoutParams(lp);
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_alipay);
        // The Alipay+ badge is shown only for users whose PlusFlag is set.
        if (user.PlusFlag) {
            ll_alipay_plus.setVisibility(View.VISIBLE);
        } else {
            ll_alipay_plus.setVisibility(View.GONE);
        }
        // The first draw also starts the refresh timer; with a null callback, both branches of
        // updateQRCode draw the code.
        updateQRCode(qrcode, null);
        iv_barcode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                save();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
        setStatus();
    }

    /**
     * Any earlier timer is cancelled first, so only one refresh is ever pending. Each call
     * restarts the countdown at 15 * 60 * 1000 = 900000 ms, used both as the first delay and as
     * the repeat period.
     */
    private void initTimer() {
        if (this.timer != null){
            this.timer.cancel();// 先取消定时产生任务
            this.timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's own thread; update hands the network call to the UI
                // thread itself.
                if(isInputAmount) {
                    finish();
                }else{
                    update();
                }
            }
        },15*60*1000,15*60*1000);
    }

    @Override
    protected void onDestroy() {
        activity = null;
        // The timer is cancelled before the bitmaps are recycled, so no further refresh is
        // scheduled against them.
        if (this.timer != null){
            this.timer.cancel();// 取消定时产生任务
            this.timer = null;
        }
        try {
            if (bmp != null) {
                if (!bmp.isRecycled()){
                    bmp.recycle();
                }
                bmp = null;
            }
            if (logo != null) {
                if (!logo.isRecycled()){
                    logo.recycle();
                }
                logo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Requests a new code for the same transaction amount, tip fee, remark and wallet type. On
     * success the code goes back through updateQRCode, which also restarts the timer. On failure
     * nothing changes: the old code stays on screen and the repeating timer tries again 15 minutes
     * later.
     */
    private void update() {
        //更新二维码
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetWorkServer.getQRCode(OrderBarcodeActivity.this, qrcode.transaction_amount, tip_fee, remark, wallet_type, new NetWorkServer.GetQRCodeCallBack() {
                    @Override
                    public void onSuccess(QRCode qrcode) {
                        //更新二维码
                        updateQRCode(qrcode, null);
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }

    /**
     * Synchronized so that timer refreshes and outside callers run one at a time, and every call
     * restarts the timer. A fixed code is always drawn, with any callback finished after drawing.
     * For an input-amount order, a call without a callback draws the code, while a call with a
     * callback finishes the callback and closes the screen without drawing.
     */
    public synchronized void updateQRCode(QRCode qrcode, MyNotificationService.UpdateQRCodeCallBack callBack) {
        initTimer();
        if(!isInputAmount) {
            //商户固定收款码
            if (callBack == null) {
                updateView(qrcode, callBack);
            } else {
                updateView(qrcode, callBack);
            }
        }else{
            //用户下单
            if (callBack == null) {
                updateView(qrcode, callBack);
            } else {
                if(callBack != null){
                    callBack.finish();
                }
                finish();
            }
        }
    }

    /**
     * Stores the code at once but draws it later on the UI thread. An empty qrcode string only
     * shows an error toast and leaves the callback unfinished.
     */
    private void updateView(QRCode qrcode, MyNotificationService.UpdateQRCodeCallBack callBack) {
        this.qrcode = qrcode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(qrcode.qrcode)) {
                    Toast.makeText(OrderBarcodeActivity.this, R.string.qrcode_error, Toast.LENGTH_SHORT).show();
                } else {
                    try{
                        try {
                            // The old bitmap is recycled before the new one is built, so at most
                            // one QR bitmap is held at a time.
                            if (bmp != null) {
                                if (!bmp.isRecycled()){
                                    bmp.recycle();
                                }
                                bmp = null;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // If building or setting the image throws, the error is logged and the
                        // callback below still runs.
                        bmp = BitmapUtil.createColorQRImage(OrderBarcodeActivity.this, qrcode.qrcode, logo);
                        iv_barcode.setImageBitmap(bmp);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    if (callBack != null) {
                        callBack.finish();
                    }
                }
            }
        });
    }

    /**
     * Writes the image to "orderbarcode.jpg" through FileUtil on a new thread and posts the
     * success toast back to the UI thread. An IOException is only logged and shows no toast. If no
     * code has been drawn yet, a failure toast appears at once.
     */
    private void save() {
        if (bmp != null) {
            // a copy, as the shown image may be recycled or replaced while it is written
            final Bitmap image = bmp.copy(bmp.getConfig(), false);
            new Thread() {
                public void run() {
                    try {
                        FileUtil.saveFile(getApplicationContext(), image, "orderbarcode.jpg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.save_order_finish_info, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            Toast.makeText(OrderBarcodeActivity.this, R.string.save_picture_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the amount of whichever code updateView stored last, so it follows refreshes.
     */
    public String getAmount() {
        return qrcode.transaction_amount;
    }

    public static OrderBarcodeActivity getActivity() {
        return activity;
    }

    private void back(View v) {
        finish();
    }

}
