// Stand-in for the Baidu map SDK's Text: a label at a point, kept by the map; nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Text extends Overlay {

    final String text;
    final LatLng position;
    final int fontSize;
    final int fontColor;
    final int bgColor;

    Text(String text, LatLng position, int fontSize, int fontColor, int bgColor) {
        this.text = text;
        this.position = position;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
    }
}
