/*
 * Scans a bike QR code and passes the decoded device number on in one of two ways. When launched
 * with the extra fromReportFailure equal to "fromReportFailure", it returns the number as an
 * activity result and finishes. Otherwise it broadcasts the number under the action
 * SCAN_UNLOCK_SEND_DEVICE_NO and stays open. initView sets FromReportFailure and initListener
 * reads it, so initView must run first. The camera and recognition start in onStart and onResume
 * and are released in onStop and onDestroy.
 */
package com.prinonia.mintbike.model.home.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.string.StringUtil;

public class ScanQRCodeActivityNew extends BaseActivity implements QRCodeView.Delegate, View.OnClickListener {
    @Bind(R.id.zxingview)
    ZXingView mQRCodeView;
    @Bind(R.id.ManualInputBtn)
    ImageButton ManualInputBtn;
    @Bind(R.id.OpenFlashlightBtn)
    ImageButton OpenFlashlightBtn;
    private Dialog dialog;
    private TextView unlock_failed_cancelBtn;
    private TextView unlock_failed_sureBtn;

    /**
     * Local record of the flashlight state; onClick flips it on each press, starting from off.
     */
    private boolean flashlightOpen;
    private boolean FromReportFailure = false;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.rich_scan))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScanQRCodeActivityNew.this.finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_qrcode_new;
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        scanSuccess(result);
        vibrate();
        // Recognition restarts only after 7000 ms, so the same code is not decoded again straight
        // away.
        mQRCodeView.startSpotDelay(7000);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // After a camera error, recognition is simply started again.
        mQRCodeView.startSpot();
    }

    private void scanSuccess(String result) {

        if (result.equals("")) {
            Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
        } else {//发送设备号
            if (FromReportFailure) {//来自失败上报 界面
                Intent intent = new Intent();
                intent.putExtra("deviceNo", result);
                // The caller receives the number in the extra deviceNo, with result code
                // Constants.RESULTCODE_BROKEN_UPLOAD_SCAN_DEVICENO.
                setResult(Constants.RESULTCODE_BROKEN_UPLOAD_SCAN_DEVICENO, intent);
                finish();
            } else {//来自解锁 界面
                ULog.e(TAG, "车辆设备号BicycleNumber：" + result);
                // Receivers read the number from scanDeviceNo and the sender from fromWhere. This
                // activity is not finished here.
                Intent intent = new Intent("SCAN_UNLOCK_SEND_DEVICE_NO");
                intent.putExtra("scanDeviceNo", result);
                intent.putExtra("fromWhere", "ScanQRcodeActivity");
                sendBroadcast(intent);
            }
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates once for 200 ms to confirm a successful scan.
        vibrator.vibrate(200);
    }

    @Override
    public void initView() {
        mQRCodeView.setDelegate(this);

        // The dialog and its two buttons are built here so that initListener can attach click
        // handlers to them.
        dialog = new Dialog(this, R.style.dialog);
        View UnlockFalse_view = LayoutInflater.from(this).inflate(R.layout.unlock_failed, null);
        unlock_failed_cancelBtn = UnlockFalse_view.findViewById(R.id.unlock_failed_cancelBtn);
        unlock_failed_sureBtn = UnlockFalse_view.findViewById(R.id.unlock_failed_sureBtn);

        Intent intent = getIntent();
        if (intent != null) {
            String mFromReportFailure = intent.getStringExtra("fromReportFailure");
            if (!StringUtil.isNullOrEmpty(mFromReportFailure)) {//来自失败上报页面
                // Only this exact value switches to report mode and hides the manual-input and
                // flashlight buttons. Any other value keeps the unlock mode.
                if (mFromReportFailure.equals("fromReportFailure")) {
                    FromReportFailure = true;
                    ManualInputBtn.setVisibility(View.GONE);
                    OpenFlashlightBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // In report mode the two hidden buttons get no listener.
        if (!FromReportFailure) {
            ManualInputBtn.setOnClickListener(this);
            OpenFlashlightBtn.setOnClickListener(this);
        }
        unlock_failed_cancelBtn.setOnClickListener(this);
        unlock_failed_sureBtn.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // The camera is started before recognition, because spotting reads frames from the open
        // camera.
        mQRCodeView.startCamera();
        mQRCodeView.startSpot();
        super.onStart();
    }

    @Override
    protected void onResume() {
        mQRCodeView.startSpotAndShowRect(); // 显示扫描框，并开始识别
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Releasing the camera in onStop pairs with starting it in onStart, so each return to the
        // screen reopens it.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        dismissLoadingDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ManualInputBtn://手动输入
                Intent intent = new Intent();
                intent.setClass(this, ManualUnlockingActivity.class);
                startActivity(intent);
                break;
            case R.id.OpenFlashlightBtn://开启/关闭闪光灯
                // Chooses open or close from the stored flag, then updates the flag to match.
                if (!flashlightOpen) {
                    mQRCodeView.openFlashlight();
                    flashlightOpen = true;
                } else {
                    mQRCodeView.closeFlashlight();
                    flashlightOpen = false;
                }
                break;
            case R.id.unlock_failed_cancelBtn:
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                // The cancel button also closes the scan screen, whereas the confirm button below
                // only closes the dialog.
                finish();
                break;
            case R.id.unlock_failed_sureBtn:
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
        }
    }
}
