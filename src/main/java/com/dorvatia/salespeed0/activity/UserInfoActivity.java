/*
 * Shows the current user's name, MID, TID and login name, read once from User.get in onCreate. Its
 * buttons start the login-password and operator-password change screens on top of this one, and
 * back closes it.
 */
package com.dorvatia.salespeed0.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvatia.salespeed0.R;
import com.dorvatia.salespeed0.entity.User;
import com.dorvatia.salespeed0.view.DataItemView2;
import com.lidroid.xutils.ViewUtils;

//用戶資料
public class UserInfoActivity extends BaseActivity {

    DataItemView2 div_user_name;

    DataItemView2 div_mid;

    DataItemView2 div_tid;

    DataItemView2 div_login_name;

    User user;

    private void injectView() {
        div_user_name = findViewById(R.id.div_user_name);
        div_mid = findViewById(R.id.div_mid);
        div_tid = findViewById(R.id.div_tid);
        div_login_name = findViewById(R.id.div_login_name);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });

        findViewById(R.id.btn_change_login_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoginPwd(v);
            }
        });

        findViewById(R.id.btn_change_operator_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOperatorPwd(v);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ViewUtils.inject(this);
        injectView();

        // The rows are filled once here, so values changed elsewhere appear only when the activity
        // is created again.
        user = User.get(this);       //当前用户
        div_user_name.setText(getString(R.string.user_name), user.userName, true);
        div_mid.setText("MID", user.mid, true);
        div_tid.setText("TID", user.tid, true);
        div_login_name.setText(getString(R.string.login_name), user.loginName, false);

    }

    //退出
    private void back(View v) {
        finish();
    }

    //更改登陆密码
    private void changeLoginPwd(View v) {
        // This only starts the screen. Nothing is returned here, and this activity stays on the
        // back stack beneath it.
        startActivity(new Intent(UserInfoActivity.this, ChangeLoginPasswordActivity.class));
    }

    //更改操作员密码
    private void changeOperatorPwd(View v) {
        startActivity(new Intent(UserInfoActivity.this, ChangeOperatorPasswordActivity.class));
    }

}
