/*
 * Menu entry that holds only an image URL, read through one getter.
 */
package com.ralviLia.model;

public class MenuItem {
    public String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
