/*
 * Shows a recorded ride on a Baidu map. initView takes the points from the shared
 * Constants.trackLatLngs list and centres the camera on their average. It then joins the points in
 * list order with a polyline and marks the first and last point with start and end icons.
 * coordinateConvert sets target, so it must run before the map status is built. drawMarkers
 * creates the two icons, and onDestroy recycles them after clearing the map.
 */
package com.prinonia.mintbike.model.home.activity;

import android.view.View;

import butterknife.Bind;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.utils.constants.Constants;

import java.util.ArrayList;

/**
 * 骑行轨迹
 */
public class RidingTrackActivity extends BaseActivity {

    @Bind(R.id.bmapView)
    MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Mean position of the track points, filled by coordinateConvert and used as the camera
     * centre.
     */
    private LatLng target;
    private Polyline mPolyline;
    /**
     * Icons created in drawMarkers and recycled in onDestroy.
     */
    private BitmapDescriptor startDescriptor;
    private BitmapDescriptor endDescriptor;

    /**
     * Replaced in initView by the list held in Constants, so this empty list is not what gets
     * drawn.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();
    private double[] lats = new double[]{31.1804048958, 31.1798174054, 31.1791197557, 31.1784037416, 31.1780365527, 31.1772470919, 31.1765494233};
    private double[] longs = new double[]{121.6122455803, 121.61252453, 121.612588903, 121.6127176491, 121.6118378845, 121.6129107681, 121.6122455803};

    @Override
    protected void initTitleBar() {

        initBackTitle(getString(R.string.app_name))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RidingTrackActivity.this.finish();
                    }
                });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_riding_track;
    }

    @Override
    protected void initView() {
        // Assigns the shared list reference, so the polyline and markers show whatever that list
        // holds at this moment.
        latLngs = Constants.trackLatLngs;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // Must come before the builder below, because target stays null until this sets it.
        coordinateConvert();
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(target).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        //折线覆盖物
        OverlayOptions ooPolyline = new PolylineOptions()
                .width(13)
                .color(0xFF0099CC)
                .points(latLngs);//经纬度
        // addOverlay returns the general overlay type, so the cast is needed to reach setZIndex.
        // Z-index 3 is above the markers' 1 and 2.
        mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
        mPolyline.setZIndex(3);
        drawMarkers();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁地图
        mMapView.getMap().clear();
        mMapView.onDestroy();
        mMapView = null;
        // The descriptors were created in drawMarkers, which initView always calls, so they are
        // set by this point.
        startDescriptor.recycle();
        endDescriptor.recycle();
    }

    /**
     * 计算平均经纬度作为目标定位点
     */
    private void coordinateConvert() {
        // The target is the arithmetic mean of the points. For example, (31.0, 121.0) and (31.2,
        // 121.2) give (31.1, 121.1). With an empty list, both sums divided by zero give NaN.
        double lanSum = 0;
        double lonSum = 0;
        for (LatLng latLng : latLngs) {
            lanSum += latLng.latitude;
            lonSum += latLng.longitude;
        }
        target = new LatLng(lanSum / latLngs.size(), lonSum / latLngs.size());
    }

    /**
     * 绘制标记
     */
    private void drawMarkers() {
        startDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.img_map_point_start);
        endDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.img_map_point_end);
        // The start marker uses the first point and the end marker the last one. With a single
        // point, both markers sit on the same spot, and the end marker's z-index 2 puts it above
        // the start.
        MarkerOptions mStart = new MarkerOptions().position(latLngs.get(0)).icon(startDescriptor).zIndex(1);
        MarkerOptions mEnd = new MarkerOptions().position(latLngs.get(latLngs.size() - 1)).icon(endDescriptor).zIndex(2);
        mBaiduMap.addOverlay(mStart);
        mBaiduMap.addOverlay(mEnd);
    }

}
