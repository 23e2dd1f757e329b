/*
 * Serializable data holder for one light group. It carries the group's identifiers, name, title
 * and detail text, lighting level, control way, count of lights on and status. Every field has a
 * plain getter and setter with no checks.
 */
package com.prinerio.smartlamppost.bean;

import java.io.Serializable;

/**
 * Because it is Serializable, Java serialization writes these fields. If BaseObject itself is not
 * Serializable, its fields are skipped and it needs an accessible no-arg constructor for reading
 * back.
 */
public class GroupLight extends BaseObject implements Serializable {
    private String detail;
    private String title;
    private String groupBh;
    private String groupName;
    /**
     * Brightness level. As an int it reads 0 until set, so a missing value looks the same as level
     * 0.
     */
    private int lightingRate;//明亮等级
    private String controlWay;//控制方式
    /**
     * Number of lights switched on. Like lightingRate it defaults to 0, while the String fields
     * default to null.
     */
    private int lightingCont;//开路灯数量
    /**
     * Kept as a String, so this class accepts any status text without checking it.
     */
    private String lightStatus;//分组灯状态

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupBh() {
        return groupBh;
    }

    public void setGroupBh(String groupBh) {
        this.groupBh = groupBh;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getLightingRate() {
        return lightingRate;
    }

    public void setLightingRate(int lightingRate) {
        this.lightingRate = lightingRate;
    }

    public String getControlWay() {
        return controlWay;
    }

    public void setControlWay(String controlWay) {
        this.controlWay = controlWay;
    }

    public int getLightingCont() {
        return lightingCont;
    }

    public void setLightingCont(int lightingCont) {
        this.lightingCont = lightingCont;
    }

    public String getLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(String lightStatus) {
        this.lightStatus = lightStatus;
    }
}
