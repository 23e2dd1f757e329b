/*
 * Shared fixed values: a default map position, key names for stored settings and polling data,
 * three timeout values, a request header name and two test map positions.
 */
package com.prinerio.smartlamppost.bean;

import com.amap.api.maps.model.LatLng;

public class Constants {

    //区县默认定位
    public static final double HOLDTIME_LATITUDE =40.663094;
    /**
     * Used with HOLDTIME_LATITUDE to build TEST_LOC_1, so changing either one moves that test
     * point too.
     */
    public static final double HOLDTIME_LONGITUDE = 109.869553;




    //Sp key
    public static final String SP_KEY_USERNAME = "username";
    /**
     * Values already saved under a key stop being found if its string is renamed.
     */
    public static final String SP_KEY_USERID = "userID";
    public static final String SP_KEY_USERBH = "userBh";
    public static final String SP_KEY_HOUSINGESTATEBH = "housingEstateBh";
    public static final String SP_KEY_HOUSINGESTATENAME= "housingEstateName";

    //SP轮询保存的key
    public static final String SP_KEY_UNREAD_MSG_COUNT = "unreadMsgCount";
    public static final String SP_KEY_MSG_LIST = "msgList";
    public static final String SP_KEY_MSG_OPEN = "msgOpen";


    //TIMEOUT
    public static final int TIMEOUT_10 = 10000;
    /**
     * Each value is its name's suffix times 1000, so TIMEOUT_15 is 15000.
     */
    public static final int TIMEOUT_15 = 15000;
    public static final int TIMEOUT_30 = 30000;

    //HEAD
    public static final  String DEFAULT_HEADER="Authorization";
    //测试小区默认定位
    public static final LatLng TEST_LOC_1 = new LatLng(HOLDTIME_LATITUDE, HOLDTIME_LONGITUDE);
    /**
     * LatLng takes latitude first and longitude second, the same order as TEST_LOC_1 above.
     */
    public static final LatLng TEST_LOC_2 = new LatLng(40.664390,109.869103);
}
