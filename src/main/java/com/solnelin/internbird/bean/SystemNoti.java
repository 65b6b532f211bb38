/*
 * Mutable holder for one notification: a type code, link, time, title, description and cover, with
 * plain getters and setters and no checks.
 */
package com.solnelin.internbird.bean;

/**
 * System notification (校园君); type_id 5 is shown compact; create_time in ms.
 */
public class SystemNoti {
    /**
     * Only the number is kept; the compact display for 5 is decided by callers, not here.
     */
    private int type_id;
    private String url;
    /**
     * A long because millisecond times pass the int limit; 0 until set.
     */
    private long create_time;
    private String title;
    private String desc;
    private String cover;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
