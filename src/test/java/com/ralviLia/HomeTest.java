/*
 * Drives the home screen under Robolectric after logging in. Every test starts from a set-up
 * HomeActivity whose pager adapter and three list adapters are filled, then taps cards, the
 * directory sheet and lesson levels. Started screens are read back through the activity's shadow,
 * and started() packs each one as class:lessonId:type so a single string compare checks both the
 * target and its extras. Expected counts, scores and lock states come from the data the test base
 * serves, so changing that data changes these numbers.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.ExamPrepareActivity;
import com.ralviLia.activity.HomeActivity;
import com.ralviLia.activity.LessonActivity;
import com.ralviLia.activity.LessonExerciseActivity;
import com.ralviLia.activity.VideoPlayActivity;
import com.ralviLia.widget.BaseFullBottomSheetFragment;
import com.ralviLia.widget.LessonDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home (cards, directory sheet, home lists) and the lesson's levels. */
public class HomeTest extends AppTestBase {
    /**
     * Rebuilt by openHome before each test; the tests read its package-visible fields directly.
     */
    HomeActivity home;

    @Before
    public void openHome() {
        login();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Setup fills the adapters asynchronously, so nothing may touch the pager or the lists
        // until all four are non-null; otherwise getCount or instantiateItem would hit a null
        // adapter.
        waitFor(() -> home.mPageAdapter != null && home.mCultureList.getAdapter() != null
                && home.mDialogList.getAdapter() != null && home.mMenuList.getAdapter() != null);
    }

    /**
     * Builds card i into a throwaway FrameLayout, so a card can be inspected and clicked without
     * the ViewPager laying it out; each call builds a fresh view.
     */
    private View card(int i) {
        return (View) home.mPageAdapter.instantiateItem(new FrameLayout(home), i);
    }

    private String started() {
        Intent i = shadowOf(home).getNextStartedActivity();
        // Consumes the next started intent, so each call sees only screens started since the last
        // call, and null means nothing started; missing extras read as -1, e.g. LessonActivity for
        // lesson 1 without a type gives LessonActivity:1:-1.
        return i == null ? null : i.getComponent().getClassName() + ":" + i.getIntExtra("lessonId", -1) + ":" + i.getIntExtra("type", -1);
    }

    @Test
    public void cardsShowStatusesAndOpenTheirScreensOrTips() {
        // Five cards: index 0 is a finished lesson with its score, 1 is in progress, 3 opens exam
        // preparation for lesson 13 and 4 is the certificate card whose status icon shows.
        assertEquals(5, home.mPageAdapter.getCount());
        View done = card(0);
        assertEquals("92.5", ((TextView) done.findViewById(R.id.score_tv)).getText().toString());
        assertEquals("学习中", ((TextView) card(1).findViewById(R.id.status_name_tv)).getText().toString());
        View cert = card(4);
        assertEquals(View.VISIBLE, cert.findViewById(R.id.status_iv).getVisibility());

        done.findViewById(R.id.root_layout).performClick();
        assertEquals(LessonActivity.class.getName() + ":1:-1", started());
        card(3).findViewById(R.id.root_layout).performClick();
        assertEquals(ExamPrepareActivity.class.getName() + ":13:-1", started());
        // The certificate card is not yet available, so the click starts nothing and only a toast
        // explains why.
        cert.findViewById(R.id.root_layout).performClick();
        assertNull(started());
        assertEquals("完课测评还未完成", ShadowToast.getTextOfLatestToast());

        // A card's introduction area opens a dialog instead of a screen.
        done.findViewById(R.id.introduction_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeListsShowFirstPages() {
        // The menu list holds two entries while the dialog and culture lists stop at a first page
        // of ten.
        assertEquals(2, home.mMenuList.getAdapter().getCount());
        assertEquals(10, home.mDialogList.getAdapter().getCount());
        assertEquals(10, home.mCultureList.getAdapter().getCount());
    }

    @Test
    public void directoryExpandsLessonsAndOpensLevelsOrTips() {
        // Moving the pager to index 2 before opening the sheet makes lesson 3 current, and the
        // sheet expands only the current lesson.
        home.mLessonPager.setCurrentItem(2);
        home.mDirectoryBtn.performClick();
        // The sheet is added under the tag directory by a fragment transaction that commits later,
        // hence the wait before the lookup.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("directory") != null);
        BaseFullBottomSheetFragment sheet = (BaseFullBottomSheetFragment) home.getSupportFragmentManager().findFragmentByTag("directory");
        RecyclerView list = sheet.getView().findViewById(R.id.list_view);
        // The RecyclerView has to be measured and laid out before findViewHolderForAdapterPosition
        // returns any holder.
        lay(list);
        // the current card (lesson 3) is expanded, the others are not
        ListView levels3 = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.my_list_view);
        ListView levels1 = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_list_view);
        assertEquals(View.VISIBLE, levels3.getVisibility());
        assertEquals(View.GONE, levels1.getVisibility());

        // lesson 3's exercise is still locked: the tip, no screen
        levels3.performItemClick(null, 5, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LessonDialog);
        assertNull(started());

        // expand lesson 1 and open its exercise
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.click_layout).performClick();
        // The header click toggles expansion, so the list is laid out again and the holder fetched
        // anew, since the earlier reference may be stale.
        lay(list);
        levels1 = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.my_list_view);
        assertEquals(View.VISIBLE, levels1.getVisibility());
        levels1.performItemClick(null, 5, 5);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LessonExerciseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1&6", intent.getStringExtra("come"));
        assertEquals("课后练习", intent.getStringExtra("levelName"));
    }

    @Test
    public void lessonShowsLevelsAndOpensThemOrTheLockTip() {
        // The lesson screen reads its lesson from the lessonId extra, as the home cards pass it.
        LessonActivity lesson = Robolectric.buildActivity(LessonActivity.class,
                new Intent(home, LessonActivity.class).putExtra("lessonId", 3)).setup().get();
        waitFor(() -> lesson.mListView.getAdapter() != null);
        // Seven levels per lesson: index 0 plays the video for lesson 3, index 1 is still locked.
        assertEquals(7, lesson.mListView.getAdapter().getCount());
        lesson.mListView.performItemClick(null, 0, 0);
        Intent intent = shadowOf(lesson).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("lessonId", 0));
        // level 2 of lesson 3 is locked
        lesson.mListView.performItemClick(null, 1, 1);
        assertNull(shadowOf(lesson).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LessonDialog);
    }
}
