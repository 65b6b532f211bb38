/*
 * Mutable holder for one quick-hire invite: twelve fields with plain getters and setters and no
 * checks, so an unset int reads 0 and an unset String null. It carries the job's display details
 * (name, company, city, pay range, workdays) beside its ids.
 */
package com.solnelin.internbird.bean;

/**
 * Quick-hire invite (快招邀约); times in ms.
 */
public class Invite {
    private int id;
    private int job_id;
    private int term_id;
    private String job_name;
    private String company_name;
    private String city;
    private int workdays;
    /**
     * With max_payment this forms a range that nothing here checks, so a minimum above the maximum
     * is stored as given.
     */
    private int min_payment;
    private int max_payment;
    private int channel_type;
    /**
     * A long, since a millisecond time such as 1,500,000,000,000 is far past the int limit of
     * 2,147,483,647.
     */
    private long create_time;
    /**
     * Plain text, not validated as an address here.
     */
    private String hr_email;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    public int getTerm_id() {
        return term_id;
    }

    public void setTerm_id(int term_id) {
        this.term_id = term_id;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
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

    public int getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getHr_email() {
        return hr_email;
    }

    public void setHr_email(String hr_email) {
        this.hr_email = hr_email;
    }
}
