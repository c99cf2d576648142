/*
 * Shows the user-guide menu, where four rows each open a separate help screen and a call button
 * opens a centred dialog asking whether to phone customer service. The dialog and its content view
 * are built once in initView and reused on every open. Its confirm button requests CALL_PHONE, and
 * the granted callback dials the number shown in the dialog. initListener needs initView to have
 * run first, since it attaches this activity as the click listener to fields that initView fills,
 * including the dialog's two buttons.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.utils.basics.PackageUtils;
import com.prinonia.mintbike.utils.constants.Constants;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * @描述：用户指南界面
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {
    //没有解锁   如何存入保证金  如何充值押金  故障报修
    private RelativeLayout rl_user_guide_no_lock, rl_user_guide_deposit_instructions,
            rl_btn_user_guide_top_up_instructions, rl_failure_report;
    //电话客服
    private Button btn_user_guide_call;
    //版本号
    private TextView mIdAppVersion;
    //拨打电话覆盖层
    private LayoutInflater inflater;   // 转换器
    /**
     * These three views belong to the inflated Call_customer_service layout, not the activity
     * layout, so they are looked up on that view rather than through the activity's findViewById.
     */
    private TextView call_cancelBtn, call_sureBtn,phoneNumber;   // 拨打电话的取消和确定按钮
    /**
     * Inflated once and handed to the dialog as its content each time the call button is pressed,
     * so text and listeners set on its children persist between openings.
     */
    private View Call_customer_service;  //拨打电话覆盖层布局
    private Dialog dialog;     //dialog布局

    @Override
    protected void initTitleBar() {
        // The back arrow only closes this screen; nothing is returned to the caller.
        initBackTitle(getString(R.string.text_user_fingerpost)).setLeftImage(R.mipmap.back).setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide;
    }

    @Override
    protected void initView() {
        rl_user_guide_no_lock = (RelativeLayout) findViewById(R.id.rl_user_guide_no_lock);
        rl_user_guide_deposit_instructions = (RelativeLayout) findViewById(R.id.rl_user_guide_deposit_instructions);
        rl_btn_user_guide_top_up_instructions = (RelativeLayout) findViewById(R.id.rl_btn_user_guide_top_up_instructions);
        rl_failure_report = (RelativeLayout) findViewById(R.id.rl_failure_report);
        btn_user_guide_call = (Button) findViewById(R.id.btn_user_guide_call);
        inflater = LayoutInflater.from(this);
        // Created up front rather than on first use, so initListener can wire the dialog's buttons
        // before the dialog is ever shown.
        dialog = new Dialog(this,R.style.dialog);
        // Inflated with no parent; the view gets attached only when showPopupWindow passes it to
        // setContentView.
        Call_customer_service = inflater.inflate(R.layout.layout_call_customer_service, null);
        call_cancelBtn = (TextView)Call_customer_service.findViewById(R.id.call_cancelBtn);
        call_sureBtn = (TextView)Call_customer_service.findViewById(R.id.call_sureBtn);
        phoneNumber = (TextView)Call_customer_service.findViewById(R.id.phone_number);
        mIdAppVersion = (TextView) findViewById(R.id.id_app_version);
    }

    @Override
    protected void initData() {
        String versionName = PackageUtils.getVersionName(this);
        // 版本号
        mIdAppVersion.setText(getString(R.string.text_version_no) + "V" + versionName);
    }

    @Override
    protected void initListener() {
        rl_user_guide_no_lock.setOnClickListener(this);
        rl_user_guide_deposit_instructions.setOnClickListener(this);
        rl_btn_user_guide_top_up_instructions.setOnClickListener(this);
        rl_failure_report.setOnClickListener(this);
        btn_user_guide_call.setOnClickListener(this);
        call_cancelBtn.setOnClickListener(this);
        call_sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four navigation cases replace and use this intent; the call-related cases never
        // touch it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_user_guide_no_lock:
                //没有解锁
                intent = new Intent(UserGuideActivity.this,CanOpenLockActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_user_guide_deposit_instructions:
                //如何存入保证金
                intent = new Intent(UserGuideActivity.this,DepositInstructionsActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_btn_user_guide_top_up_instructions:
                //如何充值押金
                intent = new Intent(UserGuideActivity.this,InstructionsActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_failure_report:
                //故障报修
                intent = new Intent(UserGuideActivity.this,ReportFailureActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_user_guide_call:
                //电话客服
                showPopupWindow(v);
                break;
            case R.id.call_cancelBtn:
                //取消      拨打电话
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.call_sureBtn:
                //确定
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                // ACTION_CALL dials straight away without a confirm screen, which needs the
                // CALL_PHONE permission: it is asked for here, and onRequestPermissionsResult
                // dials once it is granted.
                AndPermission.with(this)
                        .requestCode(Constants.REQUEST_CODE_CALL_PHONE)
                        .permission(Manifest.permission.CALL_PHONE)
                        .send();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The system result is handed to AndPermission, which reports back through this listener;
        // onFailed is empty, so a refusal just leaves the screen as it is without dialling.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // The number comes from the text shown in the dialog, so the dialog layout's
                // phone_number text is what gets dialled.
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The displayed number is prefixed with tel: to form the URI ACTION_CALL expects;
                // for example, text 12345 becomes tel:12345.
                Uri data = Uri.parse("tel:"+phoneNumber.getText().toString());
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
            }
        });
    }
    //弹出拨打电话对话框
    private void showPopupWindow(View view) {
        // The same view instance is set as content on every open, so the dialog always shows the
        // layout inflated in initView.
        dialog.setContentView(Call_customer_service);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
