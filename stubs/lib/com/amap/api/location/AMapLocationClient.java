// Stand-in for the map vendor's location client: takes its fixes from android.location.LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Once: hands over the newest last known fix of the mode's providers, or else waits for one new fix.
     * Otherwise: hands over every new fix of the first enabled provider. Without the location permission
     * no fix comes.
     */
    public void startLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        LocationListener update = location -> {
            if (listener != null) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        try {
            Location newest = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
            if (option.isOnceLocation() && newest != null) {
                update.onLocationChanged(newest);
                return;
            }
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    if (option.isOnceLocation()) {
                        manager.requestSingleUpdate(provider, update, Looper.getMainLooper());
                    } else {
                        manager.requestLocationUpdates(provider, 2000, 0, update, Looper.getMainLooper());
                    }
                    return;
                }
            }
        } catch (SecurityException e) {
            // A missing location permission is only printed here and the listener hears nothing,
            // unlike the vendor's client, which hands the listener a location carrying an error
            // code.
            e.printStackTrace();
        }
    }
}
