package com.prinerio.smartlamppost.listener;

/**
 * 操作灯组界面的回调
 */
public interface AddLightGroupListener {
    // 通知灯组界面刷新数据
    void refreshLightGroup();
}
