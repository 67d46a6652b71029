/*
 * Shows a lesson's video above its sentence list and remembers how far the user watched. One text
 * request returns both the sentences and the video URL. The list adapter gets the audio service
 * and the player, and playback resumes at the position stored in DataManager under mVideoKey.
 * onDestroy saves the current position under the same key and posts it as a study record, so the
 * next visit resumes there.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.widget.ListView;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.data.DataManager;
import app.data.VideoTimeRecord;

import com.asdagsfgdfg.qwewerert.R;
import com.nicevideoplayer.NiceVideoPlayer;
import com.ralviLia.adapter.LessonTextAdapter;
import com.ralviLia.model.TradeExerciseTextsItem;

import java.util.List;

import org.json.JSONObject;

/**
 * 课文视频（type 1 为第 5 关，否则第 1 关）和句子音频；记录观看到的位置
 */
public class VideoPlayActivity extends AudioActivity {
    public int mLessonId;
    public int mLevel;
    public String mVideoKey;
    public NiceVideoPlayer mPlayer;
    public ListView mListView;
    public LessonTextAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        // Any type other than 1, including a missing extra, gives level 1.
        mLevel = getIntent().getIntExtra("type", 0) == 1 ? 5 : 1;
        // Lesson and level are joined with "&", e.g. lesson 12 at level 5 gives "12&5", so the two
        // levels of a lesson keep separate positions.
        mVideoKey = mLessonId + "&" + mLevel;
        mPlayer = findViewById(R.id.video_player);
        mListView = findViewById(R.id.list_view);
        bindAudio();

        ApiRequests.getLessonText(mLessonId, mLevel, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                List<TradeExerciseTextsItem> items = setTexts(data);
                mAdapter = new LessonTextAdapter(VideoPlayActivity.this, items, mServiceManager, mPlayer);
                mListView.setAdapter(mAdapter);

                // 从上次看到的位置继续
                mPlayer.setUp(data.optString("videoUrl"));
                VideoTimeRecord record = DataManager.getInstance(VideoPlayActivity.this).findVideoTime(mVideoKey);
                // With no saved record playback starts at 0.
                mPlayer.start(record == null ? 0 : record.getDuration());
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void onPlayState(int state) {
        // States that arrive before the list has loaded are ignored; after that only 6 and 0 are
        // forwarded.
        if (mAdapter == null) {
            return;
        }
        if (state == 6) {
            mAdapter.playFinished();
        } else if (state == 0) {
            mAdapter.playFialed();
        }
    }

    @Override
    protected void onDestroy() {
        // The position is read before super.onDestroy. The same value goes to local storage and to
        // the server, and the server's reply is ignored.
        long watched = mPlayer.getCurrentPosition();
        DataManager.getInstance(this).saveVideoTime(mVideoKey, watched);
        ApiRequests.postStudyRecord(mLessonId, mLevel, watched, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        super.onDestroy();
    }
}
