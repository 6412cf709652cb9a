// Stand-in for the Baidu map SDK's TextOptions: the words, point and colours of a Text.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {

    private String mText;
    private LatLng mPosition;
    private int mFontSize;
    private int mFontColor;
    private int mBgColor;

    public TextOptions bgColor(int color) {
        mBgColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        mFontSize = size;
        return this;
    }

    public TextOptions fontColor(int color) {
        mFontColor = color;
        return this;
    }

    public TextOptions text(String text) {
        mText = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Text(mText, mPosition, mFontSize, mFontColor, mBgColor);
    }
}
