/*
 * Adds read-only getters over the four public fields it inherits from
 * com.ralviLia.model.CertificateItem. It declares no fields of its own.
 */
package com.ralviLia.adapter;

/**
 * CertificateAdapter 的行数据，字段见 com.ralviLia.model.CertificateItem
 */
public class CertificateItem extends com.ralviLia.model.CertificateItem {

    public String getLessonName() {
        return lessonName;
    }

    public String getEnglishTitle() {
        return englishTitle;
    }

    public double getScore() {
        return score;
    }

    public double getTotalScore() {
        return totalScore;
    }
}
