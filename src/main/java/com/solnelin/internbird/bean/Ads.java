/*
 * Mutable holder for one banner ad: three private fields, each read and written through a plain
 * getter and setter, with no checks.
 */
package com.solnelin.internbird.bean;

/**
 * Home banner ad from /v1/ad/list: type_id 1 company, 2 job, 3/4 web page.
 */
public class Ads {
    /**
     * Stored as given; a value outside 1 to 4 is not rejected here, and a new object reads 0.
     */
    private int type_id;
    private String title;
    private String url;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
