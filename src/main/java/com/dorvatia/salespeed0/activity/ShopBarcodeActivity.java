/*
 * Shows the merchant's fixed QR code, built once in onCreate from the qrcode stored on the User
 * with a logo drawn in, and keeps the screen on. Unlike an order code, it has no timer and is
 * never redrawn. save captures the ll_save layout as a bitmap on a background thread and stores it
 * in the gallery. On Android 6 through 9 it first needs write permission, and
 * onRequestPermissionsResult runs save again after a grant. The static activity field, set in
 * onCreate and cleared in onDestroy, is what getActivity returns.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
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
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.utils.BitmapUtil;
import com.dorvatia.salespeed0.utils.ImageUtils;
import com.dorvatia.salespeed0.utils.PermissionUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;

public class ShopBarcodeActivity extends BaseActivity {
    /**
     * Null whenever no shop-code screen is alive, because onDestroy clears it.
     */
    private static ShopBarcodeActivity activity;
    TextView tv_status;
    ImageView iv_barcode;
    RelativeLayout rl_barcode;
    TextView tv_shop_name;
    LinearLayout ll_alipay_plus;
    LinearLayout ll_save;
    /**
     * Holds the QR bitmap after onCreate; a successful save replaces it with the capture of
     * ll_save. A null value is also save's sign that no code was drawn.
     */
    Bitmap bmp;
    Bitmap logoBmp;
    User user;
    PowerManager powerManager;

    public static ShopBarcodeActivity getActivity() {
        return activity;
    }

    /**
     * Takes the label from the shared auto-refresh flag each time it is called.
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
        tv_shop_name = findViewById(R.id.tv_shop_name);
        ll_alipay_plus = findViewById(R.id.ll_alipay_plus);
        ll_save = findViewById(R.id.ll_save);
        findViewById(R.id.btn_save).setOnClickListener(this::save);
        findViewById(R.id.back).setOnClickListener(this::back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_shop_barcode);
        powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        user = User.get(this);
        ViewUtils.inject(this);
        injectView();
        tv_shop_name.setText("" + User.get(this).userName);
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        int height = size.y;
        // The constructor size is overwritten: on a 1080-pixel-wide screen the square is 720 with
        // margins of 180 on each side.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(3 * width / 4, 3 * width / 4);
        lp.width = 2 * width / 3;
        lp.height = lp.width;
        lp.leftMargin = width / 6;
        lp.rightMargin = lp.leftMargin;
        rl_barcode.setLayoutParams(lp);
        logoBmp = BitmapFactory.decodeResource(getResources(),R.drawable.logo_alipay);
        if (user.PlusFlag) {
            ll_alipay_plus.setVisibility(View.VISIBLE);
        } else {
            ll_alipay_plus.setVisibility(View.GONE);
        }
        // With an empty or null stored code, only a toast is shown and bmp stays null, so a later
        // save reports failure.
        if (!TextUtils.isEmpty(User.get(this).qrcode)) {
            bmp = BitmapUtil.createColorQRImage(this,User.get(this).qrcode,logoBmp);
            iv_barcode.setImageBitmap(bmp);
        } else {
            Toast.makeText(this, R.string.qrcode_error, Toast.LENGTH_SHORT).show();
        }
        setStatus();
    }


    private void save(View view) {
        LogUtils.i("检查权限,保存图片");
        try {
            // The runtime check covers only API 23 through 28; below 23 and from 29 on, save goes
            // straight to the capture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtil.hasWritePermission(this)) {
                    LogUtils.i("请授权,保存图片");
                    //请求权限
                    PermissionUtil.verifyStoragePermissions(this);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception during the check is logged and cancels this save.
            return;
        }
        LogUtils.i("获取完权限,保存图片");
        if (bmp != null) {
            new Thread() {
                public void run() {
                    try {
                        // Any exception during the capture or the gallery write shows the failure
                        // toast on the UI thread.
                        bmp = BitmapUtil.getBitmap(ll_save);
                        // The stored picture is the whole ll_save layout as captured, under the
                        // name "shopbarcode".
                        ImageUtils.saveImageToGallery(getApplicationContext(), bmp, "shopbarcode", "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The application context still serves after the screen is left.
                                Toast.makeText(getApplicationContext(), R.string.save_picture_finish_info, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.save_picture_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        } else {
            Toast.makeText(ShopBarcodeActivity.this, R.string.save_picture_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled. On a grant, save is retried with a null view, which
        // save never reads.
        if (requestCode == PermissionUtil.REQUEST_EXTERNAL_STORAGE) {
            // A denial, or an empty result array, only logs a message and nothing is saved.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                save(null);
            } else {
                LogUtils.i("没有获取到存储权限");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // bmp is only dereferenced here, while logoBmp is recycled.
        activity = null;
        super.onDestroy();
        if (bmp != null) {
            bmp = null;
        }
        if(logoBmp != null){
            if(!logoBmp.isRecycled()){
                logoBmp.recycle();
            }
            logoBmp = null;
        }

    }

    private void back(View v) {
        finish();
    }
}
