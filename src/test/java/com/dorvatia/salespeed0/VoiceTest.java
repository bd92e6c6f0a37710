/*
 * Checks how spoken amounts are built, merged and played. Two shadows replace the platform audio
 * classes: Extractor gives read samples Android's position and limit, and Player keeps the
 * playback parameters it is given. clips registers every copied clip as an audio track whose one
 * sample is the clip's own name followed by a space. A merged file therefore reads as the list of
 * clips it was built from. announce queues an OrderForSpeed and runs SpeedUtil.startSpeed, and
 * assertPlayed checks the player's file, state and speed. The remaining tests check the phrasing
 * rules directly, both the Cantonese text and the English token list.
 */
package com.dorvatia.salespeed0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Environment;

import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.utils.SpeedUtil;
import com.dorvatia.salespeed0.utils.StringUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Both shadows are active for every test in this class.
 */
@Config(shadows = {VoiceTest.Extractor.class, VoiceTest.Player.class})
public class VoiceTest extends AppTest {
    /** As on Android (API 21+), a read sample lies between the buffer's position and limit. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // The parent reads the sample into the buffer, and the buffer is then set so the
            // sample lies between position and limit. For example, offset 0 and a 12-byte sample
            // give position 0 and limit 12.
            int size = super.readSampleData(buffer, offset);
            if (size > 0) {
                buffer.position(offset).limit(offset + size);
            }
            return size;
        }
    }

    /** As on Android, the player keeps the playback params it is given. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * Starts with default parameters, so getPlaybackParams returns a value even before any
         * speed has been set.
         */
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /**
     * Gives each clip the app copied out of res/raw an audio track whose one sample is the clip's
     * name, so a merged file reads as its clip list, and lets the player open any file.
     */
    public static File clips(MyApplication app) {
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        for (File clip : music.listFiles()) {
            // A file named "a.mp3" gets the sample "a ". Joining the samples gives space-separated
            // names, and merged() trims the trailing space.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()),
                    MediaFormat.createAudioFormat("audio/mpeg", 16000, 1),
                    clip.getName().replace(".mp3", " ").getBytes(StandardCharsets.UTF_8));
        }
        // Every source the player opens reports a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Resetting returns the shared player to idle, so its state and source do not carry over
        // from an earlier test.
        SpeedUtil.mediaPlayer.reset();
        return music;
    }

    File announce(String amount) throws Exception {
        File music = clips(app);
        OrderForSpeed order = new OrderForSpeed();
        order.trade_key = "TK-voice-" + amount;
        order.total_fee = amount;
        MyApplication.dbUtil.save(order);
        SpeedUtil.startSpeed();
        // The queue is empty again once startSpeed returns, which shows the queued amount was
        // taken before the assertions run.
        assertEquals(0, OrderForSpeed.countOrderForSpeed());
        return music;
    }

    void assertPlayed(String file, float speed) {
        Player player = Shadow.extract(SpeedUtil.mediaPlayer);
        assertEquals(DataSource.toDataSource(file), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The speed is compared within 0.001 because it is a float.
        assertEquals(speed, player.params.getSpeed(), 0.001);
    }

    String merged(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void cantoneseAmountIsMergedFromItsClipsAndPlayed() throws Exception {
        // The amount "12.5" is written to a file named with two decimals, "12.50".
        File music = announce("12.5");
        File file = new File(music, "xiao_mei_12.50.mp3");
        assertEquals("xiao_mei_pre xiao_mei_num_10 xiao_mei_num_2 xiao_mei_ge xiao_mei_num_5_half", merged(file));
        assertPlayed(file.getPath(), 1.3f);
    }

    @Test
    public void aMergeStoppedByAClipWithoutAudioLeavesNoAnnouncementBehind() throws Exception {
        File music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // The clip is deleted so it is copied again without being registered with the extractor.
        // The merge then finds no audio in it, and no announcement file is left behind.
        assertTrue(new File(music, "xiao_mei_num_7.mp3").delete()); // copied again unread by the extractor
        announce("7.3");
        assertFalse(new File(music, "xiao_mei_7.30.mp3").exists());
    }

    @Test
    public void englishAmountWithTheOtherSpeaker() throws Exception {
        Setting setting = Setting.get(app);
        // Language 0 with the other speaker is saved before announce, so the merge uses that
        // voice's clips and its speed of 1.5.
        setting.language = 0;
        setting.soundPerson = "dalong";
        setting.save(app);
        File music = announce("1234.56");
        File file = new File(music, "henry_1234.56.mp3");
        assertEquals("henry_pre henry_1 henry_thousand henry_200 henry_and henry_30 henry_4 henry_hong_kong_dollar"
                + " henry_and henry_50 henry_6 henry_cent", merged(file));
        assertPlayed(file.getPath(), 1.5f);
    }

    @Test
    public void logoutClipAndSoundOff() throws Exception {
        File music = clips(app);
        // The logout announcement plays its single clip directly, with no merge.
        SpeedUtil.speedLogout();
        assertPlayed(music + "/xiao_mei_logout.mp3", 1.3f);

        // with sound off nothing is played and the queued amounts are dropped
        Setting setting = Setting.get(app);
        // With sound off, the player stays idle after the reset in clips, and the queued amount
        // leaves no merged file behind.
        setting.soundEnable = false;
        setting.save(app);
        announce("5.0");
        SpeedUtil.speedLogout();
        assertEquals(ShadowMediaPlayer.State.IDLE, ((ShadowMediaPlayer) Shadow.extract(SpeedUtil.mediaPlayer)).getState());
        assertFalse(new File(music, "xiao_mei_5.00.mp3").exists());
    }

    @Test
    public void cantonesePhrasing() {
        // Each pair is an amount and its expected phrase. The amount is the assertion message, so
        // a failure shows which case broke.
        String[][] cases = {
                {"0.05", "5分钱"}, {"0.02", "两分钱"}, {"0.2", "两豪纸"}, {"0.3", "3豪纸"}, {"0.35", "3豪5"},
                {"2.0", "两蚊"}, {"10.0", "十蚊"}, {"12.5", "十2个半"}, {"3.7", "3个7"}, {"1.35", "1个3豪5"},
                {"100.01", "1百个零1"}, {"105.0", "1百05蚊"}, {"1002.0", "1千02蚊"}, {"1050.0", "1千5十蚊"},
                {"10000.0", "1万蚊"}, {"25000.0", "2万5千蚊"}, {"100000.0", "十万蚊"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], SpeedUtil.getSpeakMoney(c[0]));
        }
        // The StringUtil version is checked with an amount written with two decimals.
        assertEquals("5蚊", StringUtil.getSpeakMoney("5.00"));
    }

    @Test
    public void englishTokens() {
        // The English result is a list of tokens. For example, "0.29" gives "20", "9", "cent",
        // with tens and units as separate tokens.
        String[][] cases = {
                {"0.05", "5 cent"}, {"0.29", "20 9 cent"}, {"10.0", "10 hong_kong_dollar"},
                {"12.5", "12 hong_kong_dollar and 50 cent"}, {"100.01", "100 hong_kong_dollar and 1 cent"},
                {"115.0", "100 and 15 hong_kong_dollar"}, {"1002.0", "1 thousand and 2 hong_kong_dollar"},
                {"10000.0", "10 thousand hong_kong_dollar"},
                {"345678.0", "300 and 40 5 thousand 600 and 70 8 hong_kong_dollar"}};
        for (String[] c : cases) {
            assertEquals(c[0], Arrays.asList(c[1].split(" ")), SpeedUtil.getSpeakMoneyEn(c[0]));
        }
        // A non-numeric amount gives null instead of a token list.
        assertEquals(null, SpeedUtil.getSpeakMoneyEn("abc"));
    }
}
