package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu search SDK (a geocoding server, served only as AARs with native libraries): looks the address of a point up through android.location.Geocoder on a worker thread and
 * answers on the main thread; no address gives RESULT_NOT_FOUND.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener: an answer still on its way is dropped. */
    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            public void run() {
                ReverseGeoCodeResult result;
                try {
                    List<Address> found = new Geocoder(SDKInitializer.getContext(), Locale.CHINA)
                            .getFromLocation(option.location.latitude, option.location.longitude, 1);
                    result = found == null || found.isEmpty()
                            ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, option.location, null)
                            : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.location, found.get(0).getAddressLine(0));
                } catch (Exception e) {
                    result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, option.location, null);
                }
                final ReverseGeoCodeResult answer = result;
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(answer);
                        }
                    }
                });
            }
        }).start();
        return true;
    }
}
