/*
 * Process-wide Otto bus, created lazily under a lock, whose myPost delivers events on the main
 * thread whichever thread calls it.
 */
package com.prinonia.mintbike.utils.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 全局Otto总线，订阅者在主线程收到事件
 */
public class OttoBus extends Bus {

    private static OttoBus instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OttoBus() {
    }

    public static synchronized OttoBus getInstance() {
        if (instance == null) {
            instance = new OttoBus();
        }
        return instance;
    }

    /**
     * 在主线程发送事件，从其他线程调用时转到主线程
     */
    public void myPost(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Otto's default Bus enforces the main thread, so post is called directly only when
            // already on it; other threads go through mainHandler.
            post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
        }
    }
}
