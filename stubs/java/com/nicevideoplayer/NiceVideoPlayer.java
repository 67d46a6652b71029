/*
 * Plain stand-in for the video player view (not served anywhere): it shows the video URL as text
 * and keeps a play/pause state with a position that moves on while it plays. It decodes no video.
 */
package com.nicevideoplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class NiceVideoPlayer extends TextView {
    private boolean playing;
    private long position;
    private long startedAt;
    private final Controller controller = new Controller();

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url) {
        setText(url);
    }

    /** Starts, or goes on, at the given position in milliseconds. */
    public void start(long positionMillis) {
        position = positionMillis;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    public Controller getController() {
        return controller;
    }

    public class Controller {
        public boolean topBottomVisible;

        public void setTopBottomVisible(boolean visible) {
            topBottomVisible = visible;
        }
    }
}
