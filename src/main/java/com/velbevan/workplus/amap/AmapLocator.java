package com.velbevan.workplus.amap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.model.cordova.location.GetLocationRequest;

import java.io.IOException;
import java.util.List;

/**
 * Finds the device's location for a punch. startLocating asks the system for a fix; the caller
 * polls isLocationReady and then reads latitude, longitude, address and poiName.
 */
public class AmapLocator {

    private static final AmapLocator instance = new AmapLocator();

    public static AmapLocator getInstance() {
        return instance;
    }

    public volatile double latitude;
    public volatile double longitude;
    public volatile String address;
    public volatile String poiName;

    private volatile boolean locationReady = false;

    private LocationManager currentManager;
    private LocationListener currentListener;

    private AmapLocator() {
    }

    public boolean isLocationReady() {
        return locationReady;
    }

    /**
     * Starts a new fix: the last one is forgotten. A known recent location is used at once; in
     * ONCE mode one update is requested, otherwise updates keep coming.
     */
    public void startLocating(Context context, GetLocationRequest.LocationMode mode) {
        locationReady = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (currentManager != null && currentListener != null) {
            currentManager.removeUpdates(currentListener);
            currentListener = null;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocation(context, last);
                    break;
                }
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocation(context, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            currentManager = manager;
            currentListener = listener;
            for (String provider : manager.getProviders(true)) {
                if (GetLocationRequest.LocationMode.ONCE == mode) {
                    manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                } else {
                    manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // No location permission: the location never becomes ready.
            e.printStackTrace();
        }
    }

    /**
     * Takes the fix, with the address and place name that the system's geocoder gives for it (null
     * when it gives none).
     */
    private void onLocation(Context context, Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        address = null;
        poiName = null;
        try {
            List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (null != found && !found.isEmpty()) {
                address = found.get(0).getAddressLine(0);
                poiName = found.get(0).getFeatureName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        locationReady = true;
    }
}
