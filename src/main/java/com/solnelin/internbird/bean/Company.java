/*
 * Mutable holder for one company row: six fields, each with a plain getter and setter and no
 * checks, so an unset int reads 0 and an unset String null.
 */
package com.solnelin.internbird.bean;

/**
 * Company row (search results and favourites).
 */
public class Company {
    private int cid;
    /**
     * A numeric kind kept beside the type text; the two are set separately and nothing here keeps
     * them in agreement.
     */
    private int type_id;
    private String name;
    private String type;
    private String title;
    private String avatar;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
