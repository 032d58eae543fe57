/*
 * Reverse-geocodes a coordinate through the Google Geocoding web service. The caller's Bundle
 * supplies LATITUDE and LONGITUDE and also carries the result. doInBackground writes the HTTP
 * status under CODE and, on status 200, the first result's formatted address under ADDRESS.
 * onPostExecute then passes that same Bundle to the listener on the main thread. Failures are
 * logged and the Bundle is still returned, so callers should check CODE and whether ADDRESS is
 * present.
 */
package com.torrotra.ui.gps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.garderix.m5f.SymphonyMobile.ServerUtilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAddressAsync extends AsyncTask<Void, Void, Bundle> implements LocationConstants {

    private Bundle payload;
    private OnAddressResolverListener listener;

    public GetAddressAsync(Bundle payload, OnAddressResolverListener listener){
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    protected Bundle doInBackground(Void... voids) {

        StringBuilder buffer = new StringBuilder();
        buffer.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
        // Missing coordinates default to 0.0. Doubles print through Double.toString, so 19.43 and
        // -99.13 become latlng=19.43,-99.13.
        buffer.append(payload.getDouble(LATITUDE, 0.0));
        buffer.append(",");
        buffer.append(payload.getDouble(LONGITUDE, 0.0));
        buffer.append("&key=YOUR_API_KEY");
        String urlString = buffer.toString();

        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            int code = connection.getResponseCode();
            // CODE is written only once a response arrives. If connecting throws an IOException,
            // the Bundle holds no CODE at all.
            payload.putInt(CODE, code);

            if (code == OK) {
                String jsonString = ServerUtilities.convertStreamToString(connection.getInputStream());
                JSONObject json = new JSONObject(jsonString);
                JSONArray aArray = json.getJSONArray("results");
                // Only the first match is kept. An empty results array throws a JSONException,
                // which is caught below and leaves ADDRESS unset.
                JSONObject fAddress = aArray.getJSONObject(0);
                String address = fAddress.getString(FORMATTED_ADDRESS);

                payload.putString(ADDRESS, address);
                Log.e("ADDRESS", address);

            }
            connection.disconnect();

        } catch (MalformedURLException e) {
            Log.e(this.getClass().getSimpleName(), e.toString());
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return payload;
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        super.onPostExecute(bundle);

        if (listener != null) listener.onAddressResult(bundle);
    }

    public interface OnAddressResolverListener {
        public void onAddressResult(Bundle payload);
    }
}
