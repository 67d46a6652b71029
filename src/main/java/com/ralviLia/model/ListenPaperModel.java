/*
 * Listening paper held as one process-wide instance. getInstance creates it lazily, and every
 * caller then reads and overwrites the same fields, so data from one parse is what all later
 * holders see. It keeps the paper's parts and also a flat allAction list of their actions.
 */
package com.ralviLia.model;

import java.util.List;

/**
 * 听力试卷，单例，由 ResponseParser 原地填充
 */
public class ListenPaperModel {
    public static ListenPaperModel instance;
    public long id;
    public String name;
    public String partIds;
    public String version;
    public String zipUrl;
    public List<ListenPartModel> listenPartModelList;
    public List<ListenActionItem> allAction;
    public long taskid;

    /**
     * Synchronized so that threads racing on the first call get one instance. The public static
     * instance field can still be read or replaced directly, without this lock.
     */
    public static synchronized ListenPaperModel getInstance() {
        if (instance == null) {
            instance = new ListenPaperModel();
        }
        return instance;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartIds(String partIds) {
        this.partIds = partIds;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public void setListenPartModelList(List<ListenPartModel> listenPartModelList) {
        this.listenPartModelList = listenPartModelList;
    }

    public List<ListenActionItem> getAllAction() {
        return allAction;
    }

    public void setAllAction(List<ListenActionItem> allAction) {
        this.allAction = allAction;
    }

    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }
}
