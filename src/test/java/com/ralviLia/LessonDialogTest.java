/*
 * Opens the lesson dialog screen for lesson 1 after logging in and checks its three parts: part 1
 * shows a subtitle and no score, part 2 a score of 76, part 3 no done marker. Tapping part 2 fills
 * the second list with that part's single dialog, whose nested line list holds two lines plus a
 * footer row. Views are built straight from the adapters with getView, so no layout pass is
 * needed.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.LessonDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The lesson's dialog parts and a part's dialogs with their lines. */
public class LessonDialogTest extends AppTestBase {

    @Test
    public void partsShowStatusAndScoreAndATapShowsThePartsLines() {
        login();
        LessonDialogActivity screen = Robolectric.buildActivity(LessonDialogActivity.class,
                new Intent().putExtra("lessonId", 1)).setup().get();
        // The list adapter is set only after the lesson data arrives, so reading counts before
        // this would fail.
        waitFor(() -> screen.mListView.getAdapter() != null);
        assertEquals(3, screen.mListView.getAdapter().getCount());
        View part1 = screen.mListView.getAdapter().getView(0, null, screen.mListView);
        View part2 = screen.mListView.getAdapter().getView(1, null, screen.mListView);
        View part3 = screen.mListView.getAdapter().getView(2, null, screen.mListView);
        assertEquals("Checking in", ((TextView) part1.findViewById(R.id.subTitle_tv)).getText().toString());
        assertEquals(View.GONE, part1.findViewById(R.id.score_layout).getVisibility());
        assertEquals("76", ((TextView) part2.findViewById(R.id.score_tv)).getText().toString());
        assertEquals(View.GONE, part3.findViewById(R.id.done_layout).getVisibility());

        // The click goes through the list's item listener at position 1, which is what switches
        // mShowList to part 2's dialogs.
        screen.mListView.performItemClick(part2, 1, 1);
        assertEquals(1, screen.mShowList.getAdapter().getCount());
        View dialog = screen.mShowList.getAdapter().getView(0, null, screen.mShowList);
        assertEquals("Dialog B", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        ListView lines = dialog.findViewById(R.id.list_view);
        // two lines and the footer
        assertEquals(3, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(1, null, lines);
        assertEquals("Sure, here you are.", ((TextView) line.findViewById(R.id.content_tv)).getText().toString());
        assertEquals("好的，给您。", ((TextView) line.findViewById(R.id.tra_tv)).getText().toString());
    }
}
