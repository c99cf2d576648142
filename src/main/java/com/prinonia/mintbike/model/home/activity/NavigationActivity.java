/*
 * Uses the app-wide LocationService instead of its own client. Each onResume sets a five-second
 * option and registers this screen's listener, and each onPause unregisters the listener and stops
 * the service. Each fix is passed to the UI thread, where it redraws a single marker and centres
 * the map on it without changing the zoom set in initView. The MapView's onResume, onPause and
 * onDestroy are forwarded from the matching lifecycle methods.
 */
package com.prinonia.mintbike.model.home.activity;

import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.map.location.LocationService;

/**
 * 骑行导航：地图上显示骑行者的当前位置，随定位更新。界面可见时定位，离开时停止。
 */
public class NavigationActivity extends BaseActivity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationService locService;

    private BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // A null fix is dropped, and the marker stays where it was.
            if (location == null) {
                return;
            }
            // Posted to the UI thread so that map changes happen there, whichever thread delivers
            // the fix.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            });
        }

        // Has no @Override, so it compiles whether or not the listener type declares it; hotspot
        // messages are ignored.
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
        }
    };

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.navigation_title))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_navigation;
    }

    @Override
    protected void initView() {
        mMapView = findViewById(R.id.navigation_map_view);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
    }

    @Override
    protected void initData() {
        locService = ((MyApplication) getApplication()).locationService;
    }

    @Override
    protected void initListener() {
    }

    private void showPosition(LatLng point) {
        // Clearing first removes the previous marker, along with any other overlay, so only one
        // position marker is shown.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hp_positioning_icon)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The option is set on the shared client, so the five-second span stays in force for other
        // screens until they set their own.
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        mOption.setCoorType("bd09ll");//百度经纬度
        mOption.setScanSpan(5000);//每5秒定位一次
        locService.setLocationOption(mOption);
        locService.registerListener(listener);
        locService.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locService.unregisterListener(listener);
        locService.stop();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
