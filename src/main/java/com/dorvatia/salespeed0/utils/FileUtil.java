/*
 * Writes files into the app's external storage and reads them back: it saves a bitmap as a JPEG,
 * copies bundled raw audio resources to disk, reads a text file into a string, appends entries to
 * a daily log file and deletes old logs. Every method is static and resolves paths through
 * MyApplication.app, so the application object must be set before any call. savaInportantLog and
 * deleteOldLogFile share the Documents/logs folder: the first names each file from
 * TimeUtil.getNowDate_() and the second parses those names back into dates. The copy and log
 * methods catch and print their own exceptions; only the bitmap save throws to its caller.
 */
package com.dorvatia.salespeed0.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Saves bmp as a JPEG named filename in an "EFTPayment" folder and asks the media scanner to
     * index it. IO failures propagate to the caller as IOException.
     */
    public static void saveFile(Context context, Bitmap bmp, String filename) throws IOException {
        // Draws onto a mutable ARGB_8888 copy so the caller's bitmap is never changed. Filling the
        // copy with white and then drawing the original over it turns transparent pixels white,
        // because JPEG has no alpha channel.
        Bitmap newBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(newBitmap);//以newBitmap创建Canvas
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, 0f, 0f, null);//执行绘制操作
        //自定义文件夹名
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "EFTPayment", filename);

        // From API 23 the target becomes the app-specific external Pictures folder plus
        // "EFTPayment". The shared external-storage path above is used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            file = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "EFTPayment", filename);
        }

        // Creates any missing folders first, because FileOutputStream cannot create parent
        // folders.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();
        }
        Log.e("file_path", file.getAbsolutePath());
        // FileOutputStream truncates the file, so saving again under the same name replaces the
        // old image.
        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Compresses at JPEG quality 80 of 100. The finally block closes the stream even when
            // compress or flush throws.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
        } finally {
            stream.close();
        }
        // Broadcasts the file's URI with ACTION_MEDIA_SCANNER_SCAN_FILE so the media scanner picks
        // up the new image.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the whole text of the file at path file. It returns an empty string for an empty
     * file and null when the file cannot be opened or read.
     */
    public static String readFile(String file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                StringBuffer str = new StringBuffer();
                char[] buf = new char[1024];
                int count = 0;
                // Reads up to 1024 chars at a time and appends only the count actually read, so
                // the last, shorter chunk adds no stale characters from buf.
                while ((count = reader.read(buf)) != -1) {
                    str.append(buf, 0, count);
                }
                return str.toString();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Every exception, including a missing file, ends here, so null is the only sign of
            // failure.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies every bundled voice clip from res/raw into the app-specific external Music folder,
     * under the same name plus ".mp3". Each copy stands alone: saveFile catches its own errors, so
     * one failed clip does not stop the ones after it, and running this again overwrites the
     * existing files.
     */
    public static void save() {
        File dir = MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        Log.d("dir", dir.getPath() + "");

        // First voice set: xiao_mei clips for the units, the digits 0 to 10000 and a few extra
        // variants.
        saveFile(R.raw.xiao_mei_logout, dir.getPath(), "xiao_mei_logout.mp3");
        saveFile(R.raw.xiao_mei_fen, dir.getPath(), "xiao_mei_fen.mp3");
        saveFile(R.raw.xiao_mei_fenqian, dir.getPath(), "xiao_mei_fenqian.mp3");
        saveFile(R.raw.xiao_mei_ge, dir.getPath(), "xiao_mei_ge.mp3");
        saveFile(R.raw.xiao_mei_hao, dir.getPath(), "xiao_mei_hao.mp3");
        saveFile(R.raw.xiao_mei_haozi, dir.getPath(), "xiao_mei_haozi.mp3");
        saveFile(R.raw.xiao_mei_num_0, dir.getPath(), "xiao_mei_num_0.mp3");
        saveFile(R.raw.xiao_mei_num_1, dir.getPath(), "xiao_mei_num_1.mp3");
        saveFile(R.raw.xiao_mei_num_10, dir.getPath(), "xiao_mei_num_10.mp3");
        saveFile(R.raw.xiao_mei_num_100, dir.getPath(), "xiao_mei_num_100.mp3");
        saveFile(R.raw.xiao_mei_num_1000, dir.getPath(), "xiao_mei_num_1000.mp3");
        saveFile(R.raw.xiao_mei_num_10000, dir.getPath(), "xiao_mei_num_10000.mp3");
        saveFile(R.raw.xiao_mei_num_2, dir.getPath(), "xiao_mei_num_2.mp3");
        saveFile(R.raw.xiao_mei_num_2_liang, dir.getPath(), "xiao_mei_num_2_liang.mp3");
        saveFile(R.raw.xiao_mei_num_3, dir.getPath(), "xiao_mei_num_3.mp3");
        saveFile(R.raw.xiao_mei_num_4, dir.getPath(), "xiao_mei_num_4.mp3");
        saveFile(R.raw.xiao_mei_num_5, dir.getPath(), "xiao_mei_num_5.mp3");
        saveFile(R.raw.xiao_mei_num_5_half, dir.getPath(), "xiao_mei_num_5_half.mp3");
        saveFile(R.raw.xiao_mei_num_6, dir.getPath(), "xiao_mei_num_6.mp3");
        saveFile(R.raw.xiao_mei_num_7, dir.getPath(), "xiao_mei_num_7.mp3");
        saveFile(R.raw.xiao_mei_num_8, dir.getPath(), "xiao_mei_num_8.mp3");
        saveFile(R.raw.xiao_mei_num_9, dir.getPath(), "xiao_mei_num_9.mp3");
        saveFile(R.raw.xiao_mei_pre, dir.getPath(), "xiao_mei_pre.mp3");
        saveFile(R.raw.xiao_mei_qian, dir.getPath(), "xiao_mei_qian.mp3");
        saveFile(R.raw.xiao_mei_wen, dir.getPath(), "xiao_mei_wen.mp3");
        saveFile(R.raw.xiao_mei_zi, dir.getPath(), "xiao_mei_zi.mp3");


        // The dalong set has the same entries as the xiao_mei set, so code that builds file names
        // from a voice prefix finds the same suffixes for both.
        saveFile(R.raw.dalong_logout, dir.getPath(), "dalong_logout.mp3");
        saveFile(R.raw.dalong_fen, dir.getPath(), "dalong_fen.mp3");
        saveFile(R.raw.dalong_fenqian, dir.getPath(), "dalong_fenqian.mp3");
        saveFile(R.raw.dalong_ge, dir.getPath(), "dalong_ge.mp3");
        saveFile(R.raw.dalong_hao, dir.getPath(), "dalong_hao.mp3");
        saveFile(R.raw.dalong_haozi, dir.getPath(), "dalong_haozi.mp3");
        saveFile(R.raw.dalong_num_0, dir.getPath(), "dalong_num_0.mp3");
        saveFile(R.raw.dalong_num_1, dir.getPath(), "dalong_num_1.mp3");
        saveFile(R.raw.dalong_num_10, dir.getPath(), "dalong_num_10.mp3");
        saveFile(R.raw.dalong_num_100, dir.getPath(), "dalong_num_100.mp3");
        saveFile(R.raw.dalong_num_1000, dir.getPath(), "dalong_num_1000.mp3");
        saveFile(R.raw.dalong_num_10000, dir.getPath(), "dalong_num_10000.mp3");
        saveFile(R.raw.dalong_num_2, dir.getPath(), "dalong_num_2.mp3");
        saveFile(R.raw.dalong_num_2_liang, dir.getPath(), "dalong_num_2_liang.mp3");
        saveFile(R.raw.dalong_num_3, dir.getPath(), "dalong_num_3.mp3");
        saveFile(R.raw.dalong_num_4, dir.getPath(), "dalong_num_4.mp3");
        saveFile(R.raw.dalong_num_5, dir.getPath(), "dalong_num_5.mp3");
        saveFile(R.raw.dalong_num_5_half, dir.getPath(), "dalong_num_5_half.mp3");
        saveFile(R.raw.dalong_num_6, dir.getPath(), "dalong_num_6.mp3");
        saveFile(R.raw.dalong_num_7, dir.getPath(), "dalong_num_7.mp3");
        saveFile(R.raw.dalong_num_8, dir.getPath(), "dalong_num_8.mp3");
        saveFile(R.raw.dalong_num_9, dir.getPath(), "dalong_num_9.mp3");
        saveFile(R.raw.dalong_pre, dir.getPath(), "dalong_pre.mp3");
        saveFile(R.raw.dalong_qian, dir.getPath(), "dalong_qian.mp3");
        saveFile(R.raw.dalong_wen, dir.getPath(), "dalong_wen.mp3");
        saveFile(R.raw.dalong_zi, dir.getPath(), "dalong_zi.mp3");

        // The mary set uses a different scheme: word clips (thousand, hundred, hong_kong_dollar,
        // cent, and), then numbers 1 to 20, the tens to 90 and the hundreds to 900.
        saveFile(R.raw.mary_logout, dir.getPath(), "mary_logout.mp3");
        saveFile(R.raw.mary_pre, dir.getPath(), "mary_pre.mp3");
        saveFile(R.raw.mary_thousand, dir.getPath(), "mary_thousand.mp3");
        saveFile(R.raw.mary_hundred, dir.getPath(), "mary_hundred.mp3");
        saveFile(R.raw.mary_hong_kong_dollar, dir.getPath(), "mary_hong_kong_dollar.mp3");
        saveFile(R.raw.mary_cent, dir.getPath(), "mary_cent.mp3");
        saveFile(R.raw.mary_and, dir.getPath(), "mary_and.mp3");

        saveFile(R.raw.mary_1, dir.getPath(), "mary_1.mp3");
        saveFile(R.raw.mary_2, dir.getPath(), "mary_2.mp3");
        saveFile(R.raw.mary_3, dir.getPath(), "mary_3.mp3");
        saveFile(R.raw.mary_4, dir.getPath(), "mary_4.mp3");
        saveFile(R.raw.mary_5, dir.getPath(), "mary_5.mp3");
        saveFile(R.raw.mary_6, dir.getPath(), "mary_6.mp3");
        saveFile(R.raw.mary_7, dir.getPath(), "mary_7.mp3");
        saveFile(R.raw.mary_8, dir.getPath(), "mary_8.mp3");
        saveFile(R.raw.mary_9, dir.getPath(), "mary_9.mp3");
        saveFile(R.raw.mary_10, dir.getPath(), "mary_10.mp3");
        saveFile(R.raw.mary_11, dir.getPath(), "mary_11.mp3");
        saveFile(R.raw.mary_12, dir.getPath(), "mary_12.mp3");
        saveFile(R.raw.mary_13, dir.getPath(), "mary_13.mp3");
        saveFile(R.raw.mary_14, dir.getPath(), "mary_14.mp3");
        saveFile(R.raw.mary_15, dir.getPath(), "mary_15.mp3");
        saveFile(R.raw.mary_16, dir.getPath(), "mary_16.mp3");
        saveFile(R.raw.mary_17, dir.getPath(), "mary_17.mp3");
        saveFile(R.raw.mary_18, dir.getPath(), "mary_18.mp3");
        saveFile(R.raw.mary_19, dir.getPath(), "mary_19.mp3");
        saveFile(R.raw.mary_20, dir.getPath(), "mary_20.mp3");
        saveFile(R.raw.mary_30, dir.getPath(), "mary_30.mp3");
        saveFile(R.raw.mary_40, dir.getPath(), "mary_40.mp3");
        saveFile(R.raw.mary_50, dir.getPath(), "mary_50.mp3");
        saveFile(R.raw.mary_60, dir.getPath(), "mary_60.mp3");
        saveFile(R.raw.mary_70, dir.getPath(), "mary_70.mp3");
        saveFile(R.raw.mary_80, dir.getPath(), "mary_80.mp3");
        saveFile(R.raw.mary_90, dir.getPath(), "mary_90.mp3");
        saveFile(R.raw.mary_100, dir.getPath(), "mary_100.mp3");
        saveFile(R.raw.mary_200, dir.getPath(), "mary_200.mp3");
        saveFile(R.raw.mary_300, dir.getPath(), "mary_300.mp3");
        saveFile(R.raw.mary_400, dir.getPath(), "mary_400.mp3");
        saveFile(R.raw.mary_500, dir.getPath(), "mary_500.mp3");
        saveFile(R.raw.mary_600, dir.getPath(), "mary_600.mp3");
        saveFile(R.raw.mary_700, dir.getPath(), "mary_700.mp3");
        saveFile(R.raw.mary_800, dir.getPath(), "mary_800.mp3");
        saveFile(R.raw.mary_900, dir.getPath(), "mary_900.mp3");

        // The henry set repeats the mary layout entry for entry.
        saveFile(R.raw.henry_logout, dir.getPath(), "henry_logout.mp3");
        saveFile(R.raw.henry_pre, dir.getPath(), "henry_pre.mp3");
        saveFile(R.raw.henry_thousand, dir.getPath(), "henry_thousand.mp3");
        saveFile(R.raw.henry_hundred, dir.getPath(), "henry_hundred.mp3");
        saveFile(R.raw.henry_hong_kong_dollar, dir.getPath(), "henry_hong_kong_dollar.mp3");
        saveFile(R.raw.henry_cent, dir.getPath(), "henry_cent.mp3");
        saveFile(R.raw.henry_and, dir.getPath(), "henry_and.mp3");

        saveFile(R.raw.henry_1, dir.getPath(), "henry_1.mp3");
        saveFile(R.raw.henry_2, dir.getPath(), "henry_2.mp3");
        saveFile(R.raw.henry_3, dir.getPath(), "henry_3.mp3");
        saveFile(R.raw.henry_4, dir.getPath(), "henry_4.mp3");
        saveFile(R.raw.henry_5, dir.getPath(), "henry_5.mp3");
        saveFile(R.raw.henry_6, dir.getPath(), "henry_6.mp3");
        saveFile(R.raw.henry_7, dir.getPath(), "henry_7.mp3");
        saveFile(R.raw.henry_8, dir.getPath(), "henry_8.mp3");
        saveFile(R.raw.henry_9, dir.getPath(), "henry_9.mp3");
        saveFile(R.raw.henry_10, dir.getPath(), "henry_10.mp3");
        saveFile(R.raw.henry_11, dir.getPath(), "henry_11.mp3");
        saveFile(R.raw.henry_12, dir.getPath(), "henry_12.mp3");
        saveFile(R.raw.henry_13, dir.getPath(), "henry_13.mp3");
        saveFile(R.raw.henry_14, dir.getPath(), "henry_14.mp3");
        saveFile(R.raw.henry_15, dir.getPath(), "henry_15.mp3");
        saveFile(R.raw.henry_16, dir.getPath(), "henry_16.mp3");
        saveFile(R.raw.henry_17, dir.getPath(), "henry_17.mp3");
        saveFile(R.raw.henry_18, dir.getPath(), "henry_18.mp3");
        saveFile(R.raw.henry_19, dir.getPath(), "henry_19.mp3");
        saveFile(R.raw.henry_20, dir.getPath(), "henry_20.mp3");
        saveFile(R.raw.henry_30, dir.getPath(), "henry_30.mp3");
        saveFile(R.raw.henry_40, dir.getPath(), "henry_40.mp3");
        saveFile(R.raw.henry_50, dir.getPath(), "henry_50.mp3");
        saveFile(R.raw.henry_60, dir.getPath(), "henry_60.mp3");
        saveFile(R.raw.henry_70, dir.getPath(), "henry_70.mp3");
        saveFile(R.raw.henry_80, dir.getPath(), "henry_80.mp3");
        saveFile(R.raw.henry_90, dir.getPath(), "henry_90.mp3");
        saveFile(R.raw.henry_100, dir.getPath(), "henry_100.mp3");
        saveFile(R.raw.henry_200, dir.getPath(), "henry_200.mp3");
        saveFile(R.raw.henry_300, dir.getPath(), "henry_300.mp3");
        saveFile(R.raw.henry_400, dir.getPath(), "henry_400.mp3");
        saveFile(R.raw.henry_500, dir.getPath(), "henry_500.mp3");
        saveFile(R.raw.henry_600, dir.getPath(), "henry_600.mp3");
        saveFile(R.raw.henry_700, dir.getPath(), "henry_700.mp3");
        saveFile(R.raw.henry_800, dir.getPath(), "henry_800.mp3");
        saveFile(R.raw.henry_900, dir.getPath(), "henry_900.mp3");

    }


    /**
     * Copies raw resource res_id to parent/name, creating parent if needed and overwriting any
     * existing file. Failures are printed and swallowed, so the caller cannot tell whether the
     * file was written.
     */
    public static void saveFile(int res_id, String parent, String name) {
        try {
            System.out.println("==============从raw复制文件到内存==============copyRaws===========================.");
            File fdir = new File(parent);
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            File fileName = new File(fdir, name);
            InputStream ins = MyApplication.app.getResources().openRawResource(res_id);
            if (ins == null) {
                return;
            }
            FileOutputStream fos = null;
            try {
                // Streams the resource through a 1024-byte buffer, writing only len bytes per
                // read, so files of any size copy without being loaded into memory whole.
                fos = new FileOutputStream(fileName);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = ins.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } finally {
                // The input is closed even if opening or writing the output failed. fos stays null
                // when its constructor throws, which the check below handles.
                ins.close();
                if (fos != null) {
                    fos.close();
                }
            }
            System.out.println("==============从raw复制文件到内存==============copyRaws success===========================.");
        } catch (Exception e) {
            System.out.println("==============从raw复制文件到内存==============copyRaws error===========================.");
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry to today's log file. Errors are printed rather than thrown, so logging
     * never interrupts the caller.
     */
    public static void savaInportantLog(String LogType, String TAG, String msg) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            // The file name comes from TimeUtil.getNowDate_(), so all calls on the same day append
            // to one file, and deleteOldLogFile depends on this naming.
            File logFile = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "logs/", TimeUtil.getNowDate_() + ".log");
            if (!logFile.getParentFile().exists()) {
                logFile.getParentFile().mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // The second argument true opens the file in append mode, keeping earlier entries from
            // the same day.
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw);
            // Each entry is a header line with the time to the second, a Type line, a TAG line,
            // then the message followed by a blank line that separates it from the next entry.
            bw.append("---" + TimeUtil.getNowTime("yyyy-MM-dd HH:mm:ss") + "---\n");
            bw.append("Type:" + LogType + "\n");
            bw.append("TAG:" + TAG + "\n");
            bw.append(msg + "\n\n");
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered writer is closed first so its buffer is flushed into fw before fw is
            // closed.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }


    /**
     * 清日志，把离现在3个月的日志删掉.
     * 每次遍历log日志文件
     * 解析文件名
     * 看是否在三个月内
     * 如果不在-》删除
     */
    public static void deleteOldLogFile() {
        LogUtils.i("deleteOldLogFile");
        try {
            // Scans the same Documents/logs folder that savaInportantLog writes to.
            File logFile = new File(MyApplication.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "logs/");
            String[] s;
            if (logFile.exists() && logFile.isDirectory()) {
                s = logFile.list();
                // Each name has its "-" characters and ".log" suffix removed, leaving only the
                // date digits for TimeUtil.isInnMonth(..., 3). Any file for which that returns
                // false is deleted. The try block wraps the whole loop, so an exception on one
                // name skips the rest of the scan.
                for (String ss : s) {
                    //这端是删除3个月前的日志
                    if (!TimeUtil.isInnMonth(ss.replace("-", "").replace(".log", ""), 3)) {
                        File f = new File(logFile, ss);
                        LogUtils.e("删除文件" + f.getPath());
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
