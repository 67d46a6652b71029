/*
 * Stand-in for the cloud speech-scoring SDK's recording settings: the kind of evaluation, the
 * reference text and, for a recording already on disk, its path.
 */
package com.stkouyu.setting;

public class RecordSetting {
    private String coreType;
    private String refText;
    private String audioPath;

    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    public RecordSetting(String refText, int evalType) {
        this("open.eval", refText);
    }

    public void setCustomized_pron(String pron) {
    }

    public void setNeedAttachAudioUrlInResult(boolean need) {
    }

    /** Evaluates this 16 kHz 16-bit mono WAV file instead of recording from the microphone. */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    public String getAudioPath() {
        return audioPath;
    }
}
