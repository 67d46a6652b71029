/*
 * Builds a practice report for one lesson. onCreate binds audio and loads the lesson homework. It
 * keeps only the lines that need evaluation, lists them through ExerciseReportAdapter, and builds
 * a play list from the user's recordings. postScore then averages the line scores, shows the
 * result and posts it with per-line details. Row taps reach playAt, and play-state broadcasts
 * update the adapter through onPlayState.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import app.api.ApiRequests;
import app.api.HttpClient;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.adapter.ExerciseReportAdapter;
import com.ralviLia.aidl.AudioPlayItem;
import com.ralviLia.model.DialogDetailItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习报告：每句的得分、富文本和译文，可播放自己的录音；总分提交到服务端
 */
public class ExerciseReportActivity extends AudioActivity {
    public String mCome;
    public int mLessonId;
    public int mLevel;
    public int mScore;
    public TextView mTitleTv;
    public TextView mScoreTv;
    public ListView mListView;
    public List<DialogDetailItem> mDatas = new ArrayList<>();
    public ExerciseReportAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_report);
        mCome = getIntent().getStringExtra("come");
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        // come must have the form "lessonId&level"; e.g. "12&6" gives level 6. A missing extra, or
        // a value without '&', makes onCreate throw.
        mLevel = Integer.parseInt(mCome.split("&")[1]);
        mTitleTv = findViewById(R.id.title_tv);
        mScoreTv = findViewById(R.id.score_tv);
        mListView = findViewById(R.id.list_view);
        mTitleTv.setText("练习报告");
        // Must run before the request, so that mServiceManager exists when setPlayList runs in the
        // callback.
        bindAudio();

        ApiRequests.getLessonHomework(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                List<AudioPlayItem> playList = new ArrayList<>();
                for (DialogDetailItem line : LessonExerciseActivity.loadAnswers(ExerciseReportActivity.this,
                        data.optInt("dialogId"), data.optJSONArray("detailList").toString())) {
                    if (line.isNeedEval()) {
                        mDatas.add(line);
                        // Lines without a recording stay in the report but get no play item, so
                        // row positions and play-list positions can differ; playAt plays by path,
                        // so that difference does not matter.
                        if (line.getUserAnswer() != null) {
                            // The recording path serves as both the play URL and the third
                            // AudioPlayItem argument.
                            playList.add(new AudioPlayItem(line.getContent(), line.getUserAnswer(), line.getUserAnswer()));
                        }
                    }
                }
                setPlayList(playList);
                mAdapter = new ExerciseReportAdapter(ExerciseReportActivity.this, mDatas, mServiceManager, ExerciseReportActivity.this);
                mListView.setAdapter(mAdapter);
                // Scoring runs right after loading, so the total is posted every time this page is
                // created.
                postScore();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 总分为各句得分的平均分，各句得分作为明细
     */
    public void postScore() {
        int total = 0;
        JSONArray detail = new JSONArray();
        try {
            for (DialogDetailItem line : mDatas) {
                total += line.getScore();
                detail.put(new JSONObject().put("detailId", line.getId()).put("score", line.getScore()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rounded average: scores 80, 75 and 90 total 245, and 245 / 3 = 81.67 shows as 82. With
        // no evaluated lines the score is 0 instead of a division by zero.
        mScore = mDatas.size() == 0 ? 0 : Math.round(total / (float) mDatas.size());
        mScoreTv.setText(mScore + "分");
        // sCourseId comes from HomeActivity's last lesson load, and is 0 if that has not succeeded
        // in this process.
        ApiRequests.postResultRecord(mLessonId, mLevel, HomeActivity.sCourseId, mScore, detail.toString(), new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 播放或停止这一句的录音
     */
    public void playAt(int position) {
        DialogDetailItem item = mDatas.get(position);
        // A second tap on the selected row while getProgress reports 2 stops playback instead of
        // restarting it.
        if (mAdapter.mSelectPos == position && mServiceManager.getProgress() == 2) {
            mServiceManager.stop();
            mAdapter.playFinished();
            return;
        }
        mServiceManager.playByPath(item.getUserAnswer());
        mAdapter.setmSelectPos(position);
    }

    @Override
    public void onPlayState(int state) {
        // Broadcasts can arrive before the homework loads; until the adapter exists there is
        // nothing to update.
        if (mAdapter == null) {
            return;
        }
        if (state == 2) {
            mAdapter.notifyDataSetChanged();
        } else if (state == 6 || state == 4) {
            mAdapter.playFinished();
        } else if (state == 0) {
            mAdapter.playFialed();
        }
    }
}
