/*
 * Shows one lesson's stages and opens the page for a tapped stage. onResume reloads the lesson
 * detail every time, so stage statuses refresh after the user returns from a stage. The adapter
 * and mLesson come from the same reply, so list positions index mLesson's content list. openLevel
 * blocks locked stages with a dialog, and otherwise routes by level number, always passing
 * lessonId.
 */
package com.ralviLia.activity;

import android.content.Intent;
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
import com.ralviLia.adapter.LessonContentAdapter;
import com.ralviLia.model.LessonContentItem;
import com.ralviLia.model.LessonItem;
import com.ralviLia.widget.LessonDialog;

import org.json.JSONObject;

/**
 * 课程详情：七个关卡，点击进入对应页面，未解锁的关卡显示提示
 */
public class LessonActivity extends AppCompatActivity {
    public int mLessonId;
    public TextView mTitleTv;
    public ListView mListView;
    public LessonItem mLesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mListView = findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after mLesson is set, because the adapter is created in the same
                // callback.
                openLevel(mLesson.getContentList().get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up stages that were unlocked while another
        // page was in front.
        ApiRequests.getLessonDetail(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                mLesson = ResponseParser.getInstance().parseLesson(data.toString());
                mTitleTv.setText(mLesson.getLessonName() + "   " + mLesson.getEnglishTitle());
                mListView.setAdapter(new LessonContentAdapter(LessonActivity.this, mLesson.getContentList()));
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 与目录相同的跳转和参数；status 2 为未解锁
     */
    private void openLevel(LessonContentItem content) {
        if (content.getStatus() == 2) {
            final LessonDialog dialog = new LessonDialog(this);
            // The button and the close icon both just dismiss the dialog; nothing opens for a
            // locked stage.
            dialog.setContent("请先完成前面的学习内容").setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        int level = content.getLevel();
        Intent intent;
        // Routing: 1 video; 5 video with type 1; 2 words with type 0; 4 words with type 1; 3
        // dialog; 6 exercise; any other level, such as 7, self evaluation.
        if (level == 1 || level == 5) {
            intent = new Intent(this, VideoPlayActivity.class);
            if (level == 5) {
                intent.putExtra("type", 1);
            }
        } else if (level == 2 || level == 4) {
            intent = new Intent(this, LessonWordActivity.class);
            intent.putExtra("type", level == 2 ? 0 : 1);
        } else if (level == 3) {
            intent = new Intent(this, LessonDialogActivity.class);
        } else if (level == 6) {
            intent = new Intent(this, LessonExerciseActivity.class);
            // come has the form "lessonId&level", e.g. "12&6"; ExerciseReportActivity splits a
            // come extra of this form on '&' to read the level.
            intent.putExtra("come", mLessonId + "&" + level);
            intent.putExtra("levelName", content.getLevelName());
        } else {
            intent = new Intent(this, SelfEvaluationActivity.class);
        }
        // Added after the branches, so every route gets the lesson id.
        intent.putExtra("lessonId", mLessonId);
        startActivity(intent);
    }
}
