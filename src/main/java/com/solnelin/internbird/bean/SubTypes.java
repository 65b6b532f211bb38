/*
 * Mutable holder for a group of job types: its id, name, list of SubType values and a selection
 * flag, each with plain accessors.
 */
package com.solnelin.internbird.bean;

import java.util.List;

/**
 * Job type group with its values.
 */
public class SubTypes {
    private int group_id;
    private String group_name;
    /**
     * Null until set; stored and returned as the same reference.
     */
    private List<SubType> group_values;
    /**
     * False for a new object; this class does not link it to the parent's is_parent_select.
     */
    private boolean is_group_select;

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<SubType> getGroup_values() {
        return group_values;
    }

    public void setGroup_values(List<SubType> group_values) {
        this.group_values = group_values;
    }

    public boolean isIs_group_select() {
        return is_group_select;
    }

    public void setIs_group_select(boolean is_group_select) {
        this.is_group_select = is_group_select;
    }
}
