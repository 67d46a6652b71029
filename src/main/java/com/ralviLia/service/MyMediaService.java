/*
 * Bound service that exposes one LocalPlayer through an IMediaService binder. onCreate builds the
 * player, onBind returns the binder, and onDestroy releases the player. Each binder method
 * forwards to the player, except previous and skipToNext. Those two go through playOffset, which
 * picks a neighbouring play-list entry by index and plays it by its URL. The player field is null
 * until onCreate runs.
 */
package com.ralviLia.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import app.json.LocalPlayer;

import com.ralviLia.aidl.AudioPlayItem;

import java.util.List;

import player.aidl.IMediaService;

/**
 * 音频播放服务：所有调用交给同一个 LocalPlayer
 */
public class MyMediaService extends Service {
    public LocalPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new LocalPlayer(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /**
     * 播放列表中相对当前项偏移 step 的一项，两端循环
     */
    private void playOffset(int step) {
        List<AudioPlayItem> list = player.getPlayList();
        // An empty list would make the modulo below divide by zero, so nothing is played.
        if (list.size() == 0) {
            return;
        }
        // Adding list.size() keeps the dividend non-negative when stepping back from the first
        // item. With 3 items, current 0 and step -1 give (0 - 1 + 3) % 3 = 2, the last item.
        // Current 2 and step 1 give 6 % 3 = 0, the first item.
        int index = (player.getCurrentIndex() + step + list.size()) % list.size();
        player.playByUrl(list.get(index).getPlayUrl());
    }

    public IMediaService.Stub binder = new IMediaService.Stub() {
        @Override
        public void reset() {
            player.clearPlayList();
        }

        @Override
        public void release() {
            player.release();
        }

        @Override
        public int getPlayMode() {
            return player.getPlayMode();
        }

        @Override
        public void setPlayMode(int mode) {
            player.setPlayMode(mode);
        }

        @Override
        public void showNotification(Bitmap bitmap, String title, String name, boolean shouldIconScaled) {
        }

        // Takes a path and forwards it to playByPath. playUrl is the counterpart for URLs.
        @Override
        public void play(String name) {
            player.playByPath(name);
        }

        @Override
        public void seekTo(int percent) {
            player.seekToPercent(percent);
        }

        @Override
        public void setPlayList(List<AudioPlayItem> playList) {
            player.setPlayList(playList);
        }

        @Override
        public void setCurrentItem(AudioPlayItem item) {
            player.addItem(item);
        }

        // Fills the caller's list rather than returning one. Items are appended, so a caller that
        // wants only the play list passes an empty list.
        @Override
        public void getPlayList(List<AudioPlayItem> playList) {
            playList.addAll(player.getPlayList());
        }

        @Override
        public void setPlayIndex(int index) {
            player.playIndex(index);
        }

        @Override
        public int getState() {
            return player.getPlayState();
        }

        @Override
        public void playUrl(String url) {
            player.playByUrl(url);
        }

        @Override
        public AudioPlayItem getCurrentItem() {
            return player.getCurrentItem();
        }

        @Override
        public boolean isPlaying() {
            // Checks mediaPlayer for null first, so the call returns false instead of throwing
            // while the player holds no MediaPlayer.
            return player.mediaPlayer != null && player.mediaPlayer.isPlaying();
        }

        @Override
        public boolean pause() {
            return player.pause();
        }

        @Override
        public int getCurrentIndex() {
            return player.getCurrentIndex();
        }

        @Override
        public void previous() {
            playOffset(-1);
        }

        @Override
        public boolean stop() {
            return player.stop();
        }

        @Override
        public void skipToNext() {
            playOffset(1);
        }
    };
}
