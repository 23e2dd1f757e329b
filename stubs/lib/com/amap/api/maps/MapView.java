// Stand-in for the map vendor's map view: draws the markers' icons projected into the camera box on a plain
// ground, shows a tapped marker's info window and reports taps to the map's listeners.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /** The marker whose info window shows, or null. */
    private Marker infoMarker;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null) {
            map.camera = new CameraUpdate(new LatLngBounds(new LatLng(camera[0], camera[1]), new LatLng(camera[2], camera[3])), (int) camera[4]);
        }
    }

    /** Nothing runs between draws, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs between draws, so there is nothing to pause. */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map.camera != null && map.camera.bounds.southwest != null) {
            LatLngBounds bounds = map.camera.bounds;
            outState.putDoubleArray(STATE_CAMERA, new double[]{bounds.southwest.latitude, bounds.southwest.longitude,
                    bounds.northeast.latitude, bounds.northeast.longitude, map.camera.padding});
        }
    }

    public void onDestroy() {
        map.markers.clear();
        infoMarker = null;
    }

    /**
     * {centre latitude, centre longitude, px per degree} of the camera box (of all markers while no box is
     * set), or null when there is nothing to show.
     */
    private double[] viewport() {
        LatLngBounds bounds = map.camera == null ? null : map.camera.bounds;
        int padding = map.camera == null ? 0 : map.camera.padding;
        if (bounds == null || bounds.southwest == null) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (Marker marker : map.markers) {
                builder.include(marker.getPosition());
            }
            bounds = builder.build();
        }
        if (bounds.southwest == null) {
            return null;
        }
        double latitudeSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double scale = Math.min(longitudeSpan > 0 ? (getWidth() - 2.0 * padding) / longitudeSpan : Double.MAX_VALUE,
                latitudeSpan > 0 ? (getHeight() - 2.0 * padding) / latitudeSpan : Double.MAX_VALUE);
        return new double[]{bounds.southwest.latitude + latitudeSpan / 2, bounds.southwest.longitude + longitudeSpan / 2,
                scale == Double.MAX_VALUE ? 0 : Math.max(0, scale)};
    }

    /** Where the marker's icon (or dot) lies on the view. */
    private RectF iconRect(Marker marker, double[] viewport) {
        // Degrees map linearly to pixels around the box centre here, unlike the vendor's map,
        // which uses a Mercator projection.
        float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - viewport[1]) * viewport[2]);
        float y = (float) (getHeight() / 2.0 - (marker.getPosition().latitude - viewport[0]) * viewport[2]);
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        float width = bitmap == null ? 16 * density : bitmap.getWidth();
        float height = bitmap == null ? 16 * density : bitmap.getHeight();
        float left = x - marker.getAnchorU() * width, top = y - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    private String infoText(Marker marker) {
        return TextUtils.isEmpty(marker.getSnippet()) ? marker.getTitle() : marker.getTitle() + " " + marker.getSnippet();
    }

    /** The info window box just above the marker's icon. */
    private RectF infoRect(Marker marker, double[] viewport) {
        RectF icon = iconRect(marker, viewport);
        paint.setTextSize(14 * density);
        float width = paint.measureText(infoText(marker)) + 16 * density, height = 30 * density;
        return new RectF(icon.centerX() - width / 2, icon.top - 4 * density - height, icon.centerX() + width / 2, icon.top - 4 * density);
    }

    /** The ground: the first #RRGGBB colour in an enabled custom style, else a light land colour. */
    private int groundColor() {
        if (map.style != null && map.style.isEnable() && map.style.getStyleData() != null) {
            Matcher matcher = Pattern.compile("#[0-9A-Fa-f]{6}").matcher(new String(map.style.getStyleData(), StandardCharsets.UTF_8));
            if (matcher.find()) {
                return Color.parseColor(matcher.group());
            }
        }
        return 0xFFEDEAE2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int ground = groundColor();
        // Only a flat colour is painted under the markers here, unlike the vendor's view, which
        // draws map tiles styled by the whole custom style.
        canvas.drawColor(ground);
        double[] viewport = viewport();
        if (viewport != null) {
            for (Marker marker : map.markers) {
                if (!marker.isVisible()) {
                    continue;
                }
                RectF icon = iconRect(marker, viewport);
                if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                    canvas.drawBitmap(marker.getIcon().getBitmap(), null, icon, paint);
                } else {
                    paint.setColor(0xFFE53935);
                    canvas.drawOval(icon, paint);
                }
            }
            if (infoMarker != null && infoMarker.isVisible() && map.markers.contains(infoMarker)) {
                RectF info = infoRect(infoMarker, viewport);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(info, 4 * density, 4 * density, paint);
                paint.setColor(Color.BLACK);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(infoText(infoMarker), info.centerX(), info.centerY() + 5 * density, paint);
            }
        }
        int position = map.uiSettings.getLogoPosition();
        paint.setTextSize(10 * density);
        paint.setTextAlign(position == 1 ? Paint.Align.CENTER : position == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        paint.setColor(Color.luminance(ground) > 0.5f ? Color.DKGRAY : Color.LTGRAY);
        float margin = 6 * density;
        canvas.drawText("地图", position == 1 ? getWidth() / 2f : position == 2 ? getWidth() - margin : margin, getHeight() - margin, paint);
    }

    /** A tap on the info window goes to its listener; a tap on a marker to the marker listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled, and every event is consumed; drags and pinches move nothing here,
        // unlike the vendor's map, which pans and zooms on them.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        double[] viewport = viewport();
        if (viewport == null) {
            return;
        }
        if (infoMarker != null && map.markers.contains(infoMarker) && infoRect(infoMarker, viewport).contains(x, y)) {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(infoMarker);
            }
            return;
        }
        Marker hit = null;
        for (Marker marker : map.markers) {
            if (marker.isVisible() && iconRect(marker, viewport).contains(x, y)) {
                hit = marker;
            }
        }
        boolean handled = hit != null && map.markerClickListener != null && map.markerClickListener.onMarkerClick(hit);
        infoMarker = hit != null && !handled && !TextUtils.isEmpty(hit.getTitle()) ? hit : null;
        invalidate();
    }
}
