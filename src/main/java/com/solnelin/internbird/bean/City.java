/*
 * Serializable pair of a city's id and name with plain accessors and no checks; being Serializable
 * lets the whole object travel in an Intent extra.
 */
package com.solnelin.internbird.bean;

import java.io.Serializable;

/**
 * A city (city_id, city_name); handed back as "intent_city" by CityActivity.
 */
public class City implements Serializable {
    private int city_id;
    private String city_name;

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
