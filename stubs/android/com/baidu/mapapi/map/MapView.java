// Stand-in for the Baidu map SDK's MapView: a plain View holding its BaiduMap; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    // The screens hand on their lifecycle; a view that draws nothing holds nothing to pause or free.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
