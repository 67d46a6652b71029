/*
 * Covers the listening self-evaluation screen for lesson 1. Before each test all three actions are
 * recorded by pressing the record button twice with a pause between, which moves mIndex on and
 * enables the submit bar. The tests then drive the SpeechEvaluator through the submit bar or
 * straight through its queue fields, and check the scores in the local listen records, the total
 * shown and posted, and the uploads. saved() finds a record by user 501, the action's part id and
 * its first question id.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.data.DataManager;
import app.data.ListenRecord;
import app.eval.SpeechEvaluator;
import app.json.OssInfoStore;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.SelfEvaluationActivity;
import com.ralviLia.model.ListenActionItem;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** The listening paper answered, queued, scored, saved and posted; its records. */
public class SelfEvaluationTest extends AppTestBase {
    SelfEvaluationActivity screen;

    @Before
    public void answerThePaper() throws Exception {
        login();
        screen = Robolectric.buildActivity(SelfEvaluationActivity.class, new Intent().putExtra("lessonId", 1)).setup().get();
        // The actions, the evaluator's engine and the storage info all arrive asynchronously and
        // are needed before recording and uploading.
        waitFor(() -> screen.mActions.size() == 3 && screen.mEvaluator.engine != null && OssInfoStore.getInstance().info != null);
        for (int i = 0; i < 3; i++) {
            screen.mRecordBtn.performClick();
            // The pause gives each recording a real length between start and stop.
            Thread.sleep(800);
            screen.mRecordBtn.performClick();
            final int next = i + 1;
            waitFor(() -> screen.mIndex == next);
        }
        assertTrue(screen.mSubmitBar.isEnabled());
    }

    private ListenRecord saved(int action) {
        ListenActionItem a = screen.mActions.get(action);
        // Returns null when no matching record passes the lookup, as the lost-recording test
        // expects.
        return DataManager.getInstance(screen).findListen(501, a.getPartId(), a.getQuestionList().get(0).getId(), -1);
    }

    @Test
    public void answersAreScoredSavedAndTheTotalPosted() {
        screen.mSubmitBar.performClick();
        waitFor(() -> screen.mTotalScore >= 0);
        double sum = 0;
        for (int i = 0; i < 3; i++) {
            assertTrue(saved(i).getScore() > 0);
            sum += saved(i).getScore();
        }
        // The total is the saved scores summed and rounded to one decimal, e.g. 6.24 + 6.3 + 5.5 =
        // 18.04 gives 18.0, shown against a maximum of 20.0.
        assertEquals(Math.round(sum * 10) / 10.0, screen.mTotalScore, 0.001);
        assertEquals("总分 " + screen.mTotalScore + " / 20.0", screen.mResultTv.getText().toString());
        waitFor(() -> server.resultRecords.size() == 1);
        // The result is posted for level 7 with the same total.
        assertEquals(7, server.resultRecords.get(0).get("level").getAsInt());
        assertEquals(screen.mTotalScore, server.resultRecords.get(0).get("score").getAsDouble(), 0.001);
        // each scored answer is uploaded as MP3
        waitFor(() -> server.objects.size() == 3);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888));
        screen.mSubmitBar.draw(canvas);
        // The submit bar draws its label as text, so the canvas shadow records the drawn string.
        assertEquals("完   成", ((ShadowCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text);
    }

    @Test
    public void itemSubmittedAtOnceAndAnUnscoredResultStillLeaveTheQueue() {
        // Clearing the singleton gives a fresh evaluator, separate from the screen's.
        SpeechEvaluator.instance = null;
        SpeechEvaluator evaluator = SpeechEvaluator.getInstance(screen);
        evaluator.submit(screen.mActions.get(0), 0);
        waitFor(() -> evaluator.getEvaluatedCount() == 1);

        // the engine answers the head item without a score: it is evaluated again and scored
        evaluator.pendingItems.add(screen.mActions.get(1));
        evaluator.evaluating = true;
        evaluator.recordListener.onRecordEnd("{\"result\":{}}");
        waitFor(() -> evaluator.pendingItems.isEmpty() && !evaluator.isEvaluating());
        assertTrue(saved(1).getScore() > 0);
    }

    @Test
    public void failedItemsRequeuedWhileOneIsInFlightAreAllScored() {
        SpeechEvaluator evaluator = screen.mEvaluator;
        // Action 2 waits in the failed list while action 0 is submitted; requeueing during that
        // evaluation must still get both scored.
        evaluator.getFailedItems().add(screen.mActions.get(2));
        evaluator.submit(screen.mActions.get(0), 0);
        evaluator.requeueFailed(1);
        waitFor(() -> evaluator.pendingItems.isEmpty() && !evaluator.isEvaluating());
        assertTrue(saved(0).getScore() > 0);
        assertTrue(saved(2).getScore() > 0);
    }

    @Test
    public void lostRecordingIsRetriedOnceThenRecordedAsFailedAndOfferedAgain() {
        // Deleting action 1's recording makes every evaluation of it fail.
        new File(screen.mActions.get(1).getRecordFile()).delete();
        screen.mSubmitBar.performClick();
        waitFor(() -> screen.mRetryDialog != null && screen.mRetryDialog.isShowing());
        assertEquals(1, screen.mEvaluator.getFailedItems().size());
        // An evaluation count of 2 means one retry after the first attempt; the row under question
        // 9002 holds -1, yet saved() returns null for it.
        assertEquals(2, screen.mActions.get(1).getmEvaCount());
        assertNull(saved(1));
        assertEquals(-1.0, DataManager.listenDao.queryForEq("questionId", 9002L).get(0).getScore(), 0.001);

        // retry: the item is evaluated again and fails again
        screen.mRetryDialog.findViewById(R.id.dialog_right_btn).performClick();
        waitFor(() -> screen.mRetryDialog.isShowing());
        // A retry evaluates only the failed item, so the total count is 1.
        assertEquals(1, screen.mEvaluator.getTotalCount());
        // post without it
        screen.mRetryDialog.findViewById(R.id.dialog_left_btn).performClick();
        // Posting without the failed item totals the other two scores.
        assertEquals(saved(0).getScore() + saved(2).getScore(), screen.mTotalScore, 0.1);
    }
}
