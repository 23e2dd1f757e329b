/*
 * Checks the backend for a newer app build and, when one is found, shows the update dialog of the
 * UpdateAppManager library. checkUpdate configures a builder with the Activity, an OkGo-based HTTP
 * helper, a GET request to the version URL from AddressManager, a header image and a theme colour,
 * then starts checkNewApp. The callback parses the server JSON into an UpdateAppBean, and the
 * library, after inspecting it, either calls hasNewApp to show the dialog or noNewApp, which may
 * show a toast.
 */
package com.prinerio.smartlamppost.manager;

import android.app.Activity;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.vendor.appupdate.http.OkGoUpdateHttpUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.xuyang.utilcode.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app跟新管理类
 */
public class UpdateManager {

    private static String TAG = "UpdateManager";

    /**
     * isShowToast only decides whether the no-new-version case shows a toast; the dialog for a new
     * version appears either way.
     */
    public static void checkUpdate(Activity activity, boolean isShowToast) {
        new UpdateAppManager
                .Builder()
                //必须设置，当前Activity
                .setActivity(activity)
                //必须设置，实现httpManager接口的对象
                .setHttpManager(new OkGoUpdateHttpUtil())
                //必须设置，更新地址
                .setUpdateUrl(AddressManager.getInstance(activity).appVersionUpdate())
                .handleException(e -> e.printStackTrace())
                //使用GET请求
                .setPost(false)
                //设置头部，不设置显示默认的图片
                .setTopPic(R.mipmap.top_8)
                //设置按钮的颜色
                .setThemeColor(ContextCompat.getColor(activity, R.color.standard_orange))
                .setUpdateDialogFragmentListener(bean -> {
                })
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        // Logs the raw response at error level on every check.
                        Log.e(TAG, json);
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Tests for any difference, not for a newer version: installed 1.0.2
                            // against server 1.0.3 or 1.0.1 both set update to Yes, and for 1.0.3
                            // the title reads 是否升级到1.0.3版本？. getJSONObject and getString throw
                            // when record or appVersion is missing, which jumps to the catch.
                            if (!AppUtils.getAppVersionName(activity).equals(jsonObject.getJSONObject("record").getString("appVersion"))) {
                                updateAppBean
                                        //（必须）是否更新Yes,No
                                        .setUpdate("Yes")
                                        //更新弹窗标题
                                        .setUpdateDefDialogTitle(String.format("是否升级到%s版本？", jsonObject.getJSONObject("record").optString("appVersion")));
                            }
                            // optString yields an empty string for a missing key, so once record
                            // exists these fields never throw.
                            updateAppBean
                                    //（必须）最新版本名称
                                    .setNewVersion(jsonObject.getJSONObject("record").optString("appVersion"))
                                    //（必须）下载地址
                                    .setApkFileUrl(jsonObject.getJSONObject("record").optString("downPath"))
                                    //（必须）更新内容
                                    .setUpdateLog(jsonObject.getJSONObject("record").optString("versionUpdateMsg"));
                        } catch (JSONException e) {
                            // The exception is only printed; the bean is still returned, without
                            // the update flag when parsing failed at the comparison.
                            e.printStackTrace();
                        }
                        // The library inspects this bean to choose between hasNewApp and noNewApp.
                        return updateAppBean;
                    }

                    /**
                     * 有新版本
                     *
                     * @param updateApp        新版本信息
                     * @param updateAppManager app更新管理器
                     */
                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Opens the dialog built from the bean's title, update log and download
                        // URL.
                        updateAppManager.showDialogFragment();
                    }

                    /**
                     * 网络请求之后
                     */
                    @Override
                    public void onAfter() {
                    }

                    /**
                     * 网路请求之前
                     */
                    @Override
                    public void onBefore() {
                    }

                    /**
                     * 没有新版本
                     */
                    @Override
                    public void noNewApp(String error) {
                        if (isShowToast) {
                            ToastManager.showToast(activity, "已更新到最新版本");
                        }
                    }

                });
    }

}
