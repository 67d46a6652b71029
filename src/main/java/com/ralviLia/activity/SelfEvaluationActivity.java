/*
 * Runs the self-test in two phases. First the user records one answer per action: the SkEgnManager
 * recorder hands back a token id, and saveAnswer copies that recording into a file for that paper
 * and action and moves to the next question. When every action has a file, submit queues them all
 * on the evaluator. The evaluator reports the pending count through onRemainingChanged. At zero,
 * failures can be queued again or skipped, and postTotal sums the scores stored in DataManager and
 * posts them. mIndex and mRecording are shared by showQuestion, record and saveAnswer.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.FileUtil;
import app.data.DataManager;
import app.data.ListenRecord;
import app.eval.RemainingListener;
import app.eval.SpeechEvaluator;
import app.json.ResponseParser;
import app.json.StorageUtils;
import app.json.UserInfoStore;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.ListenActionItem;
import com.ralviLia.model.ListenPaperModel;
import com.ralviLia.model.ListenQuestionItem;
import com.ralviLia.widget.CircleProgressBar;
import com.ralviLia.widget.CustomDialog;
import com.ralviLia.widget.CustomProgressBar;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.RecordSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课后自测：逐题录音作答，提交后排队评测，全部评完后汇总得分并提交；评测失败的题可重新评测
 */
public class SelfEvaluationActivity extends AppCompatActivity implements RemainingListener {
    public int mLessonId;
    public ListenPaperModel mPaper;
    /**
     * Holds only actions that have at least one question; a position in this list is both the
     * question number shown and the index passed to the evaluator.
     */
    public List<ListenActionItem> mActions = new ArrayList<>();
    // 当前作答的题
    public int mIndex;
    /**
     * True from a successful startRecord until the next call to record, which uses it to choose
     * between starting and stopping.
     */
    public boolean mRecording;
    /**
     * Stays -1 until postTotal has run.
     */
    public double mTotalScore = -1;
    public TextView mTitleTv;
    public TextView mQuestionTv;
    public TextView mResultTv;
    public Button mRecordBtn;
    public CircleProgressBar mCircleProgress;
    public CustomProgressBar mSubmitBar;
    public CustomDialog mRetryDialog;
    public SpeechEvaluator mEvaluator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_evaluation);
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mQuestionTv = findViewById(R.id.question_tv);
        mResultTv = findViewById(R.id.result_tv);
        mRecordBtn = findViewById(R.id.record_btn);
        mCircleProgress = findViewById(R.id.circle_progress);
        mSubmitBar = findViewById(R.id.progress_bar);
        mTitleTv.setText("课后自测");
        // The submit bar starts disabled and is only enabled by showQuestion once the index passes
        // the last action.
        mSubmitBar.setState(CustomProgressBar.STATE_DEFAULT);
        mSubmitBar.setEnabled(false);

        mEvaluator = SpeechEvaluator.getInstance(this);
        // Registers this activity to receive the pending-count changes that follow submit.
        mEvaluator.setProgressListener(this);
        // Refreshes the stored upload credentials through the exercise screen's static loader.
        LessonExerciseActivity.loadOssInfo();

        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        mCircleProgress.setOnProgressStatesListener(new CircleProgressBar.OnProgressStatesListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // 作答时间到，结束录音
                if (mRecording) {
                    // While recording, calling record takes its stop branch, exactly like a second
                    // tap.
                    record();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        mSubmitBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        ApiRequests.getSelfEvaluation(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                mPaper = ResponseParser.parseListenPaper(data.toString(), -1);
                mActions.clear();
                // Actions with an empty question list are skipped because record and postTotal
                // both read the first question of each action.
                for (ListenActionItem action : mPaper.getAllAction()) {
                    if (action.getQuestionList().size() > 0) {
                        mActions.add(action);
                    }
                }
                mTitleTv.setText(mPaper.getName());
                // With no usable actions, index 0 is already past the end, so the screen goes
                // straight to the all-answered state.
                showQuestion(0);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public void showQuestion(int index) {
        mIndex = index;
        // With 3 actions, saving the third answer calls showQuestion(3), which lands here:
        // recording is disabled and submit is enabled.
        if (index >= mActions.size()) {
            mQuestionTv.setText("已全部作答，请提交");
            mRecordBtn.setEnabled(false);
            mSubmitBar.setEnabled(true);
            return;
        }
        // The counter is 1-based, e.g. index 1 of 5 shows "2/5".
        mQuestionTv.setText((index + 1) + "/" + mActions.size() + "  " + mActions.get(index).getPlayHint());
    }

    /**
     * 第一次点击开始录音，再点击（或作答时间到）结束录音
     */
    public void record() {
        SkEgnManager recorder = SkEgnManager.getInstance(this);
        if (mRecording) {
            mRecording = false;
            mCircleProgress.stopAnimation();
            mRecordBtn.setText("开始录音");
            // stopRecord only ends the take; the result arrives later through onRecordEnd.
            recorder.stopRecord();
            return;
        }
        final ListenActionItem action = mActions.get(mIndex);
        try {
            // Only the first question's evaluation content is given to the recorder, together with
            // the "sent.eval" setting.
            recorder.startRecord(new RecordSetting("sent.eval", action.getQuestionList().get(0).getEvalContent()), new OnRecordListener() {
                @Override
                public void onRecordStart() {
                }

                @Override
                public void onRecordEnd(String resultJson) {
                    // The action is captured when recording starts, so the answer is saved for
                    // that action and saveAnswer decides whether to advance.
                    saveAnswer(action, resultJson);
                }

                @Override
                public void onRecording(int volume, int duration) {
                }
            });
        } catch (Exception e) {
            // If startRecord throws, mRecording stays false and the timer never starts, so the
            // next tap tries to start again.
            mQuestionTv.setText("录音启动失败：" + e.getMessage());
            return;
        }
        mRecording = true;
        mRecordBtn.setText("结束录音");
        // The cast applies before the multiplication, so the duration in milliseconds is the
        // truncated playTime times 1000; when the circle's onEnd fires, an ongoing recording is
        // stopped.
        mCircleProgress.setMax((int) action.playTime);
        mCircleProgress.setDuration((int) action.playTime * 1000);
        mCircleProgress.startAnimation();
    }

    /**
     * 录音存为本题的作答文件，稍后提交评测
     */
    public void saveAnswer(final ListenActionItem action, String resultJson) {
        // The token id is read on the recorder's callback thread, and all view and file work is
        // moved to the main thread.
        final String tokenId = HomeActivity.objectOf(resultJson).optString("tokenId");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty token id means there is nothing to copy; the same question stays up for
                // another take.
                if (tokenId.isEmpty()) {
                    mQuestionTv.setText("录音太短，请重新作答");
                    return;
                }
                // Paper id and action id are joined with "_", e.g. paper 3 and action 41 give
                // "3_41", and passed with the user id, so recording an action again targets the
                // same path.
                String path = StorageUtils.getListenPaperPath(mPaper.getId() + "_" + action.getId(), UserInfoStore.getInstance().getInfo().getUserId());
                FileUtil.copyFile(StorageUtils.getRecordPath(tokenId), path);
                action.setRecordFile(path);
                action.setPaperId(mPaper.getId());
                // The remote name uses the same paper and action ids with a "listen_" prefix.
                action.setAlyunFile("listen_" + mPaper.getId() + "_" + action.getId());
                // The next question is mIndex plus one, not the captured action's position.
                showQuestion(mIndex + 1);
            }
        });
    }

    public void submit() {
        // The bar stays disabled for the whole run, so a second tap cannot queue the actions
        // twice; each action is queued with its list position.
        mSubmitBar.setEnabled(false);
        mSubmitBar.setState(CustomProgressBar.STATE_DOWNLOADING);
        mSubmitBar.setProgress(0, 0);
        for (int i = 0; i < mActions.size(); i++) {
            mEvaluator.submit(mActions.get(i), i);
        }
    }

    /**
     * 评测线程回调，切到主线程更新进度；评完后有失败的题则询问是否重新评测
     */
    @Override
    public void onRemainingChanged(final int pending) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int total = mEvaluator.getTotalCount();
                // The percentage uses integer division, e.g. total 8 with 2 pending gives 6 * 100
                // / 8 = 75; a total of 0 shows 100.
                mSubmitBar.setProgress(total == 0 ? 100 : (total - pending) * 100 / total, 0);
                if (pending > 0) {
                    return;
                }
                int failed = mEvaluator.getFailedItems().size();
                // postTotal is reached either here, when nothing failed, or from the left button
                // after failures.
                if (failed == 0) {
                    postTotal();
                    return;
                }
                mRetryDialog = new CustomDialog(SelfEvaluationActivity.this)
                        .setContent("有" + failed + "题评测失败，是否重新评测？")
                        .initLeftBtn("直接提交")
                        .initRightBtn("重新评测")
                        .setLeftBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mRetryDialog.dismiss();
                                postTotal();
                            }
                        })
                        .setRightBtnListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mRetryDialog.dismiss();
                                // Every current failure is queued again; the pending count then
                                // comes back through this method, so this dialog can appear again.
                                mEvaluator.requeueFailed(mEvaluator.getFailedItems().size());
                            }
                        });
                mRetryDialog.show();
            }
        });
    }

    /**
     * 汇总本地保存的各题得分（评测失败的题不计分）并提交
     */
    public void postTotal() {
        double score = 0;
        double all = 0;
        JSONArray detail = new JSONArray();
        try {
            for (ListenActionItem action : mActions) {
                ListenQuestionItem question = action.getQuestionList().get(0);
                // Scores come from DataManager, not from the evaluator, so an action without a
                // saved record adds 0 while its full mark still counts toward all.
                ListenRecord record = DataManager.getInstance(this).findListen(mPaper.getId(), action.getPartId(), question.getId(), action.getTaskId());
                double got = record == null ? 0 : record.getScore();
                score += got;
                all += question.getScore();
                detail.put(new JSONObject().put("questionId", question.getId()).put("score", got));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rounds to one decimal: 17.46 becomes 174.6, rounds to 175 and gives 17.5.
        mTotalScore = Math.round(score * 10) / 10.0;
        mSubmitBar.setState(CustomProgressBar.STATE_DOWNLOAD_FINISH);
        mResultTv.setText("总分 " + mTotalScore + " / " + all);
        // The 7 and the course id are passed as they are, and the response is ignored either way.
        ApiRequests.postResultRecordDouble(mLessonId, 7, HomeActivity.sCourseId, mTotalScore, detail.toString(), new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The evaluator comes from getInstance, so it is reset here before the screen goes away.
        mEvaluator.reset();
        super.onDestroy();
    }
}
