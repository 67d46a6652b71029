/*
 * Result of one exam part: its name, score and allScore as doubles, HTML content, a preview URL
 * and the lableList of per-question labels. ResponseParser.parseRecordParts builds these from the
 * questionContent string inside each detail entry of a reply.
 */
package com.ralviLia.model;

import java.util.List;

/**
 * 考试结果的一个部分及其标签
 */
public class RecordPartItem {
    public String partName;
    public double score;
    public double allScore;
    public String htmlContent;
    public String previewResultUrl;
    public List<lableItem> lableList;

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getAllScore() {
        return allScore;
    }

    public void setAllScore(double allScore) {
        this.allScore = allScore;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setPreviewResultUrl(String previewResultUrl) {
        this.previewResultUrl = previewResultUrl;
    }

    public List<lableItem> getLableList() {
        return lableList;
    }

    public void setLableList(List<lableItem> lableList) {
        this.lableList = lableList;
    }

    /**
     * Nested type with a lowercase name: one label of a part. It holds its own score, allScore,
     * questionId, the learner's answer and webRecordAudio.
     */
    public static class lableItem {
        public String labelName;
        public double score;
        public double allScore;
        public long questionId;
        /**
         * Filled by matching questionId against the question list in the same content. In
         * ApiClientTest, label 2 gets "yes", while label 1, which has no matching question, stays
         * null.
         */
        public String userAnswer;
        public String webRecordAudio;

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public void setAllScore(double allScore) {
            this.allScore = allScore;
        }

        public void setQuestionId(long questionId) {
            this.questionId = questionId;
        }

        public String getUserAnswer() {
            return userAnswer;
        }

        public void setUserAnswer(String userAnswer) {
            this.userAnswer = userAnswer;
        }

        public void setWebRecordAudio(String webRecordAudio) {
            this.webRecordAudio = webRecordAudio;
        }
    }
}
