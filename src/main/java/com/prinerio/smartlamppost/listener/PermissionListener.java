/*
 * Single callback reporting the outcome of a permission request, true when granted.
 */
package com.prinerio.smartlamppost.listener;

/**
 * 请求权限成功或失败的回调
 */
public interface PermissionListener {
    void requestPermission(boolean isGranted);
}
