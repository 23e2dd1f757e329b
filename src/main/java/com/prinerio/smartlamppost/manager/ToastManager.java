package com.prinerio.smartlamppost.manager;

import android.content.Context;
import android.text.TextUtils;

import com.xuyang.utilcode.util.ToastUtils;

/**
 * Toast统一管理类
 */
public class ToastManager {

    /**
     * a custom safe toast
     *
     * @param context 上下文
     */
    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.showToast(context, message);
    }

    /**
     * a custom safe toast
     *
     * @param context 上下文
     */
    public static void showLongToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.showLongToast(context, message);
    }

}
