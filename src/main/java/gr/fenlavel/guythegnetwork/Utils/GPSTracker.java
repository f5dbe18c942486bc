/*
 * Reads the device's last known position from the network and GPS providers through the system
 * LocationManager and keeps it in fields that callers query. The constructor runs getLocation at
 * once, so the fields hold a value as soon as the object exists, and onStatusChanged and
 * onProviderEnabled run it again. getLocation prefers whichever provider's cached fix is newer,
 * stores it in location, latitude and longitude, and returns it. onLocationChanged overwrites the
 * same three fields when the manager delivers a fix. getLatitude and getLongitude read from
 * location when one is held and otherwise return the stored numbers.
 */
package gr.fenlavel.guythegnetwork.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class GPSTracker extends Service implements LocationListener{
    /**
     * Context passed in by the caller; the location service is looked up from it rather than from
     * this Service itself.
     */
    private final Context mContext;
    // flag for GPS status
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for whether a location can be obtained
    boolean canGetLocation = false;
    /**
     * Last fix chosen by getLocation or delivered to onLocationChanged; stays null until one of
     * them finds a fix.
     */
    Location location; // location
    /**
     * Each assignment to latitude or longitude in this class also leads to location being set, so
     * both stay 0.0 only until a first fix is seen.
     */
    double latitude; // latitude
    double longitude; // longitude
    // The minimum distance to change Updates in meters
     private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute
    // Declaring a Location Manager
    protected LocationManager locationManager;
    /**
     * Runs the provider check immediately, so a caller with both providers off sees the toast
     * during construction.
     */
    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }
    /**
     * Re-reads provider state on every call; canGetLocation becomes true once either provider is
     * on, and nothing in this class sets it back to false.
     */
    public Location getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, location, latitude and longitude keep whatever an earlier call
        // or update left in them, and the fallback at the end wraps those numbers.
        if (!isGPSEnabled && !isNetworkEnabled) {
            Log.d("AppGps","outtttttttttttttte aknnnnnnnnnnnnnnnn");
            Toast.makeText(mContext, "Gps is not enabled! Please enable it to use this function.", Toast.LENGTH_SHORT).show();
        } else {
            this.canGetLocation = true;
            // A fix read by an earlier call is not kept for a provider that is now off.
            NETlocation = null;
            GPSlocation = null;
            // Timestamps stay 0 when a provider is off or has no cached fix; they are compared
            // only when both fixes exist.
            long NetLocationTime=0;
            long GPSLocationTime=0;
            if (isNetworkEnabled) {
                Runnable netRunner = new Runnable() {
                    @Override
                    public void run() {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, GPSTracker.this);
                        Log.d("Network", "Network");
                    }
                };
                if (locationManager != null) {
                    // getLastKnownLocation returns the provider's cached fix without waiting for a
                    // new one, and may return null.
                    NETlocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (NETlocation != null) {
                        NetLocationTime = NETlocation.getTime();
                        latitude = NETlocation.getLatitude();
                        longitude = NETlocation.getLongitude();
                    }
                }
            }
            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                Runnable gpsRunner = new Runnable() {
                    @Override
                    public void run() {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, GPSTracker.this);
                        Log.d("GPS Enabled", "GPS Enabled");
                    }
                };

                if (locationManager != null) {
                    // Latitude and longitude are overwritten here as well, so they briefly hold
                    // the GPS values before the comparison below settles on the newer fix.
                    GPSlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (GPSlocation != null) {
                        GPSLocationTime = GPSlocation.getTime();
                        latitude = GPSlocation.getLatitude();
                        longitude = GPSlocation.getLongitude();
                    }
                }
            }

            // The strictly newer fix wins: GPS at time 5000 against network at 3000 gives a
            // difference of 2000, above the zero threshold, so GPS is returned; equal times go to
            // the network fix.
            if(NETlocation!=null&& this.GPSlocation!=null){
                long threshold=0;
                if(threshold< GPSLocationTime-NetLocationTime){
                    latitude = GPSlocation.getLatitude();
                    longitude = GPSlocation.getLongitude();
                    location = GPSlocation;
                    return this.GPSlocation;
                }else{
                    latitude = NETlocation.getLatitude();
                    longitude = NETlocation.getLongitude();
                    location = NETlocation;
                    return this.NETlocation;
                }
            }else if(NETlocation!=null){
                latitude = NETlocation.getLatitude();
                longitude = NETlocation.getLongitude();
                location = NETlocation;
                return this.NETlocation;
            }else if(this.GPSlocation!=null){
                latitude = GPSlocation.getLatitude();
                longitude = GPSlocation.getLongitude();
                location = GPSlocation;
                return this.GPSlocation;
            }
        }
        // Reached when no provider is on or neither has a cached fix; the new object is not stored
        // in location, so getLatitude keeps using any older fix.
        Location emptyLocation = new Location("");
        emptyLocation.setLatitude(latitude);
        emptyLocation.setLongitude(longitude);

        return emptyLocation;
    }

    /**
     * Per-provider fixes from the latest getLocation call; both are cleared at its start whenever
     * a provider is on.
     */
    Location GPSlocation;
    Location NETlocation;

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void stopUsingGPS(){
        if(locationManager != null){
            locationManager.removeUpdates(GPSTracker.this);
        }
    }
    /**
     * Prefers the held fix over the stored number; with no fix seen yet it returns 0.0.
     */
    public double getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
        }
        // return latitude
        return latitude;
    }
    public double getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("AppGps", "provider disabled");
    }




    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("AppGps", "Status of gps changed");
        getLocation();

    }
    @Override
    public void onProviderEnabled(String provider) {
        Log.e("AppGps", "provider enabled");
        getLocation();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
