// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener): receives place search results.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);
}
