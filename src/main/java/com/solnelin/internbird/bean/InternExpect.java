/*
 * Mutable, Serializable holder of a resume's job wishes, with plain accessors and no checks. The
 * city is kept as both an id and a name, set separately, so callers must keep the pair in step.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * Resume internship expectation (求职意向). position_type is a comma list of group ids.
 */
public class InternExpect implements Serializable {
    private int city_id;
    private String city;
    private String position;
    /**
     * A String, not a list: a value such as "3,7" means groups 3 and 7, and splitting it is left
     * to callers.
     */
    private String position_type;
    private String position_name;
    /**
     * A whole number, 0 when unset; no unit or range is enforced here.
     */
    private int min_payment;
    /**
     * Coded as an int, like dur_type below; both read 0 until a setter runs.
     */
    private int days_type;
    private int dur_type;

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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition_type() {
        return position_type;
    }

    public void setPosition_type(String position_type) {
        this.position_type = position_type;
    }

    public String getPosition_name() {
        return position_name;
    }

    public void setPosition_name(String position_name) {
        this.position_name = position_name;
    }

    public int getMin_payment() {
        return min_payment;
    }

    public void setMin_payment(int min_payment) {
        this.min_payment = min_payment;
    }

    public int getDays_type() {
        return days_type;
    }

    public void setDays_type(int days_type) {
        this.days_type = days_type;
    }

    public int getDur_type() {
        return dur_type;
    }

    public void setDur_type(int dur_type) {
        this.dur_type = dur_type;
    }
}
