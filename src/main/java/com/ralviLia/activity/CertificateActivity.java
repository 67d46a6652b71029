/*
 * Shows certificate scores per lesson. onCreate reads lessonId from the intent and requests the
 * certificate result. When the reply's code is 0, it fills the list through CertificateAdapter
 * from the data array. Any other reply shows a toast with the server's msg, or a generic text when
 * the body is not valid JSON.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.DialogUtil;
import app.json.ResponseParser;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.adapter.CertificateAdapter;

import org.json.JSONObject;

/**
 * 结业证书：各课的成绩
 */
public class CertificateActivity extends AppCompatActivity {
    public int mLessonId;
    public TextView mTitleTv;
    public ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        // A missing lessonId extra falls back to 0, and that 0 is still sent to the server.
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mListView = findViewById(R.id.list_view);
        mTitleTv.setText("结业证书");

        ApiRequests.getCertificateResult(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = HomeActivity.objectOf(str);
                // A missing code counts as -1, so only an explicit code 0 counts as success.
                if (object == null || object.optInt("code", -1) != 0) {
                    DialogUtil.showToast(CertificateActivity.this, object == null ? "加载失败" : object.optString("msg"));
                    return;
                }
                mListView.setAdapter(new CertificateAdapter(CertificateActivity.this,
                        ResponseParser.getInstance().parseCertificateAdapterItems(object.optJSONArray("data").toString())));
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
