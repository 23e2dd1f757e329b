/*
 * Serializable record of one streetlight. It holds the light's identifiers and name, control
 * details (way, mode, terminal, controller and controller factory), status, current lighting rate
 * and group name. It also holds has* fields for attached equipment, coordinates and a phone
 * number. Every field is a String with a plain getter and setter, so any conversion to numbers or
 * booleans happens in the calling code.
 */
package com.prinerio.smartlamppost.bean;

import java.io.Serializable;

/**
 * Serialization writes these String fields directly. BaseObject's state is included only if
 * BaseObject is itself Serializable.
 */
public class SingleLight extends BaseObject implements Serializable {
    private String streetlightBh;
    private String streetlightName;
    private String controlWay;
    private String terminalBh;
    private String controllerBh;
    private String controlMode;
    private String controllerFactory;
    private String lightStatus;
    /**
     * A String here, while GroupLight keeps lightingRate as an int. For arithmetic, parse it
     * first: Integer.parseInt("80") gives 80, but a non-numeric string throws
     * NumberFormatException.
     */
    private String currentLightingRate;
    /**
     * The has* fields are Strings, not booleans, so callers must compare their text. Null means
     * the value was never set.
     */
    private String hasCamera;
    /**
     * Stored separately from hasCamera, and no rule here keeps the two consistent.
     */
    private String cameraSn;
    private String groupName;
    private String hasLedScreen;
    private String hasPagingBroadcast;
    private String hasWindSensor;
    private String hasFiveElementSensor;
    private String hasIntercomTerminal;
    /**
     * Longitude and latitude are separate Strings here, unlike the single lngLat in the alarm
     * beans. To make a map point, parse each one, for example new
     * LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), keeping latitude first.
     */
    private String longitude;
    private String latitude;
    private String phone;


    /**
     * Accessor order does not follow field order; phone is declared last but its accessors come
     * first.
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(String lightStatus) {
        this.lightStatus = lightStatus;
    }

    public String getCurrentLightingRate() {
        return currentLightingRate;
    }

    public void setCurrentLightingRate(String currentLightingRate) {
        this.currentLightingRate = currentLightingRate;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }


    public String getHasCamera() {
        return hasCamera;
    }

    public void setHasCamera(String hasCamera) {
        this.hasCamera = hasCamera;
    }

    public String getCameraSn() {
        return cameraSn;
    }

    public void setCameraSn(String cameraSn) {
        this.cameraSn = cameraSn;
    }

    public String getHasLedScreen() {
        return hasLedScreen;
    }

    public void setHasLedScreen(String hasLedScreen) {
        this.hasLedScreen = hasLedScreen;
    }

    public String getHasPagingBroadcast() {
        return hasPagingBroadcast;
    }

    public void setHasPagingBroadcast(String hasPagingBroadcast) {
        this.hasPagingBroadcast = hasPagingBroadcast;
    }

    public String getControlWay() {
        return controlWay;
    }

    public void setControlWay(String controlWay) {
        this.controlWay = controlWay;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Terminal and controller identifiers are plain text. Nothing here checks that they refer to
     * existing devices.
     */
    public String getTerminalBh() {
        return terminalBh;
    }

    public void setTerminalBh(String terminalBh) {
        this.terminalBh = terminalBh;
    }

    public String getControllerBh() {
        return controllerBh;
    }

    public void setControllerBh(String controllerBh) {
        this.controllerBh = controllerBh;
    }

    public String getControlMode() {
        return controlMode;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }

    public String getControllerFactory() {
        return controllerFactory;
    }

    public void setControllerFactory(String controllerFactory) {
        this.controllerFactory = controllerFactory;
    }

    public String getHasWindSensor() {
        return hasWindSensor;
    }

    public void setHasWindSensor(String hasWindSensor) {
        this.hasWindSensor = hasWindSensor;
    }

    public String getHasFiveElementSensor() {
        return hasFiveElementSensor;
    }

    public void setHasFiveElementSensor(String hasFiveElementSensor) {
        this.hasFiveElementSensor = hasFiveElementSensor;
    }

    public String getHasIntercomTerminal() {
        return hasIntercomTerminal;
    }

    /**
     * Last of the has* setters. Like the others it stores the value as given, including null.
     */
    public void setHasIntercomTerminal(String hasIntercomTerminal) {
        this.hasIntercomTerminal = hasIntercomTerminal;
    }
}
