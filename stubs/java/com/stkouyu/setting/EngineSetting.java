/*
 * Stand-in for the cloud speech-scoring SDK's engine settings: holds the init listener.
 */
package com.stkouyu.setting;

import android.content.Context;

import com.stkouyu.listener.OnInitEngineListener;

public class EngineSetting {
    public static EngineSetting instance;
    private OnInitEngineListener listener;

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) {
            instance = new EngineSetting();
        }
        return instance;
    }

    public void setOnInitEngineListener(OnInitEngineListener listener) {
        this.listener = listener;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return listener;
    }
}
