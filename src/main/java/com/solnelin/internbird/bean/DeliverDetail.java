/*
 * One timeline step as a timestamp and a text, with plain accessors; the time is a long because
 * millisecond values overflow an int.
 */
package com.solnelin.internbird.bean;

/**
 * One step of a delivery timeline; update_time in ms.
 */
public class DeliverDetail {
    private long update_time;
    private String content;

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
