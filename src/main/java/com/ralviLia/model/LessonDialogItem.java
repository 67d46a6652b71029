/*
 * One section of a lesson's dialogs. It has its own status and score and a list of nested
 * dialogList groups. Each group holds a title and the DialogDetailItem lines under that title.
 */
package com.ralviLia.model;

import java.util.List;

/**
 * 课程对话的一部分：status 0 为未完成
 */
public class LessonDialogItem {
    public String title;
    public String subTitle;
    public int status;
    public int score;
    public List<dialogList> dialogList;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public List<dialogList> getDialogList() {
        return dialogList;
    }

    /**
     * Nested type with a lowercase name: one titled group of dialog lines.
     */
    public static class dialogList {
        public String dialogTitle;
        public List<DialogDetailItem> detailList;

        public String getDialogTitle() {
            return dialogTitle;
        }

        public List<DialogDetailItem> getDetailList() {
            return detailList;
        }
    }
}
