/*
 * Covers speaking practice: LessonExerciseActivity records a line and stores its scored result,
 * ExerciseReportActivity averages the stored scores, posts the result and plays a recording, and
 * SpeechEvaluator handles an empty text and an engine that never answers a stop. The first two
 * tests log in and rely on the server for lesson and OSS data. The third drives the evaluator
 * singleton directly with a callback that collects each status,progress pair.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import app.data.DataManager;
import app.data.TextEvalRecord;
import app.json.OssInfoStore;
import app.speech.EvalCallback;
import app.speech.SpeechEvaluator;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.ExerciseReportActivity;
import com.ralviLia.activity.LessonExerciseActivity;
import com.stkouyu.SkEgnManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A spoken line recorded, scored and stored; the report and its playback. */
public class ExerciseTest extends AppTestBase {

    @Test
    public void spokenLineIsScoredStoredAndMarkedOnTheCard() throws Exception {
        login();
        LessonExerciseActivity ex = Robolectric.buildActivity(LessonExerciseActivity.class, new Intent()
                .putExtra("come", "1&6").putExtra("levelName", "课后练习").putExtra("lessonId", 1)).setup().get();
        // Waits until a line is selected and the OSS info has loaded; the first selected line is
        // index 1.
        waitFor(() -> ex.mCurrent >= 0 && OssInfoStore.getInstance().info != null);
        assertEquals("课后练习", ex.mTitleTv.getText().toString());
        assertEquals(1, ex.mCurrent);

        // The first tap starts recording; the status text signals that recording has begun.
        ex.mRecordBtn.performClick();
        waitFor(() -> "录音中…".equals(ex.mStatusTv.getText().toString()));
        // Recording runs on the real clock, so the test sleeps in real time for longer than the
        // 2.4 s the line calls for.
        Thread.sleep(2300);
        // The second tap stops recording; once the line is scored the screen moves to index 3.
        ex.mRecordBtn.performClick();
        waitFor(() -> ex.mCurrent == 3);

        List<TextEvalRecord> saved = DataManager.getInstance(ex).findEvalsByDialog(101);
        assertEquals(1, saved.size());
        assertEquals(12, saved.get(0).getDetailId());
        // 6 words want 2.4 s of speech
        assertTrue(saved.get(0).getScore() > 50);
        assertTrue(saved.get(0).getRichText().startsWith("<font color='#"));
        assertTrue(saved.get(0).getRichText().contains("'>passport.</font>"));
        assertEquals(ex.recordPath(ex.mDatas.get(1)), saved.get(0).getUserAnswer());

        ex.mCardBtn.performClick();
        GridView grid = ex.mCardDialog.findViewById(R.id.gridView);
        assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkBox).isSelected());
        assertFalse(grid.getAdapter().getView(3, null, grid).findViewById(R.id.checkBox).isSelected());
        // The card's button opens the report, passing along the same come extra.
        ex.mCardDialog.findViewById(R.id.button).performClick();
        Intent report = shadowOf(ex).getNextStartedActivity();
        assertEquals(ExerciseReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("1&6", report.getStringExtra("come"));
    }

    @Test
    public void reportShowsScoresPlaysTheRecordingAndPostsTheResult() throws Exception {
        login();
        // 64 zero bytes are enough for the file to exist; registering its path gives it a 1 s
        // length for playback.
        File recording = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "answer.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[64]);
        }
        TextEvalRecord record = new TextEvalRecord();
        record.setUserId(1001);
        record.setDialogId(101);
        record.setDetailId(12);
        record.setScore(90);
        record.setRichText("<font color='#43A047'>Here</font>");
        record.setUserAnswer(recording.getPath());
        DataManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveEval(record);
        registerMediaService(recording.getPath());

        ExerciseReportActivity report = Robolectric.buildActivity(ExerciseReportActivity.class,
                new Intent().putExtra("come", "1&6").putExtra("lessonId", 1)).setup().get();
        waitFor(() -> report.mAdapter != null && report.mServiceManager.service != null);
        assertEquals(2, report.mAdapter.getCount());
        // 90 and an unanswered 0
        assertEquals("45分", report.mScoreTv.getText().toString());
        waitFor(() -> server.resultRecords.size() == 1);
        // The posted level 6 matches the part after the ampersand in the come extra 1&6, and the
        // posted score is the 45 average.
        assertEquals(6, server.resultRecords.get(0).get("level").getAsInt());
        assertEquals(45, server.resultRecords.get(0).get("score").getAsInt());

        // playAt starts the first row's recording (progress 2) and animates its icon; calling it
        // again on the same row stops it (progress 4) and clears the selection.
        report.playAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, report.mServiceManager.getProgress());
        assertEquals(recording.getPath(), report.mServiceManager.getCurrentItem().getPlayUrl());
        ImageView icon = report.mListView.getChildAt(0).findViewById(R.id.audio_iv);
        assertTrue(icon.getBackground() instanceof AnimationDrawable);
        report.playAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, report.mServiceManager.getProgress());
        assertEquals(-1, report.mAdapter.mSelectPos);
    }

    @Test
    public void emptyLineIsRefusedAndAStopTheEngineNeverAnswersEndsTheRecording() {
        // Synchronized because the evaluator may call back from other threads while the test reads
        // the list.
        final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
        EvalCallback callback = new EvalCallback() {
            @Override
            public void onStatus(int status, int progress) {
                statuses.add(status + "," + progress);
            }

            @Override
            public void onUpload(int overallScore, String objectKey) {
            }

            @Override
            public void onResult(String result) {
            }
        };
        SpeechEvaluator evaluator = SpeechEvaluator.getInstance();
        // An empty text is answered at once with status 10, progress -3, before any engine is
        // used.
        evaluator.startEvaluation("", null, 10, 10, 0, "", "t", false, callback);
        assertEquals("[10,-3]", statuses.toString());

        // The engine is set up before the first real start; the recording goes to a file in the
        // cache dir.
        evaluator.initEngine();
        String pcm = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "line.mp3").getPath();
        evaluator.startEvaluation("Good morning", null, 10, 10, 0, pcm, "t", false, callback);
        // the engine will not answer the stop
        SkEgnManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).recycle();
        evaluator.startEvaluation("Good morning", null, 10, 10, 0, pcm, "t", false, callback);
        // the last second of waiting for the result
        evaluator.elapsedSeconds = 64;
        // Status 10 with progress -1 ends the stalled recording once the wait runs out.
        waitFor(() -> statuses.contains("10,-1"));
        evaluator.initEngine();
        // After a fresh initEngine a start reports 1,0 as its latest status.
        evaluator.startEvaluation("Good morning", null, 10, 10, 0, pcm, "t", false, callback);
        assertEquals("1,0", statuses.get(statuses.size() - 1));
        // Releasing the evaluator ends the engine this test set up.
        evaluator.release();
    }
}
