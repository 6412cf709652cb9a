// Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay, which
// BaiduMap.addOverlay turns into the overlay it keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
