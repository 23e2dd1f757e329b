/*
 * Plain holder pairing a devNum with a realsim value, both Strings with a getter and setter each.
 * It is not Serializable and extends no class.
 */
package com.prinerio.smartlamppost.bean;

public class Terminal {
    private String devNum;
    private String realsim;

    public String getDevNum() {
        return devNum;
    }

    public void setDevNum(String devNum) {
        this.devNum = devNum;
    }

    public String getRealsim() {
        return realsim;
    }

    public void setRealsim(String realsim) {
        this.realsim = realsim;
    }
}
