/*
 * The unlock button does no lookup itself. It broadcasts the trimmed number together with a marker
 * naming this screen as the source; empty input only shows a toast. A receiver for CLOSE_LIGHT is
 * registered in initData and unregistered in onDestroy, so the torch can be switched off from
 * outside while the screen exists. The torch state lives in torchOn, which setTorch updates before
 * it touches the camera.
 */
package com.prinonia.mintbike.model.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.utils.constants.Constants;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.string.StringUtil;

/**
 * 手动输入车辆编号开锁。编号以SCAN_UNLOCK_SEND_DEVICE_NO广播发给首页，由首页查询并开锁；
 * 本界面留在原处，开锁后由骑行界面关闭。另有手电筒开关，首页确认编号后发CLOSE_LIGHT关掉它。
 */
public class ManualUnlockingActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_bike_no;
    private Button btn_unlock;
    private TextView btn_torch;
    /**
     * Records what the button shows, not whether the flash really lit. onDestroy reads it to
     * decide whether to switch the torch off.
     */
    private boolean torchOn = false;

    private BroadcastReceiver closeLightReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTorch(false);
        }
    };

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.manual_unlocking_title))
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
        return R.layout.activity_manual_unlocking;
    }

    @Override
    protected void initView() {
        et_bike_no = findViewById(R.id.et_manual_bike_no);
        btn_unlock = findViewById(R.id.btn_manual_unlock);
        btn_torch = findViewById(R.id.btn_manual_torch);
    }

    @Override
    protected void initData() {
        // Must stay paired with the unregisterReceiver call in onDestroy, because unregistering a
        // receiver that was never registered throws.
        registerReceiver(closeLightReceiver, new IntentFilter(Constants.CLOSE_LIGHT));
    }

    @Override
    protected void initListener() {
        btn_unlock.setOnClickListener(this);
        btn_torch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_manual_unlock:
                String deviceNo = et_bike_no.getText().toString().trim();
                if (StringUtil.isNullOrEmpty(deviceNo)) {
                    showToast(getString(R.string.manual_unlocking_empty));
                    return;
                }
                Intent intent = new Intent(Constants.SCAN_UNLOCK_SEND_DEVICE_NO);
                intent.putExtra("scanDeviceNo", deviceNo);
                // fromWhere lets the receiver tell this source apart from other senders of the
                // same action.
                intent.putExtra("fromWhere", "ManualUnlockingActivity");
                sendBroadcast(intent);
                break;
            case R.id.btn_manual_torch:
                // Each tap flips the stored state, and setTorch then makes the text offer the
                // opposite action.
                setTorch(!torchOn);
                break;
        }
    }

    /**
     * 开关闪光灯（Android 6.0起由系统相机服务控制；没有闪光灯时只改按钮状态）
     */
    private void setTorch(boolean on) {
        torchOn = on;
        // Below Android 6.0 there is no CameraManager torch call, so only the button changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String[] cameraIds = manager.getCameraIdList();
                // Only the first listed camera is used. With no cameras nothing is switched, and
                // if that camera has no flash the call throws; the exception is logged and the
                // button still changes.
                if (cameraIds.length > 0) {
                    manager.setTorchMode(cameraIds[0], on);
                }
            } catch (Exception e) {
                ULog.e(TAG, "torch: " + e);
            }
        }
        btn_torch.setSelected(on);
        btn_torch.setText(on ? R.string.manual_unlocking_torch_off : R.string.manual_unlocking_torch_on);
    }

    @Override
    protected void onDestroy() {
        if (torchOn) {
            setTorch(false);
        }
        unregisterReceiver(closeLightReceiver);
        super.onDestroy();
    }
}
