/*
 * Signs the user in with a phone number and a password. On a zero code the token type and access
 * token go to PreferenceStore and the user info JSON goes to UserInfoStore. Then HomeActivity
 * starts and this screen finishes. Any other code shows the server's message. A loading dialog
 * covers the request and is closed on both the success path and the failure path.
 */
package com.ralviLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.LoadingDialog;
import app.common.PreferenceStore;
import app.json.UserInfoStore;

import com.asdagsfgdfg.qwewerert.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号 + 密码登录
 */
public class LoginActivity extends AppCompatActivity {
    public EditText mPhoneEt;
    public EditText mPasswordEt;
    public Button mLoginBtn;
    public TextView mMsgTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhoneEt = findViewById(R.id.phone_et);
        mPasswordEt = findViewById(R.id.password_et);
        mLoginBtn = findViewById(R.id.login_btn);
        mMsgTv = findViewById(R.id.msg_tv);

        // 登录失效时由 restartToLogin 带来的提示
        String msg = getIntent().getStringExtra("msg");
        // An empty or absent message leaves the message view as it was laid out.
        if (!TextUtils.isEmpty(msg)) {
            mMsgTv.setText(msg);
        }
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the phone number is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces are part of it.
        String phone = mPhoneEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // Checking the fields before the dialog is shown means an empty field never starts a
        // request.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            mMsgTv.setText("请输入手机号和密码");
            return;
        }
        LoadingDialog.getInstance().showLoadingDialog(this, "登录中…");
        // 1 为密码登录
        ApiRequests.loginByPhone(1, phone, password, null, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                // Closing the dialog before parsing means it also closes when the body is not
                // valid JSON or carries an error code.
                LoadingDialog.getInstance().dismissLoadingDialog();
                try {
                    JSONObject object = new JSONObject(str);
                    if (object.optInt("code", -1) == 0) {
                        // A missing data object throws before anything is stored. A missing
                        // userInfo throws only after both token values are written. In both cases
                        // the exception is caught and the screen stays.
                        JSONObject data = object.getJSONObject("data");
                        // optString gives "" for a missing field, so an absent token is stored as
                        // an empty string.
                        PreferenceStore.putStringPref(LoginActivity.this, PreferenceStore.KEY_TOKEN_TYPE, data.optString("tokenType"));
                        PreferenceStore.putStringPref(LoginActivity.this, PreferenceStore.KEY_ACCESS_TOKEN, data.optString("accessToken"));
                        UserInfoStore.getInstance().saveInfo(data.getJSONObject("userInfo").toString());
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        mMsgTv.setText(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The failure path switches to the main thread before it closes the dialog and
                // writes the network error message.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().dismissLoadingDialog();
                        mMsgTv.setText("网络异常，请重试");
                    }
                });
            }
        });
    }
}
