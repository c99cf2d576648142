/*
 * Shows the power bank number bound to the current user and lets the user unbind it. On load it
 * fetches the same user summary the personal center uses, but writes only its power bank field to
 * the screen. The title bar's right action opens a confirm dialog built in initView from an
 * inflated layout. Confirming closes the dialog and posts the unbind request, and a successful
 * reply finishes the screen.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.UserInfoCenter;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.log.ULog;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 解除充电宝
 */

public class PowerBankActivity extends BaseActivity implements View.OnClickListener {
    private LayoutInflater inflater;
    private TextView tv_charging_treasure_number;
    private Button btn_cancelExit;
    private Button btn_sureExit;
    private Dialog dialog;
    private View unbind_view;
    /**
     * Set from a successful summary reply. It is read only to fill the number view.
     */
    private UserInfoCenter dates;
    private String mPowerBank;


    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_my_charge_treasure))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightText(getString(R.string.text_bound))
                .setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This title action is the only way to open the unbind confirmation.
                        showPopupWindow(view);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_power_bank;
    }

    @Override
    protected void initView() {
        tv_charging_treasure_number = ((TextView) findViewById(R.id.tv_charging_treasure_number));
        inflater = LayoutInflater.from(this);
        dialog = new Dialog(this, R.style.dialog);
        // Both dialog buttons live in this inflated layout, so they are looked up on unbind_view
        // rather than the activity.
        unbind_view = inflater.inflate(R.layout.layout_unbund_charging_treasure, null);
        btn_cancelExit = ((Button) unbind_view.findViewById(R.id.btn_cancelExit));
        btn_sureExit = ((Button) unbind_view.findViewById(R.id.btn_sureExit));
    }

    @Override
    protected void initData() {
        getUserInfoCenter();
    }

    /**
     * Only the dialog's buttons get listeners, and they work because initView has already found
     * them.
     */
    @Override
    protected void initListener() {
        btn_cancelExit.setOnClickListener(this);
        btn_sureExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancelExit://取消
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            case R.id.btn_sureExit://解除
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                // The confirmation is closed first, so the loading dialog shown by unbindPowerBank
                // is the one left on screen.
                unbindPowerBank();//请求解绑充电宝接口
                break;
        }
    }

    private void showPopupWindow(View view) {
        dialog.setContentView(unbind_view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    private void unbindPowerBank() {
        String url = Url.BaseUrlCenter + "BindPowerBank";
        HashMap<String, String> parameter = new HashMap<>();
        // Unbinding reuses the bind endpoint and sends PowerBank as null along with the user's
        // access code.
        parameter.put("PowerBank", null);
        parameter.put("UserGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        // Sent as a POST. The loading dialog is dismissed at the start of onSuccess, whatever the
        // result.
        post(url, this, parameter, new JsonCallback<BaseModel<String>>(this) {
            @Override
            public void onSuccess(BaseModel<String> resultBaseModel, Call call, Response response) {
                dismissLoadingDialog();
                ULog.d("chenmuxigetBindPowerBank", "  " + resultBaseModel);
                // A refusal shows the server's message and keeps the screen.
                if (resultBaseModel.IsSuccess) {
                    showToast("解除成功");
                    // Returns to the previous screen. If that is the personal center, its onResume
                    // fetches the summary again.
                    finish();
                } else {
                    showToast(resultBaseModel.Message);
                }
            }
        });
    }

    /**
     * 获取个人中心首页信息
     */
    private void getUserInfoCenter() {
        System.out.println("进行用户个人中心首页面信息查询...");
        // The query is the same as the personal center's: one UserGuid parameter taken from the
        // access code.
        String url = Url.BaseUrlCenter + "GetUserInfoCenterByUserGuid";
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("UserGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        get(url, this, parameter, new JsonCallback<BaseModel<UserInfoCenter>>(this) {
            @Override
            public void onSuccess(BaseModel<UserInfoCenter> userInfoCenterBaseModel, Call call, Response response) {
                dismissLoadingDialog();
                if (userInfoCenterBaseModel.IsSuccess && userInfoCenterBaseModel.ResObject != null) {
                    System.out.println("个人中心首页面信息：" + userInfoCenterBaseModel.ResObject.toString());
                    dates = userInfoCenterBaseModel.ResObject;
                    // Shows the bound number as returned. If the field is empty, the view shows no
                    // text.
                    tv_charging_treasure_number.setText(dates.getPowerBank());
                }
            }
        });
    }
}
