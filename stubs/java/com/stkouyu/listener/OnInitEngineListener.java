/*
 * Stand-in for the cloud speech-scoring SDK's engine-init listener.
 */
package com.stkouyu.listener;

public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineFailed();

    void onInitEngineSuccess();
}
