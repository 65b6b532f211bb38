/*
 * Mutable, Serializable holder for a resume's personal details; every field has a plain getter and
 * setter and none is checked, so callers must keep the marker values from the class comment.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * Resume basic info (简历：个人信息). male 0 女 / 1 男 / -1 unset; birthday in ms, 0 unset.
 */
public class BasicInfo implements Serializable {
    private int user_id;
    private String name;
    /**
     * An int, not a boolean, so the unset value -1 fits beside 0 and 1; a newly built object
     * starts at 0, not -1, until setMale runs.
     */
    private int male;
    /**
     * Starts at 0, the unset marker, until setBirthday is called.
     */
    private long birthday;
    private String address;
    private String phone;
    private String email;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMale() {
        return male;
    }

    public void setMale(int male) {
        this.male = male;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
