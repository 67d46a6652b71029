/*
 * A word and its integer score, set in the constructor and read through getters. The fields stay
 * public.
 */
package com.ralviLia.model;

public class EvaWordItem {
    public String word;
    public int score;

    public EvaWordItem(String word, int score) {
        this.word = word;
        this.score = score;
    }

    public String getWord() {
        return word;
    }

    public int getScore() {
        return score;
    }
}
