/*
 * Switches the app between Chinese and English. Both the language setting and the observable come
 * from the application object. A choice saves "zh" or "en", refreshes the language, and notifies
 * the observers. It then clears the current task and starts MainActivity in a fresh one.
 */
package com.prinonia.mintbike.model.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.app.MyApplication;
import com.prinonia.mintbike.base.BaseActivity;
import com.prinonia.mintbike.model.home.activity.MainActivity;
import com.prinonia.mintbike.utils.language.LanguageSettingUtil;
import com.prinonia.mintbike.utils.language.SwitchLanguageObservable;

public class ChooseLanguageActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_chinese, rl_englist;
    /**
     * Both of these are the shared instances fetched from MyApplication in initView, so the saved
     * choice and its observers apply app-wide.
     */
    private LanguageSettingUtil languageSetting;
    private SwitchLanguageObservable obs;

    @Override
    protected void initTitleBar() {
        initBackTitle(getString(R.string.text_more_language))
                .setLeftImage(R.mipmap.back)
                .setLeftOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_language;
    }

    @Override
    protected void initView() {
        MyApplication myApplication = (MyApplication) getApplication();
        // These are fetched before initListener attaches the click handlers, so onClick always
        // finds them set.
        languageSetting = myApplication.getLanguageSetting();
        obs = myApplication.getSwitchLangObs();
        rl_chinese = (RelativeLayout) findViewById(R.id.rl_chinese);
        rl_englist = (RelativeLayout) findViewById(R.id.rl_englist);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        rl_chinese.setOnClickListener(this);
        rl_englist.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_chinese:
                intent.setClass(this, MainActivity.class);
                // CLEAR_TASK only works together with NEW_TASK. The pair finishes every activity
                // in the task before MainActivity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // 进入系统设置中文
                languageSetting.saveLanguage("zh");
                // The code is saved before refreshLanguage and notifyObservers run, and both run
                // before MainActivity is started.
                LanguageSettingUtil.get().refreshLanguage();
                obs.notifyObservers();
                startActivity(intent);
                finish();
                break;

            case R.id.rl_englist:
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                // 进入系统设置英文
                languageSetting.saveLanguage("en");
                // Same order as the Chinese branch, with "en" saved instead.
                LanguageSettingUtil.get().refreshLanguage();
                obs.notifyObservers();
                startActivity(intent);
                finish();
                break;

            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
