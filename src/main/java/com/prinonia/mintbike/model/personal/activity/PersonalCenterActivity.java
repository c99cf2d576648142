/*
 * Shows the signed-in user's personal center: it fetches a summary of the user's riding figures,
 * fills the avatar and the counters, and sends taps on its rows to other screens. initView finds
 * the page views and also inflates the bind prompt that one shared dialog shows. initListener
 * attaches this activity as click handler to both the page rows and that prompt's buttons, so it
 * needs the fields initView fills. The fetched summary is kept in dates, and the power bank row
 * reads it to choose between the bind prompt and the power bank screen. The summary is requested
 * from initData and again on each onResume, so coming back from another screen refreshes the
 * figures.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.bean.UserInfoCenter;
import com.prinonia.mintbike.bean.basemodel.BaseModel;
import com.prinonia.mintbike.callback.JsonCallback;
import com.prinonia.mintbike.finals.Url;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.image.ImageLoaderUtil;
import com.prinonia.mintbike.utils.log.ULog;
import com.prinonia.mintbike.utils.string.StringUtil;
import com.prinonia.mintbike.view.CircleImageView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人中心
 */

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView btn_head_portrait;//头像
    private RelativeLayout rl_me_wallet;
    private RelativeLayout rl_my_trip;
    private RelativeLayout rl_invite_friends;
    private RelativeLayout rl_user_guide;
    private RelativeLayout rl_settings;
    private LayoutInflater inflater;
    private View binding_view;
    private Button btn_cancelExit;
    private Button btn_sureExit;
    private ImageLoaderUtil imageUtil;
    /**
     * A single dialog that is reused for every bind prompt. showPopupWindow sets its content to
     * binding_view each time before showing it.
     */
    private Dialog dialog;
    private TextView tx_cu_cycling;
    private TextView tx_ar_saving;
    private TextView tx_sp_achievement;
    /**
     * Holds the latest summary from a successful reply. It stays null until the first such reply
     * arrives, and the power bank row checks for that.
     */
    private UserInfoCenter dates;
    private TextView tv_power_value;
    private RelativeLayout rl_battery_charging;


    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_personal_center))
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
        return R.layout.activity_personal_center;
    }

    @Override
    protected void initView() {
        imageUtil = new ImageLoaderUtil(this);
        inflater = LayoutInflater.from(this);
        dialog = new Dialog(this, R.style.dialog);
        // Both dialog buttons come from this inflated view rather than the activity layout. That
        // is why they are looked up on binding_view.
        binding_view = inflater.inflate(R.layout.layout_binding_charging_treasure, null);
        btn_cancelExit = ((Button) binding_view.findViewById(R.id.btn_cancelExit));
        btn_sureExit = ((Button) binding_view.findViewById(R.id.btn_sureExit));
        btn_head_portrait = ((CircleImageView) findViewById(R.id.btn_head_portrait));
        tx_cu_cycling = ((TextView) findViewById(R.id.tx_cu_cycling));
        tx_ar_saving = ((TextView) findViewById(R.id.tx_ar_saving));
        tx_sp_achievement = ((TextView) findViewById(R.id.tx_sp_achievement));
        tv_power_value = ((TextView) findViewById(R.id.tv_power_value));
        rl_me_wallet = ((RelativeLayout) findViewById(R.id.rl_me_wallet));
        rl_my_trip = ((RelativeLayout) findViewById(R.id.rl_my_trip));
        rl_invite_friends = ((RelativeLayout) findViewById(R.id.rl_invite_friends));
        rl_user_guide = ((RelativeLayout) findViewById(R.id.rl_user_guide));
        rl_battery_charging = ((RelativeLayout) findViewById(R.id.rl_battery_charging));
        rl_settings = ((RelativeLayout) findViewById(R.id.rl_settings));
    }

    @Override
    protected void initData() {
        getUserInfoCenter();  //获取用户信息中心首页信息
    }

    /**
     * Asks for the current user's summary by access code and shows the loading dialog until
     * onSuccess runs. dates and the figures change only on a reply that succeeded and carries an
     * object. Any other reply leaves the figures from the previous fetch on screen.
     */
    private void getUserInfoCenter() {
        System.out.println("进行用户个人中心首页面信息查询...");
        String url = Url.BaseUrlCenter + "GetUserInfoCenterByUserGuid";
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("UserGuid", AppUtil.getAccessCode());
        showLoadingDialog();
        get(url, this, parameter, new JsonCallback<BaseModel<UserInfoCenter>>(this) {
            @Override
            public void onSuccess(BaseModel<UserInfoCenter> userInfoCenterBaseModel, Call call, Response response) {
                dismissLoadingDialog();
                // Both checks are needed: IsSuccess alone does not guarantee a ResObject, and
                // DisplayPersonalInformation dereferences it right away.
                if (userInfoCenterBaseModel.IsSuccess && userInfoCenterBaseModel.ResObject != null) {
                    System.out.println("个人中心首页面信息：" + userInfoCenterBaseModel.ResObject.toString());
                    dates = userInfoCenterBaseModel.ResObject;
                    DisplayPersonalInformation(userInfoCenterBaseModel.ResObject);
                }
            }
        });
    }

    //显示个人信息
    private void DisplayPersonalInformation(UserInfoCenter userInfoCenter) {

        // The avatar is loaded only when the URL is non-empty and is not the literal text "null".
        // Otherwise the view keeps whatever image it already shows.
        if (!StringUtil.isNullOrEmpty(userInfoCenter.getPhotoUrl())&&!userInfoCenter.getPhotoUrl().equals("null"))
            ImageLoaderUtil.imageLoader.displayImage(userInfoCenter.getPhotoUrl(), btn_head_portrait, ImageLoaderUtil.options);
        // Units are appended as plain text. For example, a distance of 12 is shown as "12km".
        tx_cu_cycling.setText(userInfoCenter.getDistance() + "km");
        tx_ar_saving.setText(userInfoCenter.getCarbon() + "kg");
        tx_sp_achievement.setText(userInfoCenter.getCalorieExpend() + "cal");
        // Concatenating with "" turns the value into a String, so it is shown as text and a number
        // is not taken for a resource id by setText.
        tv_power_value.setText(userInfoCenter.getTotalPowerValue() + "");
    }

    /**
     * The last two buttons belong to the inflated dialog view, not to the activity layout. onClick
     * tells them apart by id in the same switch as the page rows.
     */
    @Override
    protected void initListener() {
        btn_head_portrait.setOnClickListener(this);
        rl_me_wallet.setOnClickListener(this);
        rl_my_trip.setOnClickListener(this);
        rl_invite_friends.setOnClickListener(this);
        rl_user_guide.setOnClickListener(this);
        rl_battery_charging.setOnClickListener(this);
        rl_settings.setOnClickListener(this);
        btn_cancelExit.setOnClickListener(this);
        btn_sureExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click builds a fresh Intent, and only cases that start a screen give it a target
        // class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_head_portrait:  //个人资料
                intent.setClass(this, PerInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_me_wallet:  //我的钱包
                intent.setClass(this, MyWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_my_trip:  //我的行程
                intent.setClass(this, MyTripActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_invite_friends:  //邀请好友
                intent.setClass(this, InviteFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_user_guide:  //用户指南
                intent.setClass(this, UserGuideActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_battery_charging:  //充电宝
                // Until the figures have arrived the row does nothing. An empty power bank number
                // means none is bound, so the bind prompt is shown instead of the power bank screen.
                if (dates == null) {
                    break;
                }
                if (StringUtil.isEmpty(dates.getPowerBank())) {
                    showPopupWindow(v);
                } else {
                    intent.setClass(this, PowerBankActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_settings:  //设置
                intent.setClass(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_cancelExit:  //取消
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                break;
            // The prompt is closed before moving to the bind screen. When the user returns,
            // onResume fetches the summary again, so dates picks up a newly bound number.
            case R.id.btn_sureExit:  //去绑定充电宝
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                intent.setClass(this, BindingChargingTreasureActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
         // Refetches the summary on every resume so the figures and dates reflect changes made on
         // other screens.
         getUserInfoCenter();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ULog.e(TAG, "PersonalCenterActivity的onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ULog.e(TAG, "PersonalCenterActivity的onDestroy");
        // Dismissing a dialog that is still showing keeps its window from staying attached to a
        // destroyed activity.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the bind prompt as the shared dialog's content, centres it and shows it.
     */
    private void showPopupWindow(View view) {
        dialog.setContentView(binding_view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }
}
