package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Stand-in for the Baidu location SDK (a device, served only as AARs with native libraries): takes fixes from android.location.LocationManager's GPS provider every scan span and
 * hands them to its listener on the main thread until stopped.
 */
public class LocationClient {
    private final LocationManager manager;
    private BDLocationListener listener;
    private LocationClientOption option = new LocationClientOption();
    private LocationListener updates;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        updates = new LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onReceiveLocation(new BDLocation(location));
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, updates, Looper.getMainLooper());
    }

    public void stop() {
        if (updates != null) {
            manager.removeUpdates(updates);
            updates = null;
        }
    }
}
