// Stand-in for the Baidu map SDK's Polyline: only the type of a click callback's argument; the app
// draws no lines.
package com.baidu.mapapi.map;

public class Polyline extends Overlay {

    Polyline() {
    }
}
