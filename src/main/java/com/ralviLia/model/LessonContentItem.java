/*
 * One level entry of a lesson with read-only getters. score is held as a string, not a number.
 */
package com.ralviLia.model;

/**
 * 课程关卡：level 1-7；status 0 未完成、1 已完成、2 未解锁
 */
public class LessonContentItem {
    public int level;
    public int status;
    public String levelName;
    public String score;

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return status;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getScore() {
        return score;
    }
}
