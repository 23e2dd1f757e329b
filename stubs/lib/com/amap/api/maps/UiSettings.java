// Stand-in for the map vendor's map controls settings.
package com.amap.api.maps;

import android.view.View;

public class UiSettings {

    private final View mapView;
    private int logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_LEFT;
    /** Kept; this stand-in's map draws no zoom controls. */
    private boolean zoomControlsEnabled = true;

    UiSettings(View mapView) {
        this.mapView = mapView;
    }

    /** 0 bottom left, 1 bottom centre, 2 bottom right. */
    public void setLogoPosition(int position) {
        logoPosition = position;
        mapView.invalidate();
    }

    public int getLogoPosition() {
        return logoPosition;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
