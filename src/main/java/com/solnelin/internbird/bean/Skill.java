/*
 * Mutable, Parcelable resume skill: an id and a text, written and read in that order.
 */
package com.solnelin.internbird.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Resume skill entry.
 */
public class Skill implements Parcelable {
    private int skill_id;
    private String skill;

    /**
     * The no-argument constructor CREATOR uses before it fills the fields through setters.
     */
    public Skill() {
    }

    public Skill(int skill_id, String skill) {
        this.skill_id = skill_id;
        this.skill = skill;
    }

    public int getSkill_id() {
        return skill_id;
    }

    public void setSkill_id(int skill_id) {
        this.skill_id = skill_id;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel: the int first, then the string.
        dest.writeInt(skill_id);
        dest.writeString(skill);
    }

    public static final Creator<Skill> CREATOR = new Creator<Skill>() {
        @Override
        public Skill createFromParcel(Parcel source) {
            // A local entry named like the field; its setters restore the id and then the text,
            // and a null text comes back as null.
            Skill skill = new Skill();
            skill.setSkill_id(source.readInt());
            skill.setSkill(source.readString());
            return skill;
        }

        @Override
        public Skill[] newArray(int size) {
            return new Skill[size];
        }
    };
}
