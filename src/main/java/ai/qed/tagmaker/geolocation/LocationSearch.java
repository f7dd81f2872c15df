/*
 * Starts GPS updates as soon as it is constructed and forwards every fix to the given callback
 * until cancel removes the listener. The constructor needs fine-location permission. The
 * listener's status and provider methods are empty, so when GPS is switched off fixes simply stop
 * arriving and the callback is not told.
 */
package ai.qed.tagmaker.geolocation;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.RequiresPermission;

public class LocationSearch {

    private final LocationManager locationManager;
    private final LocationListener locationListener;

    @RequiresPermission(value = Manifest.permission.ACCESS_FINE_LOCATION)
    public LocationSearch(Context context, LocationCallback callback) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                callback.call(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // A zero minimum time and zero minimum distance ask for every fix the GPS provider
        // produces, without throttling.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    /**
     * Removes the same listener instance registered in the constructor, which stops further
     * callback calls.
     */
    public void cancel() {
        locationManager.removeUpdates(locationListener);
    }
}
