/*
 * Serializes any object to JSON with a new default Gson on each call.
 */
package com.prinonia.mintbike.utils;

import com.google.gson.Gson;

/**
 * 对象转json
 */
public class GsonUtil {

    public static String to(Object object) {
        return new Gson().toJson(object);
    }
}
