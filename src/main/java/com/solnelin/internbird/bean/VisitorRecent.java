/*
 * Mutable holder for one visiting company: its id, name, a visit count and a visit time, with
 * plain accessors and no checks.
 */
package com.solnelin.internbird.bean;

/**
 * A company that viewed the resume; visit_time in ms.
 */
public class VisitorRecent {
    private int cid;
    private String name;
    /**
     * An int count, 0 for a new object; nothing here increments it.
     */
    private int count;
    private long visit_time;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getVisit_time() {
        return visit_time;
    }

    public void setVisit_time(long visit_time) {
        this.visit_time = visit_time;
    }
}
