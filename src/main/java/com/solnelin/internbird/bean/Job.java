/*
 * Mutable, Serializable job record with twenty-one fields, each with a plain getter and setter and
 * no checks. It holds the posting (name, pay range, city, workdays, education, deadline), its
 * company (name, avatar, ids) and per-record times such as delivery_time and interview_time, plus
 * a status. Because it is Serializable the whole record can be put in an Intent extra; every field
 * type it uses is itself serializable.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * A job or internship; all times in ms. channel_type 1/2 internship, else campus recruiting.
 */
public class Job implements Serializable {
    private int jid;
    private String name;
    /**
     * Each of the five times is a long of milliseconds; one never set reads 0, which formats as
     * the epoch rather than as empty.
     */
    private long deadline;
    private long refresh_time;
    private long create_time;
    private long delivery_time;
    private long interview_time;
    private String company_name;
    private String company_avatar;
    /**
     * company_id and cid are separate ints set separately; this class does not tie them together.
     */
    private int company_id;
    /**
     * A long while the other ids are int, so it can hold values above 2,147,483,647.
     */
    private long user_id;
    private int cid;
    private int city_id;
    private String city;
    private int workdays;
    /**
     * Education is stored as an int code; no mapping to text is kept here.
     */
    private int education;
    /**
     * Pay range with max_payment; a minimum above the maximum is stored as given.
     */
    private int min_payment;
    private int max_payment;
    /**
     * An int code with no values defined in this class; a new record reads 0.
     */
    private int status;
    /**
     * Per the class comment, 1 and 2 mean internship; any other value, including the default 0,
     * falls into campus recruiting.
     */
    private int channel_type;
    /**
     * Stored as a plain String; not parsed or checked as a URI here.
     */
    private String redirect_uri;

    public int getJid() {
        return jid;
    }

    public void setJid(int jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getRefresh_time() {
        return refresh_time;
    }

    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(long delivery_time) {
        this.delivery_time = delivery_time;
    }

    public long getInterview_time() {
        return interview_time;
    }

    public void setInterview_time(long interview_time) {
        this.interview_time = interview_time;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_avatar() {
        return company_avatar;
    }

    public void setCompany_avatar(String company_avatar) {
        this.company_avatar = company_avatar;
    }

    public int getCompany_id() {
        return company_id;
    }

    public void setCompany_id(int company_id) {
        this.company_id = company_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getWorkdays() {
        return workdays;
    }

    public void setWorkdays(int workdays) {
        this.workdays = workdays;
    }

    public int getEducation() {
        return education;
    }

    public void setEducation(int education) {
        this.education = education;
    }

    public int getMin_payment() {
        return min_payment;
    }

    public void setMin_payment(int min_payment) {
        this.min_payment = min_payment;
    }

    public int getMax_payment() {
        return max_payment;
    }

    public void setMax_payment(int max_payment) {
        this.max_payment = max_payment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }
}
