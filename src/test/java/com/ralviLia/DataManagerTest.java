/*
 * Checks DataManager's local tables once a user is logged in: video times keyed by a
 * lesson-and-level string, listen records per user, paper, part, question and task, and text-eval
 * records per dialog and detail. Each test saves rows that share a key and counts rows through the
 * static DAOs, showing that a save replaces a matching row instead of adding one.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.data.DataManager;
import app.data.ListenRecord;
import app.data.TextEvalRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local record rules the screens rest on: upserts per user, deletes, failed rows. */
public class DataManagerTest extends AppTestBase {
    DataManager data;

    @Before
    public void loggedIn() {
        login();
        // Fetched after login because AppTestBase cleared the singleton, so this instance belongs
        // to the current test.
        data = DataManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Every row uses paper 501, part 1 and task -1; only user, question and score differ.
     */
    private ListenRecord listen(String user, long question, double score) {
        ListenRecord r = new ListenRecord();
        r.setUserName(user);
        r.setPaperId(501);
        r.setPartId(1);
        r.setQuestionId(question);
        r.setTaskId(-1);
        r.setScore(score);
        return r;
    }

    @Test
    public void videoTimeIsReplacedPerLessonAndLevelAndDeleted() {
        // Two saves for 1&1 leave one row holding the later 7000; 1&5 is a separate key, giving
        // two rows.
        data.saveVideoTime("1&1", 3000);
        data.saveVideoTime("1&1", 7000);
        data.saveVideoTime("1&5", 1000);
        assertEquals(2, DataManager.videoTimeDao.queryForAll().size());
        assertEquals(7000, data.findVideoTime("1&1").getDuration());
        data.deleteVideoTime("1&1");
        assertNull(data.findVideoTime("1&1"));
        assertEquals(1000, data.findVideoTime("1&5").getDuration());
    }

    @Test
    public void listenRowsAreUpsertedPerUserFailedOnesHiddenAndDeletedByPaper() {
        // 9001 saved twice by one user collapses to one row at 4.5; 9002 with score -1 is stored
        // but findListen returns null for it; the other user's 9001 is its own row, so three rows
        // in all.
        data.saveListen(listen("13800000000", 9001, 3.5));
        data.saveListen(listen("13800000000", 9001, 4.5));
        data.saveListen(listen("13800000000", 9002, -1));
        data.saveListen(listen("someone else", 9001, 2));
        assertEquals(3, DataManager.listenDao.queryForAll().size());
        assertEquals(4.5, data.findListen(501, 1, 9001, -1).getScore(), 0.001);
        assertNull(data.findListen(501, 1, 9002, -1));
        // Deleting paper 501 with task -1 leaves one of the three rows.
        data.deleteListens(501, -1);
        assertNull(data.findListen(501, 1, 9001, -1));
        assertEquals(1, DataManager.listenDao.queryForAll().size());
    }

    @Test
    public void evalRowsAreUpsertedPerDetailAndDeletedByDialog() {
        // Same user, dialog and detail saved with 60 then 85 gives a single row keeping 85.
        for (int score : new int[]{60, 85}) {
            TextEvalRecord r = new TextEvalRecord();
            r.setUserId(1001);
            r.setDialogId(101);
            r.setDetailId(12);
            r.setScore(score);
            data.saveEval(r);
        }
        assertEquals(1, data.findEvalsByDialog(101).size());
        assertEquals(85, data.findEvalsByDialog(101).get(0).getScore());
        data.deleteEvals(101);
        assertEquals(0, data.findEvalsByDialog(101).size());
    }
}
