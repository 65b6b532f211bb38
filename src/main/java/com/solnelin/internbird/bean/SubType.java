/*
 * Mutable pair of a type's id and name, with plain getters and setters and no checks; an unset id
 * reads 0, an unset name null.
 */
package com.solnelin.internbird.bean;

/**
 * Third-level job type.
 */
public class SubType {
    private int sub_type_id;
    private String sub_type_name;

    public int getSub_type_id() {
        return sub_type_id;
    }

    public void setSub_type_id(int sub_type_id) {
        this.sub_type_id = sub_type_id;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public void setSub_type_name(String sub_type_name) {
        this.sub_type_name = sub_type_name;
    }
}
