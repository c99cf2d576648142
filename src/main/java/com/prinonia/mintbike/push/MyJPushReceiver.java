/*
 * Receives JPush broadcasts and branches on the intent action; most branches only log what came
 * in. For a custom message, the text is compared with two fixed strings. The unlock-success text
 * posts RemoteOpenLockEvent(true) on the default EventBus. The lock-closed text, only while
 * RidingInActivity is on the ActivityStackManager stack, sends three app broadcasts and saves the
 * device number as "0". Any other text, or a null message, is ignored.
 */
package com.prinonia.mintbike.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.prinonia.mintbike.event.RemoteOpenLockEvent;
import com.prinonia.mintbike.model.home.activity.RidingInActivity;
import com.prinonia.mintbike.utils.basics.ActivityStackManager;
import com.prinonia.mintbike.utils.basics.AppUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.e(TAG, "收到极光推送");
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {//registrationID
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//message
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Log.e(TAG, "接收到推送下来的自定义消息: " + message);

            // This check is needed because a switch on a null String throws NullPointerException.
            if (message != null) {
                switch (message) {
                    case "开锁成功":
                        EventBus.getDefault().post(new RemoteOpenLockEvent(true));
                        break;
                    case "关锁成功":
                        // The lock-closed steps run only while the riding screen is on the
                        // activity stack; otherwise the message is dropped with no effect.
                        if (ActivityStackManager.getInstance().checkActivity(RidingInActivity.class)) {
                            // The steps run in order: show the close-lock dialog, disconnect
                            // Bluetooth, save the device number as "0", then close the riding
                            // screen with the balance flag.
                            Intent showCloseLockIntent = new Intent("SHOW_CLOSE_LOCK_DIALOG");
                            showCloseLockIntent.putExtra("showCloseDialog", "SHOW_CLOSE_DIALOG");
                            context.sendBroadcast(showCloseLockIntent);
                            //关锁成功断开链接 防止再次点击关锁
                            Intent disconnectBleIntent = new Intent("DISCONNECT_BLE_WHEN_PUSH");
                            context.sendBroadcast(disconnectBleIntent);
                            //结束车骑行，断开连接
                            AppUtil.saveDeviceNo("0");
                            Intent closeRidingIntent = new Intent("CLOSE_RIDING_INTENTFILTER");
                            closeRidingIntent.putExtra("balance", "CLOSE_RIDING_TO_BALANCE");
                            context.sendBroadcast(closeRidingIntent);
                        }
                        break;
                }
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//notification
            // getInt returns 0 when the notification ID extra is missing.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.e(TAG, "接收到推送下来的通知 ID：" + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.e(TAG, "用户点击打开了通知");
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.e(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Read from the intent itself, with false as the default when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, intent.getAction() + " connected state change to " + connected);
        } else {
            Log.e(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
}
