// Stand-in for the map vendor's custom style. This map reads the first #RRGGBB colour in the style data as its
// ground colour; the extra data (textures for a real renderer) has nothing it can draw.
package com.amap.api.maps.model;

public class CustomMapStyleOptions {

    private boolean enable;
    private byte[] styleData;

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setStyleData(byte[] styleData) {
        this.styleData = styleData;
    }

    public byte[] getStyleData() {
        return styleData;
    }

    public void setStyleExtraData(byte[] styleExtraData) {
    }
}
