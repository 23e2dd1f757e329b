/*
 * Holds one lamp choice, where check is UI state that the selection dialog toggles. Because equals
 * and hashCode use only value, two lamps with the same number count as equal in sets and lists,
 * whatever their name, status or check.
 */
package com.prinerio.smartlamppost.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 单灯选项: name, number (value) and link status; two lamps are equal when their numbers are.
 */
public class StreetLight implements Serializable {
    private String name;
    private String value;
    private String linkStatus;
    private boolean check;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getLinkStatus() {
        return linkStatus;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public boolean equals(Object o) {
        // A lamp whose value is null equals any other lamp whose value is null, through
        // Objects.equals.
        return o instanceof StreetLight && Objects.equals(value, ((StreetLight) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
