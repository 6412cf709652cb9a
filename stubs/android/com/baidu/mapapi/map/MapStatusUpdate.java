// Stand-in for the Baidu map SDK's MapStatusUpdate: the centre and/or zoom level a map is moved to.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;// null: the centre stays
    final float zoom;// NaN: the zoom level stays

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
