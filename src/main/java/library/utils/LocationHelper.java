/*
 * Returns the device's last known location without asking for a fresh fix, and prefers the GPS
 * provider's fix when one exists. Without location permission it requests that permission and
 * returns null.
 */
package library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class LocationHelper{
    static String gpsProvider = "GPS";

    public static Location getLastLocation(Context context, Activity activity) {

        // If either the fine or the coarse permission is missing, both are requested with request
        // code 79 and null is returned. The answer arrives in the activity's permission callback,
        // so the caller has to call again later.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 79);

            return null;
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // The context is cast to Activity, so passing a context that is not an Activity throws
        // ClassCastException.
        LocationManager mLocationManager = (LocationManager) ((Activity) context).getSystemService(Context.LOCATION_SERVICE);

        if (mLocationManager != null) {
            List<String> providerList = mLocationManager.getProviders(true);

            Location bestLocation = null;
            // Keeps whichever enabled provider later in the list has a fix. For example, if both
            // providers in [passive, network] have fixes, network's fix is kept.
            for (String provider : providerList) {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null)
                    bestLocation = l;
            }

            Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (gpsLocation != null)
                bestLocation = gpsLocation;

            return bestLocation;
        }
        return null;
    }
}
