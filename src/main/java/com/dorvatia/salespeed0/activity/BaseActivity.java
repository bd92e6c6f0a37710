/*
 * Shared base for the app's activities. On creation it adds itself to MyApplication.activities
 * (except LoginActivity), records itself in the static topActivity, applies the saved language,
 * makes the status bar transparent and starts measuring the bar's height. That height is cached in
 * a static field filled by a window-insets listener, read back by getStatusBarHeight and used in
 * onStart to size an optional R.id.v_status view. startTimer arms a one-shot timeout that shows a
 * network error toast and dismisses NetWorkServer.dialog; onDestroy unregisters the activity and
 * cancels any pending timeout.
 */
package com.dorvatia.salespeed0.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	/**
	 * Most recently created or resumed activity, shared by all screens.
	 */
	public static Activity topActivity = null;
	/**
	 * At most one pending timeout per activity; startTimer replaces any existing one.
	 */
	private Timer timer;
	private AudioManager  mgr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LoginActivity is never added to the shared list.
		if (!(this instanceof LoginActivity)) {
			MyApplication.activities.add(this);
		}
		topActivity = this;
		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		Log.d("start activity", this.getLocalClassName());
		// Runs before subclasses call setContentView, so the layouts they inflate use the chosen
		// locale.
		setLanguage();


		// No subclass layout exists yet here, so the content view has no child and the
		// fitsSystemWindows step in initWindows is skipped on this call.
		initWindows(Color.TRANSPARENT, true);
		// Because the height is static, the insets listener is installed only until some activity
		// has reported a positive height.
		if(statusBarHeight <= 0){
			setStatusBarHeight();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after subclasses have set their layout in onCreate, so v_status can be found.
		initStatusView();
	}

	protected void setLanguage() {
		Resources resources = getResources();// 获取资源对象
		Configuration config = resources.getConfiguration();// 获取配置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获取屏幕参数：像素、dpi等
		// A value of 1 selects Traditional Chinese; any other value falls back to English.
		if (Setting.getLanguage(this) == 1) {
			config.locale = Locale.TRADITIONAL_CHINESE; //TRADITIONAL_CHINESE繁体， //SIMPLIFIED_CHINESE简体
		} else {
			config.locale = Locale.ENGLISH;
		}
		// This updates the shared Resources in place, so strings loaded afterwards use this
		// locale.
		resources.updateConfiguration(config, dm);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		topActivity = this;
	}

	@Override
	protected void onDestroy() {
		Log.d("destory activity", this.getLocalClassName());
		if (MyApplication.activities.contains(this)) {
			MyApplication.activities.remove(this);
		}
		// Clears the pointer only if no later activity has replaced it, so a newer activity's
		// reference is kept.
		if (topActivity == this) {
			topActivity = null;
		}
		super.onDestroy();
		// Cancelling keeps a pending timeout from showing a toast for a destroyed activity.
		cancelTimer();
	}

	/**
	 * Arms a single 61000 ms timeout. Calling it again cancels the old timer first, so the delay
	 * restarts from the latest call.
	 */
	public void startTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// the toast and the dialog belong to the main thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Toast.makeText(BaseActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
								// The timer's only task has already fired, so dropping the
								// reference lets the next startTimer or cancelTimer find no
								// pending timer.
								if (timer != null) {
									timer = null;
								}

								// NetWorkServer.dialog is a shared static; it is cancelled and
								// cleared so a later request finds it null.
								if (NetWorkServer.dialog != null) {
									NetWorkServer.dialog.cancel();
									NetWorkServer.dialog = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 61000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no timer is pending. Afterwards timer is null, so a second call is a
	 * no-op.
	 */
	public void cancelTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * -1 means the height has not been measured yet. The listener in setStatusBarHeight fills it
	 * with the top system-window inset, which every activity shares.
	 */
	public static int statusBarHeight = -1;
	/**
	 * color paints the status bar. If lightFont is false, the bar is asked for dark icons on API
	 * 23 and above.
	 */
	public void initWindows(int color, boolean lightFont){
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		// Without it, setStatusBarColor has no effect.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		window.setNavigationBarColor(Color.BLACK);
		ViewGroup contentView = findViewById(android.R.id.content);
		View childView = contentView.getChildAt(0);
		if(childView != null){
			childView.setFitsSystemWindows(true);
		}
		// On API 23 and above, these calls replace the flags set above rather than adding to them,
		// so SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION is no longer set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!lightFont){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}else{
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}
		}
	}

	/**
	 * Returns the cached inset when it is positive. Otherwise it reads the internal
	 * status_bar_height dimension id by reflection and converts it to pixels, returning 0 if any
	 * step throws.
	 */
	public static int getStatusBarHeight(Context context){
		if(statusBarHeight > 0){
			return statusBarHeight;
		}
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");

			// field.get yields the resource id as a boxed value; parsing its string form gives the
			// int id to resolve.
			int x = Integer.parseInt(field.get(o).toString());
			return context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	public void setStatusBarHeight(){
		LogUtils.d("setStatusBarHeight");
				getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
					@Override
					public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
						// The listener stays attached and overwrites the static value on each
						// insets pass.
						statusBarHeight = insets.getSystemWindowInsetTop();
						LogUtils.d("status bar height = "+statusBarHeight);
						return insets;
					}
				});


	}

	public void initStatusView(){
		// Layouts without a v_status view are left untouched.
		View view = findViewById(R.id.v_status);
		if(view != null){
			// The height is the cached inset or the reflected value, and 0 if neither is
			// available.
			ViewGroup.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
			view.setLayoutParams(llp);
		}
	}



}
