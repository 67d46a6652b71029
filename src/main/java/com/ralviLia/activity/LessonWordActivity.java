/*
 * Loads one list of lesson texts from the server and shows it in a ListView whose adapter plays
 * each row's audio through the audio service of AudioActivity. Playback states from that service
 * arrive in onPlayState and are handed to the adapter's playFinished or playFialed.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ApiRequests;
import app.api.HttpClient;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.adapter.TradeExerciseTextsAdapter;
import com.ralviLia.model.TradeExerciseTextsItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 单词学习（type 0，第 2 关）或核心句型（type 1，第 4 关），每行可播放音频
 */
public class LessonWordActivity extends AudioActivity {
    public int mLessonId;
    public int mType;
    public TextView mTitleTv;
    public ListView mListView;
    public TradeExerciseTextsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_word);
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mType = getIntent().getIntExtra("type", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mListView = findViewById(R.id.list_view);
        mTitleTv.setText(mType == 0 ? "单词学习" : "核心句型");
        bindAudio();

        // Type 0 asks for level 2, and any other type, including unexpected values, asks for level
        // 4.
        ApiRequests.getLessonText(mLessonId, mType == 0 ? 2 : 4, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                List<TradeExerciseTextsItem> items = setTexts(data);
                mAdapter = new TradeExerciseTextsAdapter(LessonWordActivity.this, items, mServiceManager, 0);
                mListView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void onPlayState(int state) {
        // States that arrive before the list has loaded are dropped because there is no adapter
        // yet; after that only states 6 and 0 are forwarded and all others are ignored.
        if (mAdapter == null) {
            return;
        }
        if (state == 6) {
            mAdapter.playFinished();
        } else if (state == 0) {
            mAdapter.playFialed();
        }
    }
}
