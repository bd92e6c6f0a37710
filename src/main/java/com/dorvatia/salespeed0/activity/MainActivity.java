/*
 * Home screen shown after login: it shows the stored user's name, opens other screens from its
 * buttons, and asks for the notification permission on newer Android versions. Back and the logout
 * button both go through one confirmation dialog, whose OK saves the current user and finishes the
 * activity. onDestroy clears the static activity field and MyApplication.auto_refresh, then calls
 * MyApplication.clearAllActivity. onResume re-applies every label and picks barcode text sizes
 * from the stored language setting.
 */
package com.dorvatia.salespeed0.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.MyNotificationService;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.lidroid.xutils.ViewUtils;

public class MainActivity extends BaseActivity {

    TextView tv_title;
    Button btn_trade_report;
    Button btn_trade_list;
    Button btn_logout;

    Button btn_user_info;

    TextView tv_speed;

    TextView tv_shop_barcode;
    TextView tv_order_bardcode;

    /**
     * Holds the most recently created instance so other code can reach it; set in onCreate and set
     * back to null in onDestroy.
     */
    public static MainActivity activity;

    /**
     * Binds view fields by id and maps each clickable area to a private handler; it must run
     * before initView, which writes to these fields.
     */
    private void injectView() {
        tv_title = findViewById(R.id.tv_title);
        btn_trade_list = findViewById(R.id.btn_trade_list);
        btn_trade_report = findViewById(R.id.btn_trade_report);
        btn_user_info = findViewById(R.id.btn_user_info);
        btn_logout = findViewById(R.id.btn_logout);
        tv_speed = findViewById(R.id.tv_speed);
        tv_shop_barcode = findViewById(R.id.tv_shop_barcode);
        tv_order_bardcode = findViewById(R.id.tv_order_barcode);

        findViewById(R.id.ll_shop_barcode).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showShowBarcode(view);
                    }
                });
        findViewById(R.id.ll_order_barcode).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showOrderBarcode(view);
                    }
                });

        findViewById(R.id.iv_setting).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        changeSetting(view);
                    }
                });

        findViewById(R.id.btn_trade_report).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showTradeReport(view);
                    }
                });

        findViewById(R.id.btn_trade_list).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showTradeList(view);
                    }
                });

        findViewById(R.id.btn_logout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        logout(view);
                    }
                });
        findViewById(R.id.btn_user_info).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showUserInfo(view);
                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        ViewUtils.inject(this);
        injectView();
        User user = User.get(this);

        // String concatenation turns a null userName into the text "null" instead of failing.
        tv_title.setText("" + user.userName);

        // The local test notice is made visible every time this screen is created.
        View localTestNotice = findViewById(R.id.tv_local_test_notice);
        localTestNotice.setVisibility(View.VISIBLE);
        askForNotificationPermission();
    }

    private void showShowBarcode(View view) {
        // 条形码 商店收款
        Intent i = new Intent(this, ShopBarcodeActivity.class);
        startActivity(i);
    }

    private void showOrderBarcode(View view) {
        Intent i = new Intent(this, InputAmountActivity.class);
        startActivity(i);
    }

    private void showTradeReport(View view) {
        Intent i = new Intent(this, TradeReportActivity.class);
        startActivity(i);
    }

    private void showTradeList(View view) {
        Intent i = new Intent(this, TradeListActivity.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each return to this screen.
        MyNotificationService.flag_getting_qrcode = false;
        initView();
    }

    private void initView() {
        btn_trade_list.setText(R.string.trade_detail);
        btn_trade_report.setText(R.string.trade_report);
        btn_user_info.setText(R.string.user_info);
        btn_logout.setText(R.string.logout);
        tv_speed.setText(R.string.stop_info);
        tv_shop_barcode.setText(R.string.shop_barcode);
        tv_order_bardcode.setText(R.string.order_barcode);

        // Language value 1 gets 20sp barcode labels; any other value gets 14sp, since
        // setTextSize(float) takes scaled pixels.
        if (Setting.getLanguage(this) == 1) {
            tv_shop_barcode.setTextSize(20);
            tv_order_bardcode.setTextSize(20);
        } else {
            tv_shop_barcode.setTextSize(14);
            tv_order_bardcode.setTextSize(14);
        }
    }

    @Override
    protected void onDestroy() {
        // The refresh flag and the static reference are cleared before super.onDestroy;
        // clearAllActivity runs after it.
        MyApplication.auto_refresh = false;
        MainActivity.activity = null;
        super.onDestroy();
        MyApplication.clearAllActivity();
    }

    private void changeSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    private void logout(View view) {
        // Logout only asks for confirmation; the work happens in the dialog's OK button.
        showExitDialog();
    }

    private void showUserInfo(View view) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        startActivity(intent);

    }

    /**
     * Back does not leave directly, because super is not called; it shows the same exit
     * confirmation as logout.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(R.string.prompt_exit)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel adds nothing beyond the dialog's default dismissal.
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                // OK saves the stored user again and finishes; finishing leads to
                                // onDestroy, which clears the refresh flag and all tracked
                                // activities.
                                User.get(MainActivity.this).save(
                                        MainActivity.this);
                                MainActivity.this.finish();
                            }
                        }).create().show();
    }

    private void askForNotificationPermission() {
        // The permission is requested only when it is not granted and the device runs TIRAMISU
        // (Android 13) or newer, where posting notifications needs a runtime grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 200 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 200; the length check guards against an empty result array,
        // which an interrupted request can deliver.
        if (requestCode == 200 && grantResults.length > 0) {
            int grantStatus = grantResults[0];
        }
    }
}
