package com.dorvatia.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A toast kept on screen for a duration in milliseconds: the system short toast is shown again
 * each second until the time is up, then cancelled.
 */
public class Toast {
    private android.widget.Toast toast;
    private int duration;

    private Toast(android.widget.Toast toast, int duration) {
        this.toast = toast;
        this.duration = duration;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT), duration);
    }

    /**
     * Shows the text times times the duration long (1: once the duration).
     */
    public void show(int times) {
        final long end = SystemClock.uptimeMillis() + (long) times * duration;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                long left = end - SystemClock.uptimeMillis();
                if (left > 0) {
                    toast.show();
                    handler.postDelayed(this, Math.min(1000, left));
                } else {
                    toast.cancel();
                }
            }
        });
    }
}
