/*
 * Supplies device location in one of two modes, chosen by the constructor. The context-only
 * constructor uses the platform LocationManager through setupTracker: it registers this object as
 * a LocationListener, and the getters read the stored fix. The constructor that takes a listener
 * asks the fused provider for high-accuracy updates, which arrive in onLocationResult. Both paths
 * push coordinates to the OnLocationChangedListener, and stopUsingGPS undoes whichever
 * registration exists.
 */
package com.torrotra.ui.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GPSTracker  extends LocationCallback implements LocationListener {

    private final static int RADIUS = 6371000;    // Tierra = 6371 Km.
    private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private final static long MIN_TIME_BW_UPDATES=1000 * 2; // 2 seconds

    private LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private boolean canGetLocation = false;
    private Location mlocation;
    private double latitude;
    private double longitude;
    /**
     * Records the path setupTracker took; getType returns it.
     */
    String cadenaResult="";

    private OnLocationChangedListener listener;
    private FusedLocationProviderClient fusedLocationClient;

    public GPSTracker(Context context){
        super();
        setupTracker(context);
    }

    public GPSTracker(Context context,OnLocationChangedListener listener){
        super();
        this.listener = listener;
        // In this mode only fusedLocationClient is set and locationManager stays null.
        fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context);

        startLocationRequest();

    }

    public void setOnLocationChangedListener(OnLocationChangedListener listener){
        this.listener = listener;
    }

    /**
     * The inputs are degrees, as every caller passes them, and the haversine result is meters.
     * For example, (0,0) to (1,0) is one degree of latitude: c is about 0.0174533 rad, giving
     * about 111195 m.
     */
    public static double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLng = Math.toRadians(longitude2 - longitude1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return RADIUS * c;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {

        // A null result is ignored; otherwise only the most recent location in the batch is
        // reported.
        if (locationResult == null) {
            return;
        }

        Location location = locationResult.getLastLocation();

        // Fused updates are not stored in mlocation, so in this mode getLatitude and getLongitude
        // stay at 0.0.
        if (listener != null){
            Log.e("GPS","Updating current Location "+location.getLatitude()+","+location.getLongitude());
            listener.onLocationChanged(location.getLatitude(),location.getLongitude());
        }
    }

    /**
     * Asks for updates about every 5 s, never faster than 1 s, on the main looper, so
     * onLocationResult runs on the UI thread. It needs fusedLocationClient, which only the
     * listener constructor sets.
     */
    public void startLocationRequest(){
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        fusedLocationClient.requestLocationUpdates(mLocationRequest,
                this,
                Looper.getMainLooper());
    }

    public void setupTracker(Context context){
        try {
            locationManager = (LocationManager)context.getSystemService(context.LOCATION_SERVICE);
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // The network provider is tried first. The GPS branch runs only when the network gave
            // no cached fix, so when a network fix is cached, GPS updates are never requested.
            if (isGPSEnabled || isNetworkEnabled){
                this.canGetLocation = true;
                if (isNetworkEnabled){


                    // cadenaResult grows with each step reached; for example, it reads "NetWork
                    // Last location" when a network fix is cached.
                    cadenaResult+="NetWork";
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("Network", "Network");
                    if (locationManager != null){
                        cadenaResult+=" Last";
                        mlocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (mlocation != null){
                            cadenaResult+=" location";
                            this.latitude = mlocation.getLatitude();
                            this.longitude = mlocation.getLongitude();
                        }
                    }
                }

                if (isGPSEnabled){
                    if (mlocation == null){

                        // This is an assignment, not an append, so entering the GPS branch
                        // discards the network trace. A network provider with no cached fix
                        // followed by a GPS cache hit gives "GPS Last location".
                        cadenaResult="GPS";
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null){
                            cadenaResult+=" Last";
                            mlocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (mlocation != null){
                                cadenaResult+=" location";
                                this.latitude = mlocation.getLatitude();
                                this.longitude = mlocation.getLongitude();
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getType(){
        return cadenaResult;
    }

    /**
     * Clearing the listener first stops further callbacks from reaching it. Each removal is
     * guarded because the constructor sets only one of the two sources.
     */
    public void stopUsingGPS(){
        if(listener!=null)
            listener=null;

        if(locationManager != null)
            locationManager.removeUpdates(GPSTracker.this);

        if(fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(this);
    }

    public double getLatitude(){
        // Returns the latest stored fix. Otherwise it returns the last copied value, which is 0.0
        // if no fix ever arrived; getLongitude works the same way.
        if(mlocation != null){
            latitude = mlocation.getLatitude();
        }
        return latitude;
    }

    public double getLongitude(){
        if(mlocation != null)
            longitude = mlocation.getLongitude();

        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("GPSTracker","onLocationChanged track"+location.getLatitude()+", "+location.getLongitude());
        if(listener!=null){
            listener.onLocationChanged(location.getLatitude(),location.getLongitude());
        }
        // The fix is stored after the listener is notified, so the getters report it from now on.
        mlocation = location;
    }

    @Override
    public void onProviderDisabled(String provider){

    }

    @Override
    public void onProviderEnabled(String provider){

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras){

    }

    public interface OnLocationChangedListener{
        public void onLocationChanged(double latitude, double longitude);
    }

}
