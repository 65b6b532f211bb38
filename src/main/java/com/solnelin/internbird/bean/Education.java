/*
 * Mutable resume education entry made Parcelable so it can go into an Intent or Bundle;
 * writeToParcel and CREATOR share a fixed order: edu_id as an int, then start_time, end_time,
 * school, major and stage as strings.
 */
package com.solnelin.internbird.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Resume education entry.
 */
public class Education implements Parcelable {
    private int edu_id;
    /**
     * Times are kept as strings, so no date format is checked or parsed here.
     */
    private String start_time;
    private String end_time;
    private String school;
    private String major;
    private String stage;

    public int getEdu_id() {
        return edu_id;
    }

    public void setEdu_id(int edu_id) {
        this.edu_id = edu_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format; a field added here must be read at the same place in
        // createFromParcel, or each later string lands in the wrong field.
        dest.writeInt(edu_id);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(school);
        dest.writeString(major);
        dest.writeString(stage);
    }

    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel source) {
            Education education = new Education();
            education.setEdu_id(source.readInt());
            education.setStart_time(source.readString());
            education.setEnd_time(source.readString());
            education.setSchool(source.readString());
            education.setMajor(source.readString());
            education.setStage(source.readString());
            return education;
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };
}
