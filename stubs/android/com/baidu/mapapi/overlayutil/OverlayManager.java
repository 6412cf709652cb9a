// Stand-in for the Baidu map SDK's OverlayManager helper: a group of overlays a subclass describes
// for one BaiduMap, and the handler of clicks on its markers and lines.
package com.baidu.mapapi.overlayutil;

import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener {

    private final BaiduMap mBaiduMap;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays this manager stands for. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Fits the map to this manager's own overlays. The screens put their overlays on the map
     * directly and never through a manager, so a manager holds none and the map stays as it is.
     */
    public void zoomToSpan() {
    }
}
