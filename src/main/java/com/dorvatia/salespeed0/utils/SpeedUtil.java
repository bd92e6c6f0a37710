/*
 * Turns a sale amount into a spoken announcement by joining short recorded MP3 clips into one file
 * and playing it on a single shared MediaPlayer. startSpeed takes the first queued OrderForSpeed
 * and passes its total_fee to play. For language 0, play hands off to mergeEn; otherwise it builds
 * Chinese wording with getSpeakMoney and changeToVoice. Each character or English token picks a
 * clip from the app's external music folder, named with a voice prefix. mergeMP3 writes the clips'
 * audio samples into one file named after the amount with two decimals, so a later announcement of
 * the same amount reuses that file. play2 plays the result, and when playback finishes it calls
 * startSpeed again.
 */
package com.dorvatia.salespeed0.utils;

import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.entity.OrderForSpeed;
import com.dorvatia.salespeed0.entity.Setting;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SpeedUtil {

    /**
     * One player shared by every playback here. Each use calls reset() before setting a new
     * source, and startSpeed checks isPlaying() on it so an announcement in progress is not cut
     * off.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * The checks run in order. With sound off, the whole OrderForSpeed table is cleared so nothing
     * stays queued. While the player is busy it returns, and a later call, such as the one from
     * play2's completion listener, picks the order up. With no pending order it stops. Exceptions
     * from building or playing are only printed.
     */
    public static synchronized void startSpeed() {
        if (!Setting.get(MyApplication.app).soundEnable) {
            try {
                MyApplication.dbUtil.deleteAll(OrderForSpeed.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            return;
        }

        if (mediaPlayer.isPlaying()) {
            return;
        }

        final OrderForSpeed orderForSpeed = OrderForSpeed.getFirstOrderForSpeed();
        if (orderForSpeed == null)
            return;

        try {
            Log.d("amount-->", orderForSpeed.total_fee + "");
            // total_fee is the amount string, such as "12.5", that decides both the cached file
            // name and the words spoken.
            play(orderForSpeed.total_fee);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the fixed logout.mp3 clip for the current voice with no merging. Language 0 uses the
     * henry_ or mary_ clips and any other language uses the dalong_ or xiao_mei_ clips, chosen by
     * whether soundPerson equals "dalong".
     */
    public static void speedLogout() {
        Setting setting = Setting.get(MyApplication.app);
        if (!setting.soundEnable)
            return;

        File file = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        Log.d("dir", file.getPath() + "");
        String prefix = "/";
        if (setting.language == 0) {
            prefix += "dalong".equals(Setting.get(MyApplication.app).soundPerson) ? "henry_" : "mary_";
        } else {
            prefix += "dalong".equals(Setting.get(MyApplication.app).soundPerson) ? "dalong_" : "xiao_mei_";
        }
        String str = "logout";

        String outputFilePath = file.getPath() + prefix + str + ".mp3";

        try {
            // reset() is needed before setDataSource, because the player may still hold the source
            // of an earlier announcement.
            mediaPlayer.reset();

            mediaPlayer.setDataSource(MyApplication.app, Uri.parse(outputFilePath));

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            // Both branches set 1.3x. setPlaybackParams exists only from API 23 (M), so older
            // devices play at normal speed.
            if (setting.language == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.3f));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.3f));
                }
            }
            // This empty listener replaces the one play2 installs, so finishing the logout clip
            // does not call startSpeed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds or reuses the announcement file for amount str and plays it. The path is the folder,
     * the voice prefix and the amount with two decimals. For example, "12.5" with a voice other
     * than "dalong" gives .../xiao_mei_12.50.mp3. The wording is built and merged only when that
     * file is missing. An empty str returns before anything plays, and a non-numeric one makes
     * Double.parseDouble throw to the caller.
     */
    public static void play(String str) throws Exception {
        if (Setting.get(MyApplication.app).language == 0) {
            mergeEn(str);
            return;
        }
        long startTime = System.currentTimeMillis();

        File file = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        Log.d("dir", file.getPath() + "");
        String prefix = "/";

        if (TextUtils.isEmpty(str))
            return;
        prefix += "dalong".equals(Setting.get(MyApplication.app).soundPerson) ? "dalong_" : "xiao_mei_";
        // The pattern ###0.00 keeps at least one integer digit and exactly two decimals, so "5"
        // and "5.00" share the name 5.00.mp3.
        NumberFormat numberFormat = new DecimalFormat("###0.00");
        String outputFilePath = file.getPath() + prefix + numberFormat.format(Double.parseDouble(str)) + ".mp3";
        if (!new File(outputFilePath).exists()) {
            // Example: "12.5" becomes "十2个半", which maps to num_10, num_2, ge and num_5_half.
            String speakStr = getSpeakMoney(str);
            Log.d("speakStr", speakStr + "");
            char[] speakChars = speakStr.toCharArray();

            List<String> paths = new ArrayList<>();
            // Every announcement starts with the pre.mp3 clip.
            paths.add(file.getPath() + prefix + "pre.mp3");
            for (char speakChar : speakChars) {
                // Each character picks one clip. Characters with no case, such as 钱, 纸 and '.',
                // add nothing; 钱 and 纸 only switch 分 and 豪 to the fenqian and haozi clips.
                switch (speakChar) {
                    case '0':
                    case '零':
                        paths.add(file.getPath() + prefix + "num_0.mp3");
                        break;
                    case '1':
                        paths.add(file.getPath() + prefix + "num_1.mp3");
                        break;
                    case '2':
                        paths.add(file.getPath() + prefix + "num_2.mp3");
                        break;
                    case '两':
                        paths.add(file.getPath() + prefix + "num_2_liang.mp3");
                        break;
                    case '3':
                        paths.add(file.getPath() + prefix + "num_3.mp3");
                        break;
                    case '4':
                        paths.add(file.getPath() + prefix + "num_4.mp3");
                        break;
                    case '5':
                        paths.add(file.getPath() + prefix + "num_5.mp3");
                        break;
                    case '半':
                        paths.add(file.getPath() + prefix + "num_5_half.mp3");
                        break;
                    case '6':
                        paths.add(file.getPath() + prefix + "num_6.mp3");
                        break;
                    case '7':
                        paths.add(file.getPath() + prefix + "num_7.mp3");
                        break;
                    case '8':
                        paths.add(file.getPath() + prefix + "num_8.mp3");
                        break;
                    case '9':
                        paths.add(file.getPath() + prefix + "num_9.mp3");
                        break;
                    case '百':
                        paths.add(file.getPath() + prefix + "num_100.mp3");
                        break;
                    case '千':
                        paths.add(file.getPath() + prefix + "num_1000.mp3");
                        break;
                    case '万':
                        paths.add(file.getPath() + prefix + "num_10000.mp3");
                        break;
                    case '个':
                        paths.add(file.getPath() + prefix + "ge.mp3");
                        break;
                    case '十':
                        paths.add(file.getPath() + prefix + "num_10.mp3");
                        break;
                    case '分':
                        // The check looks at the whole wording, so "5分钱" gives pre, num_5,
                        // fenqian.
                        if (speakStr.contains("钱"))
                            paths.add(file.getPath() + prefix + "fenqian.mp3");
                        else
                            paths.add(file.getPath() + prefix + "fen.mp3");
                        break;
                    case '豪':
                        if (speakStr.contains("纸"))
                            paths.add(file.getPath() + prefix + "haozi.mp3");
                        else
                            paths.add(file.getPath() + prefix + "hao.mp3");
                        break;
                    case '蚊':
                        paths.add(file.getPath() + prefix + "wen.mp3");
                        break;

                }
            }
            // If any chosen clip file is missing, FileUtil.save() is called before merging; the
            // merge itself needs every clip to open.
            boolean isOk = true;
            for (String path : paths) {
                if (!new File(path).exists())
                    isOk = false;
            }
            if (!isOk)
                FileUtil.save();

            // The merge writes the cache file that the exists() check above looks for next time.
            mergeMP3(paths, outputFilePath, true);
        }
        System.out.println("time=" + (System.currentTimeMillis() - startTime));
        play2(outputFilePath);

    }

    /**
     * Plays the file at path str on the shared player. English (language 0) plays at 1.5x and
     * other languages at 1.3x on API 23 and up. The completion listener calls startSpeed, which is
     * what moves on after each announcement.
     */
    private synchronized static void play2(String str) {
        try {
            mediaPlayer.reset();

            mediaPlayer.setDataSource(MyApplication.app, Uri.parse(str));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();

            if (Setting.get(MyApplication.app).language == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.5f));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(1.3f));
                }
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    startSpeed();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size in bytes (200 KiB = 204800) of both the output stream's buffer and the buffer each
     * sample is read into.
     */
    private static final int SAMPLE_SIZE = 200 * 1024;

    /**
     * Returns the index of the first track whose MIME type starts with "audio", or -1 when none
     * does.
     */
    private static int getAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Concatenates the audio samples of each file in pathList, in order, into out. Any existing
     * out is deleted first, so even with isAppend true the stream starts on an empty file, and the
     * parent folder is created if needed. Samples are copied as the extractor returns them, with
     * no header or container written around them. A file with no audio track ends the merge early.
     */
    public static void mergeMP3(List<String> pathList, String out, boolean isAppend) throws IOException {
        File file = new File(out);
        if (file.exists()) {
            file.delete();
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(out, isAppend), SAMPLE_SIZE);
        boolean merged = false;
        try {
            // The order of pathList is the spoken order, so pre.mp3 at index 0 is heard first.
            for (int i = 0; i < pathList.size(); i++) {
                MediaExtractor extractor = new MediaExtractor();
                try {
                    String path = pathList.get(i);
                    extractor.setDataSource(path);
                    int trackIndex = getAudioTrack(extractor);
                    if (trackIndex < 0) {
                        return;
                    }
                    extractor.selectTrack(trackIndex);
                    while (true) {
                        ByteBuffer byteBuffer = ByteBuffer.allocate(SAMPLE_SIZE);
                        // readSampleData fills the buffer from offset 0 and returns the sample's
                        // size in bytes. It returns a negative value once the track has no more
                        // samples, which ends this file's loop.
                        int readsize = extractor.readSampleData(byteBuffer, 0);
                        if (readsize <= 0) {
                            break;
                        }
                        // Only readsize bytes are copied out, not the whole 204800-byte buffer, so
                        // no padding reaches the output.
                        byte[] buffer = new byte[readsize];
                        byteBuffer.get(buffer, 0, readsize);
                        bufferedOutputStream.write(buffer);
                        // advance() moves to the next sample; without it the same sample would be
                        // read again and again.
                        extractor.advance();
                    }
                } finally {
                    // Each extractor is released even when reading throws or the early return
                    // runs.
                    extractor.release();
                }
            }
            merged = true;
        } finally {
            bufferedOutputStream.close();
            // a merge that stopped early leaves no file, so it is not taken as the announcement
            if (!merged) {
                file.delete();
            }
        }
    }

    /**
     * Turns an amount string into Chinese wording that play maps character by character to clips,
     * keeping digits as digits. Three amounts are matched exactly first: "0.02", "0.2"/"0.20" and
     * "2"/"2.0" use 两. A whole amount gains 蚊. One ending in ".", ".0" or ".00" drops its decimals
     * first, so "30.00" becomes "30蚊" and then "3十蚊".
     */
    public static String getSpeakMoney(String str) {
        if ("0.02".equals(str)) {
            return "两分钱";
        } else if ("0.2".equals(str) || "0.20".equals(str))
            return "两豪纸";
        else if ("2".equals(str) || "2.0".equals(str))
            return "两蚊";
        else {
            if (!str.contains(".")) {
                str += "蚊";
            } else {
                if (str.endsWith(".0") || str.endsWith(".") || str.endsWith(".00")) {
                    str = str.substring(0, str.indexOf(".")) + "蚊";
                } else {
                    // original holds the text before a leading "." gets a "0" in front, for the
                    // case of more than two decimals below. The prefix turns ".5" into "0.5", so
                    // the index checks below see a whole part.
                    String original = str;
                    if (str.startsWith(".")) {
                        str = "0" + str;
                    }
                    // One decimal digit: "0.3" gives "3豪纸", "12.5" gives "12个半" and "12.3" gives
                    // "12个3".
                    if (str.length() == str.indexOf(".") + 2) {
                        if (str.startsWith("0.")) {
                            str = str.substring(str.indexOf(".") + 1) + "豪纸";
                        } else {
                            if ("5".equals(str.substring(str.indexOf(".") + 1)))
                                str = str.substring(0, str.indexOf(".")) + "个半";
                            else
                                str = str.substring(0, str.indexOf(".")) + "个" + str.substring(str.indexOf(".") + 1);
                        }
                    } else if (str.length() == str.indexOf(".") + 3) {
                        // Two decimals ending in 0 are read as one decimal: "0.30" gives "3豪纸",
                        // "12.50" gives "12个半" and "12.30" gives "12个3".
                        if (str.endsWith("0")) {
                            if (str.startsWith("0.")) {
                                str = str.substring(str.indexOf(".") + 1, str.length() - 1) + "豪纸";
                            } else {
                                if (str.endsWith("5") || str.endsWith("50"))
                                    str = str.substring(0, str.indexOf(".")) + "个半";
                                else
                                    str = str.substring(0, str.indexOf(".")) + "个" + str.substring(str.indexOf(".") + 1, str.length() - 1);
                            }
                        } else {
                            // Two decimals with a non-zero last digit: "0.05" gives "5分钱", "0.35"
                            // gives "3豪5", "12.05" gives "12个零5" and "12.35" gives "12个3豪5".
                            if (str.startsWith("0.0")) {
                                str = str.substring(str.indexOf(".") + 2, str.indexOf(".") + 3) + "分钱";
                            } else if (str.startsWith("0.")) {
                                str = str.substring(str.indexOf(".") + 1, str.indexOf(".") + 2) + "豪"
                                        + str.substring(str.indexOf(".") + 2, str.indexOf(".") + 3);
                            } else if (str.contains(".0")) {
                                str = str.substring(0, str.indexOf(".")) + "个零"
                                        + str.substring(str.indexOf(".") + 2, str.indexOf(".") + 3);
                            } else {
                                str = str.substring(0, str.indexOf(".")) + "个" + str.substring(str.indexOf(".") + 1, str.indexOf(".") + 2) + "豪"
                                        + str.substring(str.indexOf(".") + 2, str.indexOf(".") + 3);
                            }
                        }
                    } else {
                        // amounts with more than two decimals are kept as given
                        str = original;
                    }
                }
            }

            // The part before 个 or 蚊 is a whole number and is reworded by changeToVoice; what
            // follows the marker is kept. split drops a trailing empty piece, so "100蚊" yields
            // only "100" and rest stays empty.
            if (str.contains("个") || str.contains("蚊")) {

                String marker = "个";
                String[] parts = null;

                if (str.contains("个"))
                    parts = str.split("个");

                if (str.contains("蚊")) {
                    if (!str.contains("个"))
                        marker = "蚊";
                    parts = str.split("蚊");
                }
                String whole = "";
                if (parts != null && parts.length > 0)
                    whole = parts[0];
                String rest = "";
                if (parts != null && parts.length > 1)
                    rest = parts[1];
                // Example: "12个3豪5" splits into "12" and "3豪5", and the result is "十2个3豪5".
                // Amounts below 1, such as "3豪纸", have no marker and keep their digits as they
                // are.
                whole = changeToVoice(whole);
                str = whole + marker + rest;
            }
        }
        return str;
    }

    /**
     * Rewrites a whole number in Chinese order, leaving each digit as an ASCII digit followed by
     * 千, 百, 十 or 万, so play can map both to clips. The % 100000000 drops digits above the
     * ten-millions place. An input of 0 returns an empty string. Integer.parseInt throws
     * NumberFormatException for text that is not an int.
     */
    public static String changeToVoice(String num) {
        int number = Integer.parseInt(num);
        // Each variable is one decimal digit of number, found by cutting off the higher places
        // with % and the lower ones with /. For 120345, hundredThousands is 1 and tenThousands is
        // 2.
        int tenMillions = (number % 100000000) / 10000000;
        int millions = (number % 10000000) / 1000000;
        int hundredThousands = (number % 1000000) / 100000;
        int tenThousands = (number % 100000) / 10000;
        int thousands = (number % 10000) / 1000;
        int hundreds = (number % 1000) / 100;
        int tens = (number % 100) / 10;
        int units = number % 10;
        String str = "";
        // 万 closes the upper group only after its lowest non-zero place: 10000000 gives "1千万",
        // while 12000000 gives "1千2百万".
        if (tenMillions > 0) {
            str = tenMillions + "千";
            if (millions == 0 && hundredThousands == 0 && tenThousands == 0)
                str += "万";
        }
        if (millions > 0) {
            str += millions + "百";
            if (hundredThousands == 0 && tenThousands == 0)
                str += "万";
        }
        if (hundredThousands > 0) {
            // A 1 in a tens place is written as 十 alone, so 100000 gives "十万" and 15 gives "十5".
            if (hundredThousands > 1)
                str += hundredThousands + "十";
            else
                str += "十";
            if (tenThousands == 0)
                str += "万";
        }
        if (tenThousands > 0) {
            str += tenThousands + "万";
            // A 0 digit goes in only when every place between this one and the units is zero and
            // the units digit is not. So 10005 gives "1万05" and 1005 gives "1千05", read as num_1,
            // num_1000, num_0, num_5.
            if (thousands == 0 && hundreds == 0 && tens == 0 && units > 0) {
                str += 0;
            }
        }
        if (thousands > 0) {
            str += thousands + "千";
            if (hundreds == 0 && tens == 0 && units > 0) {
                str += 0;
            }
        }
        if (hundreds > 0) {
            str += hundreds + "百";
            if (tens == 0 && units > 0) {
                str += 0;
            }
        }
        if (tens > 0) {
            if (tens > 1)
                str += tens + "十";
            else
                str += "十";
        }
        if (units > 0) {
            str += units;
        }
        return str;
    }

    /**
     * English version of play. It uses the same cache naming and merge, but with henry_ or mary_
     * clips and word tokens from getSpeakMoneyEn instead of characters. A null token list returns
     * without playing.
     */
    public static void mergeEn(String str) throws Exception {
        long startTime = System.currentTimeMillis();

        File file = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        Log.d("dir", file.getPath() + "");
        String prefix = "/";

        if (TextUtils.isEmpty(str))
            return;
        prefix += "dalong".equals(Setting.get(MyApplication.app).soundPerson) ? "henry_" : "mary_";
        NumberFormat numberFormat = new DecimalFormat("###0.00");
        String outputFilePath = null;
        try {
            Log.d("str=", "" + str);
            // Name example: "1234.5" becomes .../mary_1234.50.mp3 when soundPerson is not
            // "dalong".
            outputFilePath = file.getPath() + prefix + numberFormat.format(Double.parseDouble(str)) + ".mp3";
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (!new File(outputFilePath).exists()) {
            List<String> speakStr = getSpeakMoneyEn(str);
            Log.d("speakStr", speakStr + "");
            if (speakStr == null)
                return;
            for (String word : speakStr) {
                Log.d("sss==>", word + "");
            }
            List<String> paths = new ArrayList<>();
            paths.add(file.getPath() + prefix + "pre.mp3");

            for (String sp : speakStr) {
                // Word tokens map to clips of the same name; any other token is read as a number.
                switch (sp) {
                    case "hong_kong_dollar":
                        paths.add(file.getPath() + prefix + "hong_kong_dollar.mp3");
                        break;
                    case "and":
                        paths.add(file.getPath() + prefix + "and.mp3");
                        break;
                    case "cent":
                        paths.add(file.getPath() + prefix + "cent.mp3");
                        break;
                    case "thousand":
                        paths.add(file.getPath() + prefix + "thousand.mp3");
                        break;
                    default:
                        try {
                            int n = Integer.parseInt(sp);
                            // Only numbers with their own clip are kept: 0 to 20, tens below 100,
                            // and whole hundreds below 1000. So 45 would add nothing; the number
                            // tokens getSpeakMoneyEn builds fall in these ranges. A non-numeric
                            // token is printed and skipped.
                            if (n <= 20 || (n % 10 == 0 && n < 100) || (n % 100 == 0 && n < 1000))
                                paths.add(file.getPath() + prefix + n + ".mp3");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }

            boolean isOk = true;
            for (String path : paths) {
                if (!new File(path).exists())
                    isOk = false;
            }
            if (!isOk)
                FileUtil.save();
            mergeMP3(paths, outputFilePath, true);
        }
        System.out.println("time=" + (System.currentTimeMillis() - startTime));
        play2(outputFilePath);

    }

    /**
     * Splits an amount into English word tokens and numbers that each have a clip. dollars is the
     * amount truncated to an int, and cents is the rounded remainder of amount*100 modulo 100. A
     * null or unparsable str returns null, and "0" returns an empty list.
     */
    public static List<String> getSpeakMoneyEn(String str) {
        List<String> list = new ArrayList<>();
        if (str == null)
            return null;
        try {
            double amount = Double.parseDouble(str.trim());
            int dollars = (int) amount;
            int cents = (int) Math.round(amount * 100 % 100);
            if (dollars != 0) {
                // Only the thousands count modulo 1000 is spoken, so amounts from one million up
                // lose their higher digits.
                if (dollars >= 1000) {
                    int thousands = dollars / 1000;
                    int thousandsHundreds = thousands % 1000;
                    if (thousandsHundreds >= 100)
                        list.add(thousandsHundreds / 100 + "00");
                    int thousandsRest = thousands % 100;
                    if (thousandsRest >= 20) {
                        // "and" is added only after an earlier token, so the wording never starts
                        // with it.
                        if (list.size() > 0)
                            list.add("and");
                        list.add(thousandsRest / 10 + "0");
                        thousandsRest = thousandsRest % 10;
                        if (thousandsRest != 0)
                            list.add(thousandsRest + "");
                    } else if (thousandsRest > 0) {
                        if (list.size() > 0)
                            list.add("and");
                        list.add(thousandsRest + "");
                    }
                    list.add("thousand");
                }

                // Example: 1234.56 gives 1, thousand, 200, and, 30, 4, hong_kong_dollar, and, 50,
                // 6, cent.
                int belowThousand = dollars % 1000;
                if (belowThousand >= 100)
                    list.add(belowThousand / 100 + "00");
                int rest = belowThousand % 100;
                if (rest >= 20) {
                    if (list.size() > 0)
                        list.add("and");
                    list.add(rest / 10 + "0");
                    rest = rest % 10;
                    if (rest != 0)
                        list.add(rest + "");
                } else if (rest > 0) {
                    if (list.size() > 0)
                        list.add("and");
                    list.add(rest + "");
                }
                list.add("hong_kong_dollar");
            }

            if (cents != 0) {
                if (list.size() > 0)
                    list.add("and");
                cents = cents % 100;
                // Cents of 20 or more split into a tens token and a digit token, so 45 becomes 40
                // and 5, and values below 20 use one token.
                if (cents >= 20) {
                    list.add(cents / 10 + "0");
                    cents = cents % 10;
                    if (cents != 0)
                        list.add(cents + "");
                } else {
                    list.add(cents + "");
                }
                list.add("cent");
            }


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
