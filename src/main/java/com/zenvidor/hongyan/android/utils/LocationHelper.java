package com.zenvidor.hongyan.android.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;

/**
 * Requests the device location once per start() and keeps the last successful fix.
 */
public class LocationHelper {

    private static LocationHelper instance;

    private final AMapLocationClient client;
    private AMapLocation lastLocation;

    private LocationHelper(Context context) {
        client = new AMapLocationClient(context.getApplicationContext());
        client.setLocationListener(location -> {
            if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                lastLocation = location;
            }
            client.stopLocation();
        });
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void start() {
        client.startLocation();
    }

    /** The last fix, or null when none was obtained. */
    public AMapLocation getLastLocation() {
        return lastLocation;
    }
}
