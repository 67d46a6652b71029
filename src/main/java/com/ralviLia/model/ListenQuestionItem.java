/*
 * One question inside a listening action. It holds an id, questionType, openEvalType, eval
 * content, answer and a double score. Every field except answer has both a getter and a setter.
 */
package com.ralviLia.model;

public class ListenQuestionItem {
    /**
     * Has a setter but no getter, so readers use the field.
     */
    public String answer;
    public String evalContent;
    public long id;
    public int openEvalType;
    public int questionType;
    public double score;

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getEvalContent() {
        return evalContent;
    }

    public void setEvalContent(String evalContent) {
        this.evalContent = evalContent;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOpenEvalType() {
        return openEvalType;
    }

    public void setOpenEvalType(int openEvalType) {
        this.openEvalType = openEvalType;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
