/*
 * Drives the home screen of a bike-rental app: a Baidu map of nearby fences, bicycles and mopeds,
 * booking with a countdown, and the Bluetooth lock sequences for unlocking and locking.
 * Lock-service results reach mCallback on binder threads, pass through sendMsg to BleHandler, are
 * republished on the Otto bus and handled by type in onBleCallbackListener, which chains server
 * calls and further lock commands. State is shared statically through Constants and persisted
 * through AppUtil, where a device number of "0" marks that no bike is held. Every delayed lock
 * command reuses getTimer, so scheduling one cancels any still pending.
 */
package com.prinonia.mintbike.model.home.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.AdvertPhotoBean;
import com.prinonia.mintbike.bean.Balance;
import com.prinonia.mintbike.bean.BleChangeData;
import com.prinonia.mintbike.bean.BookCarSuccess;
import com.prinonia.mintbike.bean.DeviceBean;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.BicycleListBean;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.EnclosureListBean;
import com.prinonia.mintbike.bean.ElectronicFencesVehicles.HelpBicycleListBean;
import com.prinonia.mintbike.bean.EncryptBean;
import com.prinonia.mintbike.bean.GetBikeTypeBean;
import com.prinonia.mintbike.bean.IsRiding;
import com.prinonia.mintbike.bean.QueryLockStateBean;
import com.prinonia.mintbike.bean.RemoteToggleLock;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.bean.ble.BleErrorData;
import com.prinonia.mintbike.bean.ble.BleGetBike;
import com.prinonia.mintbike.bean.ble.BleGetRecord;
import com.prinonia.mintbike.bean.ble.BleReply;
import com.prinonia.mintbike.bean.ble.bleModeControlBean;
import com.prinonia.mintbike.bean.bleBatteryControlState;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.event.RemoteOpenLockEvent;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.map.location.LocationService;
import com.prinonia.mintbike.map.location.Utils;
import com.prinonia.mintbike.map.location.ZoomControlsView;
import com.prinonia.mintbike.map.navigation.WalkingRouteOverlay;
import com.prinonia.mintbike.model.personal.activity.AdvertActivity;
import com.prinonia.mintbike.model.personal.activity.ChargeDepositActivity;
import com.prinonia.mintbike.model.personal.activity.PersonalCenterActivity;
import com.prinonia.mintbike.model.personal.activity.ReportFailureActivity;
import com.prinonia.mintbike.model.personal.activity.WalletRechargeActivity;
import com.prinonia.mintbike.utils.GsonUtil;
import com.prinonia.mintbike.utils.basics.ActivityStackManager;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.basics.JudgeManufacturerUtils;
import com.prinonia.mintbike.utils.bus.OttoBus;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.string.StringUtil;
import com.lzy.okgo.OkGo;
import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.event.BleStateChangeEvent;
import com.galtavia.smartlocker.ble.interfaces.IRemoteCallback;
import com.galtavia.smartlocker.ble.interfaces.IRemoteService;
import com.squareup.otto.Subscribe;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Single activity behind the map home screen. It is the click listener for every button wired in
 * initListener, the permission listener for AndPermission results, and the route-plan listener, so
 * walking routes requested in setBtn_walk come back to onGetWalkingRouteResult.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PermissionListener, OnGetRoutePlanResultListener {

    /**
     * Result code that onActivityResult expects from the beacon search screen before it reads the
     * returned latitude and longitude strings. With any other code the map stays where it is.
     */
    private static final int RESULT_CODE = 1;
    private TextView homelocation_btn, loca_address_tx, phoneNumber;
    private RadioGroup radio_bikeType, rGroup_VehicleTypeSelection;
    private RadioButton rabtn_HelpBike, rabtn_Bike, rbtn_all, rbtn_moped, rbtn_non_moped;
    private ImageView img_Pinposition;
    private TextView booking_btn;
    private RelativeLayout scanning_btn, Bluetooth_btn;
    private TextView MainCallCustomerBtn, refresh_data_btn;
    private RelativeLayout appointment_car_ReLayout, BookingIn_RelativeLayout;
    private List<DeviceBean> devList;
    private TextView tx_price, tx_RetentionTime, tx_bikeType, tx_bike_type, tx_bike_Electricity, tx_bikeNumber, tx_Distance, tx_Mintues, BookingIn_address_tx, appointment_bikeNumber_tx;
    private View Reservation_determination, Call_customer_service, notSign_view, notBalance_view, notDeposit_view;//预约提示框布局，联系客服布局
    private Button appointment_cancelBtn, appointment_sureBtn, cancel_notSign, sure_notSign, InsufficientBalance_cancelBtn, InsufficientBalance_sureBtn, charge_deposit_cancelBtn, charge_deposit_sureBtn, cancel_appointment_btn;//提示框上面取消按钮，确定按钮  //取消预约按钮  //余额不足(对话框)取消按钮，余额不足(对话框)充值按钮   //附加费（充值营运保证金）（对话框）取消按钮，（充值营运保证金）（对话框）充值按钮
    private TextView call_cancelBtn, call_sureBtn;
    /**
     * Vehicle filter chosen in the top radio group: 1 shows bicycles and mopeds, 2 only mopeds, 3
     * only bicycles. setEnclosureList reads it each time markers are redrawn, and it draws fence
     * markers whatever the value.
     */
    public Integer chiceType = 1;
    private LayoutInflater inflater;
    private Dialog dialog;
    /**
     * Booking target filled by the marker click handler. A bike or moped click stores its device
     * number with TypeName "1"; a fence click stores null with TypeName "0". BookingCar sends both
     * as they are.
     */
    private String DeviceNo = "",
            TypeName = "";
    /**
     * Vehicle count for the current map selection. It is 1 after clicking a single vehicle, and
     * the fence's bicycle count plus moped count after clicking a fence. The booking button
     * refuses to continue while it is 0.
     */
    private Integer bikenumber = 0;//预约

    /**
     * Countdown state shared by every branch of CountTimeHandler, for both the reservation timer
     * and the repeat-unlock timer. resetCountDown parks both at -1, and showAppointmentSuccess or
     * showBookingLayout load real values before starting a timer.
     */
    static int minute = -1, second = -1;
    /**
     * Task that posts one tick per second to CountTimeHandler. It is replaced each time a
     * reservation countdown starts and dropped by resetCountDown.
     */
    private TimerTask countDownTask;
    private TextView mTvTestShowLatlng;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap; //控制缩放等操作
    private ZoomControlsView zcvZomm;
    private LocationService locService;
    private LinkedList<LocationEntity> locationList = new LinkedList<LocationEntity>(); // 存放历史定位结果的链表
    private InfoWindow mInfoWindow;//信息窗口
    private ElectronicFencesVehicles ElectronicFencesVehiclesDates; //获取地理围栏、车辆
    /**
     * Twenty-second timeout, started only after the server accepts a remote unlock request.
     * onRemoteOpenLockEvent cancels it on success; otherwise its onFinish reports failure and
     * closes the loading dialog.
     */
    private RemoteOpenLockCountDown mRemoteOpenLockCountDown;
    private String ElectronicFenCingGuid;//所在车辆的地理围栏ID

    /**
     * Fence the user last clicked, or null after a single vehicle is clicked. The booking button
     * uses its per-type counts to refuse a type the fence has none of, and skips that check when
     * it is null.
     */
    private ElectronicFencesVehicles.EnclosureListBean EnclosureListBeans;
    private ImageButton mBtAdvertCancel;
    private ImageView mIvAdvertImage;
    private View mAdvertDialog;
    /**
     * Latest wallet state from getBalance. The scan, manual-unlock, booking and sign prompts all
     * read it and treat null as not yet loaded; the scan and manual-unlock buttons then call
     * getBalance again.
     */
    private Balance balance;
    private OttoBus mBus;
    /**
     * Gate that lets only one connectLock call start per connection attempt. bleScanResult sets it
     * with compareAndSet(false, true), so repeated scan hits of the same lock are ignored.
     * bleStatus sets it back to false whatever the connection outcome.
     */
    private AtomicBoolean connect = new AtomicBoolean(false);


    /**
     * @param event 蓝牙回调数据
     */
    @Subscribe
    public void onBleCallbackListener(BleChangeData event) {
        // Events arrive here after mCallback hands lock-service results to sendMsg and BleHandler
        // wraps them in BleChangeData on the bus. The branch depends only on the runtime type of
        // event.item. Each branch usually triggers the next lock command or server call, so the
        // unlock and lock sequences are spread across these branches rather than written in one
        // place.
        ULog.e(TAG, "onBleCallbackListener中收到消息");
        Object item = event.item;

        // Boolean items come from bleStatus: true when the lock reports connected, false when it
        // disconnected. Only true is acted on.
        if (item instanceof Boolean) {
            ULog.e(TAG, "Boolean = " + item);
            Boolean status = (Boolean) item;

            if (status) {
                // On a fresh connection the saved device number picks the flow. Anything other
                // than "0" means a ride is in progress, so the connected lock is being closed; "0"
                // means the user is unlocking.
                if (!isReConnect) {
                    if (!AppUtil.getDeviceNo().equals("0")) {
                        //有锁
                        startCloseLock();
                    } else {
                        //无锁
                        try {
                            // Unlock path. The first command is sent at once; the second command
                            // and the bike-type query run 100 ms later through the map view's
                            // handler, which also keeps QueryBikeType on the main thread. A
                            // RemoteException at either step is only logged, and the attempt then
                            // waits for its timeout.
                            Constants.bleService.sendMrWu();
                            mMapView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Constants.bleService.sendMrWu1();
                                        QueryBikeType();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    //断开并重连
                    isReConnect = false;
                    // Reconnect path after Bluetooth was switched back on. The device number in
                    // use before the drop is restored from lastConnectBle, and the lock is asked
                    // for its state. A QueryLockStateBean whose state is false then hands over to
                    // the lock-closing flow.
                    AppUtil.saveDeviceNo(lastConnectBle);
                    try {
                        if (Constants.bleService != null) {
                            Constants.bleService.queryLockState();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            }


        }

        /**
         * 开锁操作
         */

        else if (item instanceof BleGetBike) {
            ULog.e(TAG, "BleListener中的BleGetBike");
            // Lock identity (version, key serial, MAC) read during unlocking. It is exchanged with
            // the server for an encryption key, and that key then drives openLock.
            BleGetBike bleGetBike = (BleGetBike) item;
            ULog.e("开锁获取到锁的信息", "开锁获取到锁的信息");
            getEncryptRequest(bleGetBike);
        }

        else if (item instanceof BleGetRecord) {
            ULog.e(TAG, "BleListener中的BleGetRecord");
            // A trade record read from the lock, after either unlocking or locking. It is
            // uploaded, and only a successful upload deletes it from the lock.
            BleGetRecord bleGetRecord = (BleGetRecord) item;
            ULog.e("上传交易记录中", "上传交易记录中");
            updateLockStatus(bleGetRecord);
        }

        else if (item instanceof BleReply) {
            Log.e(TAG, "BleListener中的BleReply");
            BleReply replyData = (BleReply) item;

            // Unlock succeeded. operationAfterOpenLock saves the bike as held and asks the lock
            // for its record, which comes back as a BleGetRecord.
            if (replyData.isOpenBike()) {
                ULog.e("锁已经打开", "锁已经打开");
                operationAfterOpenLock();
            }

            else if (replyData.isGetRecord()) {
                ULog.e("删除交易记录", "已无交易记录");
                if (!AppUtil.getDeviceNo().equals("0")) {
                    operationAfterDeleteRDForOpenLock();
                } else if (AppUtil.getDeviceNo().equals("0") && Constants.isSuccessUpdateLockRecord) {
                    //关锁
                    Constants.isSuccessUpdateLockRecord = false;

                    ULog.e("去结算", "去结算");
                    disconnectLock();
                    sendBroad2Balance();
                } else if (AppUtil.getDeviceNo().equals("0") && !Constants.isSuccessUpdateLockRecord) {
                    //操作失败
                    Intent intent = new Intent("SHOW_CLOSE_LOCK_DIALOG");
                    intent.putExtra("showCloseDialog", "CLOSE_SHOW_CLOSE_DIALOG");
                    sendBroadcast(intent);
                    disconnectLock();
                    listenBleState(false);
                    showToast(getString(R.string.is_error_please_contact_service));
                }
            }

            else if (replyData.isCloseBike()) {
                // A close reply starts the close flow again, which reads the lock record once
                // more.
                startCloseLock();
            }
        }

        else if (item instanceof BleErrorData) {
            ULog.e(TAG, "BleErrorData");
            BleErrorData errorData = (BleErrorData) item;
            // For the identity read only the already-open message gets a toast; every error type
            // still falls through to the shared cleanup below.
            if (errorData.isGetBike()) {
                if (errorData.getMsg().equals("锁已开")) {
                    showToast(getString(R.string.lock_state_open));
                }
            }
            else if (errorData.isOpenBike()) {
                // Known unlock error messages map to localized toasts. Any other message shows
                // nothing but still runs the cleanup.
                switch (errorData.getMsg()) {
                    case "锁已开":
                        showToast(getString(R.string.lock_state_open));
                        break;
                    case "开锁数据错误":
                        showToast(getString(R.string.lock_state_data_fail));
                        break;
                    case "内存分配失败":
                        showToast(getString(R.string.lock_state_memory_fail));
                        break;
                    case "内存空间不足":
                        showToast(getString(R.string.lock_state_insufficient_memory));
                        break;
                    case "电量不足":
                        showToast(getString(R.string.lock_state_electric_quantity));
                        break;
                }
            }
            // Every BleErrorData ends the attempt: the dialog closes, the Bluetooth link drops and
            // both unlock timeouts are cancelled, so their onFinish cannot run a second cleanup
            // later.
            cancelDialog();
            //开锁失败，断开蓝牙连接
            disconnectLock();

            //开锁失败，取消随机开锁倒计时
            if (mRandomOpenCountDownTime != null) {
                mRandomOpenCountDownTime.cancel();
            }
            if (mScanCountDownTime != null) {
                mScanCountDownTime.cancel();
            }

        }

        else if (item instanceof String) {
            // Plain strings are scan errors forwarded by bleScanError, and they are shown as they
            // are.
            String bleScanErrorStr = (String) item;
            ULog.e("bleScanErrorStr", "bleScanErrorStr=" + bleScanErrorStr);
            showToast(bleScanErrorStr);
        }

        /*
         * 电助力开锁成功收到的消息
         */
        else if (item instanceof bleModeControlBean) {
            // Reply to the mode command sent by modelControl, which follows the ride-mode choice
            // broadcast to MopedBikeUnlockReceiver. Unlocking then continues the same way as for a
            // non-assisted bike.
            operationAfterBleConnectForOpen();
        }

        else if (item instanceof QueryLockStateBean) {
            // Answer to queryLockState from the reconnect path. A false state hands over to the
            // close flow.
            QueryLockStateBean queryLockStateBean = (QueryLockStateBean) item;
            if (!queryLockStateBean.isState()) {
                startCloseLock();
            }
        }
    }

    /**
     * 电助力开锁，蓝牙连接成功后的操作
     */
    private void operationAfterBleConnectForOpen() {
        // Runs only while no bike is held, so a late mode reply during a ride does nothing. The
        // lock is asked for its identity 500 ms later with the current map coordinates, and the
        // answer arrives as BleGetBike.
        if (AppUtil.getDeviceNo().equals("0")) {
            updateDialogText(getString(R.string.connection_numbered) + Constants.BLE_NAME + getString(R.string.the_bicycle));
            //开锁获取锁信息
            ULog.e("开锁获取锁信息", "开锁获取锁信息");
            getLockStatusWithTimer(lontitude, latitude);
        }
    }

    //进入关锁的流程
    private void startCloseLock() {
        //可取消开锁标识
        Constants.cantCancelUnlocking = false;
        // Entry to the close flow. Cancelling is allowed again, the lock dialog is shown by
        // broadcast, and the device number is cleared to "0" before the record is read. That order
        // makes the later record reply take the close branch in onBleCallbackListener instead of
        // the unlock branch.
        ULog.e(TAG, "锁是开的状态去关锁");
        showCloseLockProgressDialog();
        AppUtil.saveDeviceNo("0");
        getLockRecordWithTimer();
    }

    /**
     * Sends the identity request 500 ms later on a Timer thread. getTimer is shared with the
     * record, mode and connect delays, so any of those still pending is cancelled and replaced by
     * this one.
     */
    private void getLockStatusWithTimer(final double longitude, final double latitude) {
        if (getTimer != null) {
            getTimer.cancel();
            getTimer = null;
        }

        getTimer = new Timer();
        getTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (Constants.bleService != null) {
                        Constants.bleService.getLockStatus(longitude, latitude);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    /**
     * Same request as getLockStatusWithTimer, sent immediately on the calling thread. A missing
     * service skips it silently.
     */
    private void getLockStatus(double longitude, double latitude) {
        try {
            //开锁获取锁
            if (Constants.bleService != null) {
                Constants.bleService.getLockStatus(longitude, latitude);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void operationAfterOpenLock() {
        // Clears the scan-target and reservation lock names once the lock is open, so later scan
        // results no longer match them in bleScanResult.
        if (!StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
            Constants.specifyLockName = "";
        }
        if (!StringUtil.isNullOrEmpty(Constants.bookLockName)) {
            Constants.bookLockName = "";
        }

        ULog.e("开锁后保存的设备号", "开锁后保存的设备号");
        // Saving the lock name as the device number marks the bike as held. From here on, the
        // record reply and later connections follow the riding branches.
        AppUtil.saveDeviceNo(Constants.BLE_NAME);
        Constants.clickOpenLock = false;

        // Both timeouts are cancelled because either one may be running, depending on whether
        // unlocking started from a scanned number or from the direct unlock path.
        if (mScanCountDownTime != null) {
            mScanCountDownTime.cancel();
        }

        if (mRandomOpenCountDownTime != null) {
            ULog.e(TAG, "已经开锁取消mRandomOpenCountDownTime的倒计时");
            mRandomOpenCountDownTime.cancel();
        }

        // Unlocking a reserved bike ends the reservation locally: the booking bar is hidden, the
        // route is cleared and every saved reservation field is removed.
        if (AppUtil.getIsBookingBikeSuccess()) {
            //开锁成功，取消预约
            BookingIn_RelativeLayout.setVisibility(View.GONE);
            refresh_data_btn.setVisibility(View.VISIBLE);
            clearRoute();
            AppUtil.saveIsBookingBikeSuccess(false);
            ULog.e(TAG, "预约的状态变更为： " + AppUtil.getIsBookingBikeSuccess());
            AppUtil.removeReservationData();
            ULog.e(TAG, "预约的信息变更为： " + AppUtil.getBookingTime4BookingSuccess());
            ULog.e(TAG, "预约的信息变更为： " + AppUtil.getAddress4BookingSuccess());
            ULog.e(TAG, "预约的信息变更为： " + AppUtil.getBikeNo4BookingSuccess());
            ULog.e(TAG, "预约的信息变更为： " + AppUtil.getReservationGuid());
        }

        ULog.e("锁已经打开去获取交易记录", "锁已经打开去获取交易记录");
        // Reads the trade record straight away. The reply comes back as BleGetRecord and is
        // uploaded by updateLockStatus.
        getLockRecord();
    }

    private void operationAfterDeleteRDForOpenLock() {

        // Final step of unlocking, reached after the record reply or after a failed record upload.
        // The dialog and repeat-unlock bar close, lock state listening starts, and the rider
        // screen opens with MAIN_2_RIDING_REQUEST_CODE.
        ULog.e(TAG, "关闭提示框");
        //关闭dialog
        cancelDialog();
        mFlRepeatUnlock.setVisibility(View.GONE);
        ULog.e(TAG, "跳转骑行中页面");
        refresh_data_btn.setVisibility(View.VISIBLE);
        listenBleState(true);
        gotoRidingInActivity();
    }

    /**
     * The close flow's record read, delayed 500 ms on a Timer thread through the shared getTimer,
     * so a pending identity, mode or connect command is cancelled.
     */
    private void getLockRecordWithTimer() {
        if (getTimer != null) {
            getTimer.cancel();
            getTimer = null;
        }

        getTimer = new Timer();
        getTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getLockRecord();
            }
        }, 500);
    }

    /**
     * Immediate record read. The lock answers through bleGetRecord, and the result returns via
     * sendMsg as a BleGetRecord item.
     */
    private void getLockRecord() {
        try {
            //关锁获取交易记录
            if (Constants.bleService != null) {
                Constants.bleService.getLockRecord();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast with action CLOSE_RIDING_INTENTFILTER and extra balance = CLOSE_RIDING_TO_BALANCE,
     * sent once a close record was uploaded and the record reply arrived.
     */
    private void sendBroad2Balance() {
        Intent intent = new Intent("CLOSE_RIDING_INTENTFILTER");
        intent.putExtra("balance", "CLOSE_RIDING_TO_BALANCE");
        sendBroadcast(intent);
    }

    /**
     * The same SHOW_CLOSE_LOCK_DIALOG action is reused with CLOSE_SHOW_CLOSE_DIALOG to close the
     * dialog; receivers tell the two apart by the showCloseDialog extra.
     */
    private void showCloseLockProgressDialog() {
        Intent intent = new Intent("SHOW_CLOSE_LOCK_DIALOG");
        intent.putExtra("showCloseDialog", "SHOW_CLOSE_DIALOG");
        sendBroadcast(intent);
    }


    /**
     * Asks the lock service to drop the Bluetooth link. It does nothing when the service is not
     * bound.
     */
    private void disconnectLock() {
        if (Constants.bleService != null) {
            try {
                Constants.bleService.disconnectLock();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the lock service's state listening on (after unlocking or when a ride is found) or off
     * (after a failed close or when no ride is found).
     */
    private void listenBleState(boolean listenBleState) {
        if (Constants.bleService != null) {
            try {
                Constants.bleService.listenBleState(listenBleState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void QueryBikeType() {
        // Looks up the type of the connected bike by Constants.BLE_NAME. The assisted type opens
        // the ride-mode dialog with the server's choice flag. The non-assisted type sets bikeType
        // to 1, later sent as CyclingMode, and continues unlocking. Any other type name does
        // nothing. A failed answer closes the dialog only when the server sent a message.
        String url = Url.BaseUrl + "GetBicycleTypeNameByBicycleNumber";
        HashMap<String, String> params = new HashMap<>();
        params.put("BicycleNumber", Constants.BLE_NAME);

        getWithTag(url, "QUERY_BIKE_TYPE", params, new JsonCallback<BaseModel<GetBikeTypeBean>>(this) {
            @Override
            public void onSuccess(BaseModel<GetBikeTypeBean> result, Call call, Response response) {
                if (result.IsSuccess && result.ResObject != null) {
                    GetBikeTypeBean resObject = result.ResObject;
                    if (resObject.getBicycleTypeName().equals("助力车")) {
                        ULog.e("TAG", "这边是助力车");
                        showSelectRideModeDialog(resObject.getIschoice());
                    } else if (resObject.getBicycleTypeName().equals("非助力车")) {
                        ULog.e("TAG", "这边是非助力车");
                        Constants.bikeType = 1;
                        operationAfterBleConnectForOpen();
                    }
                } else {
                    if (!StringUtil.isNullOrEmpty(result.Message)) {
                        showToast(result.Message);
                        cancelDialog();
                    }
                }
            }
        });
    }

    /**
     * Turns a millisecond timestamp into seconds by length alone: a 13-character value such as
     * "1234567890123" becomes "1234567890". A value of any other length is returned unchanged.
     */
    private String cutTime(String time) {
        if (time.length() == 13) {
            return time.substring(0, 10);
        }
        return time;
    }

    /**
     * Ticks are ignored. Only onFinish matters; it fires when no success event cancelled the
     * countdown in time.
     */
    class RemoteOpenLockCountDown extends CountDownTimer {
        public RemoteOpenLockCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            showToast("远程开锁失败");
            dismissLoadingDialog();
        }
    }


    private void getEncryptRequest(final BleGetBike bleGetBike) {
        // Exchanges the lock identity for an encryption key, then sends openLock with the user's
        // phone number, a seconds timestamp, the encryption info and the key. The request is
        // tagged getEncrypt so the unlock timeout and reservation cancel can drop it by tag.
        ULog.e("发起租车请求时查看信息KeySerial", "KeySerial == " + bleGetBike.getKeySerial());
        String url = Url.BaseUrl + "GetEncryptionKey";
        ULog.e("查看信息url", "url == " + url);

        HashMap<String, String> params = new HashMap<>();
        params.put("version", bleGetBike.getVersion());
        params.put("keySerial", bleGetBike.getKeySerial());
        params.put("deviceNo", bleGetBike.getMac());
        params.put("UserInfoGuid", AppUtil.getAccessCode());
        getWithTag(url, "getEncrypt", params, new JsonCallback<BaseModel<EncryptBean>>(this) {
            @Override
            public void onSuccess(BaseModel<EncryptBean> baseModel, Call call, Response response) {
                if (baseModel.IsSuccess) {
                    // Prefers the server's timestamp and falls back to the device clock; both pass
                    // through cutTime. A 10-digit value such as 1234567890 fits int, whose maximum
                    // is 2147483647. A longer value that is too large makes parseInt throw
                    // NumberFormatException.
                    int mTimestamp;
                    if (baseModel.ResObject.getTimesStamp() != null) {
                        mTimestamp = Integer.parseInt(cutTime(baseModel.ResObject.getTimesStamp()));
                    } else {
                        mTimestamp = Integer.parseInt(cutTime(String.valueOf(System.currentTimeMillis())));
                    }
                    updateDialogText(getString(R.string.unLocking));
                    ULog.e("调起开锁方法", "调起开锁方法");
                    int encryptionKey = baseModel.ResObject.getEncryptionKey();
                    try {
                        if (Constants.bleService != null) {
                            //开锁不可取消
                            Constants.cantCancelUnlocking = true;
                            ULog.e("开锁参数:", "accountId = " + AppUtil.getUserPhoneNum() +
                                    "mTimestamp = " + mTimestamp
                            );
                            Constants.bleService.openLock(AppUtil.getUserPhoneNum(), mTimestamp, baseModel.ResObject.getEncryptionInfo(), encryptionKey);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    ULog.e(TAG, "获取密钥时false");
                    showToast(baseModel.Message);
                    cancelDialog();
                    disconnectLock();
                    Constants.clickOpenLock = false;
                    if (!StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
                        mScanCountDownTime.cancel();

                        Intent intent = new Intent("RESUME_SCAN_FUNCTION");
                        sendBroadcast(intent);
                    } else {
                        mRandomOpenCountDownTime.cancel();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(getString(R.string.get_key_fail));
                cancelDialog();
                disconnectLock();
                Constants.clickOpenLock = false;
                if (!StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
                    mScanCountDownTime.cancel();

                    Intent intent = new Intent("RESUME_SCAN_FUNCTION");
                    sendBroadcast(intent);
                } else {
                    mRandomOpenCountDownTime.cancel();
                }
            }
        });
    }

    /**
     * Values of the record being uploaded, stored in fields by updateLockStatus.
     */
    private double voltage;
    private Integer lockAction;
    private String timestamp, transType, deviceNo;

    private void updateLockStatus(final BleGetRecord bleGetRecord) {
        // The record's voltage and type strings are parsed as numbers; a non-numeric value throws
        // NumberFormatException before any request is sent.
        voltage = Double.parseDouble(bleGetRecord.getVol());
        lockAction = Integer.parseInt(bleGetRecord.getTransType());
        timestamp = bleGetRecord.getTimestamp();
        deviceNo = Constants.BLE_NAME;

        // Uploads one trade record with user, device, coordinates, voltage, action, timestamp and
        // request source. On success the record is deleted from the lock by trade number, and the
        // reply to that deletion ends the flow in onBleCallbackListener.
        String url = Url.BaseUrl + "OpenOrClosekBicycleLock";
        HashMap<Object, Object> map = new HashMap<>();

        // Record type "00" is an unlock, sent with the chosen ride mode from Constants.bikeType.
        // Type "01" is a lock, sent with ride mode "0".
        if (bleGetRecord.getTransType().equals("00")) {
            //开锁
            transType = "0";
            map.put("CyclingMode", Constants.bikeType);
        } else if (bleGetRecord.getTransType().equals("01")) {
            //关锁
            transType = "1";
            map.put("CyclingMode", "0");
        }

        map.put("UserInfoGuid", AppUtil.getAccessCode());
        map.put("DeviceNo", deviceNo);
        // The coordinates are the current values in lontitude and latitude, which follow the map
        // centre and the location fixes, not a fresh fix.
        map.put("Longitude", lontitude);
        map.put("Latitude", latitude);
        map.put("Voltage", voltage);
        //0：开锁，1:关锁
        map.put("LockAction", transType);
        map.put("Timestamp", timestamp);
        //请求来源
        map.put("TypeName", "mobile");
        ULog.e("开始上传交易记录", "开始上传交易记录");
        ULog.e("当前线程是", "当前线程 = " + Thread.currentThread().getName() + "id = " + Thread.currentThread().getId());
        ULog.e("参数", "UserGuid = " + AppUtil.getAccessCode()
                + " DeviceNo = " + deviceNo
                + " Longitude = " + lontitude
                + " Latitude = " + latitude
                + " Voltage = " + voltage
                + " LockAction = " + lockAction
                + " Timestamp = " + timestamp
                + "TypeName = mobile"
        );
        postWithTag(url, "updateLockStatus", map, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> stringBaseModel, Call call, Response response) {
                ULog.e("上传交易记录返回", "返回 == " + stringBaseModel.IsSuccess);
                if (stringBaseModel.IsSuccess) {
                    ULog.e("onSuccess去删除交易记录", "onSuccess去删除交易记录");
                    // Setting the flag before deletion lets the close branch of the record reply
                    // tell a finished close from a failed one.
                    Constants.isSuccessUpdateLockRecord = true;
                    delBikeLockRecord(bleGetRecord.getBikeTradeNo());
                } else {
                    showToast(stringBaseModel.Message);
                    if (!AppUtil.getDeviceNo().equals("0")) {
                        operationAfterDeleteRDForOpenLock();
                    } else if (AppUtil.getDeviceNo().equals("0")) {
                        Intent intent = new Intent("SHOW_CLOSE_LOCK_DIALOG");
                        intent.putExtra("showCloseDialog", "CLOSE_SHOW_CLOSE_DIALOG");
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ULog.e("onError", "onError");
                // Same split as for a rejected upload, with a fixed upload-failure toast on the
                // closing side.
                if (!AppUtil.getDeviceNo().equals("0")) {
                    operationAfterDeleteRDForOpenLock();
                } else if (AppUtil.getDeviceNo().equals("0")) {
                    Intent intent = new Intent("SHOW_CLOSE_LOCK_DIALOG");
                    intent.putExtra("showCloseDialog", "CLOSE_SHOW_CLOSE_DIALOG");
                    sendBroadcast(intent);
                    showToast(getString(R.string.upload_record_fail));
                }
            }
        });
    }

    private void delBikeLockRecord(String bikeTradeNo) {
        // Deletes the record with this trade number from the lock. A missing service skips the
        // deletion silently.
        try {
            //关锁删交易记录
            if (Constants.bleService != null) {
                Constants.bleService.delLockRecord(bikeTradeNo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发起远程开锁请求
     */
    private void sendRemoteOpenLock() {
        // Remote unlock request for a fixed lock number at the current map coordinates. The
        // loading dialog is shown after the request is queued. A success starts the 20-second
        // timeout, and the actual outcome arrives later as a RemoteOpenLockEvent on EventBus.
        showToast("开始远程开锁");
        RemoteToggleLock entity = new RemoteToggleLock();
        entity.LockNumber = "ba0eb38b6";
        entity.Longitude = lontitude;
        entity.Latitude = latitude;
        entity.UserInfoGuid = AppUtil.getAccessCode();
        String json = GsonUtil.to(entity);
        String url = Url.BaseUrl + "SendRemoteOPenLock";

        postJson(url, this, json, new JsonCallback<BaseModel<RemoteToggleLock>>(this) {
            @Override
            public void onSuccess(BaseModel<RemoteToggleLock> baseModel, Call call, Response response) {
                ULog.e(TAG, "IsSuccess：" + baseModel.IsSuccess + " Message：" + baseModel.Message);
                if (baseModel.IsSuccess) {
                    mRemoteOpenLockCountDown = new RemoteOpenLockCountDown(20 * 1000, 1000);
                    mRemoteOpenLockCountDown.start();
                } else {
                    showToast(baseModel.Message);
                    dismissLoadingDialog();
                }
            }
        });
        showLoadingDialog();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onRemoteOpenLockEvent(RemoteOpenLockEvent event) {
        // Only success is handled. The countdown is stopped so its failure toast never fires, then
        // the rider screen opens.
        if (event.isSuccess) {
            if (mRemoteOpenLockCountDown != null) {
                mRemoteOpenLockCountDown.cancel();
            }
            dismissLoadingDialog();
            showToast("开锁成功");
            gotoRidingInActivity();
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onBleStateChangeEvent(BleStateChangeEvent event) {
        // When Bluetooth turns off, the lock in use is recorded. When it turns back on after that,
        // a reconnect is marked and scanning restarts, so bleScanResult can reconnect to
        // lastConnectBle and the Boolean branch restores the device number.
        if (event.status) {
            if (isClosedBle) {
                isReConnect = true;
                isClosedBle = false;
                //开启扫描重新连接
                if (Constants.bleService != null) {
                    try {
                        // High scan mode is only requested above API 21.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            Constants.bleService.setHighMode();
                        }
                        Constants.bleService.startBleScan();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            isClosedBle = true;
            if (!TextUtils.isEmpty(Constants.BLE_NAME)) {
                lastConnectBle = Constants.BLE_NAME;
            }
        }
    }

    private void gotoRidingInActivity() {
        // Opens the rider screen for a result; onActivityResult repositions the map when it
        // returns.
        Intent intent = new Intent(this, RidingInActivity.class);
        startActivityForResult(intent, Constants.MAIN_2_RIDING_REQUEST_CODE);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void openSetting() {
        // Opens a vendor permission editor for the floating-window permission, choosing the
        // component and extra by the system property check. When that activity does not exist, the
        // standard app details settings page opens instead. Both return under OPEN_OVERLAY_DIALOG,
        // where onActivityResult retries the direct unlock if the permission is now granted.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            if ("V5".equals(JudgeManufacturerUtils.getProperty())) {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("canking", "error");
                }
                intent.setClassName("com.miui.securitycenter", "com.miui.securitycenter.permission.PermissionsEditor");
                intent.putExtra("extra_package_uid", pInfo.applicationInfo.uid);
            } else {
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getPackageName());
            }
            startActivityForResult(intent, Constants.OPEN_OVERLAY_DIALOG);
        } catch (ActivityNotFoundException e) {
            //通用的本地设置页
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, Constants.OPEN_OVERLAY_DIALOG);
            ULog.e("启动悬浮窗界面", "启动悬浮窗界面");
        }
    }

    private void gotoInputCodeOpenLock() {
        // Opens the manual number entry screen; ScanUnlockReceiver recognises a fromWhere value
        // from this screen as well as from the QR scanner.
        Intent intent = new Intent();
        intent.setClass(this, ManualUnlockingActivity.class);
        startActivity(intent);
    }

    /**
     * 接收扫码或输入的设备号后开锁
     */
    private BroadcastReceiver ScanUnlockReceiver = new BroadcastReceiver() {
        // Receives a device number from the QR scanner or the manual entry screen. Only when
        // Bluetooth is ready does it start the direct-unlock timeout and dialog, remember the
        // sender in mFromWhere, and ask the server whether that number may be unlocked.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (showBleTipDialog()) {
                clickDirectToUnlock();
                String scanDeviceNo = intent.getStringExtra("scanDeviceNo");
                mFromWhere = intent.getStringExtra("fromWhere");
                queryBikeStatus(scanDeviceNo);
            }
        }
    };

    private BroadcastReceiver DisconnectBLEWhenPush = new BroadcastReceiver() {
        // Drops the Bluetooth link when DISCONNECT_BLE_WHEN_PUSH is broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
            disconnectLock();
        }
    };


    private BroadcastReceiver MopedBikeUnlockReceiver = new BroadcastReceiver() {
        // Result of the ride-mode dialog. A dismissDialog extra only closes the dialog. Otherwise
        // the unlock dialog is shown, and the chosen type (default 0) is sent with mode 2 one
        // second later through modelControl.
        @Override
        public void onReceive(Context context, Intent intent) {
            String dismissDialog = intent.getStringExtra("dismissDialog");
            int type = intent.getIntExtra("type", 0);

            if ("dismissDialog".equals(dismissDialog)) {
                cancelDialog();
            } else {
                showBluetoothUnlock();
                ULog.e(TAG, "type = " + type);
                modelControl(2, type);
            }
        }
    };

    private void clickDirectToUnlock() {
        // Starts a direct unlock. It marks the click, allows cancelling and starts the 30-second
        // timeout before Bluetooth is checked, so that showBleTipDialog, which cancels this
        // timeout when Bluetooth is off, sees it. The unlock dialog appears only when Bluetooth is
        // ready, and the extra dialog only when no reservation exists.
        Constants.clickOpenLock = true;
        Constants.cantCancelUnlocking = false;
        mRandomOpenCountDownTime = new RandomOpenCountDownTime(30 * 1000, 1000);
        mRandomOpenCountDownTime.start();

        if (showBleTipDialog()) {
            showBluetoothUnlock();
            if (!AppUtil.getIsBookingBikeSuccess()) {
                //没有预约
                enterButtonDialog();
            }
        }
    }

    private void queryBikeStatus(final String deviceNo) {
        // Server check that the scanned or typed number can be unlocked. On success that number
        // becomes the scan target, a 30-second scan timeout starts alongside the direct-unlock
        // one, and scanning restarts so bleScanResult can match it. CLOSE_LIGHT goes out when the
        // sender was the manual entry screen. On refusal or a network error the dialog closes, and
        // the QR scanner is told to resume if it was the sender.
        String url = Url.BaseUrl + "CheckInputDeviceNoOrScanCode";
        HashMap<String, String> params = new HashMap<>();
        params.put("DeviceNo", deviceNo);
        params.put("UserGuid", AppUtil.getAccessCode());
        postWithTag(url, "QUERY_BIKE_STATUS", params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                if (result.IsSuccess) {
                    Constants.specifyLockName = deviceNo;
                    Constants.clickOpenLock = true;
                    mScanCountDownTime = new ScanCountDownTime(30 * 1000, 1000);
                    mScanCountDownTime.start();


                    restartForBleScan();

                    if (!StringUtil.isNullOrEmpty(mFromWhere) && mFromWhere.equals("ManualUnlockingActivity")) {
                        Intent intent = new Intent("CLOSE_LIGHT");
                        sendBroadcast(intent);
                    }
                } else {
                    showToast(result.Message);
                    cancelDialog();
                    if (!StringUtil.isNullOrEmpty(mFromWhere) && mFromWhere.equals("ScanQRCodeActivityNew")) {
                        Intent intent = new Intent("RESUME_SCAN_FUNCTION");
                        sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                cancelDialog();
                if (!StringUtil.isNullOrEmpty(mFromWhere) && mFromWhere.equals("ScanQRCodeActivityNew")) {
                    Intent intent = new Intent("RESUME_SCAN_FUNCTION");
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Stops and then starts scanning, so the scan restarts, in high mode above API 21.
     */
    private void restartForBleScan() {
        if (Constants.bleService != null) {
            try {
                Constants.bleService.stopBleScan();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    Constants.bleService.setHighMode();
                }
                Constants.bleService.startBleScan();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查蓝牙状态，必要时开启扫描
     *
     * @return 蓝牙已打开时返回true
     */
    private boolean showBleTipDialog() {
        // Returns true when Bluetooth is on, whether or not a scan was already running. Returns
        // false when the device lacks support, when Bluetooth is off, or on a RemoteException.
        // With Bluetooth off, the direct-unlock timeout is cancelled and the user is prompted. A
        // scan is started only if an unlock click is pending. It reads bleService directly
        // whenever isSupportFeature is true.
        boolean isBleReady = false;
        ULog.e("showBleTipDialog", "showBleTipDialog");
        try {
            if (Constants.isSupportFeature) {
                if (!Constants.bleService.isBleEnable()) {
                    ULog.e("蓝牙未打开去打开蓝牙", "蓝牙未打开去打开蓝牙");
                    if (mRandomOpenCountDownTime != null) {
                        mRandomOpenCountDownTime.cancel();
                    }
                    showOpenBluetooth();
                } else if (!Constants.bleService.isBleScaning()) {
                    ULog.e("蓝牙已打开未打开扫描", "蓝牙已打开未打开扫描");
                    if (Constants.clickOpenLock) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ULog.e("开启高速扫描", "开启高速扫描");
                            Constants.bleService.setHighMode();
                        }
                        ULog.e("startBleScan1111", "startBleScan1111");
                        Constants.bleService.startBleScan();
                    }
                    isBleReady = true;
                } else {
                    ULog.e(TAG, "当前蓝牙扫描已经打开");
                    Constants.isBleOpened = true;
                    isBleReady = true;
                }
            } else {
                showToast(getString(R.string.bluetooth_unlock_need_four));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return isBleReady;
    }

    /**
     * Timeout for a direct unlock, created by clickDirectToUnlock with 30 seconds and 1-second
     * ticks.
     */
    private RandomOpenCountDownTime mRandomOpenCountDownTime;

    class RandomOpenCountDownTime extends CountDownTimer {
        public RandomOpenCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            ULog.e(TAG, "倒计时结束");
            showToast(getString(R.string.unlock_overtime));

            if (!StringUtil.isNullOrEmpty(Constants.bookLockName)) {
                Constants.bookLockName = "";
            }
            OkGo.getInstance().cancelTag("getEncrypt");
            OkGo.getInstance().cancelTag("updateLockStatus");

            Constants.clickOpenLock = false;
            cancelDialog();
            disconnectLock();
        }
    }

    private ScanCountDownTime mScanCountDownTime;

    /**
     * Timeout for an unlock started from a scanned or typed number. On expiry it clears both
     * target names, drops the link, closes the dialog and tells the scanner to resume.
     */
    class ScanCountDownTime extends CountDownTimer {
        public ScanCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            showToast(getString(R.string.unlock_overtime));
            if (!StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
                Constants.specifyLockName = "";
            }
            if (!StringUtil.isNullOrEmpty(Constants.bookLockName)) {
                Constants.bookLockName = "";
            }

            Constants.clickOpenLock = false;
            disconnectLock();
            cancelDialog();
            Intent intent = new Intent("RESUME_SCAN_FUNCTION");
            sendBroadcast(intent);
        }
    }

    private void BookingCar() {
        // Books the vehicle or fence picked on the map, using the fields the marker click handler
        // filled in. The coordinates sent are those of the vehicle or fence, not the map centre. A
        // successful answer with a body hands over to showAppointmentSuccess.
        String url = Url.BaseUrl + "AddReservationBicycle";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserGuid", AppUtil.getAccessCode());
        params.put("DeviceNo", DeviceNo);
        params.put("TypeName", TypeName);
        params.put("Longitude", String.valueOf(Longitude));
        params.put("Latitude", String.valueOf(Latitude));
        params.put("ElectronicFenCingGuid", ElectronicFenCingGuid);
        params.put("BicyCleTypeName", BicyCleTypeName);
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<BookCarSuccess>>(this) {
            @Override
            public void onSuccess(BaseModel<BookCarSuccess> result, Call call, Response response) {
                dismissLoadingDialog();
                if (result.IsSuccess && result.ResObject != null) {
                    showAppointmentSuccess(result.ResObject);
                } else {
                    showToast(result.Message);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                showToast(getString(R.string.subscribe_error));
                dismissLoadingDialog();
            }
        });
    }


    private void CancelReservation() {
        // Cancels the saved reservation. Success clears every piece of reservation state, stops
        // the countdown, redraws the map, cancels pending unlock requests and searches around the
        // map centre. A network error keeps the reservation but still aborts any unlock in
        // progress.
        String url = Url.BaseUrl + "CancelReservationBicycle";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserGuid", AppUtil.getAccessCode());
        params.put("ReservationGuid", AppUtil.getReservationGuid());
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                dismissLoadingDialog();
                if (result.IsSuccess) {
                    Constants.bookLockName = "";
                    AppUtil.saveIsBookingBikeSuccess(false);
                    AppUtil.removeReservationData();
                    resetCountDown();
                    BookingIn_RelativeLayout.setVisibility(View.GONE);
                    refresh_data_btn.setVisibility(View.VISIBLE);
                    clearRoute();
                    cancelDialog();
                    Constants.clickOpenLock = false;
                    OkGo.getInstance().cancelTag("getEncrypt");
                    OkGo.getInstance().cancelTag("updateLockStatus");
                    searchbyradius(lontitude, latitude);
                } else {
                    showToast(result.Message);
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissLoadingDialog();
                showToast(getString(R.string.cancel_subscribe_fail));
                cancelDialog();
                Constants.clickOpenLock = false;
                OkGo.getInstance().cancelTag("getEncrypt");
                OkGo.getInstance().cancelTag("updateLockStatus");
            }
        });
    }

    /**
     * Redraws the base layer: the user's location icon, a transparent centre marker at the map
     * coordinates and, when nothing is reserved, the vehicles. Vehicles come from the cached
     * search result if there is one, otherwise from a new search. The whole map is cleared first,
     * so any route or info window disappears.
     */
    private void clearRoute() {
        img_Pinposition.setVisibility(View.VISIBLE);

        mBaiduMap.clear();
        //设置显示当前位置图标
        BitmapDescriptor bitmap_me = BitmapDescriptorFactory.fromResource(R.drawable.hp_positioning_icon);
        //位置标记
        if (point_me != null) {
            OverlayOptions option_me = new MarkerOptions().position(point_me).icon(bitmap_me);
            //在地图上添加Marker,并显示
            mBaiduMap.addOverlay(option_me);
        }

        LatLng points = new LatLng(latitude, lontitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.touming);
        //构建MAakerOption,用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(points).icon(bitmap);
        //在地图上添加Marker,并显示
        mBaiduMap.addOverlay(option).setZIndex(4);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
        // A second centre marker is added from the same options so it can carry the Location
        // extra.
        Marker marker = (Marker) (mBaiduMap.addOverlay(option));
        Bundle bundle = new Bundle();
        bundle.putSerializable("Location", "Location");
        marker.setExtraInfo(bundle);
        if (!AppUtil.getIsBookingBikeSuccess()) {
            if (ElectronicFencesVehiclesDates != null) {
                setEnclosureList(ElectronicFencesVehiclesDates);
            } else {
                searchbyradius(lontitude, latitude);
            }
        }
    }

    /**
     * Tells the server the reservation timed out. Success clears local reservation state, redraws
     * and searches again. A network error clears the reservation too, without a new search or
     * route clearing.
     */
    private void reservationOvertimeUpdateStatus() {
        String url = Url.BaseUrl + "ReservationOvertimeUpdateStatus";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserGuid", AppUtil.getAccessCode());
        params.put("ReservationGuid", AppUtil.getReservationGuid());
        showLoadingDialog();
        post(url, this, params, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> result, Call call, Response response) {
                if (result.IsSuccess) {
                    dismissLoadingDialog();
                    BookingIn_RelativeLayout.setVisibility(View.GONE);
                    refresh_data_btn.setVisibility(View.VISIBLE);
                    clearRoute();
                    showToast(getString(R.string.subscribe_overtime));
                    AppUtil.saveIsBookingBikeSuccess(false);
                    AppUtil.removeReservationData();
                    resetCountDown();
                    Constants.bookLockName = "";
                    searchbyradius(lontitude, latitude);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                dismissLoadingDialog();
                BookingIn_RelativeLayout.setVisibility(View.GONE);
                refresh_data_btn.setVisibility(View.VISIBLE);
                showToast(getString(R.string.subscribe_arrived_cancel));
                AppUtil.saveIsBookingBikeSuccess(false);
                AppUtil.removeReservationData();
                resetCountDown();
                Constants.bookLockName = "";
            }
        });
    }

    /**
     * 调用预约车辆成功后方法
     *
     * @param dates
     */
    private void showAppointmentSuccess(BookCarSuccess dates) {
        //连接蓝牙预约车
        Constants.bookLockName = dates.getDeviceNo();
        Constants.clickOpenLock = false;

        // Persists the reservation so it survives restarts; getBookingLeft and showBookingLayout
        // rebuild the same state from the server.
        AppUtil.saveIsBookingBikeSuccess(true);
        AppUtil.saveBikeNo4BookingSuccess(dates.getDeviceNo());
        AppUtil.saveAddress4BookingSuccess(dates.getAddress());
        AppUtil.saveBookingTime4BookingSuccess(dates.getCountDownTime());
        AppUtil.saveReservationGuid(dates.getReservationGuid());
        AppUtil.saveBicycleTypeName(dates.getBicycleTypeName());
        AppUtil.saveElectricQuantityDesc(dates.getElectricQuantityDesc());
        ULog.e(TAG, "ReservationGuid = " + dates.getReservationGuid());

        appointment_car_ReLayout.setVisibility(View.GONE); //隐藏确定取消
        rabtn_HelpBike.setChecked(true);//设置默认选中电助力车
        BookingIn_RelativeLayout.setVisibility(View.VISIBLE);
        BookingIn_address_tx.setText(dates.getAddress()); //设置地址
        appointment_bikeNumber_tx.setText(getString(R.string.subscribe_plate_number) + dates.getDeviceNo());//设置车牌号
        tx_bike_type.setText(getString(R.string.text_vehicle_type) + dates.getBicycleTypeName());//设置车辆类型
        tx_bike_type.setVisibility(View.VISIBLE);
        if (dates.getBicycleTypeName().equals("助力车")) {
            tx_bike_Electricity.setText(dates.getElectricQuantityDesc());//设置电量
            tx_bike_Electricity.setVisibility(View.VISIBLE);
        } else {
            tx_bike_Electricity.setVisibility(View.GONE);
        }

        // New reservations always count down from 20:00. The first tick runs at once: second is 0,
        // so it wraps to 59 and minute drops to 19, showing "19:59". Before that tick the text
        // briefly reads "20:0".
        minute = 20;
        second = 0;

        tx_RetentionTime.setText(minute + ":" + second);
        tx_RetentionTime.setTextColor(Color.BLACK);

        // The TimerTask runs on the Timer's own thread, so it only posts a what=1 message;
        // CountTimeHandler updates the views on the main thread.
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                CountTimeHandler.sendMessage(msg);
            }
        };
        timer = new Timer();
        timer.schedule(countDownTask, 0, 1000);
        showOnlyBike(dates);
    }

    /**
     * Reservation last shown on the map by showOnlyBike.
     */
    private BookCarSuccess bookCarSuccess;

    /**
     * Reservation view: clears the map, centres it on the current map coordinates, places the
     * reserved vehicle, hides the refresh button, re-adds the user icon and requests a walking
     * route to the vehicle.
     */
    private void showOnlyBike(BookCarSuccess dates) {
        bookCarSuccess = dates;

        LatLng points = new LatLng(latitude, lontitude);
        mBaiduMap.clear();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.touming);
        //构建MakerOption(标浊选项类), 用于在地图上向中心点添加Marker
        OverlayOptions option = new MarkerOptions().position(points).icon(bitmap);
        //在地图上添加一个Marker, 该方法会返回一个Overlay
        mBaiduMap.addOverlay(option).setZIndex(4);
        //将位置设置为中心点
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));

        //设置单车/助力车图标
        BitmapDescriptor bitmapbike = BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon);
        BitmapDescriptor bitmapbikes = BitmapDescriptorFactory.fromResource(R.mipmap.electric_moped_icon);

        LatLng latLng = new LatLng(dates.getBicycleLatitude(), dates.getBicycleLongitude());
        latLng_RouteplanningEnd =  new LatLng(dates.getBicycleLatitude(), dates.getBicycleLongitude());
        OverlayOptions overlayOptions;
        // The icon comes from the type picked before booking when known ("0" bicycle, anything
        // else moped). After a restart BicyCleTypeName is null, so the server's type name decides.
        if(BicyCleTypeName!=null) {
            if (BicyCleTypeName.equals("0")) {
                overlayOptions = (new MarkerOptions()).position(latLng).icon(bitmapbike).zIndex(1);
            } else {
                overlayOptions = (new MarkerOptions()).position(latLng).icon(bitmapbikes).zIndex(1);
            }
        }else {
            if (dates.getBicycleTypeName().equals("助力车")){
                overlayOptions = (new MarkerOptions()).position(latLng).icon(bitmapbikes).zIndex(1);
            }else {
                overlayOptions = (new MarkerOptions()).position(latLng).icon(bitmapbike).zIndex(1);
            }
        }
        mBaiduMap.addOverlay(overlayOptions);
        refresh_data_btn.setVisibility(View.GONE);
        //设置显示当前位置图标
        BitmapDescriptor bitmap_me = BitmapDescriptorFactory.fromResource(R.drawable.hp_positioning_icon);
        //位置标记
        if (point_me != null) {
            OverlayOptions option_me = new MarkerOptions().position(point_me).icon(bitmap_me);
            //在地图上添加Marker,并显示
            mBaiduMap.addOverlay(option_me);
        }
        setBtn_walk();
    }

    //路径规划
    private LatLng point_me, latLng_RouteplanningEnd;
    private PolylineOptions OverlayOptionsooPolyline;
    private RoutePlanSearch mSearch;
    private RouteLine route;

    /**
     * Asks for a walking route from the current map coordinates to latLng_RouteplanningEnd, which
     * a marker click or showOnlyBike must have set. The answer arrives asynchronously in
     * onGetWalkingRouteResult.
     */
    private void setBtn_walk() {
        LatLng latLng = new LatLng(latitude, lontitude);
        PlanNode st = PlanNode.withLocation(latLng);
        PlanNode ed = PlanNode.withLocation(latLng_RouteplanningEnd);
        Log.e("路径规划起点：",""+st.getLocation().latitude+"终点："+ed.getLocation().latitude);
        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(st).to(ed));
    }

    /**
     * All prompts share the single Dialog and swap its content view, so showing one replaces any
     * other that is open.
     */
    private void showNoSign() {
        dialog.setContentView(notSign_view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void showNotDeposit(View view) {
        dialog.setContentView(notDeposit_view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void showNotBalance(View view) {
        dialog.setContentView(notBalance_view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void startBleService() {
        // With the service already bound, only Bluetooth is checked. Otherwise location permission
        // is requested, and binding starts in onSucceed.
        if (Constants.bleService != null) {
            ULog.e("startBleService", "有bleService的时候");
            showBleTipDialog();
        } else {
            ULog.e("startBleService", "没有bleService的时候");
            requestForPermission();
        }
    }

    private void requestForPermission() {
        // Coarse location is requested under the Bluetooth request code, and a rationale dialog is
        // shown when the system asks for one.
        AndPermission.with(this)
                .requestCode(Constants.REQUEST_CODE_BLUETOOTH_PERMISSION_LOCATION)
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(MainActivity.this, rationale).show();
                    }
                }).send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the raw result to AndPermission, which calls onSucceed or onFailed on this
        // activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_BLUETOOTH_PERMISSION_LOCATION:
                // Permission granted: the lock service is started and bound; the rest of the setup
                // happens in onServiceConnected.
                initService();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_BLUETOOTH_PERMISSION_LOCATION:
                Toast.makeText(this, R.string.message_bluetooth_location_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // When the user chose never to be asked again, the settings dialog is offered instead.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, Constants.REQUEST_CODE_SETTING).show();
        }
    }

    private void initService() {
        // Starting the service before binding keeps it running after unbindService in onDestroy.
        // isBound records whether binding succeeded, so stopService only unbinds when needed.
        Intent intent = new Intent(this, BleService.class);
        startService(intent);
        isBound = bindService(intent, mConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void initTitleBar() {
        // The left icon opens login or the personal centre. The right icon opens beacon search
        // with the current coordinates, unless a reservation is active.
        initBackTitle(getResources().getString(R.string.app_name))
                .setLeftImage(R.mipmap.menu_icon)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        if (!AppUtil.getLogin()) {
                            intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(MainActivity.this, PersonalCenterActivity.class);
                            startActivity(intent);
                        }
                    }
                }).setRightImage(R.mipmap.search)
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.getIsBookingBikeSuccess()) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, SearchBeaconActivity.class);
                            intent.putExtra("lontitude", lontitude);
                            intent.putExtra("latitude", latitude);
                            startActivityForResult(intent, search_beacon);
                        } else {
                            showToast(getString(R.string.subscribe_state_no));
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {

        // Binds the views and inflates the prompt layouts once; the single Dialog reuses the
        // prompt views. Route search and the map are set up last, after the views their listeners
        // touch have been found.
        mTvTestShowLatlng = findViewById(R.id.id_test_show_latlng);

        getWindow().setBackgroundDrawableResource(R.color.color_transparent);

        img_Pinposition = findViewById(R.id.img_Pinposition);
        loca_address_tx = findViewById(R.id.loca_address_tx);
        radio_bikeType = findViewById(R.id.radio_bikeType);
        rabtn_HelpBike = findViewById(R.id.rabtn_HelpBike);
        rabtn_Bike = findViewById(R.id.rabtn_Bike);
        tx_price = findViewById(R.id.tx_price);
        tx_Distance = findViewById(R.id.tx_Distance);
        tx_Mintues = findViewById(R.id.tx_WalkingTime);

        booking_btn = findViewById(R.id.booking_btn);
        scanning_btn = findViewById(R.id.scanning_btn);
        Bluetooth_btn = findViewById(R.id.Bluetooth_btn);
        MainCallCustomerBtn = findViewById(R.id.MainCallCustomerBtn);
        homelocation_btn = findViewById(R.id.homelocation_btn);
        refresh_data_btn = findViewById(R.id.refresh_data_btn);
        appointment_car_ReLayout = findViewById(R.id.appointment_car_ReLayout);
        BookingIn_RelativeLayout = findViewById(R.id.BookingIn_RelativeLayout);
        rGroup_VehicleTypeSelection = findViewById(R.id.rGroup_VehicleTypeSelection);
        rbtn_all = findViewById(R.id.rbtn_all);
        rbtn_moped = findViewById(R.id.rbtn_moped);
        rbtn_non_moped = findViewById(R.id.rbtn_non_moped);
        tx_bikeType = findViewById(R.id.tx_bikeType);
        tx_bike_type = findViewById(R.id.tx_bike_type);
        tx_bikeNumber = findViewById(R.id.tx_bikeNumber);
        tx_bike_Electricity = findViewById(R.id.tx_bike_Electricity);
        tx_RetentionTime = findViewById(R.id.tx_RetentionTime);
        BookingIn_address_tx = findViewById(R.id.BookingIn_address_tx);
        appointment_bikeNumber_tx = findViewById(R.id.appointment_bikeNumber_tx);
        cancel_appointment_btn = findViewById(R.id.cancel_appointment_btn);

        inflater = LayoutInflater.from(this);   // 使用LayoutInflater 服务
        dialog = new Dialog(this, R.style.dialog); // 创建自定义样式Dialog
        Call_customer_service = inflater.inflate(R.layout.call_customer_service, null);
        Reservation_determination = inflater.inflate(R.layout.assign_vehicle_tips, null);
        notBalance_view = inflater.inflate(R.layout.insufficient_balance_tips, null);
        notSign_view = inflater.inflate(R.layout.no_sign_tops, null);
        cancel_notSign = notSign_view.findViewById(R.id.cancel_notSign);
        sure_notSign = notSign_view.findViewById(R.id.sure_notSign);
        InsufficientBalance_cancelBtn = notBalance_view.findViewById(R.id.InsufficientBalance_cancelBtn);
        InsufficientBalance_sureBtn = notBalance_view.findViewById(R.id.InsufficientBalance_sureBtn);
        notDeposit_view = inflater.inflate(R.layout.charge_deposit_tips, null);
        charge_deposit_cancelBtn = notDeposit_view.findViewById(R.id.charge_deposit_cancelBtn);
        charge_deposit_sureBtn = notDeposit_view.findViewById(R.id.charge_deposit_sureBtn);
        call_cancelBtn = Call_customer_service.findViewById(R.id.call_cancelBtn);
        call_sureBtn = Call_customer_service.findViewById(R.id.call_sureBtn);
        phoneNumber = Call_customer_service.findViewById(R.id.phone_number);
        appointment_cancelBtn = Reservation_determination.findViewById(R.id.AssignVehicle_cancelBtn);
        appointment_sureBtn = Reservation_determination.findViewById(R.id.AssignVehicle_sureBtn);
        mFlRepeatUnlock = findViewById(R.id.id_fl_repeat_unlock);

        mTvCountDown = mFlRepeatUnlock.findViewById(R.id.id_tv_repeat_unlock_countDown);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        operatingAnim.setInterpolator(interpolator);

        //搜索对象(路径规划)
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        //地图
        initLocation();
        initMapListener();
        initMarkerClickEvent();
        getAdvertPhoto();
    }

    private void initLocation() {
        // Sets up the map at zoom 18 and the shared location service with battery-saving mode,
        // bd09ll coordinates and a scan span of 1. The child at index 2 of the map view is
        // removed. Each fix goes to listener. A map tap without a reservation hides the booking
        // panel and redraws the base map.
        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showScaleControl(false); //比例尺
        zcvZomm = findViewById(R.id.zcv_zoom);
        zcvZomm.setMapView(mMapView);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //普通地图
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        //定位
        locService = ((MyApplication) getApplication()).locationService;
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        mOption.setCoorType("bd09ll");
        //定位请求间隔
        mOption.setScanSpan(1);
        mMapView.removeViewAt(2);
        locService.setLocationOption(mOption);
        locService.registerListener(listener);
        locService.start();

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!AppUtil.getIsBookingBikeSuccess()) {
                    appointment_car_ReLayout.setVisibility(View.GONE); //隐藏确定取消
                    rabtn_HelpBike.setChecked(true);//设置默认选中电助力车
                    if (appointment_car_ReLayout.getVisibility() == View.GONE) {
                        clearRoute();
                    }
                }

            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {

                return false;

            }

        });
    }

    /*
     * 地图监听设置
     */
    private void initMapListener() {
        // Only the end of a map move is handled, so a drag triggers one update instead of one per
        // frame.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param status 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                updateMapState(status);
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
            }
        });
    }

    private void updateMapState(MapStatus status) {
        // Forcing RequestTimes to 2 sends setMapOverlay into the moved-map path, where a new
        // search runs only if the centre moved far enough.
        RequestTimes = 2;
        LatLng mCenterLatLng = status.target;
        if (!AppUtil.getIsBookingBikeSuccess()) {
            Animation shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_y);
            //地图展示
            if (appointment_car_ReLayout.getVisibility() == View.GONE) {
                img_Pinposition.startAnimation(shakeAnim);
            }

            // The map centre becomes the search position and the coordinates used for routes,
            // uploads and the next redraw.
            thisLan = mCenterLatLng.latitude;
            thisLon = mCenterLatLng.longitude;
            thisLatLng = new LatLng(thisLan, thisLon);
            latitude = mCenterLatLng.latitude;
            lontitude = mCenterLatLng.longitude;
            if (appointment_car_ReLayout.getVisibility() == View.GONE) {
                LatLng point = new LatLng(latitude, lontitude);
                setMapOverlay(point, 2);
            }
        }
    }

    @Override
    protected void initListener() {
        booking_btn.setOnClickListener(this);
        scanning_btn.setOnClickListener(this);
        Bluetooth_btn.setOnClickListener(this);
        homelocation_btn.setOnClickListener(this);
        MainCallCustomerBtn.setOnClickListener(this);
        call_cancelBtn.setOnClickListener(this);
        call_sureBtn.setOnClickListener(this);
        appointment_cancelBtn.setOnClickListener(this);
        appointment_sureBtn.setOnClickListener(this);
        cancel_appointment_btn.setOnClickListener(this);
        refresh_data_btn.setOnClickListener(this);
        InsufficientBalance_cancelBtn.setOnClickListener(this);
        InsufficientBalance_sureBtn.setOnClickListener(this);
        charge_deposit_cancelBtn.setOnClickListener(this);
        charge_deposit_sureBtn.setOnClickListener(this);
        cancel_notSign.setOnClickListener(this);
        sure_notSign.setOnClickListener(this);

        // Type choice inside a fence: "1" books a moped, "0" a bicycle.
        radio_bikeType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rgdId) {
                switch (rgdId) {
                    case R.id.rabtn_HelpBike:
                        BicyCleTypeName = "1";
                        break;
                    case R.id.rabtn_Bike:
                        BicyCleTypeName = "0";
                        break;
                }
            }
        });

        // Changing the filter redraws the markers through clearRoute with the new chiceType.
        rGroup_VehicleTypeSelection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  //地图顶部的车辆选择
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int rgdId) {
                switch (rgdId) {
                    case R.id.rbtn_all:
                        chiceType = 1;
                        clearRoute();
                        break;
                    case R.id.rbtn_moped:
                        chiceType = 2;
                        clearRoute();
                        break;
                    case R.id.rbtn_non_moped:
                        chiceType = 3;
                        clearRoute();
                        break;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Bluetooth setup starts first. The handler that sendMsg uses is created right after, and
        // the bus registration lets onBleCallbackListener receive events.
        startBleService();
        mHandler = new BleHandler();
        mBus = OttoBus.getInstance();
        mBus.register(this);

        ULog.e(TAG, "deviceNo = " + AppUtil.getDeviceNo());

        //无锁时去查询余额
        if (AppUtil.getDeviceNo().equals("0")) {
            // With no bike held, the wallet is loaded, and loading it then repositions the map.
            getBalance();
        }

        // Receivers for unlock requests, push-triggered disconnects, ride-mode choices and
        // cancellations; all four are unregistered in onDestroy.
        registerReceiver(ScanUnlockReceiver, new IntentFilter("SCAN_UNLOCK_SEND_DEVICE_NO"));

        registerReceiver(DisconnectBLEWhenPush, new IntentFilter("DISCONNECT_BLE_WHEN_PUSH"));

        registerReceiver(MopedBikeUnlockReceiver, new IntentFilter("AFTER_SELECT_GOON_UNLOCK"));
        registerReceiver(CancelLockingReceiver, new IntentFilter("CANCEL_LOCKING"));

    }

    private void getBalance() {
        // Loads the wallet. A successful answer with a body stores it and repositions the map. A
        // network failure repositions as well, so location still starts.
        String UserGuid = AppUtil.getAccessCode();
        String url = Url.BaseUrlAccount + "GetUsableAmountByUserInfoGuid";
        HashMap<String, String> params = new HashMap<>();
        params.put("UserInfoGuid", UserGuid);
        get(url, this, params, new JsonCallback<BaseModel<Balance>>(this) {
            @Override
            public void onSuccess(BaseModel<Balance> result, Call call, Response response) {
                if (result.IsSuccess) {
                    if (result.ResObject != null) {
                        balance = result.ResObject;
                        //在查询余额之后重定位
                        Repositioning();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                //防止余额查询失败，定位不了
                Repositioning();
            }
        });
    }

    private void Repositioning() {
        // Re-running the home location button's handler restarts location and resets the map
        // listeners.
        homelocation_btn.performClick();
    }


    private void setAlias() {
        String alias = null;

        if (TextUtils.isEmpty(alias)) {
            return;
        }

        if (StringUtil.isNullOrEmpty(alias)) {
            return;
        }
    }

    private Animation operatingAnim;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.scanning_btn:
                // Scan button: needs login, no bike held and the verified status. A missing or
                // zero deposit shows the deposit prompt, and a missing or negative balance shows
                // the recharge prompt; otherwise the QR scanner opens. Without a loaded balance it
                // asks for one again.
                if (!AppUtil.getLogin()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (AppUtil.getDeviceNo().equals("0")) {
                        if (AppUtil.getStatusStr().equals("已认证")) {
                            if (balance != null) {
                                if (balance.getYAmount() == null || balance.getYAmount().signum() == 0) {
                                    showNotDeposit(v);//未交纳运营保证金
                                } else if ((balance.getUsableAmount() == null) || (balance.getUsableAmount().signum() == -1)) {
                                    showNotBalance(v);//余额不足
                                } else {
                                    intent.setClass(this, ScanQRCodeActivityNew.class);
                                    startActivity(intent);
                                }
                            } else {
                                showToast(getString(R.string.data_error_later_try));
                                getBalance();
                            }
                        } else {
                            showNoSign();
                        }
                    } else {
                        showToast(getString(R.string.this_user_already_riding));
                    }
                }
                break;
            case R.id.Bluetooth_btn:
                // Manual unlock button with the same gates, except that a missing deposit or
                // balance value passes; only an explicit zero deposit or negative balance blocks.
                if (!AppUtil.getLogin()) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    if (AppUtil.getDeviceNo().equals("0")) {
                        if (AppUtil.getStatusStr().equals("已认证")) {
                            if (balance != null) {
                                if (balance.getYAmount() != null && balance.getYAmount().signum() == 0) {
                                    showNotDeposit(v);//未交纳运营保证金
                                } else if ((balance.getUsableAmount() != null) && (balance.getUsableAmount().signum() == -1)) {
                                    showNotBalance(v);//余额不足
                                } else {
                                    // On one manufacturer's devices, the floating-window
                                    // permission must be granted first; otherwise its settings
                                    // page opens.
                                    if ("Xiaomi".equals(Build.MANUFACTURER)) {
                                        if (JudgeManufacturerUtils.isFloatWindowOpAllowed(this)) {
                                            gotoInputCodeOpenLock();
                                        } else {
                                            showToast("小米手机需要开启悬浮窗权限,否则功能不能正常使用");
                                            openSetting();
                                        }
                                    } else {
                                        gotoInputCodeOpenLock();
                                    }
                                }
                            } else {
                                showToast(getString(R.string.data_error_later_try));
                                getBalance();
                            }
                        } else {
                            showNoSign();
                        }
                    } else {
                        ULog.e(TAG, "DeviceNo不是0");
                        showToast(getString(R.string.this_user_already_riding));
                    }
                }
                break;
            case R.id.booking_btn:
                // Booking button: the same account checks as manual unlock, then the current
                // selection must hold vehicles.
                if (!AppUtil.getLogin()) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                } else if (AppUtil.getDeviceNo().equals("0")) {
                    if (!AppUtil.getStatusStr().equals("已认证")) {
                        showNoSign();
                    } else {
                        if (balance != null) {
                            if (balance.getYAmount() != null && balance.getYAmount().signum() == 0) {
                                showNotDeposit(v);//未交纳运营保证金
                            } else if ((balance.getUsableAmount() != null) && (balance.getUsableAmount().signum() == -1)) {
                                showNotBalance(v);//余额不足
                            } else {
                                if (bikenumber == 0) {
                                    showToast(getString(R.string.no_vehicles_in_the_current_area));
                                } else {
                                    // For a fence, the chosen type must have vehicles there. After
                                    // a single-vehicle click EnclosureListBeans is null, and the
                                    // booking prompt shows directly.
                                    if (BicyCleTypeName.equals("0")) {
                                        if (EnclosureListBeans != null) {
                                            if (EnclosureListBeans.getBicycleNum() == 0) {
                                                showToast(getString(R.string.no_mope_please_choose_models));
                                            } else {
                                                showDistributionVehicle(v);//分配车辆
                                            }
                                        } else {
                                            showDistributionVehicle(v);//分配车辆
                                        }
                                    }
                                    if (BicyCleTypeName.equals("1")) {
                                        if (EnclosureListBeans != null) {
                                            if (EnclosureListBeans.getHelpBicycleNum() == 0) {
                                                showToast(getString(R.string.no_moped_please_choose_other_models));
                                            } else {
                                                showDistributionVehicle(v);//分配车辆
                                            }
                                        } else {
                                            showDistributionVehicle(v);//分配车辆
                                        }
                                    }
                                }
                            }
                        } else {
                            showToast(getString(R.string.data_error));
                        }
                    }
                }
                break;
            case R.id.MainCallCustomerBtn:
                showPopupWindow(v);
                break;
            case R.id.refresh_data_btn:
                // Refresh: the button spins until searchbyradius answers, the map is redrawn
                // around the current coordinates, and a logged-in user's ride state is checked
                // again.
                if (operatingAnim != null) {
                    refresh_data_btn.startAnimation(operatingAnim);
                }
                mBaiduMap.clear();//清除所有标记点等
                LatLng latLng = new LatLng(latitude, lontitude);
                setMapOverlay(latLng, 1);//刷新
                if (AppUtil.getLogin()) {
                    queryIsRiding();
                } else {
                    searchbyradius(lontitude, latitude);//根据经纬度搜索所有车
                }
                break;
            case R.id.homelocation_btn:
                // Home location. Without a reservation it resets the map and restarts the location
                // service, whose next fix recentres the map. With a reservation it only recentres
                // on the current coordinates. The tap and move listeners are set again in both
                // cases.
                if (!AppUtil.getIsBookingBikeSuccess()) {
                    //首页
                    mMapView = findViewById(R.id.bmapView);
                    mBaiduMap = mMapView.getMap();
                    mMapView.showScaleControl(false); //比例尺
                    zcvZomm = findViewById(R.id.zcv_zoom);
                    zcvZomm.setMapView(mMapView);
                    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //普通地图
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));

                    //定位
                    locService = ((MyApplication) getApplication()).locationService;


                    //定位
                    LocationClientOption mOption = locService.getDefaultLocationClientOption();
                    mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，设置定位模式，默认高精度
                    mOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
                    mOption.setScanSpan(1);
                    locService.setLocationOption(mOption);
                    locService.start();
                } else {
                    LatLng point = new LatLng(latitude, lontitude);
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                }

                mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        if (!AppUtil.getIsBookingBikeSuccess()) {
                            appointment_car_ReLayout.setVisibility(View.GONE); //隐藏确定取消
                            rabtn_HelpBike.setChecked(true);//设置默认选中电助力车
                            if (appointment_car_ReLayout.getVisibility() == View.GONE) {
                                clearRoute();
                            }
                        }
                    }

                    @Override
                    public boolean onMapPoiClick(MapPoi mapPoi) {
                        return false;
                    }

                });
                initMapListener();
                break;
            case R.id.cancel_appointment_btn: //取消预约按钮
                // Cancel button on the reservation bar.
                CancelReservation();
                break;
            case R.id.AssignVehicle_cancelBtn://分配车辆提示框  取消
                // Closing the booking prompt hides the panel and redraws the base map.
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                appointment_car_ReLayout.setVisibility(View.GONE); //隐藏确定取消
                rabtn_HelpBike.setChecked(true);//设置默认选中电助力车
                if (appointment_car_ReLayout.getVisibility() == View.GONE) {
                    clearRoute();
                }
                break;
            case R.id.AssignVehicle_sureBtn://分配车辆提示框  确定
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                BookingCar(); //请求预约车辆
                break;
            case R.id.call_cancelBtn://联系客服提示框  取消，进入故障上报
                // Cancel on the customer-service prompt opens fault reporting.
                Intent intent_one = new Intent(this, ReportFailureActivity.class);
                startActivity(intent_one);
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.call_sureBtn://联系客服提示框 确定
                // Dials the number shown in the prompt with ACTION_CALL.
                intent = new Intent("android.intent.action.CALL");
                Uri data = Uri.parse("tel:" + phoneNumber.getText().toString());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.charge_deposit_cancelBtn://存储营运保证金提示框  取消
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.charge_deposit_sureBtn://存储营运保证金提示框  充值
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                intent.setClass(this, ChargeDepositActivity.class);
                startActivity(intent);
                break;
            case R.id.InsufficientBalance_cancelBtn://余额不足框  取消按钮
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.InsufficientBalance_sureBtn://余额不足框 充值
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                intent.setClass(this, WalletRechargeActivity.class);
                startActivity(intent);

                break;
            case R.id.cancel_notSign://未认证提示框  取消
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.sure_notSign://未完成认证（对话框）确定按钮
                // Confirm on the not-verified prompt. With no deposit the deposit screen opens,
                // otherwise verification.
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                if (balance != null) {
                    if (balance.getYAmount() == null || balance.getYAmount().signum() == 0) {
                        intent.setClass(this, DepositRechargeActivity.class);
                        startActivity(intent);
                    } else {
                        intent.setClass(this, CertificationActivity.class);
                        startActivity(intent);
                    }
                } else {
                    showToast(getString(R.string.data_error));
                }
                break;
        }
    }

    private TextView mTvCountDown;
    private FrameLayout mFlRepeatUnlock;

    private void showDistributionVehicle(View view) {
        // Booking confirmation prompt; its confirm button calls BookingCar.
        dialog.setContentView(Reservation_determination);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void showPopupWindow(View view) {
        dialog.setContentView(Call_customer_service);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
    }


    /**
     * Loads fences and vehicles around a point. The previous search is cancelled by tag, and the
     * point becomes lastLatLng, the reference setMapOverlay measures later moves from. A
     * successful result is cached for clearRoute and drawn.
     */
    private void searchbyradius(double lon, double lat) {
        OkGo.getInstance().cancelTag("SEARCH_BY_RADIUS");
        lastLan = lat;
        lastLon = lon;
        lastLatLng = new LatLng(lastLan, lastLon);
        String url = Url.BaseUrl + "searchbyradius";
        HashMap<String, String> params = new HashMap<>();
        params.put("CurLongitude", String.valueOf(lon));
        params.put("CurLatitude", String.valueOf(lat));
        postWithTag(url, "SEARCH_BY_RADIUS", params, new JsonCallback<BaseModel<ElectronicFencesVehicles>>(this) {
            @Override
            public void onSuccess(BaseModel<ElectronicFencesVehicles> result, Call call, Response response) {
                refresh_data_btn.clearAnimation();
                if (result.IsSuccess && result.ResObject != null) {
                    ElectronicFencesVehiclesDates = result.ResObject; //地理围栏对象
                    setEnclosureList(result.ResObject);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {

                refresh_data_btn.clearAnimation();
                super.onError(call, response, e);
                ULog.e(TAG, "searchbyradius方法走到onError");
                ULog.e(TAG, "searchbyradius方法" + call.toString());
                ULog.e(TAG, "searchbyradius方法" + e.toString());
            }
        });
    }

    /**
     * 步行路线规划
     *
     * @param walkingRouteResult
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // Draws the walking route to the selected vehicle. Besides the route overlay, two grey
        // dotted lines join the map centre to the route's first waypoint, and the route's last
        // waypoint to the vehicle. The route overlay becomes the marker click listener, and the
        // centre pin is hidden.
        if (walkingRouteResult != null) {
            if (walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            /*起终点或途经点地址有岐义*/
        }
        if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
            LatLng pt1 = new LatLng(latitude, lontitude);//起始位置
            LatLng pt2 = new LatLng
                    (
                            (
                                    walkingRouteResult.getRouteLines().get(0).getAllStep().get(0)
                                            .getWayPoints().get(0)
                            ).latitude,
                            (
                                    walkingRouteResult.getRouteLines().get(0).getAllStep().get(0)
                                            .getWayPoints().get(0)
                            ).longitude
                    );
            List<LatLng> points = new ArrayList<>();
            points.add(pt1);
            points.add(pt2);
            //构建用户绘制多边形的Option对象
            OverlayOptions ooPolyline = new PolylineOptions().points(points)
                    .color(Color.parseColor("#A9A9A9"))
                    .width(10)
                    .dottedLine(true);
            //在地图上添加多边形Option，用于显示
            mBaiduMap.addOverlay(ooPolyline);

            /**
             * 追加 路线终点 至目的点 虚线
             */
            LatLng pt1_end = new LatLng
                    ((
                            (
                                    walkingRouteResult.getRouteLines().get(0).getAllStep()
                                            .get(walkingRouteResult.getRouteLines().get(0).getAllStep()
                                                    .size() - 1)
                            )
                                    .getWayPoints()
                                    .get((
                                            (
                                                    walkingRouteResult.getRouteLines().get(0).getAllStep()
                                                            .get(walkingRouteResult.getRouteLines().get(0).getAllStep()
                                                                    .size() - 1)
                                            )
                                    ).getWayPoints()
                                            .size() - 1
                                    )
                            ).latitude,
                    (
                            (
                                    walkingRouteResult.getRouteLines().get(0).getAllStep()
                                            .get(walkingRouteResult.getRouteLines().get(0).getAllStep()
                                                    .size() - 1)
                            )
                                    .getWayPoints()
                                    .get((
                                            (
                                                    walkingRouteResult.getRouteLines().get(0).getAllStep()
                                                            .get(walkingRouteResult.getRouteLines().get(0).getAllStep()
                                                                    .size() - 1)
                                            )
                                    ).getWayPoints()
                                            .size() - 1
                                    )
                            ).longitude
            );
            // The point computed above is the last waypoint of the last step of the first route
            // line.
            LatLng pt2_end = latLng_RouteplanningEnd;
            List<LatLng> points_end = new ArrayList<>();
            points_end.add(pt1_end);
            points_end.add(pt2_end);
            //构建用户绘制多边形的Option对象
            OverlayOptions ooPolyline_end = new PolylineOptions().points(points_end)
                    .color(Color.parseColor("#A9A9A9"))
                    .width(10)
                    .dottedLine(true);
            //在地图上添加多边形Option，用于显示
            mBaiduMap.addOverlay(ooPolyline_end);
            route = walkingRouteResult.getRouteLines().get(0);
            WalkingRouteOverlay option = new WalkingRouteOverlay(mBaiduMap);
            // From here, marker clicks go to the route overlay instead of the listener from
            // initMarkerClickEvent.
            mBaiduMap.setOnMarkerClickListener(option);
            option.setData(walkingRouteResult.getRouteLines().get(0));
            option.addToMap();
            option.zoomToSpan();
            img_Pinposition.setVisibility(View.GONE);
        }
    }

    /**
     * 公交路线规划
     *
     * @param transitRouteResult
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    /**
     * 跨城公交路线规划
     *
     * @param massTransitRouteResult
     */
    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
    }


    /**
     * 驾车路线规划
     *
     * @param drivingRouteResult
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    /**
     * 骑行路线规划
     *
     * @param bikingRouteResult
     */
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    /**
     * 地理围栏
     *
     * @param entiys 目标地图要显示的信息
     */
    private void setEnclosureList(ElectronicFencesVehicles entiys) {
        //判断目标地图要有没显示有地理围栏信息
        if (entiys.getEnclosureList() != null) {
            // Fences are always drawn; vehicles are drawn according to chiceType.
            addEnclosure(entiys.getEnclosureList());

        }
        //判断定义默认显示所有单车
        if (chiceType == 1) {    //展示所有的单车
            if (entiys.getBicycleList() != null) {
                addBicycle(entiys.getBicycleList());
            }
            if (entiys.getHelpBicycleList() != null) {
                addHelpBicycle(entiys.getHelpBicycleList());
            }

        } else if (chiceType == 2) {    //展示所有的助力车
            if (entiys.getHelpBicycleList() != null) {
                addHelpBicycle(entiys.getHelpBicycleList());
            }

        } else if (chiceType == 3) {    //展示所有的非助力车
            if (entiys.getBicycleList() != null) {
                addBicycle(entiys.getBicycleList());
            }

        }
    }

    //地理围栏
    public void addEnclosure(List<ElectronicFencesVehicles.EnclosureListBean> beans) {
        // One animated marker per fence at z-index 3, cycling three frames with period 20. The
        // moped frames are used when the fence holds any mopeds. The fence bean goes into the
        // marker's extras for the click handler.
        for (ElectronicFencesVehicles.EnclosureListBean info : beans) {

            //准备各个状态下信标的自定义图片
            BitmapDescriptor bitmap0 = BitmapDescriptorFactory.fromResource(R.mipmap.bluetooth_small);
            BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.bluetooth_medium);
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.bluetooth_beacons);
            ArrayList<BitmapDescriptor> giflist = new ArrayList<>();
            giflist.add(bitmap0);
            giflist.add(bitmap1);
            giflist.add(bitmap2);
            BitmapDescriptor Helpbitmap0 = BitmapDescriptorFactory.fromResource(R.mipmap.hybrid_bluetooth_beacon_1);
            BitmapDescriptor Helpbitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.hybrid_bluetooth_beacon_2);
            BitmapDescriptor Helpbitmap2 = BitmapDescriptorFactory.fromResource(R.mipmap.hybrid_bluetooth_beacon_3);
            ArrayList<BitmapDescriptor> Helpgiflist = new ArrayList<>();
            Helpgiflist.add(Helpbitmap0);
            Helpgiflist.add(Helpbitmap1);
            Helpgiflist.add(Helpbitmap2);

            LatLng latLng = new LatLng(info.getEnclosureLatitude(), info.getEnclosureLongitude());
            //根据不同的状态进行不同的设置
            OverlayOptions overlayOptions;
            if (info.getHelpBicycleNum() > 0) {
                overlayOptions = new MarkerOptions().position(latLng).icons(Helpgiflist).zIndex(3).period(20);
            } else {
                overlayOptions = new MarkerOptions().position(latLng).icons(giflist).zIndex(3).period(20);
            }
            Marker marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));//给每个marker添加数据。
            Bundle bundle = new Bundle();
            bundle.putSerializable("EnclosureListBean", info);
            marker.setExtraInfo(bundle);
        }
    }

    //单车
    public void addBicycle(List<ElectronicFencesVehicles.BicycleListBean> beans) {
        // Bicycles at z-index 2, each carrying its bean under BicycleListBean.
        for (ElectronicFencesVehicles.BicycleListBean info : beans) {

            //准备单车的自定义图片
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.bike_icon);
            //准备地图信息
            LatLng latLng = new LatLng(info.getBicycleLatitude(), info.getBicycleLongitude());
            OverlayOptions overlayOptions = (new MarkerOptions()).position(latLng).icon(bitmap).zIndex(2);
            Marker marker = (Marker) ((mBaiduMap.addOverlay(overlayOptions)));//给每个marker添加数据。
            Bundle bundle = new Bundle();
            bundle.putSerializable("BicycleListBean", info);
            marker.setExtraInfo(bundle);
        }
    }

    //助力车
    public void addHelpBicycle(List<ElectronicFencesVehicles.HelpBicycleListBean> beans) {
        // Mopeds at z-index 1, each carrying its bean under HelpBicycleListBean.
        for (ElectronicFencesVehicles.HelpBicycleListBean info : beans) {

            //准备助力车的自定义图片
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.electric_moped_icon);
            //准备地图信息
            LatLng latLng = new LatLng(info.getBicycleLatitude(), info.getBicycleLongitude());
            OverlayOptions overlayOptions = (new MarkerOptions()).position(latLng).icon(bitmap).zIndex(1);
            Marker marker = (Marker) ((mBaiduMap.addOverlay(overlayOptions)));//给每个marker添加数据。
            Bundle bundle = new Bundle();
            bundle.putSerializable("HelpBicycleListBean", info);
            marker.setExtraInfo(bundle);
        }
    }


    /*
     * 设置车辆和地理围栏的点击事件
     */
    private void initMarkerClickEvent() {

        // Marker clicks are told apart by z-index: 1 moped, 2 bicycle, 3 fence, matching the add
        // methods. While a reservation is active, clicks are ignored. Each branch redraws the map,
        // fills the booking fields and panel, and asks for a walking route.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (!AppUtil.getIsBookingBikeSuccess()) {
                    if (marker.getZIndex() == 1) {
                        clearRoute();
                        if (marker.getExtraInfo().get("HelpBicycleListBean") != null) {
                            HelpBicycleListBean info = (HelpBicycleListBean) marker.getExtraInfo().get("HelpBicycleListBean");
                            if (info != null) {
                                mFlRepeatUnlock.setVisibility(View.GONE);
                                resetCountDown();
                                Log.e("点击助力车的时候：", info.getAddress());
                                Longitude = info.getBicycleLongitude();
                                Latitude = info.getBicycleLatitude();
                                latLng_RouteplanningEnd= new LatLng(Latitude, Longitude);
                                DeviceNo = info.getDeviceNo();
                                // A single vehicle is booked by number, with count 1 and no fence.
                                TypeName = "1";
                                bikenumber = 1;
                                BicyCleTypeName = "1";
                                ElectronicFenCingGuid = "";
                                EnclosureListBeans = null;

                                loca_address_tx.setText(info.getAddress()); //词条
                                tx_price.setText(String.valueOf(info.getPrice()));
                                tx_Distance.setText(info.getDistance() + "");
                                tx_Mintues.setText(String.valueOf(info.getMintues()));
                                tx_bikeType.setText("车辆类型：助力车");
                                tx_bikeNumber.setText("车辆编号：" + info.getDeviceNo());
                                tx_bikeNumber.setVisibility(View.VISIBLE);
                                tx_bikeType.setVisibility(View.VISIBLE);//车辆类型
                                appointment_car_ReLayout.setVisibility(View.VISIBLE);
                                radio_bikeType.setVisibility(View.GONE);
                                setBtn_walk();
                            }
                        }
                    } else if (marker.getZIndex() == 2) {
                        clearRoute();
                        if (marker.getExtraInfo().get("BicycleListBean") != null) {
                            BicycleListBean info = (BicycleListBean) marker.getExtraInfo().get("BicycleListBean");
                            if (info != null) {
                                mFlRepeatUnlock.setVisibility(View.GONE);
                                resetCountDown();
                                Log.e("点击车辆的时候：", info.getAddress());
                                Longitude = info.getBicycleLongitude();
                                Latitude = info.getBicycleLatitude();
                                latLng_RouteplanningEnd= new LatLng(Latitude, Longitude);
                                DeviceNo = info.getDeviceNo();
                                TypeName = "1";
                                bikenumber = 1;
                                BicyCleTypeName = "0";
                                ElectronicFenCingGuid = "";
                                EnclosureListBeans = null;

                                loca_address_tx.setText(info.getAddress()); //词条
                                tx_price.setText(String.valueOf(info.getPrice()));
                                tx_Distance.setText(info.getDistance() + "");
                                tx_Mintues.setText(String.valueOf(info.getMintues()));
                                tx_bikeType.setText("车辆类型：非助力车");
                                tx_bikeNumber.setText("车辆编号：" + info.getDeviceNo());
                                tx_bikeNumber.setVisibility(View.VISIBLE);
                                tx_bikeType.setVisibility(View.VISIBLE);//车辆类型
                                appointment_car_ReLayout.setVisibility(View.VISIBLE);
                                radio_bikeType.setVisibility(View.GONE);
                                setBtn_walk();
                            }
                        }
                    } else if (marker.getZIndex() == 3) {
                        // Fence click: the info window shows the total count, and the panel offers
                        // a type choice that defaults to moped.
                        clearRoute();
                        if (marker.getExtraInfo().get("EnclosureListBean") != null) {
                            EnclosureListBean info = (EnclosureListBean) marker.getExtraInfo().get("EnclosureListBean");
                            if (info != null) {
                                EnclosureListBeans = info;
                                mFlRepeatUnlock.setVisibility(View.GONE);
                                resetCountDown();
                                Log.e("点击信标的时候：", info.getAddress());
                                LatLng latLng = new LatLng(info.getEnclosureLatitude(), info.getEnclosureLongitude());
                                //传进地图
                                TextView location = new TextView(MainActivity.this.getApplicationContext());
                                location.setBackgroundResource(R.drawable.location_tips);
                                location.setPadding(25, 25, 25, 40);
                                location.setTextColor(getResources().getColor(R.color.color_text));
                                // Both counts are ints, so they are added before the string is
                                // joined: 3 bicycles and 4 mopeds show "7" followed by the unit.
                                location.setText(info.getBicycleNum() + info.getHelpBicycleNum() + "辆");
                                bikenumber = info.getBicycleNum() + info.getHelpBicycleNum();
                                ElectronicFenCingGuid = info.getEnclosureGuid();
                                // The window is shifted by -125 on the y axis from the fence
                                // point.
                                mInfoWindow = new InfoWindow(location, latLng, -125);
                                mBaiduMap.showInfoWindow(mInfoWindow);
                                Longitude = info.getEnclosureLongitude();
                                Latitude = info.getEnclosureLatitude();
                                latLng_RouteplanningEnd= new LatLng(Latitude, Longitude);
                                DeviceNo = null;
                                TypeName = "0";
                                BicyCleTypeName = "1";    //默认选个电助力车
                                //传进布局
                                loca_address_tx.setText(info.getAddress()); //词条
                                tx_price.setText(String.valueOf(info.getPrice()));
                                tx_Distance.setText(info.getDistance() + "");
                                tx_Mintues.setText(String.valueOf(info.getMintues()));
                                tx_bikeType.setVisibility(View.GONE);
                                tx_bikeNumber.setVisibility(View.GONE);
                                rabtn_HelpBike.setText(getString(R.string.text_moped) + info.getHelpBicycleNum()+"辆");
                                rabtn_Bike.setText("非助力车：" + info.getBicycleNum()+"辆");
                                radio_bikeType.setVisibility(View.VISIBLE);
                                appointment_car_ReLayout.setVisibility(View.VISIBLE);
                                //路径规划
                                setBtn_walk();

                            }
                        }
                    }
                }
                // Returning true consumes every click, including on markers that no branch
                // handles.
                return true;
            }
        });
    }

    @Override
    public boolean isRegistEventBus() {
        return true;
    }

    //根据历史定位点的速度加权平滑当前定位
    private Bundle Algorithm(BDLocation location) {
        // Smooths a fix using up to five earlier ones. With fewer than two stored points the fix
        // is only stored. Otherwise a weighted speed score is summed with Utils.EARTH_WEIGHT. A
        // score between 0.00000999 and 0.00005 replaces the fix with the midpoint of it and the
        // latest stored point: (30.0, 120.0) and (30.2, 120.2) give (30.1, 120.1). The fix is then
        // stored, and iscalculate reports whether it was averaged.
        Bundle locData = new Bundle();
        if (locationList.isEmpty() || locationList.size() < 2) {
            LocationEntity temp = new LocationEntity();
            temp.location = location;
            temp.time = System.currentTimeMillis();
            locData.putInt("iscalculate", 0);
            locationList.add(temp);
        } else {
            // Dropping the oldest entry when more than five are stored keeps the scored window at
            // five or fewer, so only EARTH_WEIGHT indexes 0 to 4 are used.
            if (locationList.size() > 5)
                locationList.removeFirst();
            double score = 0;
            for (int i = 0; i < locationList.size(); ++i) {
                LatLng lastPoint = new LatLng(locationList.get(i).location.getLatitude(),
                        locationList.get(i).location.getLongitude());
                LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = DistanceUtil.getDistance(lastPoint, curPoint);
                double curSpeed = distance / (System.currentTimeMillis() - locationList.get(i).time) / 1000;
                score += curSpeed * Utils.EARTH_WEIGHT[i];
            }
            if (score > 0.00000999 && score < 0.00005) { // 经验值,开发者可根据业务自行调整，也可以不使用这种算法
                location.setLongitude(
                        (locationList.get(locationList.size() - 1).location.getLongitude() + location
                                .getLongitude()) / 2);
                location.setLatitude((locationList.get(locationList.size() - 1).location.getLatitude() + location
                        .getLatitude()) / 2);
                locData.putInt("iscalculate", 1);
            } else {
                locData.putInt("iscalculate", 0);
            }
            LocationEntity newLocation = new LocationEntity();
            newLocation.location = location;
            newLocation.time = System.currentTimeMillis();
            locationList.add(newLocation);
        }
        return locData;
    }

    private static final int search_beacon = 1;
    private double lontitude = 0.000000, latitude = 0.000000;
    /**
     * Accepts only network and offline fixes; anything else, including null, triggers
     * repositioning. Accepted fixes are smoothed and passed to locHander with the resulting
     * bundle.
     */
    BDLocationListener listener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation || location
                    .getLocType() == BDLocation.TypeOffLineLocation)) {
                // The message is taken from the handler so it is delivered on the main thread.
                Message locMsg = locHander.obtainMessage();

                Bundle locData = Algorithm(location);
                if (locData != null) {
                    Log.e("---", "locData不等于null");
                    locData.putParcelable("loc", location);
                    locMsg.setData(locData);
                    locHander.sendMessage(locMsg);
                } else {
                    Repositioning();
                }

            } else {
                Repositioning();
            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
        }
    };

    /**
     * Main-thread side of location. A missing fix, or one whose latitude prints as "0.0", triggers
     * repositioning. Otherwise the fix becomes the current coordinates and the user's point,
     * RequestTimes rises, and the map is redrawn and searched.
     */
    private Handler locHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                BDLocation location =
                        msg.getData().getParcelable("loc");
                // 是否需要计算
                msg.getData().getInt("iscalculate");
                if (location != null) {
                    LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                    if (!String.valueOf(point.latitude).equals("0.0")) {
                        lontitude = location.getLongitude();
                        latitude = location.getLatitude();
                        point_me = point;
                        RequestTimes++;
                        setMapOverlay(point, 1);
                    } else {
                        Repositioning();
                    }
                } else {
                    Repositioning();
                }
            } catch (Exception ex) {
                Repositioning();
            }
        }
    };

    /**
     * Redraws markers and loads data around a point. Type 1 uses the current coordinate fields,
     * type 2 the given point. Until RequestTimes exceeds 1, every call redraws and searches. After
     * that, type 1 always does, while type 2 does so only when the centre is more than 500 m from
     * the last search: a 300 m drag keeps the markers, a 600 m drag reloads. With a reservation,
     * the reservation is reloaded instead.
     */
    private void setMapOverlay(LatLng point, Integer type) {
        LatLng points;
        if (type == 1) {
            points = new LatLng(latitude, lontitude);
        } else {//当type为 2 时
            points = new LatLng(point.latitude, point.longitude);
        }
        if (RequestTimes > 1) {   //当Requesttimes大于1时
            if (type == 2) {  //当type等于2时
                if (DistanceUtil.getDistance(thisLatLng, lastLatLng) > 500.0D) {
                    mBaiduMap.clear();
                    //设置显示当前位置图标
                    BitmapDescriptor bitmap_me = BitmapDescriptorFactory.
                            fromResource(R.drawable.hp_positioning_icon);
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.
                            fromResource(R.drawable.touming);
                    //构建MAakerOption,用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(points).icon(bitmap);

                    //在地图上添加Marker,并显示
                    mBaiduMap.addOverlay(option).setZIndex(4);//设置图层层级
                    //设置位置中心
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
                    final Marker marker = (Marker) (mBaiduMap.addOverlay(option));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Location", "Location");
                    marker.setExtraInfo(bundle);

                    //我的位置
                    if (point_me != null) {
                        OverlayOptions option_me = new MarkerOptions().position(point_me).icon(bitmap_me);
                        //在地图上添加Marker,并显示
                        mBaiduMap.addOverlay(option_me);
                    }

                    if (!AppUtil.getIsBookingBikeSuccess()) {
                        searchbyradius(points.longitude, points.latitude);
                    } else {
                        getBookingLeft();
                    }
                } else {
                    Log.e("---:", "移动的距离小");
                }

            } else {//当type不为 2 时
                mBaiduMap.clear();
                //设置显示当前位置图标
                BitmapDescriptor bitmap_me = BitmapDescriptorFactory.
                        fromResource(R.drawable.hp_positioning_icon);
                //位置标记
                if (point_me != null) {
                    OverlayOptions option_me = new MarkerOptions().position(point_me).icon(bitmap_me);
                    //在地图上添加Marker,并显示
                    mBaiduMap.addOverlay(option_me);
                }

                BitmapDescriptor bitmap = BitmapDescriptorFactory.
                        fromResource(R.drawable.touming);
                //构建MAakerOption,用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions().position(points).icon(bitmap);
                //在地图上添加Marker,并显示
                mBaiduMap.addOverlay(option).setZIndex(4);//设置图层层级
                //设置位置中心
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
                final Marker marker = (Marker) (mBaiduMap.addOverlay(option));
                Bundle bundle = new Bundle();
                bundle.putSerializable("Location", "Location");
                marker.setExtraInfo(bundle);

                if (!AppUtil.getIsBookingBikeSuccess()) {
                    searchbyradius(points.longitude, points.latitude);
                } else {
                    getBookingLeft();
                }
            }
        } else {   //当RequestTimes不大于1时
            mBaiduMap.clear();
            //设置显示当前位置图标
            BitmapDescriptor bitmap_me = BitmapDescriptorFactory.
                    fromResource(R.drawable.hp_positioning_icon);
            //位置标记
            if (point_me != null) {
                OverlayOptions option_me = new MarkerOptions().position(point_me).icon(bitmap_me);
                //在地图上添加Marker,并显示
                mBaiduMap.addOverlay(option_me);
            }

            BitmapDescriptor bitmap = BitmapDescriptorFactory.
                    fromResource(R.drawable.touming);
            //构建MAakerOption,用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(points).icon(bitmap);
            //在地图上添加Marker,并显示
            mBaiduMap.addOverlay(option).setZIndex(4);//设置图层层级
            //设置位置中心
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points));
            final Marker marker = (Marker) (mBaiduMap.addOverlay(option));
            Bundle bundle = new Bundle();
            bundle.putSerializable("Location", "Location");
            marker.setExtraInfo(bundle);
            if (!AppUtil.getIsBookingBikeSuccess()) {
                if (point != null) {
                    searchbyradius(points.longitude, points.latitude);
                }
            } else {
                getBookingLeft();
            }
        }
    }

    /**
     * Resumes the map and rechecks the ride state when logged in. When logged out, the reservation
     * bar, countdown and repeat-unlock bar are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        ULog.e(TAG, "onResume被调用");
        mMapView.onResume();
        int sdkInt = getSDKInt();
        String sdkRelease = getSDKRelease();
        String model = getModel();

        ULog.e(TAG, "sdkInt = " + sdkInt
                + "sdkRelease = " + sdkRelease
                + "model = " + model
        );

        if (AppUtil.getLogin()) {
            queryIsRiding();
        } else {
            ULog.e(TAG, "没有登入的状态");
            //重置倒计时
            resetCountDown();
            BookingIn_RelativeLayout.setVisibility(View.GONE); //预约中的条
            refresh_data_btn.setVisibility(View.VISIBLE); //刷新按钮
            mFlRepeatUnlock.setVisibility(View.GONE);
        }
    }

    private void queryIsRiding() {
        // Ride state check. A ride in progress saves its device number and ride mode, starts lock
        // state listening and scanning so the lock can be found, and opens the rider screen. No
        // ride saves the returned device number, reloads the wallet, and shows either the
        // reservation or nearby vehicles.
        String url = Url.BaseUrl + "GetIsRidingByUserGuid";
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoGuid", AppUtil.getAccessCode());
        get(url, this, params, new JsonCallback<BaseModel<IsRiding>>(this) {
            @Override
            public void onSuccess(BaseModel<IsRiding> result, Call call, Response response) {
                if (result.IsSuccess) {
                    if (result.ResObject != null) {
                        listenBleState(true);
                        restartForBleScan();
                        AppUtil.saveDeviceNo(result.ResObject.getOpenOrCloseDeviceNo());
                        Constants.bikeType = Integer.parseInt(result.ResObject.getCyclingMode());
                        refresh_data_btn.setVisibility(View.VISIBLE);
                        gotoRidingInActivity();
                    }
                } else {
                    listenBleState(false);
                    AppUtil.saveDeviceNo(result.ResObject.getOpenOrCloseDeviceNo());
                    //此处调用余额查询
                    getBalance();
                    if (AppUtil.getIsBookingBikeSuccess()) {
                        ULog.e(TAG, "");
                        getBookingLeft();
                    } else {
                        //如果没有预约车辆，重新查附近车辆
                        searchbyradius(lontitude, latitude);
                    }
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    /**
     * If the server returns an advert image, opens AdvertActivity with its URL.
     */
    private void getAdvertPhoto() {
        String url = Url.BaseUrlUpload + "GetAdvertPhotoUrlWindow";
        get(url, this, null, new JsonCallback<BaseModel<AdvertPhotoBean>>(this) {
            @Override
            public void onSuccess(BaseModel<AdvertPhotoBean> result, Call call, Response response) {
                if (result.IsSuccess && result.ResObject != null) {
                    Intent intent = new Intent(MainActivity.this, AdvertActivity.class);
                    intent.putExtra("advertPhotoUrl", result.ResObject.getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    private void getBookingLeft() {
        // Reloads a saved reservation's remaining time. The ongoing status rebuilds the
        // reservation view. The ended or cancelled status clears local state and searches again.
        // Other statuses and errors change nothing.
        String url = Url.BaseUrl + "GetCountDownTimeByUserGuid";
        HashMap<String, String> params = new HashMap<>();
        params.put("userInfoGuid", AppUtil.getAccessCode());
        get(url, this, params, new JsonCallback<BaseModel<BookCarSuccess>>(this) {
            @Override
            public void onSuccess(BaseModel<BookCarSuccess> result, Call call, Response response) {
                if (result.IsSuccess && result.ResObject != null) {
                    if (result.ResObject.getStatus().equals("预约中")) {
                        showBookingLayout(result.ResObject);
                    } else if (result.ResObject.getStatus().equals("已结束") || result.ResObject.getStatus().equals("取消预约")) {
                        dismissLoadingDialog();
                        BookingIn_RelativeLayout.setVisibility(View.GONE);
                        refresh_data_btn.setVisibility(View.VISIBLE);
                        clearRoute();
                        showToast(result.Message);
                        AppUtil.saveIsBookingBikeSuccess(false);
                        AppUtil.removeReservationData();
                        resetCountDown();
                        Constants.bookLockName = "";
                        Constants.clickOpenLock = false;
                        searchbyradius(lontitude, latitude);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        });
    }

    private void showBookingLayout(BookCarSuccess bean) {
        //连接蓝牙预约车
        Constants.bookLockName = bean.getDeviceNo();
        Constants.clickOpenLock = false;

        AppUtil.saveIsBookingBikeSuccess(true);
        AppUtil.saveBikeNo4BookingSuccess(bean.getDeviceNo());
        AppUtil.saveAddress4BookingSuccess(bean.getAddress());
        AppUtil.saveBookingTime4BookingSuccess(bean.getCountDownTime());
        AppUtil.saveReservationGuid(bean.getReservationGuid());
        AppUtil.saveBicycleTypeName(bean.getBicycleTypeName());
        AppUtil.saveElectricQuantityDesc(bean.getElectricQuantityDesc());


        BookingIn_RelativeLayout.setVisibility(View.VISIBLE);
        BookingIn_address_tx.setText(bean.getAddress()); //设置地址
        appointment_bikeNumber_tx.setText(getString(R.string.reserved_license_plate_number) + bean.getDeviceNo());//设置车牌号
        tx_bike_type.setText(getString(R.string.text_vehicle_type) + bean.getBicycleTypeName());//设置车辆类型
        tx_bike_type.setVisibility(View.VISIBLE);
        if (bean.getBicycleTypeName().equals("助力车")) {
            tx_bike_Electricity.setText(bean.getElectricQuantityDesc());//设置电量
            tx_bike_Electricity.setVisibility(View.VISIBLE);
        } else {
            tx_bike_Electricity.setVisibility(View.GONE);
        }

        resetCountDown();

        // The remaining time is in seconds: 125 gives 2 minutes and 5 seconds, and the first tick
        // shows "02:04".
        int countDownTime = Integer.parseInt(bean.getCountDownTime());
        int leftSecond = countDownTime % 60;
        int leftMinutes = countDownTime / 60;

        minute = leftMinutes;
        second = leftSecond;

        tx_RetentionTime.setText(minute + ":" + second);
        tx_RetentionTime.setTextColor(Color.BLACK);

        countDownTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                CountTimeHandler.sendMessage(msg);
            }
        };
        timer = new Timer();
        timer.schedule(countDownTask, 0, 1000);

        showOnlyBike(bean);
    }

    /**
     * @param strTime 要转换的String类型的时间
     * @return time   long  类型的时间
     * @methodsName: getTimeMillis
     * @methodsDescription: 将字符串转为长整型（以毫秒为单位）
     */
    private long getTimeMillis(String strTime) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds. A parse
        // failure shows the exception as a toast and returns 0.
        long returnMillis = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = format.parse(strTime);
            returnMillis = d.getTime();
        } catch (ParseException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
        return returnMillis;
    }

    /**
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 相差的秒数
     * @methodsName: getTimeExpend
     * @methodsDescription: 计算时间差
     */
    private long getTimeExpend(String startTime, String endTime) {
        // Returns whole seconds between two such strings: times 90 seconds apart give 90, and an
        // end before the start gives a negative value. A failed parse counts as 0 ms.
        long longStart = getTimeMillis(startTime); //获取开始时间毫秒数
        long longEnd = getTimeMillis(endTime);  //获取结束时间毫秒数
        long longExpend = longEnd - longStart;  //获取时间差
        long longExpendTime = longExpend / 1000;//获取秒数
        long longHours = longExpend / (60 * 60 * 1000);   //根据时间差来计算小时数
        long longMinutes = (longExpend - longHours * (60 * 60 * 1000)) / (60 * 1000);// 根据时间差来计算分钟数
        return longExpendTime;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Beacon search returns coordinates as strings. They become the current coordinates, and
        // the map redraws there.
        if (requestCode == search_beacon) { //搜索栏查询
            if (resultCode == RESULT_CODE) {
                String searchLatitude = data.getStringExtra("latitude");
                String searchLontitude = data.getStringExtra("lontitude");
                Log.e("经纬度：", "" + "latitude：" + searchLatitude + "--lontitude:" + searchLontitude);
                LatLng latLng = new LatLng(Double.parseDouble(searchLatitude), Double.parseDouble(searchLontitude));
                lontitude = Double.parseDouble(searchLontitude);
                latitude = Double.parseDouble(searchLatitude);
                setMapOverlay(latLng, 1);
            }
        }
        // Back from the rider screen, the map repositions.
        if (requestCode == Constants.MAIN_2_RIDING_REQUEST_CODE) {
            ULog.e(TAG, "onActivityResult");
            Repositioning();
        }
        // Back from the permission page, the direct unlock is retried only if the permission is
        // now granted.
        if (requestCode == Constants.OPEN_OVERLAY_DIALOG) { //权限
            if (JudgeManufacturerUtils.isFloatWindowOpAllowed(this)) {
                clickDirectToUnlock();
            } else {
                showToast("开启悬浮窗失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Location stops while the screen is hidden and restarts through Repositioning or the home
        // button.
        super.onPause();
        //在activity执行onPause时停止定位

        locService.stop();

        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULog.e(TAG, "onStop被调用");

        locService.stop();
        cancelDialog();
        // The last coordinates are stored in Constants for use after this screen stops.
        Constants.lontitudeForUpload = lontitude;
        Constants.latitudeForUpload = latitude;
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: location and map, the lock service binding, the four receivers, the
        // bus, the BLE and countdown handlers, then the shared lock flags.
        super.onDestroy();
        ULog.e("onDestroy", "onDestroy");


        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        locService.unregisterListener(listener);
        locService.stop();
        mMapView.onDestroy();

        stopService();

        if (ScanUnlockReceiver != null) {
            unregisterReceiver(ScanUnlockReceiver);
        }

        if (DisconnectBLEWhenPush != null) {
            unregisterReceiver(DisconnectBLEWhenPush);
        }

        if (MopedBikeUnlockReceiver != null) {
            unregisterReceiver(MopedBikeUnlockReceiver);
        }

        if (CancelLockingReceiver != null) {
            unregisterReceiver(CancelLockingReceiver);
        }


        mBus.unregister(this);
        if (mHandler != null) {
            mHandler.removeMessages(1);
            mHandler = null;
        }
        resetCountDown();
        if (CountTimeHandler != null) {
            CountTimeHandler.removeMessages(1);
            CountTimeHandler = null;
        }

        if (locHander != null) {
            locHander.removeMessages(1);
            locHander = null;
        }

        clearBleData();
    }

    private long backPressedTime = 0;//上次点击的时间

    /**
     * 双击退出app
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back needs two presses within 2000 ms: presses 1500 ms apart exit, while presses 2500 ms
        // apart only show the hint again.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            long cur = System.currentTimeMillis();
            if (cur - backPressedTime > 2000) {
                showToast(R.string.alert_exit);
                backPressedTime = cur;
            } else {
                ActivityStackManager.getInstance().AppExit(MainActivity.this);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the callback and clears the shared service reference before unbinding.
     */
    private void stopService() {
        try {
            if (Constants.bleService != null) {
                Constants.bleService.unregisterCallback(mCallback);
            }
            Constants.bleService = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (isBound) {
            unbindService(mConn);
        }
    }

    private void clearBleData() {
        // Resets the static lock flags so a new instance starts without a pending unlock or lock
        // name.
        Constants.clickOpenLock = false;
        Constants.BLE_NAME = "";
        Constants.cantCancelUnlocking = false;
    }

    /**
     * Created in initData on the main thread; it republishes each non-null lock object on the bus.
     */
    private class BleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Object data = msg.obj;
            if (data != null) {
                ULog.e("传递消息", "传递消息");
                OttoBus.getInstance().myPost(new BleChangeData(data));
            }
        }
    }

    private BleHandler mHandler;
    private Timer timer, getTimer;
    /**
     * One-second countdown ticks. what 1 and 2 drive the reservation time in tx_RetentionTime and
     * report the timeout at 0:00. what 0 drives mTvCountDown, and what 3 writes to
     * tx_RetentionTime; both hide the repeat-unlock bar at 0:00. Each tick decrements minute and
     * second and pads single digits with a leading zero.
     */
    private Handler CountTimeHandler = new Handler() {  //倒计时
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // At 0:05 a tick shows "00:04"; at 0:00 the countdown stops.
                    if (minute == 0) {
                        if (second == 0) {
                            resetCountDown();
                            mFlRepeatUnlock.setVisibility(View.GONE);
                        } else {
                            --second;
                            if (second >= 10) {
                                mTvCountDown.setText("0" + minute + ":" + second);
                            } else {
                                mTvCountDown.setText("0" + minute + ":0" + second);
                            }
                        }
                    } else { //that means minute isn't 0,then we need jude whether second == 0
                        if (second == 0) {
                            second = 59;
                            --minute;
                            if (minute >= 10) {
                                mTvCountDown.setText(minute + ":" + second);
                            } else {
                                mTvCountDown.setText("0" + minute + ":" + second);
                            }
                        } else {
                            --second;
                            if (second >= 10) {
                                if (minute >= 10) {
                                    mTvCountDown.setText(minute + ":" + second);
                                } else {
                                    mTvCountDown.setText("0" + minute + ":" + second);
                                }
                            } else {
                                if (minute >= 10) {
                                    mTvCountDown.setText(minute + ":0" + second);
                                } else {
                                    mTvCountDown.setText("0" + minute + ":0" + second);
                                }
                            }
                        }
                    }
                    break;

                case 1:
                    if (minute == 0) {
                        // At 0:00 the reservation expires: the countdown stops, the server is
                        // told, and the reservation bar is hidden.
                        if (second == 0) {
                            resetCountDown();
                            reservationOvertimeUpdateStatus(); //预约时间结束更新订单状态
                            BookingIn_RelativeLayout.setVisibility(View.GONE);
                            refresh_data_btn.setVisibility(View.VISIBLE);
                        } else {
                            --second;
                            if (second >= 10) {
                                tx_RetentionTime.setText("0" + minute + ":" + second);
                            } else {
                                tx_RetentionTime.setText("0" + minute + ":0" + second);
                            }
                        }
                    } else { //that means minute isn't 0,then we need jude whether second == 0
                        if (second == 0) {
                            second = 59;
                            --minute;
                            if (minute >= 10) {
                                tx_RetentionTime.setText(minute + ":" + second);
                            } else {
                                tx_RetentionTime.setText("0" + minute + ":" + second);
                            }
                        } else {
                            --second;
                            if (second >= 10) {
                                if (minute >= 10) {
                                    tx_RetentionTime.setText(minute + ":" + second);
                                } else {
                                    tx_RetentionTime.setText("0" + minute + ":" + second);
                                }
                            } else {
                                if (minute >= 10) {
                                    tx_RetentionTime.setText(minute + ":0" + second);
                                } else {
                                    tx_RetentionTime.setText("0" + minute + ":0" + second);
                                }
                            }
                        }
                    }
                    break;

                case 2: //预约中
                    if (minute == 0) {
                        if (second == 0) {
                            resetCountDown();
                            ULog.e(TAG, "此用户预约过车辆，退出APP后重新进入，倒计时完毕");
                            reservationOvertimeUpdateStatus(); //预约时间结束更新订单状态
                            BookingIn_RelativeLayout.setVisibility(View.GONE);
                            refresh_data_btn.setVisibility(View.VISIBLE);
                        } else {
                            --second;
                            if (second >= 10) {
                                tx_RetentionTime.setText("0" + minute + ":" + second);
                            } else {
                                tx_RetentionTime.setText("0" + minute + ":0" + second);
                            }
                        }
                    } else { //that means minute isn't 0,then we need jude whether second == 0
                        if (second == 0) {
                            second = 59;
                            --minute;
                            if (minute >= 10) {
                                tx_RetentionTime.setText(minute + ":" + second);
                            } else {
                                tx_RetentionTime.setText("0" + minute + ":" + second);
                            }
                        } else {
                            --second;
                            if (second >= 10) {
                                if (minute >= 10) {
                                    tx_RetentionTime.setText(minute + ":" + second);
                                } else {
                                    tx_RetentionTime.setText("0" + minute + ":" + second);
                                }
                            } else {
                                if (minute >= 10) {
                                    tx_RetentionTime.setText(minute + ":0" + second);
                                } else {
                                    tx_RetentionTime.setText("0" + minute + ":0" + second);
                                }
                            }
                        }
                    }
                    break;

                case 3:
                    if (minute == 0) {
                        if (second == 0) {
                            resetCountDown();
                            ULog.e(TAG, "此用户将车停在了电子围栏外，退出APP后重新进入，倒计时完毕");
                            mFlRepeatUnlock.setVisibility(View.GONE);
                        } else {
                            --second;
                            if (second >= 10) {
                                tx_RetentionTime.setText("0" + minute + ":" + second);
                            } else {
                                tx_RetentionTime.setText("0" + minute + ":0" + second);
                            }
                        }
                    } else { //that means minute isn't 0,then we need jude whether second == 0
                        if (second == 0) {
                            second = 59;
                            --minute;
                            if (minute >= 10) {
                                tx_RetentionTime.setText(minute + ":" + second);
                            } else {
                                tx_RetentionTime.setText("0" + minute + ":" + second);
                            }
                        } else {
                            --second;
                            if (second >= 10) {
                                if (minute >= 10) {
                                    tx_RetentionTime.setText(minute + ":" + second);
                                } else {
                                    tx_RetentionTime.setText("0" + minute + ":" + second);
                                }
                            } else {
                                if (minute >= 10) {
                                    tx_RetentionTime.setText(minute + ":0" + second);
                                } else {
                                    tx_RetentionTime.setText("0" + minute + ":0" + second);
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stops the Timer so no more ticks are posted, and parks minute and second at -1. Messages
     * already queued on CountTimeHandler still run.
     */
    private void resetCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countDownTask != null) {
            countDownTask = null;
        }
        minute = -1;
        second = -1;
    }

    private String getCurrentActivityName() {
        // Returns the class name of the top activity of the most recent task, as reported by
        // ActivityManager.getRunningTasks(1).
        ActivityManager.RunningTaskInfo cinfo;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        cinfo = runningTaskInfos.get(0);
        ComponentName component;
        component = cinfo.topActivity;
        return component.getClassName();
    }

    /**
     * 获取手机sdk的版本号
     */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机系统版本名
     */
    public static String getSDKRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     *
     * @return
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * True when bindService succeeded, so stopService knows whether to unbind.
     */
    private boolean isBound;

    /**
     * 蓝牙服务连接
     */
    private ServiceConnection mConn = new ServiceConnection() {
        // Publishes the bound service in Constants, registers mCallback for lock events, then
        // checks Bluetooth.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ULog.e(TAG, "onServiceConnected");
            try {
                Constants.bleService = IRemoteService.Stub.asInterface(service);
                Constants.bleService.registerCallback(mCallback);
                ULog.e("注册完服务和回调", "注册完服务和回调");
                showBleTipDialog();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On an unexpected disconnect, the callback is unregistered and the shared reference
            // cleared.
            try {
                if (Constants.bleService != null) {
                    Constants.bleService.unregisterCallback(mCallback);
                    Constants.bleService = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 蓝牙服务的回调
     */
    IRemoteCallback.Stub mCallback = new IRemoteCallback.Stub() {
        /**
         * 检测当前设备是否支持蓝牙
         *
         * @param isFeature 是否支持蓝牙
         * @throws RemoteException
         */
        @Override
        public void bleSupportFeature(boolean isFeature) throws RemoteException {
            // The support flag arrives from the service, and Bluetooth is checked again with it.
            Constants.isSupportFeature = isFeature;
            showBleTipDialog();
        }

        /**
         * 扫描蓝牙的回调
         *
         * @param name    锁的名称
         * @param address 锁的mac地址
         * @param rssi    信号强度
         * @throws RemoteException
         */
        @Override
        public void bleScanResult(String name, String address, int rssi) throws RemoteException {
            // Picks which scanned lock to connect. Names are read as a nine-character number
            // followed by a flag character at index 9, so names need at least ten characters. With
            // no bike held, a K flag connects to any lock when nothing is reserved or targeted;
            // otherwise the targeted or reserved number is matched. While riding, a lock without
            // the K flag whose number equals the held one is connected. After a Bluetooth restart,
            // lastConnectBle is reconnected.
            ULog.e(TAG, "bleScanResult name:" + name + " address:" + address + " rssi:" + rssi);

            String deviceNo = AppUtil.getDeviceNo();

            String flagCharacter = name.substring(9, 10);
            String scanResultStr = name.substring(0, 9);
            if (deviceNo.equals("0")) {
                ULog.e(TAG, "flagCharacter = " + flagCharacter);
                if (flagCharacter.equals("K") && !AppUtil.getIsBookingBikeSuccess() && StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
                    // compareAndSet stops a second hit from starting another connection until
                    // bleStatus reopens the gate. BLE_NAME set here is used later as the device
                    // number.
                    if (connect.compareAndSet(false, true)) {
                        updateDialogText(getString(R.string.in_connection));
                        connectLock(address);
                        Constants.BLE_NAME = scanResultStr;
                    }
                }
                //根据扫码或输入的设备号连接指定的蓝牙锁
                else if (!StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
                    if (StringUtil.isSameNo(name, Constants.specifyLockName)) {
                        ULog.e("连接指定蓝牙锁", "连接指定蓝牙锁: " + Constants.specifyLockName);
                        if (connect.compareAndSet(false, true)) {
                            updateDialogText(getString(R.string.connecting));
                            //连接锁
                            connectLock(address);
                            Constants.BLE_NAME = Constants.specifyLockName;

                        }
                    }
                }

                else if (!StringUtil.isNullOrEmpty(Constants.bookLockName) && StringUtil.isSameNo(name, Constants.bookLockName)) {
                    ULog.e("连接预约蓝牙锁", "连接预约蓝牙锁: " + Constants.bookLockName);
                    if (connect.compareAndSet(false, true)) {
                        updateDialogText(getString(R.string.connecting));
                        //连接锁
                        connectLock(address);
                        Constants.BLE_NAME = Constants.bookLockName;
                    }
                }

            } else if (!flagCharacter.equals("K") && scanResultStr.equals(deviceNo)) {
                //连接当前骑行中的锁
                ULog.e(TAG, "扫描到关锁");
                if (connect.compareAndSet(false, true)) {
                    connectLock(address);
                    Constants.BLE_NAME = scanResultStr;
                }
            } else if (isReConnect && StringUtil.isSameNo(name, lastConnectBle)) {
                ULog.e("断开并重新连接", "连接指定蓝牙锁: " + lastConnectBle);
                if (connect.compareAndSet(false, true)) {
                    connectLock(address);
                    Constants.BLE_NAME = lastConnectBle;
                }
            }
        }

        /**
         * 扫描蓝牙时候出现的错误
         *
         * @param error 错误信息
         * @throws RemoteException
         */
        @Override
        public void bleScanError(String error) throws RemoteException {
            // Scan errors are passed on as String items.
            sendMsg(error);
        }

        /**
         * 连接蓝牙的回调
         *
         * @param status  状态码
         * @param address 锁的mac地址
         * @throws RemoteException
         */
        @Override
        public void bleStatus(int status, String address) throws RemoteException {
            ULog.e(TAG, "bleStatus :" + status);
            // Any status reopens the connect gate. Status 1 posts true; status 0 posts false and,
            // during a targeted unlock, stops scanning.
            connect.set(false);
            if (status == 1) {
                sendMsg(true);
            } else if (status == 0) {
                sendMsg(false);
                if (!StringUtil.isNullOrEmpty(Constants.specifyLockName)) {
                    Constants.bleService.stopBleScan();
                }
            }
        }

        /**
         * 小蓝帽操作错误回调
         *
         * @param cmd 错误命令
         * @param msg 错误信息
         * @throws RemoteException
         */
        @Override
        public void bleCmdError(int cmd, String msg) throws RemoteException {
            ULog.e(TAG, "bleCmdError :" + cmd + " msg:" + msg);
            // Lock command errors become BleErrorData items.
            BleErrorData errorData = new BleErrorData(cmd, msg);
            sendMsg(errorData);
        }

        @Override
        public void bleGetBike(String version, String keySerial, String mac, String vol) throws RemoteException {
            ULog.e(TAG, "bleGetBike  version = " + version + "keySerial = " + keySerial + " mac = " + mac + "vol = " + vol);
            // The lock identity becomes a BleGetBike item.
            BleGetBike bleGetBike = new BleGetBike(version, keySerial, mac, vol);
            sendMsg(bleGetBike);
        }

        @Override
        public void bleGetRecord(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index, String Cap, String Vol) throws RemoteException {
            ULog.e(TAG, "bleGetRecord");
            ULog.e("查看bleGetRecord信息", "bleGetRecord: phone == " + phone
                    + ",bikeTradeNo == "
                    + bikeTradeNo
                    + ",timestamp == "
                    + timestamp
                    + ",transType == "
                    + transType
                    + ",index == "
                    + index
                    + ",Cap == "
                    + Cap
                    + ",Vol == "
                    + Vol
            );

            // The trade record becomes a BleGetRecord item.
            BleGetRecord bleGetRecord = new BleGetRecord(phone, bikeTradeNo, timestamp, transType, mackey, index, Cap, Vol);
            sendMsg(bleGetRecord);
        }

        @Override
        public void bleQueryLockState(boolean state) throws RemoteException {
            // The lock state becomes a QueryLockStateBean item.
            QueryLockStateBean queryLockStateBean = new QueryLockStateBean(state);
            sendMsg(queryLockStateBean);
        }

        @Override
        public void bleQueryRuningStatus(String timestamp, String vol, boolean buzzerState, boolean elecState, int recordNum) throws RemoteException {
        }

        @Override
        public void bleGyroCollect(int state) throws RemoteException {
        }

        @Override
        public void bleModeControl(boolean control) throws RemoteException {
            ULog.e(TAG, "bleModeControl = " + control);
            // The mode command answer becomes a bleModeControlBean item.
            bleModeControlBean bleModeControlBean = new bleModeControlBean(control);
            sendMsg(bleModeControlBean);
        }

        @Override
        public void bleFetchController(double vol, double elec, double speed, int freq, int fault, boolean collect, boolean control, int mode, double ride) throws RemoteException {

        }

        @Override
        public void bleFetchBms(double temp, int leftVolume, int loop, int maxInterval, int currentInterval, int maxVolume, int soc, int bmsVol, int bmsElec) throws RemoteException {

        }

        @Override
        public void bleControllerBms(String controller, String bms) throws RemoteException {

        }

        @Override
        public void bleActivateState(int state) throws RemoteException {

        }

        @Override
        public void bleBatteryControlState(int state) throws RemoteException {
            ULog.e(TAG, "bleBatteryControlState = " + state);
            // The battery control state is posted as an item, but onBleCallbackListener has no
            // branch for that type.
            bleBatteryControlState bleBatteryControlstate = new bleBatteryControlState(state);
            sendMsg(bleBatteryControlstate);
        }

        /**
         * 小蓝帽的回调
         *
         * @param cmd 命令
         * @throws RemoteException
         */
        @Override
        public void bleCmdReply(int cmd) throws RemoteException {
            ULog.e(TAG, "bleCmdReply :" + cmd);
            // Command replies; BleReply tells open, record and close replies apart.
            BleReply replyData = new BleReply(cmd);
            sendMsg(replyData);
        }

        /**
         * 设置控制器电源的回调
         *
         * @param isSuccess 是否成功
         * @throws RemoteException
         */
        @Override
        public void controllerPowerCallBack(boolean isSuccess) throws RemoteException {
        }
    };


    /**
     * @param msg 传递
     * @Description 把蓝牙回调数据发送到主线程处理
     */
    private synchronized void sendMsg(Object msg) {
        // Called from binder threads. The message carries the object to BleHandler on the main
        // thread, and synchronized serialises concurrent callbacks while the message is obtained
        // and sent.
        Message mSendMessage = mHandler.obtainMessage();
        mSendMessage.what = 1;
        mSendMessage.obj = msg;
        mHandler.sendMessage(mSendMessage);
    }


    /**
     * @param mode 模式
     * @param type 类型
     * @Title: modelControl
     * @Description: 延迟1秒发送模式控制命令
     */
    private void modelControl(final int mode, final int type) {

        // Sends the mode command 1 s later through the shared getTimer, cancelling any pending
        // delayed command.
        if (getTimer != null) {
            getTimer.cancel();
            getTimer = null;
        }

        getTimer = new Timer();
        getTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Constants.bleService != null) {
                    try {
                        Constants.bleService.modeControl(mode, type);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    /**
     * @param address 连接锁的mac地址
     * @Description 延迟300ms连接锁
     */
    private void connectLock(final String address) throws RemoteException {
        // Connects 300 ms later through the shared getTimer, replacing any pending delayed
        // command. Errors inside the task are only logged.
        if (getTimer != null) {
            getTimer.cancel();
            getTimer = null;
        }

        getTimer = new Timer();
        getTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (Constants.bleService != null) {
                        Constants.bleService.connectLock(address);
                        ULog.e(TAG, "延迟300ms连接");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }


    /**
     * Reconnect state. isClosedBle is set when Bluetooth turns off, and lastConnectBle holds the
     * lock in use at that moment. isReConnect is set when Bluetooth turns back on and stays set
     * until the reconnected lock is handled in onBleCallbackListener.
     */
    private boolean isClosedBle;
    private String lastConnectBle;
    private boolean isReConnect;

    /**
     * The user cancelled: the link drops, the scan target is cleared, both timeouts are cancelled,
     * and the QR scanner resumes if it sent the number.
     */
    private BroadcastReceiver CancelLockingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disconnectLock();
            Constants.specifyLockName = "";

            if (mRandomOpenCountDownTime != null) {
                mRandomOpenCountDownTime.cancel();
            }

            if (mScanCountDownTime != null) {
                mScanCountDownTime.cancel();
            }

            if (!StringUtil.isNullOrEmpty(mFromWhere) && mFromWhere.equals("ScanQRCodeActivityNew")) {
                Intent resumeScanIntent = new Intent("RESUME_SCAN_FUNCTION");
                sendBroadcast(resumeScanIntent);
            }
        }
    };

    /**
     * Sender of the last unlock number, taken from the fromWhere extra.
     */
    private String mFromWhere = "";

    /**
     * 调用次数
     */
    private Integer RequestTimes = 0;
    /**
     * 上次搜索的经纬度对象
     */
    private LatLng lastLatLng;
    /**
     * 地图中心经纬度对象
     */
    private LatLng thisLatLng;
    /**
     * 地图中心点纬度
     */
    private Double thisLan;
    /**
     * 地图中心点经度
     */
    private Double thisLon;
    /**
     * 上次搜索的纬度
     */
    private Double lastLan;
    /**
     * 上次搜索的经度
     */
    private Double lastLon;
    /**
     * 预约车辆的经纬度
     */
    private double Longitude, Latitude;
    /**
     * Type picked for booking: "1" moped, "0" bicycle. It stays null until a type choice or a
     * marker click sets it.
     */
    private String BicyCleTypeName;

    /**
     * 用于保存定位点
     */
    class LocationEntity {
        /**
         * A stored fix, with the time it was stored.
         */
        BDLocation location;
        long time;
    }

}
