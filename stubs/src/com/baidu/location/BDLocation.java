// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it, with
// the kind of fix (or of failure) and the city name.
package com.baidu.location;

public class BDLocation {

    /** Fix from the device's GPS provider. */
    public static final int TypeGpsLocation = 1;
    /** Fix from the device's network provider. */
    public static final int TypeNetWorkLocation = 2;
    /** Fix from any other provider (e.g. passive), taken from what the device already had. */
    public static final int TypeOffLineLocation = 3;
    /** Not produced by this stand-in: there is no location server. */
    public static final int TypeServerError = 4;
    /** A fix was there, but its city could not be looked up. */
    public static final int TypeNetWorkException = 5;
    /** The device has no fix (none known, or location not permitted). */
    public static final int TypeCriteriaException = 6;

    private final int locType;
    private final String city;

    public BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
