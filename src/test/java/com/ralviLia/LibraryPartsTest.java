/*
 * Calls the helper classes one at a time the way the app calls them, from HTML tag handlers and
 * date and file utilities to storage cache sizing, dialogs, progress bars and image loading. Each
 * test gets its context from activity(), which builds a new AppCompatActivity per call, so tests
 * share no views; LoadingDialog, ScreenUtil and the image loader are singletons, which is why one
 * test clears ScreenUtil.instance first. Native graphics mode makes bitmaps hold real pixels, so
 * the rounded-corner check can read them back.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.CounterListener;
import app.common.DateUtil;
import app.common.FileUtil;
import app.common.ImageLoadUtil;
import app.common.LoadingDialog;
import app.common.RoundedBitmapTransformation;
import app.common.ScreenUtil;
import app.common.WebViewSetup;
import app.executor.ExecutorHolder;
import app.html.ColorSizeTagHandler;
import app.html.DelFontSizeTagHandler;
import app.json.ResponseParser;
import app.json.StorageUtils;

import com.asdagsfgdfg.qwewerert.R;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.ralviLia.widget.CircleProgressBar;
import com.ralviLia.widget.CustomDialog;
import com.ralviLia.widget.CustomProgressBar;
import com.ralviLia.widget.DirectoryDialog;
import com.ralviLia.widget.DirectoryDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The library-style parts, each called as its callers call it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest extends AppTestBase {

    /**
     * Each call creates and sets up a new activity; a caller that needs the same context twice
     * must keep the returned one.
     */
    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parent folders first, so files deep inside storage directories can be
        // written; the file is returned for use in asserts.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8, so the ASCII digits used below give one byte per character, which
            // the cache size sums rely on.
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void tagHandlersSpanColourSizeAndStrikethrough() {
        // ColorSizeTagHandler is built with the tag name it handles; the hl tag's color and size
        // attributes become a foreground colour span and an absolute size span over the tag's text
        // only.
        Spanned colored = Html.fromHtml("a <hl color=\"#FF0000\" size=\"18px\">red</hl>", null, new ColorSizeTagHandler("hl"));
        ForegroundColorSpan color = colored.getSpans(0, colored.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        assertEquals("red", colored.subSequence(colored.getSpanStart(color), colored.getSpanEnd(color)).toString());
        assertEquals(18, colored.getSpans(0, colored.length(), AbsoluteSizeSpan.class)[0].getSize());
        // A fractional px size is rounded, 18.6 to 19, while an em size yields no size span at
        // all.
        Spanned decimal = Html.fromHtml("<hl size=\"18.6px\">a</hl>", null, new ColorSizeTagHandler("hl"));
        assertEquals(19, decimal.getSpans(0, decimal.length(), AbsoluteSizeSpan.class)[0].getSize());
        Spanned em = Html.fromHtml("<hl size=\"1.5em\">b</hl>", null, new ColorSizeTagHandler("hl"));
        assertEquals(0, em.getSpans(0, em.length(), AbsoluteSizeSpan.class).length);

        // DelFontSizeTagHandler strikes through del content and sizes font-size content in dp, so
        // the expected size is its own dpToPx of 20 at the activity's density.
        Spanned sized = Html.fromHtml("<del>gone</del> <font-size value=\"20\">big</font-size>", null, new DelFontSizeTagHandler());
        StrikethroughSpan del = sized.getSpans(0, sized.length(), StrikethroughSpan.class)[0];
        assertEquals("gone", sized.subSequence(sized.getSpanStart(del), sized.getSpanEnd(del)).toString());
        AbsoluteSizeSpan big = sized.getSpans(0, sized.length(), AbsoluteSizeSpan.class)[0];
        assertEquals("big", sized.subSequence(sized.getSpanStart(big), sized.getSpanEnd(big)).toString());
        assertEquals(DelFontSizeTagHandler.dpToPx(activity(), 20), big.getSize());
    }

    @Test
    public void dateArithmeticCrossesDayMonthAndYear() throws Exception {
        // Each case crosses a boundary: an hour after 23:30 on 2024-02-28 lands on the leap day, a
        // day after December 31 moves to the next year, and two days from February 28 reach March
        // 1.
        assertEquals("2024-02-29 00:30:00", DateUtil.addToDateTime("2024-02-28 23:30:00", Calendar.HOUR_OF_DAY, 1));
        assertEquals("2025-01-01", DateUtil.addToDate("2024-12-31 08:00:00", Calendar.DATE, 1));
        assertEquals("2024-03-01 10:00:00", DateUtil.addDaysToDateTime("2024-02-28 10:00:00", 2));
        // The year-month-day form with CJK separators parses to the same Date as the dashed form.
        assertEquals(DateUtil.parseDate("2024-01-02"), DateUtil.parseChineseDate("2024年01月02日"));
        // formatCompact drops all separators: 2024-01-02 03:04:05 becomes 20240102030405.
        assertEquals("20240102030405", DateUtil.formatCompact(DateUtil.parseCalendar("2024-01-02 03:04:05")));
        // Unparseable input gives null instead of an exception.
        assertNull(DateUtil.parseWithPattern("yyyy-MM-dd", "not a date"));
        // isOverdue checks a date against a number of days: three days ago is past a two-day
        // limit, the current time is within one day.
        assertTrue(DateUtil.isOverdue(new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000), 2));
        assertFalse(DateUtil.isOverdue(new Date(), 1));
    }

    @Test
    public void filesAreCopiedMovedAndRead() throws Exception {
        File dir = activity().getCacheDir();
        File src = write(new File(dir, "a.txt"), "line1\nline2");
        // Copy keeps the source and move removes it; readFileAsString keeps the newline while
        // readFileLines joins lines without one, giving line1line2.
        FileUtil.copyFile(src.getPath(), new File(dir, "b.txt").getPath());
        assertEquals("line1\nline2", FileUtil.readFileAsString(new File(dir, "b.txt").getPath()));
        FileUtil.moveFile(src.getPath(), new File(dir, "c.txt").getPath());
        assertFalse(src.exists());
        assertEquals("line1line2", FileUtil.readFileLines(new File(dir, "c.txt").getPath()));
    }

    @Test
    public void cacheSizeCountsListenAndApkFoldersAndClearKeepsThem() throws Exception {
        write(new File(StorageUtils.getListenResDirById(7), "q1.mp3"), "12345");
        write(new File(StorageUtils.getApkDir(), "temp.apk"), "123");
        write(new File(StorageUtils.getLogDir(), "other.mp3"), "1234567");
        // Five bytes in listen folder 7 and three in the apk folder add up to 8; the seven bytes
        // in the log folder are not counted.
        assertEquals(8, StorageUtils.getCacheSize());
        // Clearing empties the counted files but keeps the apk directory itself and leaves the log
        // file alone.
        StorageUtils.clearCache();
        assertEquals(0, StorageUtils.getCacheSize());
        assertTrue(new File(StorageUtils.getApkDir()).isDirectory());
        assertTrue(new File(StorageUtils.getLogDir(), "other.mp3").exists());
    }

    @Test
    public void screenDensityAndExecutorRun() throws Exception {
        // ScreenUtil caches its instance, so it is cleared here to be rebuilt from this activity's
        // display metrics.
        ScreenUtil.instance = null;
        float density = activity().getResources().getDisplayMetrics().densityDpi / 160f;
        // dpToPx scales by densityDpi / 160 and rounds half up: at 240 dpi, 10 dp gives (int)(15 +
        // 0.5) = 15 px.
        assertEquals((int) (10 * density + 0.5f), ScreenUtil.getInstance().dpToPx(10));
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            ExecutorHolder.getInstance().execute(done::countDown);
        }
        // The timeout makes the test fail instead of hang if the executor does not run all three
        // tasks.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void webViewGetsSettingsAndClientsThatReport() {
        final List<String> events = new ArrayList<>();
        WebView web = new WebView(activity());
        WebViewClient custom = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                events.add("custom finished");
            }
        };
        // setupWebView installs its own WebViewClient and WebChromeClient, which report start,
        // progress and stop to the CounterListener and pass page finish on to the given client.
        WebViewSetup.setupWebView(web.getContext(), web, new CounterListener() {
            public void onStart() {
                events.add("start");
            }

            public void onProgress(int position) {
                events.add("progress " + position);
            }

            public void onStop() {
                events.add("stop");
            }

            public void onIndexChanged(int index) {
            }
        }, custom);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        // Nothing is loaded, so the callbacks are fired by hand on the clients taken from the
        // shadow.
        shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        // Order matters: the listener hears stop before the custom client's onPageFinished runs.
        assertEquals("[start, progress 60, stop, custom finished]", events.toString());
    }

    @Test
    public void loadingAndCustomDialogsShowTheirParts() {
        Activity a = activity();
        LoadingDialog.getInstance().showLoadingDialog(a, "登录中…");
        // The dialog is shown through the main looper, so it is idled before the message view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录中…", LoadingDialog.getInstance().messageView.getText().toString());
        assertTrue(LoadingDialog.getInstance().loadingDialog.isShowing());
        LoadingDialog.getInstance().dismissLoadingDialog();
        assertFalse(LoadingDialog.getInstance().loadingDialog.isShowing());
        LoadingDialog.getInstance().showDialog(a, new TextView(a));
        // After the first activity finishes, a new show must bind the dialog to the next activity
        // and put the given content view in its window.
        a.finish();
        Activity next = activity();
        TextView content = new TextView(next);
        LoadingDialog.getInstance().showDialog(next, content);
        assertSame(next, LoadingDialog.getInstance().getDialog().getOwnerActivity());
        assertSame(LoadingDialog.getInstance().getDialog().getWindow().getDecorView(), content.getRootView());

        CustomDialog progress = new CustomDialog(a, true, false);
        // 7 of 9 is about 77.8 percent, shown as 77, so the value is truncated, not rounded.
        progress.setProgress(7, 9);
        assertEquals("77%", progress.progressbar_tv.getText().toString());
        assertEquals(77, progress.progressbar.getProgress());

        // The warning dialog hides its left button and closes itself from the right one.
        CustomDialog.showWarnDialog(a, "网络异常");
        CustomDialog warn = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络异常", warn.content_tv.getText().toString());
        assertEquals(android.view.View.GONE, warn.left_btn.getVisibility());
        warn.right_btn.performClick();
        assertFalse(warn.isShowing());
    }

    @Test
    public void directoryDialogAndFragmentShowTheCatalog() {
        AppCompatActivity a = activity();
        // The lessons come from the server's course JSON and are parsed as the app does; the
        // argument 1 marks the lesson at index 1 as current, the only one expanded.
        String lessons = server.data.getAsJsonObject("course").getAsJsonArray("lessons").toString();
        DirectoryDialog dialog = new DirectoryDialog(a, ResponseParser.getInstance().parseLessonList(lessons), 1);
        dialog.show();
        ListView list = dialog.findViewById(R.id.list_view);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.my_list_view).getVisibility());
        assertEquals(android.view.View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.my_list_view).getVisibility());

        DirectoryDialogFragment.newInstance().show(a.getSupportFragmentManager(), "catalog");
        // show commits the fragment transaction later, so the looper is idled before finding the
        // fragment by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DirectoryDialogFragment fragment = (DirectoryDialogFragment) a.getSupportFragmentManager().findFragmentByTag("catalog");
        assertTrue(fragment.getDialog().isShowing());
        assertTrue(fragment.getView().findViewById(R.id.list_view) instanceof ListView);
    }

    @Test
    public void progressBarsFollowTheirValues() {
        Activity a = activity();
        CircleProgressBar circle = new CircleProgressBar(a);
        circle.setMax(120);
        circle.setProgress(30);
        // Progress 30 against a max of 120 is kept as set, not rescaled to a percentage.
        assertEquals(30, circle.getProgress(), 0.01);
        final boolean[] ended = new boolean[1];
        circle.setOnProgressStatesListener(new CircleProgressBar.OnProgressStatesListener() {
            public void onStart() {
            }

            public void onEnd() {
                ended[0] = true;
            }

            public void onCancel() {
            }
        });
        circle.setDuration(1000);
        circle.startAnimation();
        assertTrue(circle.isRunning());
        // With a 1000 ms duration, moving the main looper clock on by 1100 ms lets the animation
        // finish, call onEnd and stop running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(ended[0]);
        assertFalse(circle.isRunning());

        CustomProgressBar bar = new CustomProgressBar(a);
        bar.setState(CustomProgressBar.STATE_DOWNLOADING);
        // In the downloading state setProgress stores 40; the second argument is 0 here.
        bar.setProgress(40, 0);
        assertEquals(40, bar.getProgress());
        assertEquals(CustomProgressBar.STATE_DOWNLOADING, bar.getmState());
    }

    @Test
    public void imagesGetThePlaceholderAndRoundedCorners() {
        ImageView image = new ImageView(activity());
        // An empty URL falls back to the default_img placeholder.
        ImageLoadUtil.displayImage("", image);
        assertEquals(R.drawable.default_img, shadowOf(image.getDrawable()).getCreatedFromResId());
        ImageView role = new ImageView(activity());
        ImageLoadUtil.displayImageSecure("https://localhost/role.png", role);
        // Loading runs in the background, so only the pending URI is checked; startsWith leaves
        // room for anything the loader appends.
        String loading = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getLoadingUriForView(role);
        assertTrue(loading, loading.startsWith("https://localhost/role.png"));

        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.BLUE);
        RoundedBitmapTransformation small = new RoundedBitmapTransformation(activity(), 10);
        RoundedBitmapTransformation big = new RoundedBitmapTransformation(activity(), 20);
        // Different radii must give different ids, since the id keys the transformed image.
        assertNotEquals(small.getId(), big.getId());
        // A 60x60 blue square rounded with radius 10: the corner pixel turns fully transparent
        // while the centre stays blue.
        Bitmap rounded = small.transform(new BitmapPoolAdapter(), square, 60, 60);
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.BLUE, rounded.getPixel(30, 30));
    }
}
