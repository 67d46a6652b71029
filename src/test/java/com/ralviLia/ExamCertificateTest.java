/*
 * Runs the course test on ExamPrepareActivity with typed answers that the server scores, and
 * checks CertificateActivity before and after a passing test. takeExam opens lesson 13, fills its
 * four answer fields, submits, and waits for the per-part result list. The certificate test first
 * opens lesson 14 to see the locked toast, then passes the test and reaches the certificate
 * through the home screen's card.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.CertificateActivity;
import com.ralviLia.activity.ExamPrepareActivity;
import com.ralviLia.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The course test answered and scored by the server, the certificate it unlocks. */
public class ExamCertificateTest extends AppTestBase {

    @Before
    public void loggedIn() {
        login();
    }

    private ExamPrepareActivity takeExam(String... answers) {
        // The four answer fields are only created once the questions arrive, hence the wait for
        // exactly four.
        ExamPrepareActivity exam = Robolectric.buildActivity(ExamPrepareActivity.class, new Intent().putExtra("lessonId", 13)).setup().get();
        waitFor(() -> exam.mAnswerEts.size() == 4);
        for (int i = 0; i < 4; i++) {
            exam.mAnswerEts.get(i).setText(answers[i]);
        }
        exam.mSubmitBtn.performClick();
        // The result list gets an adapter only after the scored reply is handled.
        waitFor(() -> exam.mListView.getAdapter() != null);
        return exam;
    }

    @Test
    public void examIsScoredByTheServerAndItsPartsShown() {
        // The answer Luggage with a capital and a trailing space still scores 25/25 and is shown
        // trimmed; door for gate scores 0/25, so part 2 totals 25/50.
        ExamPrepareActivity exam = takeExam("passport", "Luggage ", "seat", "door");
        assertEquals(2, exam.mListView.getAdapter().getCount());
        assertEquals("Part 1 词汇  50/50分\npassport：passport  25/25\nluggage：Luggage  25/25", exam.mListView.getAdapter().getItem(0));
        assertEquals("Part 2 句子  25/50分\nwindow seat：seat  25/25\ngate：door  0/25", exam.mListView.getAdapter().getItem(1));
    }

    @Test
    public void certificateIsLockedUntilTheExamIsPassedThenShowsTheScores() {
        CertificateActivity locked = Robolectric.buildActivity(CertificateActivity.class, new Intent().putExtra("lessonId", 14)).setup().get();
        // Opening the certificate before passing raises a toast carrying the locked message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("完课测评还未完成", ShadowToast.getTextOfLatestToast());

        // All four answers right, so both parts score full marks.
        takeExam("passport", "luggage", "seat", "gate");
        // back on the home, the certificate card now opens the certificate
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.mPageAdapter != null);
        ((android.view.View) home.mPageAdapter.instantiateItem(new FrameLayout(home), 4)).findViewById(R.id.root_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CertificateActivity.class.getName(), open.getComponent().getClassName());

        CertificateActivity cert = Robolectric.buildActivity(CertificateActivity.class, open).setup().get();
        waitFor(() -> cert.mListView.getAdapter() != null);
        assertEquals(2, cert.mListView.getAdapter().getCount());
        // getView builds the course-test row directly, with no layout needed; it reads 100 out of
        // /100.
        android.view.View exam = cert.mListView.getAdapter().getView(1, null, cert.mListView);
        assertEquals("完课测评", ((TextView) exam.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("100", ((TextView) exam.findViewById(R.id.score_tv)).getText().toString());
        assertEquals("/100分", ((TextView) exam.findViewById(R.id.total_score_tv)).getText().toString());
        // The server kept a test result under the key 801.
        assertTrue(server.testResults.containsKey("801"));
    }
}
