// Stand-in for the utility library's SharedPreferences helper: all keys live in one preferences file.
package com.xuyang.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("utilcode_sp", Context.MODE_PRIVATE);
    }

    /**
     * Stores the value with the type it has; any other type is stored as its text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    /**
     * The stored value, or defaultObject when the key is absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        Object value = sp(context).getAll().get(key);
        return value == null ? defaultObject : value;
    }

    /**
     * The stored value as text, or the text of defaultObject when the key is absent.
     */
    public static String getString(Context context, String key, Object defaultObject) {
        Object value = get(context, key, defaultObject);
        return value == null ? null : value.toString();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        return sp(context).getAll();
    }
}
