/*
 * Sets up app-wide services once per process in onCreate, in a fixed order: preferences, language,
 * the Baidu map SDK and the location service, the OkGo HTTP client, then JPush. It keeps the
 * instance in a static field for getInstance. The static guide-flag helpers go through XPrefrence,
 * so they work only after onCreate has run. LanguageCallbacks applies the saved language to each
 * activity as it is created.
 */
package com.prinonia.mintbike.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.lzy.okgo.OkGo;
import com.prinonia.mintbike.map.location.LocationService;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.constants.GuideConstant;
import com.prinonia.mintbike.utils.language.LanguageSettingUtil;
import com.prinonia.mintbike.utils.language.SwitchLanguageObservable;
import com.prinonia.mintbike.utils.prefrence.XPrefrence;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：本地存储、百度地图、定位、网络、推送和语言的初始化
 */
public class MyApplication extends Application {

    /**
     * Set at the start of onCreate; null before it runs.
     */
    private static MyApplication instance;

    public LocationService locationService;
    private LanguageSettingUtil languageSetting;
    private SwitchLanguageObservable switchLangObs = new SwitchLanguageObservable();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Preferences come first; the guide-flag helpers read and write through them.
        XPrefrence.init(this, null);

        // 语言：启动时套用保存的语言，之后每个新建的界面也套用
        LanguageSettingUtil.init(this);
        languageSetting = LanguageSettingUtil.get();
        languageSetting.refreshLanguage();
        registerActivityLifecycleCallbacks(new LanguageCallbacks());

        // 百度地图须在任何MapView创建前初始化
        SDKInitializer.initialize(getApplicationContext());
        // Created on the application context, so it outlives any activity, and only after
        // SDKInitializer.
        locationService = new LocationService(getApplicationContext());

        OkGo.init(this);

        // Debug mode is set before init so init already runs with it off.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 是否已看过引导页
     */
    public static boolean haveInstalled() {
        // Read under GuideConstant.KEY_INSTALL_STATUS, the same key setInstall writes.
        return XPrefrence.getBoolean(GuideConstant.KEY_INSTALL_STATUS);
    }

    public static void setInstall(boolean installed) {
        XPrefrence.putBoolean(GuideConstant.KEY_INSTALL_STATUS, installed);
    }

    /**
     * 登录获得的后台授权（用户guid），未登录为空
     */
    public static String getAccessCode() {
        return AppUtil.getAccessCode();
    }

    public LanguageSettingUtil getLanguageSetting() {
        return languageSetting;
    }

    public SwitchLanguageObservable getSwitchLangObs() {
        return switchLangObs;
    }

    /**
     * 界面在onCreate里（设置布局之前）套用保存的语言
     */
    private class LanguageCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            languageSetting.applyTo(activity.getResources());
        }

        /**
         * Only creation matters for the language; the other lifecycle events need nothing.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
