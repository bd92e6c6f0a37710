/*
 * Login screen: it restores saved credentials on resume, checks device state and input before
 * calling NetWorkServer.login, and on success stores the user and opens MainActivity. A
 * privacy-agreement checkbox, backed by Setting, gates login and triggers push registration when
 * ticked, either directly or through the agreement dialog. It also holds the update-download path:
 * downloadNewVersion builds a target file under external storage, refuses names that resolve
 * outside the apks folder, and either opens an already-downloaded matching APK or downloads it
 * behind a progress dialog. The listener classes in this package call back into checkNewVersion
 * and downloadNewVersion.
 */
package com.dorvatia.salespeed0.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvatia.salespeed0.MyApplication;
import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.Setting;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.entity.Version;
import com.dorvatia.salespeed0.network.NetWorkServer;
import com.dorvatia.salespeed0.utils.AppUtil;
import com.dorvatia.salespeed0.utils.DeviceTokenUtil;
import com.dorvatia.salespeed0.utils.LoadingDialog;
import com.dorvatia.salespeed0.utils.NetworkUtil;
import com.dorvatia.salespeed0.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class LoginActivity extends BaseActivity {

    TextView tv_app_name;
    EditText et_user;
    EditText et_password;
    Button btn_login;

    TextView tv_version;

    TextView tv_remember_pwd;

    /**
     * Remember-password checkbox; its state is stored by User.rememberPassword after a successful
     * login and restored in onResume.
     */
    CheckBox cb;

    /**
     * Privacy-agreement checkbox mirroring Setting.isAgreePrivace; login is refused while the
     * stored value is false.
     */
    CheckBox cb_privace;

    Timer timer;

    LinearLayout ll_privace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // ViewUtils.inject runs first, then injectViews assigns each field by id and wires click
        // handlers; initView writes to those fields, so this order must hold.
        ViewUtils.inject(this);
        injectViews();

        initView();
        if (MyApplication.activities.size() > 0) {
            // Bring the last open activity back to the front instead of showing the login screen
            Activity a = MyApplication.activities.get(MyApplication.activities
                    .size() - 1);
            Intent intent2 = new Intent();
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.setComponent(new ComponentName(a, a.getClass()));
            // The launcher category plus these flags make the start look like a launch from the
            // home screen, so the system can bring that activity's existing task forward.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent2);

            // finish() does not return early, so the rest of onCreate still runs on this instance
            // before it goes away.
            this.finish();
        }

        // Shows the installed version name with a "v" prefix, e.g. 1.2.0 becomes v1.2.0.
        tv_version.setText("v" + AppUtil.getVersionName(this));


        et_password.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ENTER on key-up triggers login, so one press, which sends both a down and
                // an up event, submits once; returning true consumes it, while other keys return
                // false so normal typing goes through.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    login(v);
                    return true;
                }
                return false;
            }
        });

        // Restored before the change listener is attached, so restoring a stored true does not
        // call registerPush.
        cb_privace.setChecked(Setting.isAgreePrivace(this));

        cb_privace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each toggle is persisted at once; push registration runs only when the box
                // becomes checked.
                Setting.setAgreePrivace(getApplicationContext(), isChecked);
                if (isChecked) {
                    ((MyApplication) LoginActivity.this.getApplication())
                            .registerPush();
                }
            }
        });

    }

    /**
     * Delegates to checkNewVersion and has no other effect.
     */
    private void unistallOldApp() {
        checkNewVersion();
    }

    /**
     * Counts '.' characters in value and returns 0 for null or empty input; for example "1.2.3"
     * gives 2 and "10" gives 0.
     */
    public static int containDot(String value) {
        if (TextUtils.isEmpty(value))
            return 0;
        int count = 0;

        for (int i = 0; i < value.length(); i++) {
            char x = value.charAt(i);
            if (x == '.')
                count++;
        }

        return count;
    }

    @Override
    protected void onResume() {
        // Set false on every return to this screen; only a successful login sets it back to true.
        MyApplication.auto_refresh = false;
        super.onResume();
        User user = User.get(this);
        boolean is_remember_pwd = User.isRememberPassword(this);
        // Fields are filled only for a stored user with a non-empty login name; the password is
        // filled only when one is stored and remember-password is on.
        if (user != null) {
            if (!TextUtils.isEmpty(user.loginName)) {
                et_user.setText("" + user.loginName);
                // Places the cursor after the last character of the restored name.
                Selection.setSelection(et_user.getEditableText(), et_user
                        .getText().length());

                if (!TextUtils.isEmpty(user.password) && is_remember_pwd) {
                    et_password.setText("" + user.password);
                    cb.setChecked(true);
                    Selection.setSelection(et_password.getEditableText(),
                            et_password.getText().length());
                    // Both fields are filled in this branch, so the keyboard is hidden; the else
                    // branch focuses the password field instead.
                    AppUtil.hideViewKeyBoard(this, et_user);

                } else {
                    et_password.setText("");
                    // Without a stored password the box still shows the saved remember-password
                    // choice.
                    cb.setChecked(is_remember_pwd);
                    et_password.requestFocus();
                }
            }
        }
        // Labels are set again from resources on every resume, after the fields above are filled.
        initView();
    }

    /**
     * Sets every label and hint from string resources; it is called from both onCreate and
     * onResume, so the text is reloaded whenever the screen returns.
     */
    private void initView() {
        tv_app_name.setText(R.string.title_activity_login);
        et_user.setHint(R.string.hint_user);
        et_password.setHint(R.string.hint_pwd);
        tv_remember_pwd.setText(R.string.remember_password);
        btn_login.setText(R.string.login);
    }

    /**
     * Checks run in the order network, privacy agreement, device token, login name, password, and
     * the first failing one stops the login before any request; all but the network check show a
     * toast here, and the name and password checks also focus their field.
     */
    private void login(View view) {
        Log.d("host", "http://server.example");
        if (!NetworkUtil.networkCheck(this)) {
            return;
        }
        if (!Setting.isAgreePrivace(this)) {
            Toast.makeText(this, R.string.toast_agree_private,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String token = DeviceTokenUtil.getToken();

        Log.d("token", "" + token);

        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Both inputs are trimmed, so a value of only spaces counts as empty and leading or
        // trailing spaces are never sent.
        final String loginName = et_user.getText().toString().trim();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(this, R.string.toast_input_user, Toast.LENGTH_SHORT)
                    .show();
            et_user.requestFocus();
            return;
        }

        final String password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.toast_input_pwd, Toast.LENGTH_SHORT)
                    .show();
            et_password.requestFocus();
            return;
        }

        NetWorkServer.login(this, loginName, password,
                new NetWorkServer.GetUserCallBack() {

                    @Override
                    public void onSuccess(User user) {
                        // Marks that automatic refreshing may run; onResume here and
                        // MainActivity.onDestroy set it back to false.
                        MyApplication.auto_refresh = true;
                        // The typed password is put on the returned user before saving, and that
                        // saved value is what onResume later restores.
                        user.password = password;
                        user.save(LoginActivity.this);
                        // The remember-password choice is recorded only after a successful login.
                        User.rememberPassword(LoginActivity.this, cb.isChecked());
                        Intent intent = new Intent(LoginActivity.this,
                                MainActivity.class);
                        // LoginActivity is not finished here, so it stays beneath MainActivity.
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure() {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and cleared if set, and the progress dialog and toast helpers are
        // dismissed so they do not outlive this activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        LoadingDialog.dismissProgress();
        ToastUtil.dismissToast();
    }

    public void hideKeyBoard(View view) {
        AppUtil.hideViewKeyBoard(this, view);
    }

    /**
     * Called by the dialog listeners and by unistallOldApp; it only writes a log line.
     */
    final void checkNewVersion() {
        Log.i("EAQRLocal", "Remote application updates are disabled for local login.");
    }

    /**
     * The target path is <external storage>/<app name>/apks/<version.apk>. If a file there already
     * reports version.code it is opened directly; otherwise it is downloaded to that same path
     * under a progress dialog and opened when done.
     */
    public void downloadNewVersion(final Version version) {
        if (!NetworkUtil.networkCheck(this)) {
            return;
        }
        String apkDir = Environment.getExternalStorageDirectory()
                + File.separator + this.getString(R.string.app_name)
                + "/apks/";
        String path = apkDir + version.apk;

        final File file = new File(path);
        // Rejects an apk name that resolves outside apkDir: "../x.apk" becomes <external
        // storage>/<app name>/x.apk, fails the check and shows the network-error toast.
        if (!isInsideDirectory(new File(apkDir), file)) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Reads the version code of any file already at path, so a complete earlier download can
        // be reused.
        int code = AppUtil.getVersionCode(this, path);
        Log.d("apk version", "" + code);

        if (code == version.code) {
            AppUtil.openFile(this, file);
        } else {

            final ProgressDialog dialog = new ProgressDialog(this);

            dialog.setTitle(null);
            dialog.setMessage("版本更新");
            dialog.setIndeterminate(false);
            // Neither back nor an outside touch closes the dialog; only the download callbacks
            // cancel it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgress(0);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.show();

            NetWorkServer.downLoadNewVersion(version, path,
                    new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            try {
                                // Exceptions while closing the dialog or opening the file are
                                // caught and printed, so this callback does not throw back into
                                // the HTTP library.
                                if (dialog != null)
                                    dialog.cancel();
                                File result = responseInfo.result;
                                AppUtil.openFile(LoginActivity.this, result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception,
                                              String msg) {
                            try {
                                if (dialog != null)
                                    dialog.cancel();
                                Toast.makeText(LoginActivity.this,
                                        R.string.network_error,
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            // current is multiplied before dividing, in long arithmetic, so 500000
                            // of 2000000 bytes gives 25 rather than truncating to 0 or overflowing
                            // int.
                            int progress = (int) ((current * 100) / total);
                            dialog.setProgress(progress);
                        }
                    });

        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as apks2 from matching apks, and the directory itself does not count as
     * inside. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shows the bundled privacy text from assets in a WebView with JavaScript off. OK ticks
     * cb_privace and Cancel unticks it. When the state actually changes, this fires the box's
     * listener, which persists the choice and registers push when ticked.
     */
    public void showAgreePrivaceDialog(View view) {
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.layout_privace_dialog, null);
        Button btn_ok = dialogView.findViewById(R.id.btn_ok);
        Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        WebView webView = dialogView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setTextZoom(200);// 设置文本的缩放倍数，默认为100
        webView.loadUrl("file:///android_asset/eftpay-privace.html");

        final Dialog dialog = new AlertDialog.Builder(this).setView(dialogView)
                .create();

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                cb_privace.setChecked(true);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                cb_privace.setChecked(false);
            }
        });

        dialog.show();
    }

    /**
     * Assigns each view field by id and wires clicks: the login button submits, a tap on the root
     * layout hides the keyboard, and the privacy label opens the agreement dialog.
     */
    private void injectViews() {
        tv_app_name = findViewById(R.id.tv_app_name);
        et_user = findViewById(R.id.et_user);
        et_password = findViewById(R.id.et_password);
        tv_version = findViewById(R.id.tv_version);
        tv_remember_pwd = findViewById(R.id.tv_remember_pwd);
        cb = findViewById(R.id.cb);
        cb_privace = findViewById(R.id.cb_privace);
        btn_login = findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                login(view);

            }
        });

        findViewById(R.id.activity_layout).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        hideKeyBoard(view);
                    }
                });
        findViewById(R.id.tv_privace).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showAgreePrivaceDialog(view);
                    }
                });
    }

}
