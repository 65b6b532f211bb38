/*
 * Mutable holder for a top-level job category: its id, name, group list and a selection flag, with
 * plain accessors.
 */
package com.solnelin.internbird.bean;

import java.util.List;

/**
 * First-level job category with its groups (sub_types).
 */
public class JobType {
    private int parent_type_id;
    private String parent_type_name;
    /**
     * Null until set, as no list is created here.
     */
    private List<SubTypes> sub_types;
    /**
     * A selection flag kept on the data itself, false for a new object; nothing here updates it
     * when a group's is_group_select changes.
     */
    private boolean is_parent_select;

    public int getParent_type_id() {
        return parent_type_id;
    }

    public void setParent_type_id(int parent_type_id) {
        this.parent_type_id = parent_type_id;
    }

    public String getParent_type_name() {
        return parent_type_name;
    }

    public void setParent_type_name(String parent_type_name) {
        this.parent_type_name = parent_type_name;
    }

    public List<SubTypes> getSub_types() {
        return sub_types;
    }

    public void setSub_types(List<SubTypes> sub_types) {
        this.sub_types = sub_types;
    }

    public boolean isIs_parent_select() {
        return is_parent_select;
    }

    public void setIs_parent_select(boolean is_parent_select) {
        this.is_parent_select = is_parent_select;
    }
}
