/*
 * Holds a single Location and replaces it with any fix that is not older than the one held. Fixes
 * come from the provider updates started by onStart and from setLocationValues, which polls the
 * last known fixes. onStop ends the updates but keeps the fix already held.
 */
package com.pellalor.system.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the best known GPS or network fix of the phone.
 */
public class LocationTracker implements LocationListener {
    private final LocationManager mLocationManager;
    /**
     * Stays null until the first fix arrives; isLocationSet and getBetterKnownLocation both depend
     * on this.
     */
    private Location mLocation = null;

    public LocationTracker(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Listens for network fixes, and for GPS fixes too when useGps is set.
     */
    public void onStart(boolean useGps) {
        requestUpdates(LocationManager.NETWORK_PROVIDER);
        if (useGps) {
            requestUpdates(LocationManager.GPS_PROVIDER);
        }
    }

    private void requestUpdates(String provider) {
        try {
            // Asks for an update every 5000 ms with no minimum distance, delivered on the main
            // looper. A missing permission or an absent provider is logged and skipped, so the
            // other provider keeps running.
            mLocationManager.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
        mLocationManager.removeUpdates(this);
    }

    /**
     * Takes the last fixes the providers know when they are newer than the one held.
     */
    public void setLocationValues() {
        // GPS is asked first, but the newer fix wins either way, because onLocationChanged
        // compares times.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                onLocationChanged(mLocationManager.getLastKnownLocation(provider));
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLocationSet() {
        return mLocation != null;
    }

    /**
     * "latitude,longitude", or "" with no fix.
     */
    public String getBetterKnownLocation() {
        if (mLocation == null) {
            return "";
        }
        // Returns both coordinates as doubles joined by a comma, for example "12.5,-3.25".
        return mLocation.getLatitude() + "," + mLocation.getLongitude();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored. A fix with the same time replaces the one held, so on a tie the
        // later call wins.
        if (location != null && (mLocation == null || location.getTime() >= mLocation.getTime())) {
            mLocation = location;
        }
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
}
