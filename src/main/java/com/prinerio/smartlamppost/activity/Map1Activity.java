/*
 * Shows one lamp position on a styled map. onCreate reads a "lng,lat" string from the launching
 * intent, wraps it in a one-element JSON array and parses it into a LatLng list. addMarkersToMap
 * then draws that list, and zoomToSpanWithCenter moves the camera to fit it. initMap must run
 * first, since it sets the aMap field that drawing and camera moves use, and it loads the custom
 * style from two asset files.
 */
package com.prinerio.smartlamppost.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.prinerio.smartlamppost.R;
import com.prinerio.smartlamppost.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Map1Activity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Raw coordinate text from the intent extra "lngLat"; it is null when the extra is absent.
     */
    private String lngLat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        lngLat = getIntent().getStringExtra("lngLat");
        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initMap();
        // A null lngLat makes put drop the key, so getString below throws and the catch leaves the
        // map without markers.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("lnglat", lngLat);
            jsonArray.put(jsonObj);
            List<LatLng> listLatlng = new ArrayList<LatLng>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // The format is "lng,lat", possibly wrapped in brackets and quotes. For example,
                // "[116.397,39.908]" gives lng = 116.397 and lat = 39.908, and the point is built
                // latitude first as LatLng(39.908, 116.397).
                String[] split = jsonArray.getJSONObject(i).getString("lnglat").split(",");
                // Entries whose first part is empty once brackets and quotes are stripped, such as
                // "[]" or "", are skipped.
                if (split.length != 0) {
                    if (TextUtils.isEmpty(split[0].replace("[", "").replace("]", "").replace("\"", ""))) {
                        continue;
                    }
                }
                // The unstripped first part needs at least six characters, so "[116.397" is parsed
                // while a short value like "1.5" is silently dropped.
                if (split[0].length() >= 6) {
                    double lng = Double.parseDouble(split[0].replace("[", "").replace("]", "").replace("\"", ""));
                    double lat = Double.parseDouble(split[1].replace("[", "").replace("]", "").replace("\"", ""));
                    LatLng latlng = new LatLng(lat, lng);
                    listLatlng.add(latlng);
                }
            }
            if (listLatlng.size() != 0) {
                addMarkersToMap(listLatlng);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup runs once, on the first call while aMap is null: it hides the zoom buttons, moves the
     * logo, applies the asset style and routes marker and info window clicks to this activity.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
            uiSettings.setZoomControlsEnabled(false);
            CustomMapStyleOptions mapStyleOptions = new CustomMapStyleOptions();
            mapStyleOptions.setEnable(true);
            mapStyleOptions.setStyleData(getAssetsStyle(this));
            mapStyleOptions.setStyleExtraData(getAssetsStyleExtra(this));
            aMap.setCustomMapStyle(mapStyleOptions);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
        }
    }

    /**
     * Reads the whole style.data asset into a buffer sized by available(). If the asset cannot be
     * opened, null is returned and the error is only logged; the stream is closed in finally
     * whenever it was opened.
     */
    private static byte[] getAssetsStyle(Context context) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = context.getResources().getAssets().open("style.data");
            int lenght = is.available();
            buffer = new byte[lenght];
            is.read(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return buffer;
    }

    /**
     * Same read as getAssetsStyle, for the style_extra.data asset.
     */
    private static byte[] getAssetsStyleExtra(Context context) {
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = context.getResources().getAssets().open("style_extra.data");
            int lenght = is.available();
            buffer = new byte[lenght];
            is.read(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return buffer;
    }

    /**
     * MapView needs the host's lifecycle events; this and the next three overrides forward each
     * one after the superclass call.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Adds a centred, draggable marker with the main_img12 icon for each point and titles it "lat
     * lng", e.g. "39.908 116.397". The last marker added is passed on to the camera fit.
     */
    private void addMarkersToMap(List<LatLng> listLatlng) {
        Marker lastMarker = null;
        for (int i = 0; i < listLatlng.size(); i++) {
            MarkerOptions markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(listLatlng.get(i))
                    .title("")
                    .snippet("")
                    .draggable(true);
            lastMarker = aMap.addMarker(markerOption);
            lastMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.drawable.main_img12)));


            lastMarker.setTitle(listLatlng.get(i).latitude + " " + listLatlng.get(i).longitude);
        }

        if (listLatlng.size() != 0) {
            zoomToSpanWithCenter(listLatlng, lastMarker);
        }

    }

    /**
     * Returning false leaves the click unconsumed, so the map's default marker handling still
     * runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Fits the camera to the points with 50 pixels of padding, centred on the first point rather
     * than on cenMarker, which is only made visible. A null or empty list, or a null aMap, returns
     * without moving the camera.
     */
    public void zoomToSpanWithCenter(List<LatLng> listLatlng, Marker cenMarker) {
        if (listLatlng == null || listLatlng.size() <= 0) {
            return;
        }
        if (aMap == null) {
            return;
        }
        cenMarker.setVisible(true);
        LatLngBounds bounds = getLatLngBounds(listLatlng.get(0), listLatlng);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    // Mirrors every point around the center so the center stays in the middle of the bounds
    private LatLngBounds getLatLngBounds(LatLng centerpoint, List<LatLng> pointlist) {
        // For center (39.9, 116.4) and point (40.0, 116.5) the mirror is (39.8, 116.3), so the
        // bounds run from 39.8 to 40.0 and from 116.3 to 116.5 around the center. A lone point
        // equal to the center gives bounds of just that point.
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (centerpoint == null) {
            return b.build();
        }
        for (int i = 0; i < pointlist.size(); i++) {
            LatLng point = pointlist.get(i);
            LatLng mirroredPoint = new LatLng(
                    centerpoint.latitude * 2 - point.latitude,
                    centerpoint.longitude * 2 - point.longitude);
            b.include(point);
            b.include(mirroredPoint);
        }
        return b.build();
    }

    /**
     * Closes the screen when the clicked view has id img_back; clicks on any other view are
     * ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
