/*
 * Dialog list entry with a title, dialogNum and an image URL, each read through a getter.
 */
package com.ralviLia.model;

public class DialogItem {
    public String dialogTitle;
    public int dialogNum;
    public String imageUrl;

    public String getDialogTitle() {
        return dialogTitle;
    }

    public int getDialogNum() {
        return dialogNum;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
