/*
 * Serializable record of one fault alarm. It holds its gzgjBh identifier, streetlight and housing
 * estate identifiers and names, the upload time, the fault content, a handling status and a
 * combined lngLat string. Every field is a String with a plain getter and setter. The location,
 * estate and status fields match HelpAlarm's, so code handling both can treat them the same way.
 */
package com.prinerio.smartlamppost.bean;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, changing the field list changes the computed one. Copies
 * serialized under the old layout then cannot be read back.
 */
public class TroubleAlarm extends BaseObject implements Serializable {

    private String title;
    private String gzgjBh;
    private String streetlightBh;
    private String streetlightName;
    private String housingEstateBh;
    private String housingEstateName;
    /**
     * A String, so sorting by it orders text. That matches time order only when every value uses
     * the same fixed-width format.
     */
    private String uploadTime;
    private String malfunctionContent;
    /**
     * Free-text status. No set of allowed values is enforced here.
     */
    private String dealStatus;//处理状态
    /**
     * Combined longitude and latitude as in HelpAlarm, so the same splitting logic applies to
     * both.
     */
    private String lngLat;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGzgjBh() {
        return gzgjBh;
    }

    public void setGzgjBh(String gzgjBh) {
        this.gzgjBh = gzgjBh;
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

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getMalfunctionContent() {
        return malfunctionContent;
    }

    public void setMalfunctionContent(String malfunctionContent) {
        this.malfunctionContent = malfunctionContent;
    }

    public String getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(String dealStatus) {
        this.dealStatus = dealStatus;
    }

    public String getLngLat() {
        return lngLat;
    }

    public void setLngLat(String lngLat) {
        // Stores the string as given without splitting or validating it.
        this.lngLat = lngLat;
    }
}
