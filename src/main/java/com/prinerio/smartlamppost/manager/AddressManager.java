/*
 * Builds the full request URLs for the lamp-post backend by joining a configurable base URL with
 * fixed endpoint paths, path segments and query strings, without sending any request. Many methods
 * insert the shared static housingEstateBh, which each call reads fresh, so the current estate
 * must be assigned before those URLs are built. Paged list methods always ask for 20 rows and add
 * their optional name filter only when it is non-empty, percent-encoding it with Uri.encode.
 * Callers reach the shared instance through getInstance.
 */
package com.prinerio.smartlamppost.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/***
 * 地址管理器
 */
public class AddressManager {

    /**
     * Holds the application context rather than the caller's, so an Activity passed in is not kept
     * alive by this static field.
     */
    private static Context mContext;
    /**
     * 小区编号
     */
    public static String housingEstateBh = "";

    private static AddressManager mInstance;
    /**
     * Read once from the lamppost.baseUrl system property when the class loads, falling back to
     * the built-in default; every path below is appended with no leading slash, so an override
     * must end in '/'.
     */
    private static String baseUrl = System.getProperty("lamppost.baseUrl", "http://203.0.113.10:8081/");

    /**
     * Public, so extra instances can be created, and each one replaces the shared static context.
     */
    public AddressManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on first call, rechecking inside the class lock so two threads racing
     * on that call do not both construct it; later calls return the same object and ignore their
     * context.
     */
    public static AddressManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AddressManager.class) {
                if (mInstance == null) {
                    mInstance = new AddressManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 1. 登录
     */
    public String login(){
        return baseUrl + "zhld/api/mobile/userLogin";
    }

    /**
     * 2. 首页信息接口
     */
    public String queryCurrentTacticsInfo(){
        // Here the estate travels as a query parameter instead of a path segment, and it is
        // inserted without encoding.
        return baseUrl + "zhld/api/mobile/queryCurrentTacticsInfo?housingEstateBh=" + housingEstateBh;
    }

    /**
     * 3. 查询环境指标
     */
    public String queryEnvironmentalIndex(){
        return baseUrl + "zhld/api/mobile/queryEnvironmentalIndex";
    }

    /**
     * 4.单灯详情，灯的开关
     */
    public String queryStreetlightInfo(String streetlightBh){
        // The lamp number is appended as a raw path segment; like every bh-style argument in this
        // class it is not encoded.
        return baseUrl + "zhld/api/mobile/queryStreetlightInfo/" + streetlightBh;
    }

    /**
     * 5.获取灯组信息
     */
    public String grouplightList(int currentPage, String groupLightName){
        // TextUtils.isEmpty is true for both null and "", so either one omits the groupName
        // filter. Example: grouplightList(2, "A B") yields base +
        // "zhld/api/mobile/grouplightList/" + estate +
        // "?currentPage=2&pageSize=20&groupName=A%20B".
        if (TextUtils.isEmpty(groupLightName)) {
            return baseUrl + "zhld/api/mobile/grouplightList/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20";
        } else {
            return baseUrl + "zhld/api/mobile/grouplightList/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20&groupName=" + Uri.encode(groupLightName);
        }
    }

    /**
     * 6.查询照明模式
     */
    public String streetlightDic() {
        return baseUrl + "zhld/api/mobile/streetlightDic/" + housingEstateBh;
    }

    /**
     * 7.新增灯组
     */
    public String addGrouplight() {
        return baseUrl + "zhld/api/mobile/addGrouplight/" + housingEstateBh;
    }

    /**
     * 7.修改灯组
     */
    public String updateGroupLight(String bh) {
        // Unlike addGrouplight, which carries only the estate, the update path puts the group
        // number before the estate.
        return baseUrl + "zhld/api/mobile/grouplight/" + bh + "/" + housingEstateBh;
    }

    /**
     * 8.路灯相关信息
     */
    public String streetlightByEstate(int currentPage, String streetlightName){
        // Same paging rule as grouplightList, but the filter key is streetlightName.
        if (TextUtils.isEmpty(streetlightName)) {
            return baseUrl + "zhld/api/mobile/streetlightByEstate/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20";
        } else {
            return baseUrl + "zhld/api/mobile/streetlightByEstate/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20&streetlightName=" + Uri.encode(streetlightName);
        }
    }

    /**
     * 9.终端厂家信息
     */
    public String initTerminalSelect() {
        return baseUrl + "zhld/api/mobile/initTerminalSelect";
    }

    /**
     * 10.添加灯
     */
    public String addStreetlight(){
        // Add, edit and the delete-or-enable call share the streetlight path and differ only in
        // what follows it: the estate, the number then the estate, or the number alone.
        return baseUrl + "zhld/api/mobile/streetlight/" + housingEstateBh;
    }

    /**
     * 11.修改灯
     */
    public String editStreetlight(String bh) {
        return baseUrl + "zhld/api/mobile/streetlight/" + bh + "/" + housingEstateBh;
    }

    /**
     * 12.恶意求助&火警警告
     */
    public String seekHelpAlarm(int currentPage, String streetlightName) {
        // Returns early when there is no filter, so the second return is reached only for a
        // non-empty name.
        if (TextUtils.isEmpty(streetlightName)) {
            return baseUrl + "zhld/api/mobile/seekHelpAlarm/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20";
        }
        return baseUrl + "zhld/api/mobile/seekHelpAlarm/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20&streetlightName=" + Uri.encode(streetlightName);
    }

    /**
     * 13.查询故障通知
     */
    public String malfunction(int currentPage, String streetlightName) {
        if (TextUtils.isEmpty(streetlightName)) {
            return baseUrl + "zhld/api/mobile/malfunction/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20";
        }
        return baseUrl + "zhld/api/mobile/malfunction/" + housingEstateBh + "?currentPage=" + currentPage + "&pageSize=20&streetlightName=" + Uri.encode(streetlightName);
    }

    /**
     * 15.语音广播-灯的选择
     */
    public String initBroadcastLightSelect() {
        return baseUrl + "zhld/api/mobile/initBroadcastLightSelect/" + housingEstateBh;
    }

    /**
     * 16.语音广播-发送语音
     */
    public String sendBroadcastMsg() {
        return baseUrl + "zhld/api/mobile/sendBroadcastMsg";
    }

    /**
     * 17.编辑灯组页面数据
     */
    public String groupLight(String bh){
        // Same path as updateGroupLight without the trailing estate segment, so the two URLs
        // differ only by that segment.
        return baseUrl + "zhld/api/mobile/grouplight/" + bh;
    }

    /**
     * 18.灯组控制
     */
    public String groupControl(String bh) {
        return baseUrl + "zhld/api/mobile/groupControl/" + bh + "/" + housingEstateBh;
    }

    /**
     * 19.app版本更新
     */
    public String appVersionUpdate() {
        // The app identifier segment is fixed; UpdateManager uses this URL for its version check.
        return baseUrl + "zhld/api/mobile/appVersionUpdate/zhld_app";
    }

    /**
     * 20.app版本更新查询小区
     */
    public String selectHousingEstate() {
        return baseUrl + "zhld/api/mobile/selectHousingEstate";
    }

    /**
     * 21.处理报警
     */
    public String dealAlarm(String streetlightBh) {
        return baseUrl + "zhld/api/mobile/dealAlarm/" + streetlightBh;
    }

    /**
     * 22.处理故障
     * @param bh 故障编号
     */
    public String dealMalfunction(String bh) {
        return baseUrl + "zhld/api/mobile/dealMalfunction/" + bh;
    }

    /**
     * 23.用电统计
     */
    public String todayPowerStatistics() {
        return baseUrl + "zhld/api/mobile/todayPowerStatistics";
    }

    /**
     * 24.用电统计
     */
    public String totalPowerStatistics() {
        return baseUrl + "zhld/api/mobile/totalPowerStatistics";
    }

    /**
     * 25.月用电统计
     */
    public String monthPowerStatisticsApi(String month) {
        // The month is inserted verbatim as a path segment, so its format is left to the caller.
        return baseUrl + "zhld/api/mobile/monthPowerStatisticsApi/" + month;
    }

    /**
     * 26.删除或启用灯
     */
    public String streetlight(String streetlightBh) {
        return baseUrl + "zhld/api/mobile/streetlight/" + streetlightBh;
    }

    /**
     * 27.查询广告信息列表(分页)
     */
    public String advertisement(int currentPage, String advertisementName) {
        // Independent of the estate: unlike the estate lists, no housingEstateBh appears here, and
        // the filter key is advertisementName.
        if (TextUtils.isEmpty(advertisementName)) {
            return baseUrl + "zhld/api/mobile/advertisement" + "?currentPage=" + currentPage + "&pageSize=20";
        }
        return baseUrl + "zhld/api/mobile/advertisement" + "?currentPage=" + currentPage + "&pageSize=20&advertisementName=" + Uri.encode(advertisementName);
    }

    /**
     * 28.根据ID查询广告信息
     */
    public String advertisement(String advertisementId) {
        // The overload is chosen by argument types: a single String id selects this one, while
        // (int, String) selects the paged list.
        return baseUrl + "zhld/api/mobile/advertisement/" + advertisementId;
    }

    /**
     * 29.根据ID获取文件
     */
    public String file(String fileId) {
        return baseUrl + "zhld//api/v1/files/" + fileId;
    }

    /**
     * 30.修改密码
     */
    public String updatePwd() {
        return baseUrl + "zhld/api/mobile/updatePwd";
    }

    /**
     * 31.摄像头列表(分页)
     */
    public String hasCameraStreetlight(int currentPage, String streetlightName) {
        if (TextUtils.isEmpty(streetlightName)) {
            return baseUrl + "zhld/api/mobile/hasCameraStreetlight" + "?currentPage=" + currentPage + "&pageSize=20";
        }
        return baseUrl + "zhld/api/mobile/hasCameraStreetlight" + "?currentPage=" + currentPage + "&pageSize=20&streetlightName=" + Uri.encode(streetlightName);
    }

    /**
     * 32.查询单个摄像头
     */
    public String device(String streetlightBh) {
        // Camera endpoints live under the video root instead of zhld but share the same base URL.
        return baseUrl + "video/api/v1/device/" + streetlightBh;
    }

    /**
     * 33.轮询播放摄像头
     */
    public String start(String streetlightBh) {
        return baseUrl + "video/api/v1/nvrVideo/start/" + streetlightBh;
    }

    /**
     * 34.上下左右移动
     */
    public String continuousMove(String streetlightBh, String tilt, String zoom, String pan) {
        // tilt, zoom and pan are appended as given, in that order, without encoding; e.g. ("L1",
        // "0", "0", "1") gives base + "video/api/v1/continuousMove/L1?tilt=0&zoom=0&pan=1".
        return baseUrl + "video/api/v1/continuousMove/" + streetlightBh + "?tilt=" + tilt + "&zoom=" + zoom + "&pan=" + pan;
    }

    /**
     * 35.停止移动
     */
    public String stopMove(String streetlightBh) {
        return baseUrl + "video/api/v1/stopMove/" + streetlightBh;
    }

    /**
     * 36.预警信息查看
     */
    public String pushRecordRead(int currentPage, String pushBh) {
        return baseUrl + "zhld/api/mobile/pushRecord/" + pushBh;
    }

    /**
     * 37.通知列表查询
     */
    public String pushRecord(int currentPage, String pushType) {
        // Unlike the other paged URLs, pushType comes first and is inserted without encoding.
        return baseUrl + "zhld/api/mobile/pushRecord" + "?pushType=" + pushType + "&currentPage=" + currentPage + "&pageSize=20";
    }

    /**
     * 38.下载个人头像
     */
    public String getUserPhoto() {
        return baseUrl + "zhld/api/mobile/getUserPhoto";
    }

}
