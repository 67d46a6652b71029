/*
 * Runs the speaking exercise for a lesson. It downloads the homework dialog, merges in results
 * saved on the device and steps through the lines that need evaluation. Each record tap goes to
 * the shared SpeechEvaluator. That evaluator reports progress through onStatus and the raw scoring
 * JSON through onResult. onResult sends the word scores to the server for rich text, and
 * saveAnswer then stores the result locally and moves on. mCurrent is the cursor that showLine,
 * record, onResult and saveAnswer all read. The answer card can jump to any line or open the
 * report.
 */
package com.ralviLia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.data.DataManager;
import app.data.TextEvalRecord;
import app.json.OssInfoStore;
import app.json.ResponseParser;
import app.json.StorageUtils;
import app.json.UserInfoStore;
import app.speech.EvalCallback;
import app.speech.SpeechEvaluator;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.adapter.LessonExerciseAdapter;
import com.ralviLia.model.DialogDetailItem;
import com.ralviLia.model.EvaWordItem;
import com.ralviLia.widget.CardDialogNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课后练习：逐句朗读需要评测的句子，录音评分后保存；答题卡可跳到任一句，提交后打开报告
 */
public class LessonExerciseActivity extends AppCompatActivity implements EvalCallback {
    public String mCome;
    public String mLevelName;
    public int mLessonId;
    public int mDialogId;
    public List<DialogDetailItem> mDatas = new ArrayList<>();
    // 当前句的位置
    public int mCurrent = -1;
    public TextView mTitleTv;
    public TextView mStatusTv;
    public ListView mListView;
    public Button mRecordBtn;
    public Button mCardBtn;
    public CardDialogNew mCardDialog;
    public SpeechEvaluator mEvaluator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_exercise);
        mCome = getIntent().getStringExtra("come");
        mLevelName = getIntent().getStringExtra("levelName");
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mStatusTv = findViewById(R.id.status_tv);
        mListView = findViewById(R.id.list_view);
        mRecordBtn = findViewById(R.id.record_btn);
        mCardBtn = findViewById(R.id.card_btn);
        mTitleTv.setText(mLevelName);

        mEvaluator = SpeechEvaluator.getInstance();
        // The evaluator is a process-wide instance, so its engine is only initialised by the first
        // screen that finds it missing.
        if (mEvaluator.engine == null) {
            mEvaluator.initEngine();
        }
        // Refreshes the upload credentials kept in OssInfoStore each time this screen opens.
        loadOssInfo();

        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
        mCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCard();
            }
        });

        ApiRequests.getLessonHomework(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                mDialogId = data.optInt("dialogId");
                // loadAnswers matches saved records by line id, so lines already scored on this
                // device come back with their score, rich text and recording path.
                mDatas = loadAnswers(LessonExerciseActivity.this, mDialogId, data.optJSONArray("detailList").toString());
                // 从第一句没有作答的句子开始
                for (int i = mDatas.size() - 1; i >= 0; i--) {
                    if (mDatas.get(i).isNeedEval() && (mCurrent < 0 || mDatas.get(i).getUserAnswer() == null)) {
                        mCurrent = i;
                    }
                }
                showLine(mCurrent);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 录音上传要用的 STS 信息
     */
    public static void loadOssInfo() {
        // Static so other screens can refresh credentials too; a failure or a non-zero code leaves
        // OssInfoStore untouched.
        ApiRequests.getOssUploadInfo(new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = HomeActivity.objectOf(str);
                if (object != null && object.optInt("code", -1) == 0) {
                    OssInfoStore.getInstance().saveInfo(object.optString("data"));
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * 解析作业的句子，并填入本地保存的得分、富文本和录音
     */
    public static List<DialogDetailItem> loadAnswers(Context context, int dialogId, String detailList) {
        List<DialogDetailItem> lines = ResponseParser.getInstance().parseDialogDetailList(detailList);
        for (TextEvalRecord record : DataManager.getInstance(context).findEvalsByDialog(dialogId)) {
            for (DialogDetailItem line : lines) {
                // Every saved record is compared with every line. A record whose line id is not in
                // the list is ignored, and when several records share an id the one found last
                // wins.
                if (line.getId() == record.getDetailId()) {
                    line.setScore(record.getScore());
                    line.setRichText(record.getRichText());
                    line.setUserAnswer(record.getUserAnswer());
                }
            }
        }
        return lines;
    }

    /**
     * 显示上一句和当前句
     */
    public void showLine(int position) {
        mCurrent = position;
        // The sub-list runs from the previous line (clamped at 0) to the current one inclusive, so
        // position 0 shows one row and position 5 shows rows 4 and 5; subList is a view over
        // mDatas, not a copy.
        mListView.setAdapter(new LessonExerciseAdapter(this, mDatas.subList(Math.max(0, position - 1), position + 1)));
        DialogDetailItem item = mDatas.get(position);
        // Lines that need no evaluation disable the record button, so record is never started for
        // them from the button.
        mRecordBtn.setEnabled(item.isNeedEval());
        // An unanswered line shows an empty status and an answered one shows its stored score.
        mStatusTv.setText(item.getUserAnswer() == null ? "" : "得分 " + item.getScore());
    }

    public String recordPath(DialogDetailItem item) {
        // "&" in the come extra becomes "_" before it is used in the path. The same path is used
        // for the recording and stored as the user answer in saveAnswer, so recording a line again
        // targets the same path.
        return StorageUtils.getTradeAudioPath(mCome.replace("&", "_"), (int) item.getId());
    }

    /**
     * 第一次点击开始录音，再点击结束录音并评分
     */
    public void record() {
        DialogDetailItem item = mDatas.get(mCurrent);
        mEvaluator.startEvaluation(item.getContent(), "", 20, 0, 0, recordPath(item),
                UserInfoStore.getInstance().getInfo().getUserId() + "_" + mDialogId + "_" + item.getId(), false, this);
    }

    public void showCard() {
        mCardDialog = new CardDialogNew(this, mDatas);
        // The card receives the whole mDatas list, so its click position maps straight onto
        // showLine.
        mCardDialog.setTitle(mLevelName).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCardDialog.dismiss();
                showLine(position);
            }
        }).setClosedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCardDialog.dismiss();
            }
        }).setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting passes come and lessonId on to the report screen and finishes this
                // one, so going back does not return to the exercise.
                mCardDialog.dismiss();
                Intent intent = new Intent(LessonExerciseActivity.this, ExerciseReportActivity.class);
                intent.putExtra("come", mCome);
                intent.putExtra("lessonId", mLessonId);
                startActivity(intent);
                finish();
            }
        }).show();
    }

    @Override
    public void onStatus(final int status, final int progress) {
        // Views are updated through runOnUiThread, so this callback may be delivered on any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only statuses 1, 4 and 10 change the screen; on 10 a negative progress shows the
                // failure text and any other value is shown as the score.
                if (status == 1) {
                    mStatusTv.setText("录音中…");
                    mRecordBtn.setText("结束录音");
                } else if (status == 4) {
                    mStatusTv.setText("评分中…");
                } else if (status == 10) {
                    mRecordBtn.setText("开始录音");
                    mStatusTv.setText(progress >= 0 ? "得分 " + progress : "评测失败，请重试");
                }
            }
        });
    }

    @Override
    public void onUpload(int overallScore, String objectKey) {
    }

    /**
     * 单词得分交给服务端生成富文本，然后保存本句结果并进入下一句
     */
    @Override
    public void onResult(String result) {
        // The line is captured before the network round-trip, so the result is saved against this
        // line and not against whatever mCurrent points to when the reply arrives.
        final DialogDetailItem item = mDatas.get(mCurrent);
        final List<EvaWordItem> words = new ArrayList<>();
        final int score;
        try {
            JSONObject res = new JSONObject(result).getJSONObject("result");
            // "overall" is required: if it is missing or not an integer the whole result is
            // dropped. A missing "details" array only gives an empty word list, and a word missing
            // a field gets "" or 0.
            score = res.getInt("overall");
            JSONArray details = res.optJSONArray("details");
            for (int i = 0; details != null && i < details.length(); i++) {
                words.add(new EvaWordItem(details.getJSONObject(i).optString("word"), details.getJSONObject(i).optInt("score")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApiRequests.submitEvalRichText(item.getContent(), words, new HttpClient.StringCallback() {
                    @Override
                    public void onSuccess(String str) {
                        JSONObject object = HomeActivity.objectOf(str);
                        // On a failed or non-zero response nothing is saved and the line stays on
                        // screen unanswered.
                        if (object == null || object.optInt("code", -1) != 0) {
                            return;
                        }
                        saveAnswer(item, score, object.optString("data"));
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        });
    }

    /**
     * The in-memory item is updated first so showLine displays the new score. The TextEvalRecord
     * keyed by user, dialog and line id is what loadAnswers reads on the next visit.
     */
    public void saveAnswer(DialogDetailItem item, int score, String richText) {
        item.setScore(score);
        item.setRichText(richText);
        item.setUserAnswer(recordPath(item));
        TextEvalRecord record = new TextEvalRecord();
        record.setUserId(UserInfoStore.getInstance().getInfo().getUserId());
        record.setDialogId(mDialogId);
        record.setDetailId((int) item.getId());
        record.setScore(score);
        record.setRichText(richText);
        record.setUserAnswer(item.getUserAnswer());
        DataManager.getInstance(this).saveEval(record);
        // 进入下一句要朗读的句子
        for (int i = mCurrent + 1; i < mDatas.size(); i++) {
            if (mDatas.get(i).isNeedEval()) {
                showLine(i);
                return;
            }
        }
        // With no later line to read, the current line is redrawn so its new score appears.
        showLine(mCurrent);
    }
}
