/*
 * Mutable holder of a province's id, name and city list, with plain accessors and no checks.
 */
package com.solnelin.internbird.bean;

import java.util.List;

/**
 * A province with its cities.
 */
public class Province {
    private int province_id;
    private String province_name;
    /**
     * Null until set; the list is stored and returned as the same reference, so changes made
     * through it show in this object.
     */
    private List<City> list_city;

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public List<City> getList_city() {
        return list_city;
    }

    public void setList_city(List<City> list_city) {
        this.list_city = list_city;
    }
}
