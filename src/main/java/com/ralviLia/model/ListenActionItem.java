/*
 * One action of a listening paper. Ids link it back to its task, part, paper and question, and it
 * carries playback settings, file names and the learner's recording. The same instances appear in
 * a part's listenActionItemList and in the paper's flat allAction list, so a change made through
 * one list shows in the other.
 */
package com.ralviLia.model;

import java.util.List;

/**
 * 听力试卷中的一个动作；recordFile 为作答录音，alyunFile 为上传文件名的一部分
 */
public class ListenActionItem {
    public long taskId;
    public long id;
    /**
     * actionType, playTime, playParams, synchro, subPosition, fileName and fineNameMp3 have
     * setters but no getters, so readers use the public fields directly.
     */
    public int actionType;
    public long partId;
    public long paperId;
    public long playTime;
    public long questionId;
    public String playParams;
    public String playHint;
    public int synchro;
    public int subPosition;
    public String fileName;
    public String fineNameMp3;
    public String recordFile;
    public String alyunFile;
    /**
     * Counter kept on the action itself. Every holder of this instance, including the shared paper
     * singleton, sees the same value.
     */
    public int mEvaCount;
    /**
     * When a reply's action has no questions, ResponseParser leaves this as an empty list rather
     * than null, as ApiClientTest checks.
     */
    public List<ListenQuestionItem> questionList;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getPartId() {
        return partId;
    }

    public void setPartId(long partId) {
        this.partId = partId;
    }

    public long getPaperId() {
        return paperId;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setPlayParams(String playParams) {
        this.playParams = playParams;
    }

    public String getPlayHint() {
        return playHint;
    }

    public void setPlayHint(String playHint) {
        this.playHint = playHint;
    }

    public void setSynchro(int synchro) {
        this.synchro = synchro;
    }

    public void setSubPosition(int subPosition) {
        this.subPosition = subPosition;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFineNameMp3(String fineNameMp3) {
        this.fineNameMp3 = fineNameMp3;
    }

    public String getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(String recordFile) {
        this.recordFile = recordFile;
    }

    public String getAlyunFile() {
        return alyunFile;
    }

    public void setAlyunFile(String alyunFile) {
        this.alyunFile = alyunFile;
    }

    public int getmEvaCount() {
        return mEvaCount;
    }

    public void setmEvaCount(int mEvaCount) {
        this.mEvaCount = mEvaCount;
    }

    public List<ListenQuestionItem> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<ListenQuestionItem> questionList) {
        this.questionList = questionList;
    }
}
