/*
 * Runs an end-of-lesson test in three steps. onCreate loads the lesson's paper and builds the
 * form: one heading per part, then each question's text followed by an EditText tagged with its
 * questionId. submit posts the answers with lessonId and paperId. Once the server accepts them,
 * showResult fetches the scores by paperId and replaces the form with a list of per-part results.
 * mPaperId links all three steps, so submit and showResult depend on the paper having loaded.
 */
package com.ralviLia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiRequests;
import app.api.HttpClient;
import app.common.DialogUtil;
import app.common.ImageViewUtil;
import app.json.ResponseParser;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.model.RecordPartItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完课测评：作答后提交，显示各部分得分和每题的作答
 */
public class ExamPrepareActivity extends AppCompatActivity {
    public int mLessonId;
    public long mPaperId;
    public TextView mTitleTv;
    public LinearLayout mQuestionLayout;
    public Button mSubmitBtn;
    public ListView mListView;
    /**
     * Holds every answer field in the order it was added, which is the order the questions appear
     * in the paper.
     */
    public List<EditText> mAnswerEts = new ArrayList<>();
    public List<RecordPartItem> mParts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_prepare);
        mLessonId = getIntent().getIntExtra("lessonId", 0);
        mTitleTv = findViewById(R.id.title_tv);
        mQuestionLayout = findViewById(R.id.question_layout);
        mSubmitBtn = findViewById(R.id.submit_btn);
        mListView = findViewById(R.id.list_view);
        mTitleTv.setText("完课测评");
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        ApiRequests.getCourseTest(mLessonId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject data = HomeActivity.dataOf(str);
                if (data == null) {
                    return;
                }
                // optLong gives 0 when paperId is absent.
                mPaperId = data.optLong("paperId");
                JSONArray parts = data.optJSONArray("parts");
                // parts, and the questions of each part, must be present. Views are appended top
                // to bottom as part name, then for each question its text and answer box.
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject part = parts.optJSONObject(i);
                    addText(part.optString("partName"));
                    JSONArray questions = part.optJSONArray("questions");
                    for (int j = 0; j < questions.length(); j++) {
                        JSONObject question = questions.optJSONObject(j);
                        addText(question.optString("question"));
                        EditText answer = new EditText(ExamPrepareActivity.this);
                        // The tag is the boxed questionId; submit reads it back to pair each
                        // answer with its question.
                        answer.setTag(question.optLong("questionId"));
                        mQuestionLayout.addView(answer);
                        mAnswerEts.add(answer);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    private void addText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        mQuestionLayout.addView(textView);
    }

    /**
     * 作答内容为 [{questionId, userAnswer}]，由接口编码后提交，再取回成绩
     */
    public void submit() {
        JSONArray content = new JSONArray();
        try {
            for (EditText answer : mAnswerEts) {
                // Example element: {"questionId":101,"userAnswer":"apple"}. Answers are trimmed,
                // and empty ones are still sent.
                content.put(new JSONObject().put("questionId", answer.getTag()).put("userAnswer", answer.getText().toString().trim()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabling the button before the request blocks a second submission while one is in
        // flight.
        mSubmitBtn.setEnabled(false);
        ApiRequests.submitTestResult(mLessonId, mPaperId, content.toString(), new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                JSONObject object = HomeActivity.objectOf(str);
                if (object == null || object.optInt("code", -1) != 0) {
                    // Re-enabled after a rejection, so the user can change the answers and submit
                    // again.
                    mSubmitBtn.setEnabled(true);
                    DialogUtil.showToast(ExamPrepareActivity.this, object == null ? "提交失败" : object.optString("msg"));
                    return;
                }
                // Scores are fetched only after the server has accepted the answers.
                showResult();
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    public void showResult() {
        ApiRequests.getTestResult(mPaperId, new HttpClient.StringCallback() {
            @Override
            public void onSuccess(String str) {
                // parseRecordParts gets the whole response string, not just a data field.
                mParts = ResponseParser.getInstance().parseRecordParts(str);
                List<String> rows = new ArrayList<>();
                for (RecordPartItem part : mParts) {
                    // Each row starts with a part line, e.g. "Listening  8/10分" from score 8.0 and
                    // full score 10.0. Then comes one line per label with its name, the user's
                    // answer, the score and the full score, such as "Q1：apple  2/2".
                    StringBuilder sb = new StringBuilder(part.getPartName() + "  " + ImageViewUtil.formatScore(part.getScore())
                            + "/" + ImageViewUtil.formatScore(part.getAllScore()) + "分");
                    for (RecordPartItem.lableItem label : part.getLableList()) {
                        sb.append("\n").append(label.getLabelName()).append("：").append(label.getUserAnswer())
                                .append("  ").append(ImageViewUtil.formatScore(label.score)).append("/").append(ImageViewUtil.formatScore(label.allScore));
                    }
                    rows.add(sb.toString());
                }
                // Hiding the form and the button leaves only the result list, so the test cannot
                // be submitted again from this screen.
                mQuestionLayout.setVisibility(View.GONE);
                mSubmitBtn.setVisibility(View.GONE);
                mListView.setAdapter(new ArrayAdapter<>(ExamPrepareActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }
}
