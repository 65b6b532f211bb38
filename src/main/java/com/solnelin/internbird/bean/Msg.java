package com.solnelin.internbird.bean;

/**
 * Message category summary: unread count, latest text and its time in ms.
 */
public class Msg {
    private int count;
    private String msg;
    private long time;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
