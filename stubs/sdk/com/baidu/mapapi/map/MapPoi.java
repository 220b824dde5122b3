// Stand-in for a Baidu map point of interest, passed to click listeners.
package com.baidu.mapapi.map;

public class MapPoi {
}
