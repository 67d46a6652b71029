/*
 * Current and total page numbers. There are setters only, so readers use the public fields.
 */
package com.ralviLia.model;

public class PageModel {
    public int currPage;
    public int totalPage;

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
