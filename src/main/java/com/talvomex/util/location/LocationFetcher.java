/*
 * Drives location updates for one activity from the platform LocationManager. A Builder fixes the
 * listener, interval, repeat and mock settings. start then checks, in order, that updates are not
 * already running, that fine location is granted and that GPS or network is on, and only then
 * registers for updates. Missing permission or disabled location becomes listener callbacks, and
 * the actions those callbacks carry lead back through onPermissionsUpdated and onActivityResult,
 * which call start again. Each fix is screened for mocking before delivery, and a one-shot fetcher
 * stops after the first fix it delivers.
 */
package com.talvomex.util.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location fixes from the platform LocationManager for one activity. The activity forwards its
 * permission and activity results here; everything else reaches it through the Listener.
 */
public class LocationFetcher {
    /**
     * The activity must pass results with these codes to onPermissionsUpdated and
     * onActivityResult; any other code is ignored there.
     */
    public static final int REQUEST_CODE_PERMISSION = 1201;
    public static final int REQUEST_CODE_SETTINGS = 1202;
    /**
     * Both permissions are requested, but only the first, fine location, is checked by
     * hasPermission and by the rationale test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public enum ErrorType { PERMISSION_DENIED, PROVIDER_DISABLED }

    public interface Listener {
        void onError(ErrorType type, String message);

        void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNewLocationAvailable(Location location);

        void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNeedLocationSettingsChange();

        void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNeedLocationPermission();
    }

    private final Activity activity;
    private final Listener listener;
    private final boolean repeat;
    private final boolean allowMockLocations;
    private final long interval;
    private final LocationManager locationManager;
    /**
     * Set once requestLocationPermission runs and never cleared, so later start calls without
     * permission return without asking the listener again.
     */
    private boolean permissionAsked;
    /**
     * Guards against registering the listener twice and makes stop a no-op when nothing is
     * registered.
     */
    private boolean running;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A mocked fix is not delivered and does not stop a one-shot fetcher; the listener
            // instead gets actions that open the developer settings.
            if (!allowMockLocations && isMock(location)) {
                listener.onMockLocationsDetected(v -> openSettings(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS),
                        (dialog, which) -> openSettings(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                return;
            }
            listener.onNewLocationAvailable(location);
            // A one-shot fetcher unregisters after its first delivered fix; a later start, such as
            // on the next resume, registers again.
            if (!repeat) {
                stop();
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
    };

    private LocationFetcher(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
        repeat = builder.repeat;
        allowMockLocations = builder.allowMockLocations;
        interval = builder.interval;
        locationManager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
    }

    /**
     * Without permission the listener is asked to get it once; with location off it is sent to the
     * system settings; otherwise fixes arrive every interval on the main thread.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        if (running) {
            return;
        }
        if (!hasPermission(activity)) {
            if (!permissionAsked) {
                listener.onNeedLocationPermission();
            }
            return;
        }
        // GPS is preferred when both providers are on.
        String provider = enabledProvider();
        if (provider == null) {
            listener.onNeedLocationSettingsChange();
            // Both callbacks fire. The actions passed along open the location settings screen,
            // whose result returns through onActivityResult.
            listener.onFallBackToSystemSettings(v -> changeLocationSettings(), (dialog, which) -> changeLocationSettings());
            return;
        }
        running = true;
        // A minimum distance of 0 means updates are limited by the interval only.
        locationManager.requestLocationUpdates(provider, interval, 0f, locationListener, Looper.getMainLooper());
    }

    public void stop() {
        if (running) {
            locationManager.removeUpdates(locationListener);
            running = false;
        }
    }

    public void requestLocationPermission() {
        permissionAsked = true;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE_PERMISSION);
    }

    public void onPermissionsUpdated(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // Only the first result, fine location, decides the outcome; an empty array, as when the
        // request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS[0])) {
            listener.onLocationPermissionPermanentlyDeclined(v -> openAppSettings(), (dialog, which) -> openAppSettings());
        } else {
            listener.onError(ErrorType.PERMISSION_DENIED, "Location permission denied");
        }
    }

    public void changeLocationSettings() {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTINGS);
    }

    public void onActivityResult(int requestCode, int resultCode) {
        // resultCode is not used: the provider state is read again to decide between restarting
        // and reporting PROVIDER_DISABLED.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (enabledProvider() != null) {
                start();
            } else {
                listener.onError(ErrorType.PROVIDER_DISABLED, "Location is turned off");
            }
        }
    }

    /**
     * The newest fix the platform already holds, or null without permission or any fix.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Activity activity) {
        // Static and independent of any running fetcher, so screens can read a position without
        // building one.
        if (!hasPermission(activity)) {
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, and the fix with the latest getTime wins: a GPS fix at
        // time 1000 loses to a network fix at 2000. On a tie, the first fix found stays.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static boolean hasPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED;
    }

    private String enabledProvider() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private static boolean isMock(Location location) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
    }

    private void openAppSettings() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }

    private void openSettings(String action) {
        activity.startActivity(new Intent(action));
    }

    public static class Builder {
        private final Activity activity;
        private Listener listener;
        private boolean repeat = true;
        private boolean allowMockLocations;
        /**
         * Without setInterval, fixes are requested every 5000 ms; without repeat(false), updates
         * continue until stop.
         */
        private long interval = 5000L;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCallback(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder repeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder allowMockLocations(boolean allowMockLocations) {
            this.allowMockLocations = allowMockLocations;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * setCallback must be called before build, since the fetcher calls the listener without a
         * null check.
         */
        public LocationFetcher build() {
            return new LocationFetcher(this);
        }
    }
}
