/*
 * Fetches a lesson's dialog sections from the server and lists them in one ListView; tapping a
 * section fills a second ListView with that section's lines. mDatas is shared by the network
 * callback, which replaces it, and the click listener, which reads it, so a tap can only show
 * something after the response has been parsed.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.json.ResponseParser;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.adapter.LessonDialogShowAdapter;
import com.ralviLia.adapter.LessonDialogsAdapter;
import com.ralviLia.model.LessonDialogItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课文对话：对话的各部分，点击一部分显示其中的对话和译文
 */
public class LessonDialogActivity extends AppCompatActivity {
    public int mLessonId;
    public TextView mTitleTv;
    public ListView mListView;
    public ListView mShowList;
    public List<LessonDialogItem> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_dialog);
        // A missing "lessonId" extra falls back to 0, and that 0 is still sent as the lesson id in
        // the request below.
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mListView = findViewById(R.id.list_view);
        mShowList = findViewById(R.id.show_list);
        mTitleTv.setText("课文对话");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDatas directly, which matches the rows because the same
                // list object is handed to LessonDialogsAdapter.
                mShowList.setAdapter(new LessonDialogShowAdapter(LessonDialogActivity.this, mDatas.get(position).getDialogList()));
            }
        });

        ApiRequests.getLessonDialogs(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = HomeActivity.objectOf(str);
                // A null parse result, or any code other than 0 (a missing code counts as -1),
                // leaves both lists empty.
                if (object == null || object.optInt("code", -1) != 0) {
                    return;
                }
                mDatas = ResponseParser.getInstance().parseLessonDialogList(object.optJSONArray("data").toString());
                mListView.setAdapter(new LessonDialogsAdapter(LessonDialogActivity.this, mDatas));
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
