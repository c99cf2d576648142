/*
 * Keeps the chosen app language in XPrefrence and applies it to a Resources object by updating its
 * locale. init must run before get, which otherwise returns null; saveLanguage changes nothing on
 * screen until refreshLanguage or applyTo runs.
 */
package com.prinonia.mintbike.utils.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.prinonia.mintbike.utils.prefrence.XPrefrence;

import java.util.Locale;

/**
 * 应用内语言设置："zh"中文，"en"英文；未设置时跟随系统。
 * 保存的语言由refreshLanguage用到应用的资源上，新建的界面由MyApplication在onCreate时套用。
 */
public class LanguageSettingUtil {

    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    private static LanguageSettingUtil instance;
    private final Context context;

    private LanguageSettingUtil(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Holds the application context so the singleton keeps no activity alive.
        instance = new LanguageSettingUtil(context.getApplicationContext());
    }

    public static LanguageSettingUtil get() {
        return instance;
    }

    public void saveLanguage(String language) {
        XPrefrence.putString(KEY_LANGUAGE, language);
    }

    public void refreshLanguage() {
        applyTo(context.getResources());
    }

    /**
     * 把保存的语言用到给定的资源上；没有保存语言时不改动
     */
    @SuppressWarnings("deprecation")
    public void applyTo(Resources resources) {
        String language = XPrefrence.getString(KEY_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // zh becomes Locale.SIMPLIFIED_CHINESE, with country CN; any other code, for example en,
        // becomes a language-only locale.
        Locale locale = "zh".equals(language) ? Locale.SIMPLIFIED_CHINESE : new Locale(language);
        // Works on a copy so the current configuration changes only through updateConfiguration.
        Configuration config = new Configuration(resources.getConfiguration());
        // setLocale exists from API 17; older versions set the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
