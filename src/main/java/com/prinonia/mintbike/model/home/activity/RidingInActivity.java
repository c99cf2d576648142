/*
 * Shows the ride-in-progress screen: a Baidu map that follows the rider, the bike's details and,
 * once the ride ends, a summary of distance, time, cost, wallet balance and calories. Location
 * fixes arrive from the application's shared location service in listener. Algorithm smooths each
 * fix against the last few stored fixes. locHander then redraws the marker, appends the point to
 * Constants.trackLatLngs and asks the server for nearby fences through searchbyradius2UpdateMap. A
 * broadcast carrying CLOSE_RIDING_TO_BALANCE triggers queryTravelEnd, whose result switches the
 * screen into one of two end-of-ride layouts. startLoa chooses between refreshing around the last
 * fix and requesting a new one, and the lifecycle methods stop and restart the location service
 * and a five-second re-locate loop.
 */
package com.prinonia.mintbike.model.home.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles;
import com.prinonia.mintbike.bean.QueryTravelEnd;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.map.location.LocationService;
import com.prinonia.mintbike.map.location.Utils;
import com.prinonia.mintbike.model.personal.activity.PersonalCenterActivity;
import com.prinonia.mintbike.utils.basics.ActivityStackManager;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 骑行中界面
 */
public class RidingInActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initLocation and looked up again on every re-locate cycle and locate click. onResume,
     * onPause and onDestroy forward to it, so they assume initLocation has already run.
     */
    private MapView mMapView = null;          //地图显示
    private BaiduMap mBaiduMap;               //创建地图画点对象
    /**
     * The application's shared location service. This activity registers listener on it, and
     * onPause, onStop and onDestroy unregister the listener and stop the service.
     */
    private LocationService locService;
    private InfoWindow mInfoWindow;           //建立地图覆盖物

    /**
     * Created in initLocation and used only to schedule runnableRef on the thread that created it.
     */
    private Handler mHandler;
    private Runnable runnableRef;             //实时定位

    private RelativeLayout RidingTime_ReLayout, TripDist_ReLayout, EstimatedCost_ReLayout, ElectronicFenceTips_ReLayout,
            SportCombustion_ReLayout, RidingMode_ReLayout, BicycleNumber_ReLayout, Rela_TripDist,
            RideCost_ReLayout, WalletBalance_ReLayout, EndRiding_textTips;
    private ImageButton ElectronicFenceTips_img;
    private View Open_bluetooth_view, Call_customer_service;
    private TextView lock_again_btn, riding_navigation_btn, ridrefresh_data_btn,
            ridlocation_btn, phoneNumber, call_cancelBtn, call_sureBtn, RidingMode_tx, BicycleNumber_tx, EstimatedCost_tx,
            RidingTime_tx, TripDist_tx, SportCombustion_tx, ElectronicFenceTips_tx, WalletBalance_tx, mintbike_title_tx,
            RideCost_tx, tx_TripDist;
    private Button openBlue_cancelBtn, openBlue_sureBtn;
    private Dialog dialog;
    private Animation operatingAnim;

    private LayoutInflater inflater;
    private RelativeLayout mEndRidingElectricityValue;  //综合车右下角电池电量
    private TextView mTvEndRidingElectricityValue;      //综合车右下角电池电量-值

    /**
     * Recent fixes with their storage times, read and written only by Algorithm. Because the
     * oldest entry is dropped once the size exceeds five, the list holds at most six entries after
     * each add.
     */
    private LinkedList<LocationEntity> locationList = new LinkedList<LocationEntity>(); //存放定位结果的链表

    /**
     * Both start at 0.0, which startLoa treats as "no fix yet". locHander and setMapOverlay update
     * them, and searchbyradius2UpdateMap sends them to the server.
     */
    private double lontitude = 0.0;         //实时定位经度
    private double latitude = 0.0;          //实时定位纬度

    /**
     * Time of the back press that last showed the exit hint. onKeyDown measures the next press
     * against it with a 2000 ms window.
     */
    private long backPressedTime = 0;           //保存用户当前按键时间

    /**
     * 广播接收，是否真正的在骑行中
     */
    private BroadcastReceiver BalanceReceiver = new BroadcastReceiver() {

        // Registered in initData for the CLOSE_RIDING_INTENTFILTER action, not exported from API
        // 33 on, and unregistered in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String balance = intent.getStringExtra("balance");
                ULog.e("收到广播", "balance == " + balance);
                // Only the exact extra value CLOSE_RIDING_TO_BALANCE starts the end-of-ride query.
                // A missing, empty or different value, or a null intent, is ignored.
                if (!StringUtil.isNullOrEmpty(balance) && balance.equals("CLOSE_RIDING_TO_BALANCE")) {
                    queryTravelEnd();
                }
            }
        }
    };

    /**
     * 定位监听器，获取定位结果
     */
    BDLocationListener listener = new BDLocationListener() {

        // Only network and offline fix types are drawn. A null location or any other fix type
        // falls back to startLoa, which either asks for a fresh fix or redraws around the last
        // stored one.
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation)) {

                // Algorithm may rewrite the location's coordinates in place. The same object is
                // then put in its returned bundle under "loc", next to the iscalculate flag, and
                // handed to locHander.
                Message locMsg = locHander.obtainMessage();
                Bundle locData;
                locData = Algorithm(location);
                if (locData != null) {
                    locData.putParcelable("loc", location);
                    locMsg.setData(locData);
                    locHander.sendMessage(locMsg);
                } else {
                    startLoa();
                }
            } else {
                startLoa();
            }
        }

        // Hotspot connection events are received but not acted on.
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
        }
    };


    /**
     * Map drawing for each accepted fix happens here, on the looper of the thread that built the
     * activity, rather than directly inside the location callback.
     */
    private Handler locHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                BDLocation location = msg.getData().getParcelable("loc");
                // iscal is 1 when Algorithm averaged this fix with the previous one and 0
                // otherwise. Both branches below pick the same icon.
                int iscal = msg.getData().getInt("iscalculate");

                if (location != null) {
                    // Clearing removes every overlay, fence markers included. The
                    // searchbyradius2UpdateMap call at the end of this block draws the fences
                    // again for the new point.
                    mBaiduMap.clear();

                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    lontitude = location.getLongitude();
                    latitude = location.getLatitude();

                    // Every drawn fix is appended to the shared track, which initView empties each
                    // time this screen is built.
                    Constants.trackLatLngs.add(new LatLng(latitude, lontitude));

                    //构建图标
                    BitmapDescriptor bitmap;
                    if (iscal == 0)
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.hp_positioning_icon);
                    else
                        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.hp_positioning_icon);
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                    //在地图上添加Marker，并显示
                    mBaiduMap.addOverlay(option);

                    // Re-centres on the new point without changing the current zoom.
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

                    searchbyradius2UpdateMap();

                } else
                    startLoa();
            } catch (Exception e) {
            }
        }
    };

    /**
     * 自定义标题栏
     */
    @Override
    protected void initTitleBar() {
        //自定义标题栏
        initBackTitle(getResources().getString(R.string.app_name))
                .setLeftImage(R.mipmap.menu_icon)
                .setLeftOnClickListener(new View.OnClickListener() {
                    // The left menu icon opens the personal center. The right text opens the
                    // customer-service call dialog through showPopupWindow.
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(RidingInActivity.this, PersonalCenterActivity.class);
                        startActivity(intent);
                    }
                })
                .setRightText(getString(R.string.call_the_customer_service))
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindow(v);
                    }
                });
    }

    /**
     * 布局显示的XML
     *
     * @return
     */
    @Override
    protected int getLayoutId() {
        // Layout inflated by the base activity for this screen.
        return R.layout.activity_riding_in;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {

        ridrefresh_data_btn = findViewById(R.id.ridrefresh_data_btn);
        ridlocation_btn = findViewById(R.id.ridlocation_btn);
        lock_again_btn = findViewById(R.id.lock_again_btn);
        mintbike_title_tx = findViewById(R.id.mintbike_title_tx);
        riding_navigation_btn = findViewById(R.id.riding_navigation_btn);
        Rela_TripDist = findViewById(R.id.Rela_TripDist);       //仅行驶距离
        EndRiding_textTips = findViewById(R.id.EndRiding_textTips);      //骑行结束文字提示

        RidingMode_ReLayout = findViewById(R.id.RidingMode_RelativeLayout);     //骑行模式
        BicycleNumber_ReLayout = findViewById(R.id.BicycleNumber_RelativeLayout);    //车辆编号
        EstimatedCost_ReLayout = findViewById(R.id.EstimatedCost_RelativeLayout);      //预估费用
        mEndRidingElectricityValue = findViewById(R.id.electricity_value_RelativeLayout);// 电池电量数 ,仅综合车显示 [start]
        mTvEndRidingElectricityValue = findViewById(R.id.electricity_value_tx);
        RidingTime_ReLayout = findViewById(R.id.RidingTime_RelativeLayout);     //骑行时间
        RideCost_ReLayout = findViewById(R.id.RideCost_RelativeLayout);      //骑行费用
        TripDist_ReLayout = findViewById(R.id.TripDist_RelativeLayout);        //行驶距离
        SportCombustion_ReLayout = findViewById(R.id.SportCombustion_RelativeLayout);   //运动消耗
        WalletBalance_ReLayout = findViewById(R.id.WalletBalance_RelativeLayout);      //钱包余额
        ElectronicFenceTips_ReLayout = findViewById(R.id.ElectronicFenceTips_RelativeLayout);   //电子围栏文字提示

        RidingMode_tx = findViewById(R.id.RidingMode_tx);                           //骑行模式
        tx_TripDist = findViewById(R.id.tx_TripDist);   //仅行驶距离
        BicycleNumber_tx = findViewById(R.id.BicycleNumber_tx);                         //车辆编号
        EstimatedCost_tx = findViewById(R.id.EstimatedCost_tx);                         //预估费用
        RidingTime_tx = findViewById(R.id.RidingTime_tx);                         //骑行时间
        RideCost_tx = findViewById(R.id.RideCost_tx);                         //订单金额
        TripDist_tx = findViewById(R.id.TripDist_tx);
        SportCombustion_tx = findViewById(R.id.SportCombustion_tx);
        WalletBalance_tx = findViewById(R.id.WalletBalance_tx);
        ElectronicFenceTips_img = findViewById(R.id.ElectronicFenceTips_img);
        ElectronicFenceTips_tx = findViewById(R.id.ElectronicFenceTips_tx);

        // Both dialog layouts are inflated once here and reused. Only one Dialog instance exists,
        // and showPopupWindow puts the customer-service layout into it.
        inflater = LayoutInflater.from(this);
        Open_bluetooth_view = inflater.inflate(R.layout.open_bluetooth_tips, null);
        openBlue_cancelBtn = Open_bluetooth_view.findViewById(R.id.openBlue_cancelBtn);
        openBlue_sureBtn = Open_bluetooth_view.findViewById(R.id.openBlue_sureBtn);
        // This single dialog is cancelled by the cancel and confirm buttons of both inflated
        // layouts.
        dialog = new Dialog(RidingInActivity.this, R.style.dialog);

        Call_customer_service = inflater.inflate(R.layout.call_customer_service, null);
        call_cancelBtn = Call_customer_service.findViewById(R.id.call_cancelBtn);
        call_sureBtn = Call_customer_service.findViewById(R.id.call_sureBtn);
        phoneNumber = Call_customer_service.findViewById(R.id.phone_number);

        // Spin animation shown on the refresh button while a searchbyradius request is running.
        // Both its success and error callbacks clear it.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Starts a fresh track for this ride, so points from an earlier screen are not mixed in.
        Constants.trackLatLngs.clear();      //清除上次定位坐标轨迹数据
    }

    /**
     * 界面显示后显示定位
     * */
    private void initLocation() {
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap(); //创建地图画点对象
        mMapView.showScaleControl(false);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Initial zoom 15. runnableRef and the locate button later reset it to 18.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
        // FOLLOWING mode keeps the map's own-location display tracking the user.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration
                (MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        locService = ((MyApplication) getApplication()).locationService;
        // Starts from the service's default option and overrides the mode, the bd09ll coordinate
        // type, a 1000 ms interval and GPS use.
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
        mOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        mOption.setScanSpan(1000);//设置发起定位请求的间隔时间1000ms
        mOption.setOpenGps(true);//使用GPS
        mMapView.removeViewAt(2);
        locService.setLocationOption(mOption);
        locService.registerListener(listener); //注册监听回调
        //开始定位
        locService.start();

        //实时定位
        mHandler = new Handler();
        // Re-applies the map and location settings and restarts locating every 5000 ms, then posts
        // itself again. onPause stops this loop and onResume starts it again.
        runnableRef = new Runnable() {
            public void run() {
                mMapView = findViewById(R.id.bmapView);
                mBaiduMap = mMapView.getMap(); //创建地图画点对象
                mMapView.showScaleControl(false);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                // Each cycle resets the zoom to 18, so any zoom the user chose between cycles is
                // replaced.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

                locService = ((MyApplication) getApplication()).locationService;
                LocationClientOption mOption = locService.getDefaultLocationClientOption();
                mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
                mOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度
                // The loop requests every 5000 ms, unlike the 1000 ms interval of the first setup
                // and the 1 ms interval of the locate button.
                mOption.setScanSpan(5000);//设置发起定位请求的间隔时间5000ms
                locService.setLocationOption(mOption);
                locService.registerListener(listener); //注册监听回调
                //开始定位
                locService.start();

                //实时定位
                mHandler.postDelayed(this, 5000);
            }
        };
        // The first run comes 5000 ms after setup. onResume removes and re-posts the runnable, so
        // at most one run stays pending.
        mHandler.postDelayed(runnableRef, 5000);//每五秒执行一次runnable
    }

    @Override
    protected void initData() {
        mintbike_title_tx.setBackgroundResource(R.mipmap.bike_frame);
        mintbike_title_tx.setText(R.string.riding_in);

        ULog.e(TAG, "bikeType = " + Constants.bikeType);
        // Only bikeType values above 1 show the riding-mode row. Types 2, 3 and 4 each pick a mode
        // string; any other value above 1 shows the row with whatever text it already had.
        if (Constants.bikeType > 1) {
            if (Constants.bikeType == 2) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.power_assisted_mode));
            } else if (Constants.bikeType == 3) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.common_mode));
            } else if (Constants.bikeType == 4) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.charging_ride_mode));
            }
            RidingMode_ReLayout.setVisibility(View.VISIBLE);
        } else {
            RidingMode_ReLayout.setVisibility(View.GONE);
        }
        BicycleNumber_ReLayout.setVisibility(View.VISIBLE);
        // The bike number comes from the device number stored by AppUtil. The end-of-ride layouts
        // later overwrite it with the number the server returns.
        BicycleNumber_tx.setText(getString(R.string.bike_no) + AppUtil.getDeviceNo());       //车辆编号
        EstimatedCost_ReLayout.setVisibility(View.VISIBLE);
        RidingTime_ReLayout.setVisibility(View.VISIBLE);
        TripDist_ReLayout.setVisibility(View.VISIBLE);
        SportCombustion_ReLayout.setVisibility(View.VISIBLE);
        ElectronicFenceTips_ReLayout.setVisibility(View.VISIBLE);
        // The three items that belong only to the end-of-ride summary start hidden.
        EndRiding_textTips.setVisibility(View.GONE);

        RideCost_ReLayout.setVisibility(View.GONE);
        WalletBalance_ReLayout.setVisibility(View.GONE);

        //显示定位
        initLocation();

        //是否真正的在骑行中，广播动作
        IntentFilter balanceFilter = new IntentFilter("CLOSE_RIDING_INTENTFILTER");
        // From API 33 on, a runtime receiver must declare whether it is exported, so the
        // three-argument form is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(BalanceReceiver, balanceFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(BalanceReceiver, balanceFilter);
        }

        //关闭扫码解锁与手动解锁界面
        ActivityStackManager.getInstance().finishActivity(ScanQRCodeActivityNew.class);
        ActivityStackManager.getInstance().finishActivity(ManualUnlockingActivity.class);

        // locHander has not stored a fix yet, so latitude is still 0.0 and startLoa clicks the
        // locate button.
        startLoa();
    }

    @Override
    protected void initListener() {
        // The dialog buttons live in separately inflated layouts but share this activity's
        // onClick.
        lock_again_btn.setOnClickListener(this);
        riding_navigation_btn.setOnClickListener(this);
        openBlue_cancelBtn.setOnClickListener(this);
        openBlue_sureBtn.setOnClickListener(this);
        ridlocation_btn.setOnClickListener(this);
        ridrefresh_data_btn.setOnClickListener(this);
        call_cancelBtn.setOnClickListener(this);
        call_sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-applies the map settings and restarts the location service with a 1 ms request
            // interval. The next runnableRef cycle sets the interval back to 5000 ms.
            case R.id.ridlocation_btn:
                mMapView = findViewById(R.id.bmapView);
                mBaiduMap = mMapView.getMap(); //创建地图画点对象
                mMapView.showScaleControl(false);
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

                locService = ((MyApplication) getApplication()).locationService;
                LocationClientOption mOption = locService.getDefaultLocationClientOption();
                mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
                mOption.setCoorType("bd09ll");//返回的定位结果是百度经纬度
                mOption.setScanSpan(1);//设置发起定位请求的间隔时间
                locService.setLocationOption(mOption);
                locService.registerListener(listener); //注册监听回调
                //开始定位
                locService.start();
                break;
            case R.id.riding_navigation_btn:   //骑行导航

                Intent intent = new Intent();
                intent.setClass(RidingInActivity.this, NavigationActivity.class);
                startActivity(intent);

                break;
            // Redraws the marker at the last stored point and refetches fences. The animation
            // keeps spinning until that request returns.
            case R.id.ridrefresh_data_btn:    //骑行刷新数据
                if (operatingAnim != null) {
                    ridrefresh_data_btn.startAnimation(operatingAnim);
                }
                mBaiduMap.clear();
                // setMapOverlay ignores this point when type is 1 and reads latitude and lontitude
                // itself.
                LatLng latLng = new LatLng(latitude, lontitude);
                setMapOverlay(latLng, 1);
                break;
            case R.id.call_cancelBtn:
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.call_sureBtn:
                // ACTION_CALL dials the number shown in the dialog directly, instead of opening
                // the dialer first.
                Intent intent2 = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + phoneNumber.getText().toString());
                intent2.setData(data);
                startActivity(intent2);
                break;
            case R.id.openBlue_cancelBtn:
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.openBlue_sureBtn:
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
                // The flag is set as soon as the enable request is launched, without waiting for
                // the user's answer.
                Constants.isBleOpened = true;
                break;
        }
    }

    /**************************************
     * 在地图上绘制当前位置覆盖物
     * type==1时使用当前定位坐标，否则使用传入的坐标
     **************************************/
    private void setMapOverlay(LatLng point, Integer type) {
        LatLng points;
        // With type 1 the point argument is never read, so it may be any value. Other types move
        // the stored position to the given point.
        if (type == 1) {
            points = new LatLng(latitude, lontitude);
        } else {
            points = new LatLng(point.latitude, point.longitude);
        }
        // Clearing first leaves exactly one position marker, and the fences are redrawn
        // afterwards.
        mBaiduMap.clear();
        //构建图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.positioning_icon);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(points).icon(bitmap);
        //在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(option);
        // Same z-index as the fence markers that addEnclosure adds.
        marker.setZIndex(3);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));

        //生成所需的Bundle对象
        Bundle bundle = new Bundle();
        // Tags this marker with a "Location" extra so map listeners can tell it apart from fence
        // markers.
        bundle.putSerializable("Location", "Location");
        marker.setExtraInfo(bundle);

        // Storing the point back keeps latitude and lontitude in step with the marker for the
        // following fence query.
        lontitude = points.longitude;
        latitude = points.latitude;

        searchbyradius2UpdateMap();
    }

    /**
     * 发送广播，关闭锁车蒙板动画
     */
    private void sendBroad2CloseProgressDialog() {
        // Sent after every queryTravelEnd outcome except a failed result that carries no message.
        Intent closeIntent = new Intent("SHOW_CLOSE_LOCK_DIALOG");
        closeIntent.putExtra("showCloseDialog", "CLOSE_SHOW_CLOSE_DIALOG");
        sendBroadcast(closeIntent);
    }

    /***
     * 骑行结束后界面状态的完全变换，预读取钱包余额
     * @param queryTravelEnd
     */
    private void endRidingBalance(QueryTravelEnd queryTravelEnd) {
        // The bike-type mode text repeats the initData logic. The battery row is shown only for
        // bikeType above 1, filled from the server's total power value.
        if (Constants.bikeType > 1) {
            if (Constants.bikeType == 2) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.power_assisted_mode));
            } else if (Constants.bikeType == 3) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.common_mode));
            } else if (Constants.bikeType == 4) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.charging_ride_mode));
            }
            RidingMode_ReLayout.setVisibility(View.VISIBLE);

            mEndRidingElectricityValue.setVisibility(View.VISIBLE);   //电池电量数 ,仅综合车显示 [start]
            mTvEndRidingElectricityValue.setText(getString(R.string.electricity_value_str) + queryTravelEnd.getTotalPowerValue());

        } else {
            RidingMode_ReLayout.setVisibility(View.GONE);
            mEndRidingElectricityValue.setVisibility(View.GONE);   //电池电量数 ,仅综合车显示 [end]
        }
        riding_navigation_btn.setVisibility(View.GONE);                                  //骑行导航
        // Once the ride is over, the stored device number is overwritten with "0".
        AppUtil.saveDeviceNo("0");
        mintbike_title_tx.setBackgroundResource(R.mipmap.state_box);
        mintbike_title_tx.setText("");

        Rela_TripDist.setVisibility(View.VISIBLE);                                        //仅行驶距离
        // The ended-ride values come straight from the server result and are shown as returned.
        tx_TripDist.setText(getString(R.string.distance_covered) + queryTravelEnd.getTotalDistance() + getString(R.string.km_text));

        RidingTime_ReLayout.setVisibility(View.VISIBLE);                                  //骑行时间
        RidingTime_tx.setText(getString(R.string.time_used) + queryTravelEnd.getTotalTimeStr());
        EndRiding_textTips.setVisibility(View.VISIBLE);                                   //骑行结束文字提示

        RideCost_ReLayout.setVisibility(View.VISIBLE);                                   //本次骑行费用
        RideCost_tx.setText("" + queryTravelEnd.getTotalAmount());

        BicycleNumber_ReLayout.setVisibility(View.VISIBLE);                               //车辆编号
        BicycleNumber_tx.setText(getString(R.string.bike_no) + queryTravelEnd.getDeviceNo());

        WalletBalance_ReLayout.setVisibility(View.VISIBLE);                               //钱包余额
        WalletBalance_tx.setText(getString(R.string.account_balance) + queryTravelEnd.getUsableAmount() + getString(R.string.text_yuan));

        SportCombustion_ReLayout.setVisibility(View.VISIBLE);                             //运动消耗
        SportCombustion_tx.setText(getString(R.string.calorie_burned) + queryTravelEnd.getCalorieExpend() + getString(R.string.calorie_text));

        // The live distance and estimated-cost rows are replaced by the summary rows above. The
        // fence tip is hidden because this path runs only when the rider is in range.
        TripDist_ReLayout.setVisibility(View.GONE);                                      //行驶距离
        EstimatedCost_ReLayout.setVisibility(View.GONE);                                 //预估费用

        ElectronicFenceTips_ReLayout.setVisibility(View.GONE);                           //空闲时则隐藏此布局

        lock_again_btn.setVisibility(View.GONE);
        //返回按钮，自定义标题栏
        initBackTitle(getResources().getString(R.string.app_name))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightText(getString(R.string.call_the_customer_service))
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindow(v);
                    }
                });


        ULog.e(TAG, "广播去操作关锁菊花关闭");
        sendBroad2CloseProgressDialog();

        // After 5000 ms a Timer thread opens MainActivity with CLEAR_TOP, removing the activities
        // above it. The Timer is a local variable, so nothing here cancels it if the user leaves
        // earlier.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Intent intent = new Intent(RidingInActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };

        timer.schedule(task, 5000); //设置5s后执行任务
    }

    /***
     * 骑行结束后不在电子围栏下的界面状态的完全变换，预读取钱包余额,相当于上面函数的else分支
     * @param queryTravelEnd
     */
    private void reOpenLock(QueryTravelEnd queryTravelEnd) {

        // Builds the same summary as endRidingBalance, with three differences: the fence tip stays
        // visible in red with the no-parking text, there is no timed jump to MainActivity, and
        // result code 106 is set instead.
        if (Constants.bikeType > 1) {
            if (Constants.bikeType == 2) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.power_assisted_mode));
            } else if (Constants.bikeType == 3) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.common_mode));
            } else if (Constants.bikeType == 4) {
                RidingMode_tx.setText(getString(R.string.riding_mode) + getString(R.string.charging_ride_mode));
            }
            RidingMode_ReLayout.setVisibility(View.VISIBLE);      //骑行模式

            mEndRidingElectricityValue.setVisibility(View.VISIBLE);   //电池电量数 ,仅综合车显示 [start]
            mTvEndRidingElectricityValue.setText(getString(R.string.electricity_value_str) + queryTravelEnd.getTotalPowerValue());
        } else {
            RidingMode_ReLayout.setVisibility(View.GONE);            //骑行模式
            mEndRidingElectricityValue.setVisibility(View.GONE);   //电池电量数 ,仅综合车显示 [end]
        }

        riding_navigation_btn.setVisibility(View.GONE);
        AppUtil.saveDeviceNo("0");
        ULog.e("不在电子围栏下", "不在电子围栏下");
        mintbike_title_tx.setBackgroundResource(R.mipmap.state_box);
        mintbike_title_tx.setText("");

        Rela_TripDist.setVisibility(View.VISIBLE);                                        //仅行驶距离
        tx_TripDist.setText(getString(R.string.distance_covered) + queryTravelEnd.getTotalDistance() + getString(R.string.km_text));

        RidingTime_ReLayout.setVisibility(View.VISIBLE);                                  //骑行时间
        RidingTime_tx.setText(getString(R.string.time_used) + queryTravelEnd.getTotalTimeStr());
        EndRiding_textTips.setVisibility(View.VISIBLE);                                   //骑行结束文字提示

        RideCost_ReLayout.setVisibility(View.VISIBLE);                                   //本次骑行费用
        RideCost_tx.setText("" + queryTravelEnd.getTotalAmount());

        BicycleNumber_ReLayout.setVisibility(View.VISIBLE);                               //车辆编号
        BicycleNumber_tx.setText(getString(R.string.bike_no) + queryTravelEnd.getDeviceNo());

        WalletBalance_ReLayout.setVisibility(View.VISIBLE);                               //钱包余额
        WalletBalance_tx.setText(getString(R.string.account_balance) + queryTravelEnd.getUsableAmount() + getString(R.string.text_yuan));

        SportCombustion_ReLayout.setVisibility(View.VISIBLE);                             //运动消耗
        SportCombustion_tx.setText(getString(R.string.calorie_burned) + queryTravelEnd.getCalorieExpend() + getString(R.string.calorie_text));

        TripDist_ReLayout.setVisibility(View.GONE);                                      //行驶距离
        EstimatedCost_ReLayout.setVisibility(View.GONE);                                 //预估费用

        // Red icon, text and colour signal that the current spot is outside any parking area.
        ElectronicFenceTips_img.setBackgroundResource(R.mipmap.red_tip);                 //提示当前区域不可停车
        ElectronicFenceTips_tx.setText(R.string.current_area_can_not_park_bicycles);
        ElectronicFenceTips_tx.setTextColor(Color.RED);
        ElectronicFenceTips_ReLayout.setVisibility(View.VISIBLE);

        lock_again_btn.setVisibility(View.GONE);

        //返回按钮，自定义标题栏
        initBackTitle(getResources().getString(R.string.app_name))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightText(getString(R.string.call_the_customer_service))
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPopupWindow(v);
                    }
                });


        ULog.e(TAG, "广播去操作关锁菊花关闭");
        sendBroad2CloseProgressDialog();

        // Code 106 reaches the caller only if this activity was started for a result, and only
        // when it finishes.
        setResult(106);
    }

    /**
     * qtravelend
     */
    private void queryTravelEnd() {
        // Posts the user's access code. A successful result picks the layout by isIsinRange: in
        // range leads to endRidingBalance, out of range to reOpenLock.
        String url = Url.BaseUrlCenter + "qtravelend";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", AppUtil.getAccessCode());

        post(url, this, params, new JsonCallback<BaseModel<QueryTravelEnd>>(this) {
            @Override
            public void onSuccess(BaseModel<QueryTravelEnd> baseModel, Call call, Response response) {
                // The loading dialog is dismissed only on this success path.
                if (baseModel.IsSuccess && baseModel.ResObject != null) {
                    dismissLoadingDialog();
                    ULog.e(TAG, "骑行中界面调用queryTravelEnd()，返回：" + String.valueOf(baseModel.ResObject));
                    QueryTravelEnd queryTravelEnd = baseModel.ResObject;
                    if (queryTravelEnd.isIsinRange()) {
                        ULog.e("我在信标范围内", "我在信标范围内");
                        endRidingBalance(queryTravelEnd);
                    } else {
                        ULog.e("我在信标范围外", "我在信标范围外");
                        reOpenLock(queryTravelEnd);
                    }
                } else if (baseModel.Message != null) {
                    sendBroad2CloseProgressDialog();
                    showToast(baseModel.Message);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A transport or parse error shows a generic end-of-trip failure and still closes
                // the lock progress.
                super.onError(call, response, e);
                sendBroad2CloseProgressDialog();
                showToast(getString(R.string.over_trip_fail));
            }
        });
    }

    /**
     * 实时刷新的车辆数据
     */
    private void searchbyradius2UpdateMap() {
        // Sends the stored coordinates as decimal strings. Callers clear the map just before
        // calling, so the returned fences are drawn on an otherwise empty map apart from the
        // position marker.
        String url = Url.BaseUrl + "searchbyradius";
        HashMap<String, String> params = new HashMap<>();
        params.put("CurLongitude", String.valueOf(lontitude));
        params.put("CurLatitude", String.valueOf(latitude));
        post(url, this, params, new JsonCallback<BaseModel<ElectronicFencesVehicles>>(this) {
            @Override
            public void onSuccess(BaseModel<ElectronicFencesVehicles> baseModel, Call call, Response response) {
                // The refresh animation stops on both success and error, whatever the result
                // holds.
                ridrefresh_data_btn.clearAnimation();
                ULog.e("--首页：", String.valueOf(baseModel.ResObject));
                if (baseModel.IsSuccess && baseModel.ResObject != null) {
                    setEnclosureList(baseModel.ResObject);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ridrefresh_data_btn.clearAnimation();
                super.onError(call, response, e);
            }
        });
    }

    /**
     * A null fence list is skipped. An empty list adds nothing.
     */
    private void setEnclosureList(ElectronicFencesVehicles entiys) {
        if (entiys.getEnclosureList() != null) {
            addEnclosure(entiys.getEnclosureList());
        }
    }

    /**
     * 在地图上添加电子围栏标注
     */
    public void addEnclosure(List<ElectronicFencesVehicles.EnclosureListBean> beans) {
        // Each fence gets an animated marker cycling three frames, with period 20 setting how
        // often the frames switch. The frame bitmaps are created again for every fence.
        for (ElectronicFencesVehicles.EnclosureListBean info : beans) {
            BitmapDescriptor bitmap0 = BitmapDescriptorFactory.fromResource(R.mipmap.bluetooth_small);
            BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.bluetooth_medium);
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.bluetooth_beacons);

            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            giflist.add(bitmap0);
            giflist.add(bitmap1);
            giflist.add(bitmap2);

            //构建助力车的标注图标
            BitmapDescriptor Helpbitmap0 = BitmapDescriptorFactory.fromResource(R.mipmap.hybrid_bluetooth_beacon_1);
            BitmapDescriptor Helpbitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.hybrid_bluetooth_beacon_2);
            BitmapDescriptor Helpbitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.hybrid_bluetooth_beacon_3);

            ArrayList<BitmapDescriptor> Helpgiflist = new ArrayList<BitmapDescriptor>();
            Helpgiflist.add(Helpbitmap0);
            Helpgiflist.add(Helpbitmap1);
            Helpgiflist.add(Helpbitmap2);

            // Fences with more than zero help bicycles use the hybrid beacon frames; all others
            // use the plain bluetooth frames.
            LatLng latLng = new LatLng(info.getEnclosureLatitude(), info.getEnclosureLongitude());
            OverlayOptions overlayOptions;
            // A fence with help bicycles shows the Helpgiflist icons.
            if (info.getHelpBicycleNum() > 0) {
                //构建MarkerOption，用于在地图上添加Marker
                overlayOptions = new MarkerOptions().position(latLng).icons(Helpgiflist).zIndex(3).period(20);
            } else {
                //构建MarkerOption，用于在地图上添加Marker
                overlayOptions = new MarkerOptions().position(latLng).icons(giflist).zIndex(3).period(20);
            }
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(overlayOptions);
        }
    }

    /**
     * 显示拨打客服电话弹窗
     */
    private void showPopupWindow(View view) {
        // The view argument is not read. The shared dialog receives the call layout each time and
        // is centred on screen.
        dialog.setContentView(Call_customer_service);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();
    }

    //数据的释放
    @Override
    protected void onDestroy() {
        // Releases what initData and initLocation set up: the location listener, the service, the
        // map, the pending runnable and the broadcast receiver.
        super.onDestroy();
        ULog.e(TAG, "onDestroy");
        locService.unregisterListener(listener); //注销掉监听
        locService.stop(); //停止定位服务
        mMapView.onDestroy();          // 不管在什么情况都需要调用此函数，将Mapview中的所有属性全部销毁
        // Removing the runnable here stops it from re-posting itself after the map has been
        // destroyed.
        mHandler.removeCallbacks(runnableRef);
        //骑行中是否真正的在骑行
        unregisterReceiver(BalanceReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume(); //在Activity执行onResume时必须调用mMapView.onResume()
        mMapView.onResume();

        // Restores position data at once. The removal and re-post that follow leave exactly one
        // re-locate run pending, 5000 ms out.
        startLoa();
        mHandler.removeCallbacks(runnableRef);
        mHandler.postDelayed(runnableRef, 5000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates and the re-locate loop stop while the screen is not in front. onResume
        // starts them again.
        locService.unregisterListener(listener); //注销掉监听
        locService.stop(); //停止定位服务
        mHandler.removeCallbacks(runnableRef);
        mMapView.onPause();            //必须调用
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After a stop, the service restarts either right away through startLoa's locate click (no
        // fix yet) or through runnableRef 5000 ms after onResume (a fix exists, so startLoa only
        // refreshes).
        locService.unregisterListener(listener); //注销掉监听
        locService.stop(); //停止定位服务
        ULog.e("调用了RidingActivity的onStop", "调用了RidingActivity的onStop");
    }

    //定位结果保存
    class LocationEntity {
        /**
         * A fix together with the wall-clock time Algorithm stored it.
         */
        BDLocation location;
        long time;
    }

    /**
     * Always returns a new bundle whose iscalculate flag is 1 when the fix was averaged and 0
     * otherwise. It also stores the fix in locationList.
     */
    private Bundle Algorithm(BDLocation location) {

        Bundle locData = new Bundle();

        // With fewer than two stored fixes, the new one is stored unchanged and flagged 0. Scoring
        // starts from the third fix.
        if (locationList.isEmpty() || locationList.size() < 2) {
            LocationEntity temp = new LocationEntity();
            temp.location = location;
            temp.time = System.currentTimeMillis();
            locData.putInt("iscalculate", 0);
            locationList.add(temp);
        } else {
            // Dropping the oldest entry first means the loop reads two to five entries, indexing
            // Utils.EARTH_WEIGHT from 0 up to 4.
            if (locationList.size() > 5)
                locationList.removeFirst();
            double score = 0;
            for (int i = 0; i < locationList.size(); ++i) {
                LatLng lastPoint = new LatLng(locationList.get(i).location.getLatitude(),
                        locationList.get(i).location.getLongitude());
                LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = DistanceUtil.getDistance(lastPoint, curPoint);
                // Example: a stored fix 10 m away and stored 2000 ms ago gives 10 / 2000 / 1000 =
                // 0.000005, which is then multiplied by that entry's weight.
                double curSpeed = distance / (System.currentTimeMillis() - locationList.get(i).time) / 1000;
                score += curSpeed * Utils.EARTH_WEIGHT[i];
            }
            // Only a weighted sum strictly between 0.00000999 and 0.00005 moves the fix to the
            // midpoint between itself and the newest stored fix. Sums outside that range leave it
            // as received.
            if (score > 0.00000999 && score < 0.00005) { //经验值
                location.setLongitude((locationList.get(locationList.size() - 1).location.getLongitude() +
                        location.getLongitude()) / 2);
                location.setLatitude((locationList.get(locationList.size() - 1).location.getLatitude() +
                        location.getLatitude()) / 2);
                locData.putInt("iscalculate", 1);
            } else
                locData.putInt("iscalculate", 0);
            // The possibly averaged fix is what gets stored, so later scores compare against
            // smoothed points.
            LocationEntity newLocation = new LocationEntity();
            newLocation.location = location;
            newLocation.time = System.currentTimeMillis();
            locationList.add(newLocation);
        }
        return locData;
    }


    @Override
    public void onBackPressed() {
        // Runs the base back handling and then opens the personal center.
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setClass(RidingInActivity.this, PersonalCenterActivity.class);
        startActivity(intent);
    }

    private void startLoa() {// 加载当前位置的数据，不够精确
        // A latitude of 0.0 means locHander has not stored a fix yet. The locate click restarts
        // the service, while the refresh click only redraws and refetches fences. Either
        // performClick reaches onClick only after initListener has set the listener.
        if (latitude != 0.0) {
            ridrefresh_data_btn.performClick();//已有定位时模拟点击刷新按钮
        } else {
            ridlocation_btn.performClick();//尚无定位时模拟点击定位按钮
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms. With backPressedTime at 0, a press at any real
        // time shows the hint; a second press 1500 ms later exits, while one 2500 ms later shows
        // the hint again.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long nowTime = System.currentTimeMillis();
            if ((nowTime - backPressedTime) > 2000) {
                showToast(R.string.alert_exit);
                backPressedTime = nowTime;
            } else {
                finish();
                try {
                    // Exceptions from closing the whole activity stack are printed and do not stop
                    // this screen from finishing.
                    ActivityStackManager.getInstance().exit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Other keys go to the default handling. Back always returns true, so the default back
            // handling is never reached from here.
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
