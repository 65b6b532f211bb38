package com.solnelin.internbird.bean;

import java.util.List;

/**
 * One group of the city list: str is "热门城市" or an initial letter, city_list its cities.
 */
public class CityHelper {
    private String str;
    private List<City> city_list;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public List<City> getCity_list() {
        return city_list;
    }

    public void setCity_list(List<City> city_list) {
        this.city_list = city_list;
    }
}
