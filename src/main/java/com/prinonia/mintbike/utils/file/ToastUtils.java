/*
 * Shows toasts through the application context. The long and short variants reuse one cached
 * Toast, so a new message replaces the text and duration of the previous one instead of queuing
 * another toast. show() skips the cache and creates a fresh toast on each call.
 */
package com.prinonia.mintbike.utils.file;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.prinonia.mintbike.app.MyApplication;

/**
 * toast工具类，复用同一个Toast实例
 */
public class ToastUtils {
      /**
       * Shared by both cached methods; it is created on the first call and afterwards only
       * updated.
       */
      private static Toast toast;
      public static void showLongToast(String str){
            // If the application instance is not yet available the call does nothing, so messages
            // sent that early are dropped.
            if(MyApplication.getInstance()!=null){
                  if(toast==null){
                        toast=Toast.makeText(MyApplication.getInstance(),str,Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM,0,100);
                        toast.show();
                  }else {
                        toast.setGravity(Gravity.BOTTOM,0,100);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setText(str);
                        toast.show();
                  }
            }
      }

      public static void showShortToast(String str){
               if(MyApplication.getInstance()!=null){
                     if(toast==null){
                           toast=Toast.makeText(MyApplication.getInstance(),str,Toast.LENGTH_SHORT);
                           toast.setGravity(Gravity.BOTTOM,0,100);
                           toast.show();
                     }else {
                           toast.setGravity(Gravity.BOTTOM,0,100);
                           toast.setDuration(Toast.LENGTH_SHORT);
                           toast.setText(str);
                           toast.show();
                     }
               }
      }

      public static void show(Context context, String str, int duration){
            Toast.makeText(context, str, duration).show();
      }
}
