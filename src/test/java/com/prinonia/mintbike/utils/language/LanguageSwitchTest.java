package com.prinonia.mintbike.utils.language;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.prinonia.mintbike.R;
import com.prinonia.mintbike.utils.prefrence.XPrefrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** ChooseLanguageActivity saves, refreshes and notifies; SettingActivity's observer hears it until removed. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    @Test
    public void switchChangesTheStringsAndNotifiesRegisteredObservers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field f = XPrefrence.class.getDeclaredField("preferences");
        f.setAccessible(true);
        f.set(null, null);
        XPrefrence.init(app, null);
        LanguageSettingUtil.init(app);

        SwitchLanguageObservable obs = new SwitchLanguageObservable();
        final int[] calls = {0};
        SwitchLanguageObserver observer = new SwitchLanguageObserver(obs);
        observer.setOnObserverChange(new SwitchLanguageObserver.ObserverChange() {
            @Override
            public void observerChange() {
                calls[0]++;
            }
        });

        LanguageSettingUtil.get().saveLanguage("en");
        LanguageSettingUtil.get().refreshLanguage();
        obs.notifyObservers();
        assertEquals(1, calls[0]);
        assertEquals("Ride Navigation", app.getString(R.string.navigation_title));

        obs.deleteObserver(observer);
        LanguageSettingUtil.get().saveLanguage("zh");
        LanguageSettingUtil.get().refreshLanguage();
        obs.notifyObservers();
        assertEquals(1, calls[0]);
        assertEquals("骑行导航", app.getString(R.string.navigation_title));
    }
}
