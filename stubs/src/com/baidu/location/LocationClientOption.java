// Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient
// honours (use GPS or not, look up the city or not, one fix or a fix every scanSpan ms).
package com.baidu.location;

public class LocationClientOption {

    private boolean openGps = true;
    private boolean isNeedAddress = true;
    /** Below 1000 ms: one fix per start. */
    private int scanSpan = 0;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
