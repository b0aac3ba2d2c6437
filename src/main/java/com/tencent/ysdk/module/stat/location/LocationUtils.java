/*
 * Caches the device coordinates and parts of the reverse-geocoded address in static fields. The
 * longitude and latitude getters refresh the cache whenever their value is empty. The area getters
 * only return what the last successful refresh stored, which is null until one succeeds. A refresh
 * needs fine or coarse location permission, picks the most accurate last-known fix across enabled
 * providers, and asks Geocoder for a single address.
 */
package com.tencent.ysdk.module.stat.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.tencent.ysdk.framework.YSDKFramework;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {
    private static String longitude;
    private static String latitude;
    private static String adminArea;
    private static String subAdminArea;
    private static String locality;
    private static Context appContext;

    public static String getAdminArea() {
        return adminArea;
    }

    public static String getSubAdminArea() {
        return subAdminArea;
    }

    public static String getLocality() {
        return locality;
    }

    public static String getLongitude() {
        // isEmpty treats null and "" alike, so each call retries the refresh until a fix has been
        // cached, e.g. while permission is denied.
        if (TextUtils.isEmpty(longitude)) {
            refreshLocation();
        }
        return longitude;
    }

    public static String getLatitude() {
        if (TextUtils.isEmpty(latitude)) {
            refreshLocation();
        }
        return latitude;
    }


    /**
     * 有定位权限时，取最精确的最近已知位置，记录经纬度及地址信息
     */
    private static void refreshLocation() {
        try {
            // Either permission is enough; the method returns only when both are denied.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Uses the current activity rather than the app context; if the activity is missing,
            // the resulting exception is caught below and nothing is cached.
            LocationManager locationManager = (LocationManager) YSDKFramework
                    .getInstance().getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // true limits the list to enabled providers.
                List<String> providers = locationManager.getProviders(true);
                Location bestLocation = null;
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location == null) {
                        continue; // 如果位置信息不可用,则继续循环选择下一个provider
                    }

                    // A smaller accuracy value is a tighter radius, so a 20 m fix replaces a 100 m
                    // one and the 20 m fix is kept.
                    if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = location;
                    }
                }


                if (bestLocation != null) {
                    double latitude = bestLocation.getLatitude();
                    double longitude = bestLocation.getLongitude();
                    // Coordinates are stored before geocoding, so they survive a Geocoder failure.
                    LocationUtils.longitude = String.valueOf(longitude);
                    LocationUtils.latitude = String.valueOf(latitude);
                    Geocoder gc = new Geocoder(YSDKFramework.getInstance().getCurrentActivity(), Locale.getDefault());
                    List<Address> locationList = null;
                    try {
                        // Asks for at most one address for the chosen point.
                        locationList = gc.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // If no address comes back, the area fields keep whatever an earlier refresh
                    // stored.
                    if (locationList != null && locationList.size() > 0) {
                        LocationUtils.subAdminArea = locationList.get(0).getSubAdminArea();
                        LocationUtils.locality = locationList.get(0).getLocality();
                        LocationUtils.adminArea = locationList.get(0).getAdminArea();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily caches the application context from the framework on first use.
     */
    private static Context getContext() {
        if (appContext == null) {
            appContext = YSDKFramework.getInstance().getAppContext();
        }
        return appContext;
    }
}
