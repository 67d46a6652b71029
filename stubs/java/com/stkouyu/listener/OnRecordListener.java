/*
 * Stand-in for the cloud speech-scoring SDK's recording listener.
 */
package com.stkouyu.listener;

public interface OnRecordListener {
    void onRecordStart();

    void onRecordEnd(String resultJson);

    void onRecording(int volume, int duration);
}
