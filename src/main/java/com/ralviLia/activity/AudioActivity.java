/*
 * Base for pages that play an audio list through the media service. bindAudio creates the
 * connector, binds the service and registers the play-state receiver. setPlayList and setTexts
 * replace the list, and the state number in each broadcast reaches the subclass through
 * onPlayState. onDestroy undoes both the binding and the registration, so every subclass must call
 * bindAudio once, before any other call.
 */
package com.ralviLia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.SelectionListener;
import app.json.MediaServiceConnector;
import app.json.ResponseParser;

import com.ralviLia.aidl.AudioPlayItem;
import com.ralviLia.model.TradeExerciseTextsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import player.aidl.IMediaService;

/**
 * 带音频列表的页面：绑定播放服务，设置播放列表，接收播放状态广播
 */
public abstract class AudioActivity extends AppCompatActivity {
    public MediaServiceConnector mServiceManager;
    public List<AudioPlayItem> mPlayList = new ArrayList<>();

    /**
     * A broadcast without the PLAY_STATE_NAME extra reaches onPlayState as -1, which matches none
     * of the listed states.
     */
    public BroadcastReceiver mPlayStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPlayState(intent.getIntExtra("PLAY_STATE_NAME", -1));
        }
    };

    /**
     * 在 onCreate 中调用；服务连上后设置播放列表，播放模式 5 会在播放完成时发广播
     */
    public void bindAudio() {
        mServiceManager = new MediaServiceConnector();
        mServiceManager.setCallback(new SelectionListener() {
            @Override
            public void onSelected(IMediaService service) {
                // On connection the service gets whatever mPlayList holds at that moment, so a
                // list set before the service was ready is still delivered.
                mServiceManager.setPlayList(mPlayList);
                mServiceManager.setPlayMode(5);
            }

            @Override
            public void onDeselected(IMediaService service) {
            }
        });
        mServiceManager.bindMediaService();
        // The receiver only hears broadcasts with this exact action.
        registerReceiver(mPlayStateReceiver, new IntentFilter("com.ralviLia.broadcast"));
    }

    public void setPlayList(List<AudioPlayItem> playList) {
        // Keeping mPlayList in step means a later reconnection re-sends the same list.
        // mServiceManager is created in bindAudio, so this needs bindAudio first.
        mPlayList = playList;
        mServiceManager.setPlayList(playList);
    }

    /**
     * 课文接口返回的句子列表，句子的音频作为播放列表
     */
    public List<TradeExerciseTextsItem> setTexts(JSONObject data) {
        // data must contain a textList array. Each sentence's content becomes the play item's name
        // and its audioUrl becomes the play URL.
        List<TradeExerciseTextsItem> items = ResponseParser.getInstance().parseTradeExerciseTexts(data.optJSONArray("textList").toString());
        List<AudioPlayItem> playList = new ArrayList<>();
        for (TradeExerciseTextsItem item : items) {
            playList.add(new AudioPlayItem(item.getContent(), item.getAudioUrl(), null));
        }
        setPlayList(playList);
        return items;
    }

    /**
     * 状态：0 出错、1 准备、2 播放、3 暂停、4 停止、5 继续、6 完成
     */
    public abstract void onPlayState(int state);

    @Override
    protected void onDestroy() {
        // Stops receiving state broadcasts before unbinding, then lets the framework finish
        // destruction.
        unregisterReceiver(mPlayStateReceiver);
        mServiceManager.unbindMediaService();
        super.onDestroy();
    }
}
