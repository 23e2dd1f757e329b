/*
 * Runs one high-accuracy location fix through a caller-supplied AMap client and option, and passes
 * the result to a LocationListener. The single instance comes from a lazily loaded holder class.
 * location() configures the option, installs the forwarding listener, applies the option and only
 * then starts the client, so the one-shot settings are in place before the fix is requested.
 */
package com.prinerio.smartlamppost.singleton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.prinerio.smartlamppost.listener.LocationListener;

/**
 * 单例获取位置信息
 */
public class LocationSingleton {

    public static LocationSingleton getInstance() {
        return LocationHolder.instance;
    }

    /**
     * The JVM initialises this nested class on the first getInstance call, which creates the
     * instance once without explicit locking.
     */
    private static class LocationHolder {
        private static LocationSingleton instance = new LocationSingleton();
    }

    /**
     * 获取位置信息
     */
    public void location(LocationListener locationListener, AMapLocationClient mLocationClient, AMapLocationClientOption mLocationOption) {
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        // The listener is installed before startLocation so the single fix is delivered to this
        // callback.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Passes the result on unchanged; nothing here filters failed fixes.
                locationListener.onLocationChanged(aMapLocation);
            }
        });
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

}
