/*
 * Mutable resume experience entry that is Parcelable: writeToParcel and CREATOR must handle the
 * same six fields in the same order, id first as an int, then the five strings.
 */
package com.solnelin.internbird.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Resume project / campus / internship experience entry.
 */
public class CommonExp implements Parcelable {
    private int id;
    private String startTime;
    private String endTime;
    private String name;
    private String role;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format; a field added here must be read at the same place in
        // createFromParcel, or every later read shifts by one.
        dest.writeInt(id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(name);
        dest.writeString(role);
        dest.writeString(content);
    }

    /**
     * Rebuilds an entry by calling the setters in write order; reading in another order would put,
     * say, the role text into name. A null string comes back as null.
     */
    public static final Creator<CommonExp> CREATOR = new Creator<CommonExp>() {
        @Override
        public CommonExp createFromParcel(Parcel source) {
            CommonExp commonExp = new CommonExp();
            commonExp.setId(source.readInt());
            commonExp.setStartTime(source.readString());
            commonExp.setEndTime(source.readString());
            commonExp.setName(source.readString());
            commonExp.setRole(source.readString());
            commonExp.setContent(source.readString());
            return commonExp;
        }

        @Override
        public CommonExp[] newArray(int size) {
            // A sized array with every slot null, which Parcel fills when it reads an array of
            // entries.
            return new CommonExp[size];
        }
    };
}
