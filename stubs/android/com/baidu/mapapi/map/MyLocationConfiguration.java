// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map shows the user's own
// position (mode, whether the heading shows, icon).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    // The screens only ever pass a null mode, so no mode is named.
    public enum LocationMode {
    }

    final LocationMode mode;
    final boolean enableDirection;
    final BitmapDescriptor icon;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor icon) {
        this.mode = mode;
        this.enableDirection = enableDirection;
        this.icon = icon;
    }
}
