// Stand-in for the Baidu map SDK's camera state, passed to status listeners.
package com.baidu.mapapi.map;

public class MapStatus {
}
