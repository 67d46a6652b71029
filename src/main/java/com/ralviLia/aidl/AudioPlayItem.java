/*
 * Play-list entry that is passed to MyMediaService through IMediaService, with name, playUrl and
 * filePath as public fields. writeToParcel and the Parcel constructor, reached through CREATOR,
 * carry the three strings as one record.
 */
package com.ralviLia.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放列表中的一项；playUrl 可以是网址，也可以是本地文件路径
 */
public class AudioPlayItem implements Parcelable {
    public String name;
    public String playUrl;
    public String filePath;

    public AudioPlayItem(String name, String playUrl, String filePath) {
        this.name = name;
        this.playUrl = playUrl;
        this.filePath = filePath;
    }

    /**
     * Reads the strings in the same order writeToParcel writes them. Changing or adding a field on
     * one side but not the other shifts every later value.
     */
    protected AudioPlayItem(Parcel in) {
        name = in.readString();
        playUrl = in.readString();
        filePath = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 列表按音频地址播放，所以音频地址就是 playUrl
     */
    public String getAudioUrl() {
        return playUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(playUrl);
        dest.writeString(filePath);
    }

    public static final Creator<AudioPlayItem> CREATOR = new Creator<AudioPlayItem>() {
        @Override
        public AudioPlayItem createFromParcel(Parcel in) {
            return new AudioPlayItem(in);
        }

        @Override
        public AudioPlayItem[] newArray(int size) {
            return new AudioPlayItem[size];
        }
    };
}
