// Stand-in for the Baidu location SDK's LocationClientOption: the settings LocationClient reads
// (whether to use GPS, how often to ask for a fix).
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;// ms between fixes

    // The device's providers are always asked as set by setOpenGps, so the mode changes nothing.
    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // Fixes are handed on in the device's own coordinates, whatever is named here.
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    // No address lookup is made, so BDLocation.getAddrStr() stays null.
    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
