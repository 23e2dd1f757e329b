/*
 * Callback contract through which LocationSingleton hands each AMapLocation result back to its
 * caller.
 */
package com.prinerio.smartlamppost.listener;

import com.amap.api.location.AMapLocation;

/**
 * 回调位置信息
 */
public interface LocationListener {

    void onLocationChanged(AMapLocation location);
}
