/*
 * Keeps one static instance that holds references to the registered activities. addActivity,
 * checkActivity and finishActivity first prune entries that are finishing or destroyed, so on
 * these calls the list holds only live screens. exit finishes every listed activity and empties
 * the list, and AppExit only calls exit.
 */
package com.prinonia.mintbike.utils.basics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面栈管理。BaseActivity在创建时加入；已结束的界面在每次查询时移出，
 * 所以checkActivity只认还在运行的界面。
 */
public class ActivityStackManager {

    private static ActivityStackManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static synchronized ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        prune();
        activities.add(activity);
    }

    /**
     * 指定界面是否还在栈中
     */
    public boolean checkActivity(Class<?> cls) {
        prune();
        for (Activity activity : activities) {
            // Compares exact classes with equals, so an instance of a subclass of cls is not
            // found.
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 结束指定类的所有界面
     */
    public void finishActivity(Class<?> cls) {
        prune();
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                activity.finish();
                // Removed through the iterator, so deleting during the loop does not cause a
                // concurrent modification.
                it.remove();
            }
        }
    }

    /**
     * 结束所有界面
     */
    public void exit() {
        // Walks a copy, so the loop is unaffected if the list changes while it runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 退出应用：结束所有界面
     */
    public void AppExit(Context context) {
        exit();
    }

    private void prune() {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            // isDestroyed exists only from API 17, so older systems rely on isFinishing alone.
            if (activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                it.remove();
            }
        }
    }
}
