/*
 * Culture list entry with a title, videoTime and an image URL, each read through a getter.
 */
package com.ralviLia.model;

public class CultureItem {
    public String cultureTitle;
    public String videoTime;
    public String imageUrl;

    public String getCultureTitle() {
        return cultureTitle;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
