/*
 * Wraps one shared Gson; use the Type overload for generic targets such as a list type built with
 * TypeToken. Malformed json makes Gson throw.
 */
package com.prinonia.mintbike.utils.convert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 服务器返回的json解析：按字段名对应json的key（大小写一致）
 */
public class Convert {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
