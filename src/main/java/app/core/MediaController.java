/*
 * Playback contract: play by path, pause, stop, set a play list and read the current item.
 */
package app.core;

import com.ralviLia.aidl.AudioPlayItem;

import java.util.List;

/**
 * 播放控制：LocalPlayer 在本进程播放，MediaServiceConnector 经服务转发
 */
public interface MediaController {
    void playByPath(String path);

    AudioPlayItem getCurrentItem();

    boolean pause();

    boolean stop();

    void setPlayList(List<AudioPlayItem> playList);
}
