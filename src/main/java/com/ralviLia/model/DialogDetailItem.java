/*
 * One line of a dialog. Content, translation, needEval and roleImage are read-only after parsing.
 * userAnswer, score and richText also have setters, so the learner's recording and its evaluation
 * are stored on the same object that holds the line.
 */
package com.ralviLia.model;

/**
 * 对话中的一句：userAnswer 为本地录音路径
 */
public class DialogDetailItem {
    public long id;
    public String content;
    public String translation;
    public boolean needEval;
    public String roleImage;
    public String userAnswer;
    public int score;
    public String richText;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getTranslation() {
        return translation;
    }

    public boolean isNeedEval() {
        return needEval;
    }

    public String getRoleImage() {
        return roleImage;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }
}
