/*
 * Settings screen with two actions: opening ChooseLanguageActivity, and logging out after a
 * centered confirmation dialog. The dialog and its view are built once in initView, and its two
 * buttons go through the same onClick as the screen's rows. A language observer is created with
 * the application-wide observable and updates the language label when notified; onDestroy detaches
 * it. Logging out clears stored data, opens LoginActivity and closes this screen.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.model.home.activity.LoginActivity;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.language.SwitchLanguageObservable;
import com.prinonia.mintbike.utils.language.SwitchLanguageObserver;

/**
 * 设置（选择语言、退出登录）
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_choose_language;
    private TextView tv_setting_language,tv_out_log;

    /**
     * Built once and reused each time logout is tapped; showPopupWindow only sets its content and
     * shows it.
     */
    private Dialog dialog;
    private Button btn_cancelExit;
    private Button btn_sureExit;
    private View log_out_view;
    private LayoutInflater inflater;
    private SwitchLanguageObservable obs;
    /**
     * Refreshes the language label while this screen is alive; onDestroy removes it from obs.
     */
    private SwitchLanguageObserver obser;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_setting)).setLeftImage(R.mipmap.back)//设置左边图标
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(SettingActivity.this);
        dialog = new Dialog(SettingActivity.this, R.style.dialog);

        // The confirmation view is inflated once with no parent; its buttons are found here so
        // initListener can attach this activity to them.
        log_out_view = inflater.inflate(R.layout.log_out, null);
        btn_cancelExit = (Button) log_out_view.findViewById(R.id.btn_cancelExit);
        btn_sureExit = (Button) log_out_view.findViewById(R.id.btn_sureExit);


        rl_choose_language  = (RelativeLayout) findViewById(R.id.rl_choose_language);
        tv_setting_language = (TextView) findViewById(R.id.tv_setting_language);

        tv_out_log = (TextView) findViewById(R.id.tv_out_log);

        MyApplication myApplication = (MyApplication) getApplication();
        obs = myApplication.getSwitchLangObs();
        obser = new SwitchLanguageObserver(obs);
        obser.setOnObserverChange(new SwitchLanguageObserver.ObserverChange() {
            @Override
            public void observerChange() {
                // Reloads the string from resources, so the label follows the newly chosen
                // language without restarting the screen.
                tv_setting_language.setText(R.string.language);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        rl_choose_language.setOnClickListener(this);
        tv_out_log.setOnClickListener(this);
        btn_cancelExit.setOnClickListener(this);
        btn_sureExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_choose_language:
                intent = new Intent(SettingActivity.this, ChooseLanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_out_log:
                showPopupWindow(view);
                break;
            case R.id.btn_cancelExit:
                if (dialog.isShowing()&&dialog!=null){
                    dialog.cancel();
                }
                break;
            case R.id.btn_sureExit:
                if (dialog.isShowing()&&dialog!=null){
                    dialog.cancel();
                }
                // Stored login data is cleared before LoginActivity is started, so the login
                // screen sees the user as logged out.
                AppUtil.removeDataAfterLoginout();

                intent = new Intent(SettingActivity.this, LoginActivity.class);
                startActivity(intent);
                showToast(getString(R.string.text_cancellation_of_success));
                finish();
                break;

        }
    }


    /**
     * Reuses the same dialog and view on every call, so repeated taps do not build new dialogs.
     */
    private void showPopupWindow(View view) {
        dialog.setContentView(log_out_view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removing the observer here stops the application-wide observable from notifying this
        // destroyed screen.
        if (obs != null && obser != null) {
            obs.deleteObserver(obser);
        }
        super.onDestroy();

    }
}
