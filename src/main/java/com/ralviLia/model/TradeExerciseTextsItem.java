/*
 * One exercise text: its content, its translation and an audio URL, each read through a getter.
 */
package com.ralviLia.model;

public class TradeExerciseTextsItem {
    public String content;
    public String translation;
    public String audioUrl;

    public String getContent() {
        return content;
    }

    public String getTranslation() {
        return translation;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
