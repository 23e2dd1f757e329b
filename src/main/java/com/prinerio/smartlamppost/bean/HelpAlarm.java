/*
 * Serializable record of one help alarm. It holds the record and streetlight identifiers, the
 * streetlight and housing estate names and identifiers, a phone number, the terminal response
 * time, a handling status and a combined lngLat string. Every field is a String with a plain
 * getter and setter, so nothing is parsed or checked here.
 */
package com.prinerio.smartlamppost.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the computed one. Copies
 * serialized before such a change then fail to deserialize.
 */
public class HelpAlarm extends BaseObject implements Serializable {
    private String title;
    private String recordBh;
    private String streetlightBh;
    private String streetlightName;
    private String housingEstateBh;
    private String housingEstateName;
    private String phone;
    /**
     * Stored as text, so this class does no time parsing, time zone handling or ordering.
     */
    private String terminalRespTime;
    /**
     * Handling status kept as free text, not an enum. Any value, or null before it is set, passes
     * through unchanged.
     */
    private String dealStatus;//处理状态
    /**
     * Longitude and latitude share one String, and this class does not set their order or
     * separator. Code that splits it must use the format the data arrives in.
     */
    private String lngLat;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLngLat() {
        return lngLat;
    }

    public void setLngLat(String lngLat) {
        this.lngLat = lngLat;
    }

    public String getRecordBh() {
        return recordBh;
    }

    public void setRecordBh(String recordBh) {
        this.recordBh = recordBh;
    }

    public String getStreetlightBh() {
        return streetlightBh;
    }

    public void setStreetlightBh(String streetlightBh) {
        this.streetlightBh = streetlightBh;
    }

    public String getStreetlightName() {
        return streetlightName;
    }

    public void setStreetlightName(String streetlightName) {
        this.streetlightName = streetlightName;
    }

    public String getHousingEstateBh() {
        return housingEstateBh;
    }

    public void setHousingEstateBh(String housingEstateBh) {
        this.housingEstateBh = housingEstateBh;
    }

    public String getHousingEstateName() {
        return housingEstateName;
    }

    public void setHousingEstateName(String housingEstateName) {
        this.housingEstateName = housingEstateName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTerminalRespTime() {
        return terminalRespTime;
    }

    public void setTerminalRespTime(String terminalRespTime) {
        this.terminalRespTime = terminalRespTime;
    }

    public String getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(String dealStatus) {
        this.dealStatus = dealStatus;
    }
}
