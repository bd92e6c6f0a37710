/*
 * Edits the stored Setting values: exchange rate, tip fee, QR refresh, sound, speaker voice and
 * language. onCreate loads the Setting, sets each control to match it, and only then attaches
 * listeners, so loading the screen triggers no saves. Each listener writes its one field and saves
 * at once. A language change also reapplies the locale and relabels the screen in place. The save
 * button reads every control again, saves, applies the language and closes, while back only
 * closes.
 */
package com.dorvatia.salespeed0.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.lidroid.xutils.ViewUtils;

public class SettingActivity extends BaseActivity {

    CheckBox cb_exchange_rate;
    CheckBox cb_tip_fee;
    CheckBox cb_refresh_qr;
    RadioGroup rg;
    CheckBox cb;
    RadioGroup rg_language;
    /**
     * The one Setting instance loaded in onCreate; every listener and save change it and persist
     * it through setting.save.
     */
    Setting setting;
    TextView tv_enable_exchange_rate;
    TextView tv_tip_fee;
    TextView tv_refresh_qr;
    TextView tv_enable_speak;
    TextView tv_select_speaker;
    TextView tv_select_language;
    /**
     * rb0 and rb1 choose the speaker voice, and rb20 and rb21 choose the language, matching the
     * labels initView gives them.
     */
    RadioButton rb0,rb1;
    RadioButton rb20,rb21;
    TextView tv_support_info;
    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        injectView();
        setting = Setting.get(this);
        // The controls are set while no listeners are attached yet, so no listener fires and
        // nothing is saved here.
        cb_exchange_rate.setChecked(setting.exchangeRateEnable);
        cb_tip_fee.setChecked(setting.show_tip_fee);
        cb_refresh_qr.setChecked(setting.qrcode_auto_refersh);
        cb.setChecked(setting.soundEnable);
        // Only the exact value "xiaomei" selects rb1; any other value, null included, selects rb0.
        if("xiaomei".equals(setting.soundPerson)){
            rg.check(R.id.rb1);
        }else{
            rg.check(R.id.rb0);
        }
        // Only language 1 selects rb20; any other stored number shows rb21 and is saved as 0 once
        // the language is changed.
        if(1 == setting.language){
            rg_language.check(R.id.rb20);
        }else {
            rg_language.check(R.id.rb21);
        }
        cb_exchange_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.exchangeRateEnable = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        cb_tip_fee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.show_tip_fee = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        cb_refresh_qr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.qrcode_auto_refersh = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setting.soundEnable = isChecked;
                setting.save(SettingActivity.this);
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The mapping is the reverse of the one in onCreate: rb1 stores "xiaomei" and
                // every other button stores "dalong".
                if(checkedId == R.id.rb1){
                    setting.soundPerson = "xiaomei";
                }else{
                    setting.soundPerson = "dalong";
                }
                setting.save(SettingActivity.this);
            }
        });
        rg_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try{
                    // Reads the group's checked id instead of checkedId; both name the newly
                    // checked button, giving 1 for rb20 and 0 otherwise.
                    if(rg_language.getCheckedRadioButtonId() == R.id.rb20 ){
                        setting.language = 1;
                    }else{
                        setting.language = 0;
                    }
                    setting.save(SettingActivity.this);
                    // setLanguage switches the resources, and then initView reloads each label so
                    // the open screen shows the new language. An exception is logged after the
                    // value may already have been saved, leaving the labels in the old language.
                    setLanguage();
                    initView();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only relabels the views that exist. It runs after a language change, not in onCreate, where
     * the layout supplies the first text.
     */
    private void initView() {
        tv_title.setText(getResources().getString(R.string.setting_title));
        tv_enable_exchange_rate.setText(getResources().getString(R.string.enable_exchange_rate));
        tv_tip_fee.setText(getResources().getString(R.string.enable_tip_fee));
        tv_refresh_qr.setText(getResources().getString(R.string.order_amount_input_again));
        tv_enable_speak.setText(getResources().getString(R.string.enable_speak));
        tv_select_speaker.setText(getResources().getString(R.string.select_speaker));
        tv_select_language.setText(getResources().getString(R.string.select_language));
        rb0.setText(getResources().getString(R.string.male));
        rb1.setText(getResources().getString(R.string.female));
        rb20.setText(getResources().getString(R.string.chinese));
        rb21.setText(getResources().getString(R.string.english));
        tv_support_info.setText(getResources().getString(R.string.support_info));
    }

    private void injectView() {
        tv_title = findViewById(R.id.tv_title);
        tv_enable_exchange_rate = findViewById(R.id.tv_enable_exchange_rate);
        tv_tip_fee = findViewById(R.id.tv_tip_fee);
        tv_refresh_qr = findViewById(R.id.tv_refresh_qr);
        tv_enable_speak = findViewById(R.id.tv_enable_speak);
        tv_select_speaker = findViewById(R.id.tv_select_speaker);
        tv_select_language = findViewById(R.id.tv_select_language);
        rb0 = findViewById(R.id.rb0);
        rb1 = findViewById(R.id.rb1);
        rb20 = findViewById(R.id.rb20);
        rb21 = findViewById(R.id.rb21);
        tv_support_info = findViewById(R.id.tv_support_info);
        cb_exchange_rate = findViewById(R.id.cb_exchange_rate);
        cb = findViewById(R.id.cb);
        rg = findViewById(R.id.rg);
        rg_language = findViewById(R.id.rg_language);
        cb_tip_fee = findViewById(R.id.cb_tip_fee);
        cb_refresh_qr = findViewById(R.id.cb_refresh_qr);
        // Both buttons are wired here, so injectView must run before the screen is used.
        findViewById(R.id.btn_save).setOnClickListener(this::save);
        findViewById(R.id.back).setOnClickListener(this::back);
    }

    /**
     * Reads every control again with the same mappings as the listeners, writes all fields in one
     * save, applies the language and closes.
     */
    private void save(View v) {
        setting.exchangeRateEnable = cb_exchange_rate.isChecked();
        setting.show_tip_fee = cb_tip_fee.isChecked();
        setting.qrcode_auto_refersh = cb_refresh_qr.isChecked();
        setting.soundEnable = cb.isChecked();
        if(rg.getCheckedRadioButtonId() == R.id.rb1 ){
            setting.soundPerson = "xiaomei";
        }else{
            setting.soundPerson = "dalong";
        }
        if(rg_language.getCheckedRadioButtonId() == R.id.rb20 ){
            setting.language = 1;
        }else{
            setting.language = 0;
        }
        setting.save(this);
        setLanguage();
        finish();
    }

    /**
     * Closes without a final save; every change was already saved by its listener.
     */
    private void back(View v) {
        finish();
    }
}
