// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.core.RouteLine): one route a route search found.
package com.baidu.mapapi.search.core;

public abstract class RouteLine {
}
