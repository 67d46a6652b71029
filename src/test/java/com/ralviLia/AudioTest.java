/*
 * Tests the sentence list in VideoPlayActivity, the word list in LessonWordActivity and the
 * MyMediaService both bind through MediaServiceConnector. Each test logs in and registers the
 * service with three sentence URLs of 1 s each, so a sentence finishes once virtual time passes
 * one second. Progress values read from the connector follow one pattern across the tests: 2 after
 * a tap starts a row, 4 after a second tap stops it and 6 after a row plays to its end. Tests also
 * check the watched video time that is saved, posted to the server and restored.
 */
package com.ralviLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.data.DataManager;
import app.json.LocalPlayer;
import app.json.MediaServiceConnector;

import com.asdagsfgdfg.qwewerert.R;
import com.ralviLia.activity.LessonWordActivity;
import com.ralviLia.activity.VideoPlayActivity;
import com.ralviLia.service.MyMediaService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Video and sentences, word list, the audio service behind them. */
public class AudioTest extends AppTestBase {
    /**
     * Rebuilt for each test by setUpAudio; its player field exposes the shadowed MediaPlayer the
     * app drives.
     */
    MyMediaService service;

    @Before
    public void setUpAudio() {
        login();
        // These must be exactly the URLs the app plays, since ShadowMediaPlayer looks up media
        // info by data source.
        String base = server.baseUrl() + "/files/";
        service = registerMediaService(base + "s1_0.mp3", base + "s1_1.mp3", base + "s1_2.mp3");
    }

    /**
     * Waits for both the adapter and the bound service, which arrive separately; tapping before
     * both exist would find no rows or no service.
     */
    private ActivityController<VideoPlayActivity> openVideo() {
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("lessonId", 1)).setup();
        waitFor(() -> c.get().mAdapter != null && c.get().mServiceManager.service != null);
        return c;
    }

    private void tapRow(VideoPlayActivity video, int row) {
        // the click redraws the list, and the redraw plays or stops the row's audio
        video.mListView.getChildAt(row).findViewById(R.id.play_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentenceAudioPlaysThroughTheServiceAndASecondTapStopsIt() {
        VideoPlayActivity video = openVideo().get();
        // The video plays as soon as the screen opens; tapping a sentence pauses it and starts
        // that row's audio.
        assertTrue(video.mPlayer.isPlaying());
        tapRow(video, 0);
        assertFalse(video.mPlayer.isPlaying());
        assertEquals(2, video.mServiceManager.getProgress());
        // Row 0 maps to the first sentence URL, s1_0.mp3.
        assertEquals(server.baseUrl() + "/files/s1_0.mp3", video.mServiceManager.getCurrentItem().getAudioUrl());
        assertTrue(service.player.mediaPlayer.isPlaying());

        // A second tap on the same row stops the row's audio and moves progress from 2 to 4.
        tapRow(video, 0);
        assertEquals(4, video.mServiceManager.getProgress());
        assertFalse(service.player.mediaPlayer.isPlaying());
    }

    @Test
    public void completedSentenceResetsItsRow() {
        VideoPlayActivity video = openVideo().get();
        tapRow(video, 1);
        // mSelectPos holds the tapped row while its audio plays.
        assertEquals(1, video.mAdapter.mSelectPos);
        // 1100 ms of virtual time passes the 1000 ms length set in registerMediaService, so
        // completion fires, progress becomes 6 and the selection drops to -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(6, video.mServiceManager.getProgress());
        assertEquals(-1, video.mAdapter.mSelectPos);
    }

    @Test
    public void watchedTimeIsSavedPostedAndRestoredAndTheServiceUnbound() {
        ActivityController<VideoPlayActivity> c = openVideo();
        // Five seconds of virtual playback, then pause, stop and destroy store the watched time
        // under the key 1&1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        c.pause().stop().destroy();
        long watched = DataManager.getInstance(c.get()).findVideoTime("1&1").getDuration();
        // The stored time is allowed 5000 to 5499 ms around the five seconds played.
        assertTrue(watched >= 5000 && watched < 5500);
        // The study record is posted asynchronously, so the test waits for the server to hold it
        // before comparing its duration with the stored value.
        waitFor(() -> server.studyRecords.size() == 1);
        assertEquals(watched, server.studyRecords.get(0).get("duration").getAsLong());
        // Destroying the screen unbinds its one service connection.
        assertEquals(1, shadowOf(c.get().getApplication()).getUnboundServiceConnections().size());

        VideoPlayActivity again = openVideo().get();
        long resumed = again.mPlayer.getCurrentPosition();
        // A reopened screen starts the video at the saved position, within 500 ms above it.
        assertTrue(resumed >= watched && resumed < watched + 500);
    }

    @Test
    public void wordListAndCoreSentencesShowTheirTexts() {
        LessonWordActivity words = Robolectric.buildActivity(LessonWordActivity.class,
                new Intent().putExtra("lessonId", 1).putExtra("type", 0)).setup().get();
        waitFor(() -> words.mAdapter != null);
        assertEquals("单词学习", words.mTitleTv.getText().toString());
        // type 0 gives the word list with three rows and this title; type 1 below gives the core
        // sentences with two rows.
        assertEquals(3, words.mAdapter.getCount());
        LessonWordActivity core = Robolectric.buildActivity(LessonWordActivity.class,
                new Intent().putExtra("lessonId", 1).putExtra("type", 1)).setup().get();
        waitFor(() -> core.mAdapter != null);
        assertEquals(2, core.mAdapter.getCount());
    }

    @Test
    public void redrawingAListLeavesAPlayingOrStoppedSentenceAsItIs() {
        VideoPlayActivity video = openVideo().get();
        tapRow(video, 0);
        // Redrawing right after a tap must leave the started audio playing; after the second tap
        // it must leave progress at 4.
        video.mAdapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.player.mediaPlayer.isPlaying());
        tapRow(video, 0);
        video.mAdapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, video.mServiceManager.getProgress());

        String base = server.baseUrl() + "/files/";
        // Registering a second service replaces the binder for MyMediaService, so the word screen
        // binds to wordService.
        MyMediaService wordService = registerMediaService(base + "w1_0.mp3", base + "w1_1.mp3", base + "w1_2.mp3");
        LessonWordActivity words = Robolectric.buildActivity(LessonWordActivity.class,
                new Intent().putExtra("lessonId", 1).putExtra("type", 0)).setup().get();
        waitFor(() -> words.mAdapter != null && words.mServiceManager.service != null);
        // play_audio is the word row's control, unlike play_layout on sentence rows.
        words.mListView.getChildAt(0).findViewById(R.id.play_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wordService.player.mediaPlayer.isPlaying());
        words.mAdapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wordService.player.mediaPlayer.isPlaying());
    }

    @Test
    public void resumedSentenceSeeksAndPausesAgain() {
        VideoPlayActivity video = openVideo().get();
        tapRow(video, 0);
        LocalPlayer player = service.player;
        // pause and resume both report true on a playing sentence; seekToPercent(50) of the 1000
        // ms length lands at 500 ms.
        assertTrue(player.pause());
        assertTrue(player.resume());
        player.seekToPercent(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(500, player.mediaPlayer.getCurrentPosition());
        assertTrue(player.pause());
        // Play state reads 3 after pausing.
        assertEquals(3, player.getPlayState());
    }

    @Test
    public void connectorSelectsStepsReadsStopsAndBindsAgain() {
        VideoPlayActivity video = openVideo().get();
        MediaServiceConnector connector = video.mServiceManager;
        // Selecting index 1 gives play state 2, status 2 and play mode 5; next moves to 2,
        // previous back to 1.
        connector.setPlayIndex(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connector.getCurrentIndex());
        assertEquals(2, connector.getPlayState());
        assertEquals(2, connector.getStatus());
        assertEquals(5, connector.getPlayMode());
        connector.next();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, connector.getCurrentIndex());
        connector.previous();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connector.getCurrentIndex());

        connector.stopAndUnbind();
        // A second stopAndUnbind leaves the unbound-connection count at 1, so it does not unbind
        // again; the player state is then 4.
        connector.stopAndUnbind();
        assertEquals(4, service.player.getPlayState());
        assertEquals(1, shadowOf(video.getApplication()).getUnboundServiceConnections().size());
        // Binding, unbinding and binding again checks that the connector's bound flag follows each
        // step.
        connector.bindMediaService();
        waitFor(() -> connector.service != null);
        connector.unbindMediaService();
        assertFalse(connector.isBound());
        connector.bindMediaService();
        waitFor(connector::isBound);
    }
}
