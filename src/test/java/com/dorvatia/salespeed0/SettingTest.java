/*
 * Checks that every option on the settings screen is written to Setting as soon as it is clicked,
 * that the language radio buttons change the stored language index and relabel the visible text,
 * and that the save button closes the screen without undoing earlier clicks. Each assertion reads
 * Setting.get(app) again, so it sees what was persisted rather than what the screen holds.
 * Expected labels come from in(), which resolves a string under a forced locale.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.TextView;

import com.dorvatia.salespeed0.activity.SettingActivity;
import com.dorvatia.salespeed0.entity.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

/** The settings screen. */
public class SettingTest extends AppTest {
    @Test
    public void eachChoiceIsSavedAtOnceLanguageRelabelsTheScreenAndSaveCloses() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The snapshot taken before any click is the baseline, so each checkbox assertion expects
        // exactly the opposite of its starting value.
        Setting before = Setting.get(app);
        screen.findViewById(R.id.cb_exchange_rate).performClick();
        assertEquals(!before.exchangeRateEnable, Setting.get(app).exchangeRateEnable);
        screen.findViewById(R.id.cb_tip_fee).performClick();
        assertEquals(!before.show_tip_fee, Setting.get(app).show_tip_fee);
        screen.findViewById(R.id.cb_refresh_qr).performClick();
        assertEquals(!before.qrcode_auto_refersh, Setting.get(app).qrcode_auto_refersh);
        screen.findViewById(R.id.cb).performClick();
        assertEquals(!before.soundEnable, Setting.get(app).soundEnable);
        // The two voice radio buttons each store their own fixed speaker name. Clicking rb1 after
        // rb0 shows that the last choice replaces the earlier one.
        screen.findViewById(R.id.rb0).performClick();
        assertEquals("dalong", Setting.get(app).soundPerson);
        screen.findViewById(R.id.rb1).performClick();
        assertEquals("xiaomei", Setting.get(app).soundPerson);

        TextView title = screen.findViewById(R.id.tv_title);
        TextView speak = screen.findViewById(R.id.tv_enable_speak);
        // The screen is expected to open in the traditional Chinese labels. After rb21 stores
        // language 0, the already inflated title and speak views are expected to show English
        // text.
        assertEquals(in(Locale.TRADITIONAL_CHINESE, R.string.setting_title), title.getText().toString());
        screen.findViewById(R.id.rb21).performClick();
        assertEquals(0, Setting.getLanguage(app));
        assertEquals(in(Locale.ENGLISH, R.string.setting_title), title.getText().toString());
        assertEquals(in(Locale.ENGLISH, R.string.enable_speak), speak.getText().toString());
        screen.findViewById(R.id.rb20).performClick();
        assertEquals(1, Setting.getLanguage(app));
        assertEquals(in(Locale.TRADITIONAL_CHINESE, R.string.enable_speak), speak.getText().toString());

        // A second click returns the tip-fee flag to its baseline, while the QR-refresh flag stays
        // flipped. After saving, both values match the last clicks.
        screen.findViewById(R.id.cb_tip_fee).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        Setting saved = Setting.get(app);
        assertEquals(before.show_tip_fee, saved.show_tip_fee);
        assertEquals(!before.qrcode_auto_refersh, saved.qrcode_auto_refersh);
    }

    /**
     * Copies the app's current configuration, forces only the locale and builds a context from it.
     * This gives the resource's text in that language without changing the app's own locale.
     */
    private String in(Locale locale, int id) {
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        return app.createConfigurationContext(config).getString(id);
    }
}
