/*
 * One part of a listening paper: its id, name, answer view id, part type, remark and file name,
 * plus the ListenActionItem objects of that part. All fields are public and have setters only, so
 * they are filled through setters and read as fields.
 */
package com.ralviLia.model;

import java.util.List;

public class ListenPartModel {
    public long id;
    public String name;
    public long answerViewId;
    public long partType;
    public String remark;
    public String fileName;
    public List<ListenActionItem> listenActionItemList;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAnswerViewId(long answerViewId) {
        this.answerViewId = answerViewId;
    }

    public void setPartType(long partType) {
        this.partType = partType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setListenActionItemList(List<ListenActionItem> listenActionItemList) {
        this.listenActionItemList = listenActionItemList;
    }
}
