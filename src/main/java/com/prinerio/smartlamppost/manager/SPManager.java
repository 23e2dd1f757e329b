/*
 * Static facade over SPUtils for key-value preference storage: each method forwards its arguments
 * unchanged to the SPUtils method of the same name and returns its result, so the storage
 * location, type handling and defaults are all decided there.
 */
package com.prinerio.smartlamppost.manager;

import android.content.Context;

import com.xuyang.utilcode.util.SPUtils;

import java.util.Map;

/**
 * sp存储操作类
 */
public class SPManager {

    public static void put(Context context, String key, Object object) {
        SPUtils.put(context, key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return SPUtils.get(context, key, defaultObject);
    }

    /**
     * Returns a String, while get returns an Object that the caller must cast.
     */
    public static String getString(Context context, String key, Object defaultObject) {
        return SPUtils.getString(context, key, defaultObject);
    }

    public static void remove(Context context, String key) {
        SPUtils.remove(context, key);
    }

    public static void clear(Context context) {
        SPUtils.clear(context);
    }

    public static boolean contains(Context context, String key) {
        return SPUtils.contains(context, key);
    }

    public static Map<String, ?> getAll(Context context) {
        return SPUtils.getAll(context);
    }

}
