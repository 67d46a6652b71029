/*
 * Holds a course's introduction text, which is read through one getter.
 */
package com.ralviLia.model;

public class CourseItem {
    public String introduction;

    public String getIntroduction() {
        return introduction;
    }
}
