/*
 * Lesson card from the server. It holds an id, three titles, an introduction, an image, type and
 * status codes with a display name, score and allScore as doubles, and the LessonContentItem
 * levels. Only showContent has a setter, so every other field is read through getters once it is
 * parsed.
 */
package com.ralviLia.model;

import java.util.List;

/**
 * 课程卡片：type 0 课程、1 考试、2 证书；status 4 为未解锁
 */
public class LessonItem {
    public int lessonId;
    public String lessonName;
    public String englishTitle;
    public String chineseTitle;
    public String introduction;
    public String imageUrl;
    public int type;
    public int status;
    public String statusName;
    public double score;
    /**
     * Kept as a double like score, so fractional values survive.
     */
    public double allScore;
    public List<LessonContentItem> contentList;
    // 目录中是否展开，只在客户端设置
    public boolean showContent;

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public String getChineseTitle() {
        return chineseTitle;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public double getScore() {
        return score;
    }

    public double getAllScore() {
        return allScore;
    }

    public List<LessonContentItem> getContentList() {
        return contentList;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public void setShowContent(boolean showContent) {
        this.showContent = showContent;
    }
}
