// Stand-in for the map vendor's marker: an icon at a position with a title; changes redraw the map view.
package com.amap.api.maps.model;

import android.view.View;

public class Marker {

    private final View mapView;
    /**
     * Fixed here, while the vendor's marker can move by setPosition.
     */
    private final LatLng position;
    private final String snippet;
    private final float anchorU, anchorV;
    private String title;
    /**
     * Null at first, so a plain dot is drawn where the vendor shows its default pin.
     */
    private BitmapDescriptor icon;
    private boolean visible = true;

    public Marker(View mapView, MarkerOptions options) {
        this.mapView = mapView;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setTitle(String title) {
        this.title = title;
        mapView.invalidate();
    }

    public String getTitle() {
        return title;
    }

    /** null: the map draws a plain dot. */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mapView.invalidate();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }

    public boolean isVisible() {
        return visible;
    }
}
