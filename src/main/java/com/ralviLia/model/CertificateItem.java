/*
 * Plain public fields for one certificate row: lesson titles and scores.
 */
package com.ralviLia.model;

public class CertificateItem {
    public String lessonName;
    public String englishTitle;
    public double score;
    public double totalScore;
}
