// Stand-in for a Baidu map camera move.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
}
