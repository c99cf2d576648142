/*
 * Wraps one SharedPreferences file in static methods: init opens the file and caches a single
 * editor, the put methods write through that editor and commit at once, and the get methods read
 * with either a caller's default or a zero or empty default. Objects are stored as fastjson
 * strings under a key built from the class name plus AppUtil.getAccessCode(), so putObject and
 * getObject only meet when that code returns the same value for both calls. init must run before
 * any other method, because preferences and editor stay null until it does.
 */
package com.prinonia.mintbike.utils.prefrence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prinonia.mintbike.R;
import com.prinonia.mintbike.utils.basics.AppUtil;
import com.prinonia.mintbike.utils.string.UString;

/**
 * 本地存储
 */
public class XPrefrence {
      /**
       * Default file name, replaced by any non-empty name passed to init.
       */
      private static String PREFRENCE_NAME = "xprefrence";
      private static SharedPreferences preferences = null;
      private static SharedPreferences.Editor editor = null;
      /**
       * 解析异常
       */
      private static String PARSE_ERROR = "";
      /**
       * Only the first call opens the file; later calls update the error text and the name but
       * keep the preferences already opened, so a different name passed afterwards does not change
       * where data goes.
       */
      public static void init(Context ctx, String name) {
            PARSE_ERROR = ctx.getString(R.string.parse_error);
            if (!TextUtils.isEmpty(name)) {
                  PREFRENCE_NAME = name;
            }
            if (preferences == null) {
                  preferences = ctx.getSharedPreferences(PREFRENCE_NAME,
                          Context.MODE_PRIVATE);
                  editor = preferences.edit();
            }
      }
      public static void putString(String key, String value) {
            // A null key or value is ignored, so nothing is stored and any existing entry is left
            // as it was.
            if (value == null || key == null) {
                  return;
            }
            editor.putString(key, value);
            // commit writes synchronously, so the value is saved by the time the call returns.
            editor.commit();
      }
      public static void putInt(String key, int value) {
            if (key == null) {
                  return;
            }
            editor.putInt(key, value);
            editor.commit();
      }
      public static void putLong(String key, long value) {
            if (key == null) {
                  return;
            }
            editor.putLong(key, value);
            editor.commit();
      }
      public static void putFloat(String key, float value) {
            if (key == null) {
                  return;
            }
            editor.putFloat(key, value);
            editor.commit();
      }
      public static void putBoolean(String key, boolean value) {
            if (key == null) {
                  return;
            }
            editor.putBoolean(key, value);
            editor.commit();
      }
      public static void putObject(Object object) {
            if (object == null) {
                  return;
            }
            // If fastjson returns null, the empty string is stored instead, and getObject later
            // reads that back as no object.
            String value = JSON.toJSONString(object);
            // For example, a class named a.B with access code X is stored under the key a.BX.
            String key = object.getClass().getName() + AppUtil.getAccessCode();
            if(value==null){
                  value = "";
            }
            putString(key, value);
      }
      public static String getString(String key, String defValue) {
            if (key == null) {
                  return defValue;
            }
            return preferences.getString(key, defValue);
      }
      public static int getInt(String key, int defValue) {
            if (key == null) {
                  return defValue;
            }
            return preferences.getInt(key, defValue);
      }
      public static float getFloat(String key, float defValue) {
            if (key == null) {
                  return defValue;
            }
            return preferences.getFloat(key, defValue);
      }
      public static boolean getBoolean(String key, boolean defValue) {
            if (key == null) {
                  return defValue;
            }
            return preferences.getBoolean(key, defValue);
      }
      public static long getLong(String key, long defValue) {
            if (key == null) {
                  return defValue;
            }
            return preferences.getLong(key, defValue);
      }
      /**
       * These overloads fall back to an empty string, 0, 0L, 0.0f or false; their null-key check
       * matches the one in the two-argument forms.
       */
      public static String getString(String key) {
            if (key == null) {
                  return "";
            }
            return getString(key, "");
      }
      public static int getInt(String key) {
            if (key == null) {
                  return 0;
            }
            return getInt(key, 0);
      }
      public static long getLong(String key) {
            if (key == null) {
                  return 0L;
            }
            return getLong(key, 0L);
      }
      public static float getFloat(String key) {
            if (key == null) {
                  return 0.0f;
            }
            return getFloat(key, 0);
      }
      public static boolean getBoolean(String key) {
            if (key == null) {
                  return false;
            }
            return getBoolean(key, false);
      }
      /**
       * Returns null when nothing or an empty string is stored under the class key, and the parsed
       * object otherwise; any parse failure becomes XParseException with code 1001 and the text
       * loaded in init. The cast to T is unchecked, so the caller's target type must match t.
       */
      public static <T> T getObject(Class t) throws XParseException{
            String key = t.getName() + AppUtil.getAccessCode();
            String value = getString(key);
            T obj = null;
            if(UString.isEmpty(value)){
                  obj = null;
            }else {
                  try{
                        obj = (T) JSON.parseObject(value, t);
                  }catch (Exception e){
                        throw new XParseException(1001,PARSE_ERROR);
                  }
            }
            return obj;
      }
      /**
       * Removes the key and commits at once; after that the getters return their defaults for it.
       */
      public static void removeData(String key) {
            editor.remove(key);
            editor.commit();
      }
}
