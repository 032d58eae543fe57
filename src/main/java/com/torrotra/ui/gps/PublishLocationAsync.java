/*
 * Sends a JSON payload by POST to a fixed tracking URL on a background thread, then calls an
 * optional listener. doInBackground writes the payload with ServerUtilities.uploadJSON and reads
 * the response code and message only to log them. It returns a Bundle with nothing put into it,
 * whatever the outcome, and onPostExecute passes that Bundle on.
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

import org.json.JSONObject;

public class PublishLocationAsync extends AsyncTask<Void, Void, Bundle> {
    public interface OnPublishLocationListener {
        public void onLocationPublished(Bundle result);
    }

    /**
     * When this is null, onPostExecute skips the callback.
     */
    private OnPublishLocationListener listener;
    private JSONObject payload;

    public PublishLocationAsync(JSONObject payload, OnPublishLocationListener listener) {
        this.payload = payload;
        this.listener = listener;
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        // Nothing is put into this Bundle, so the listener cannot tell success from failure by
        // what it receives.
        Bundle b = new Bundle();

        try {
            URL url = new URL("https://tracking-api.example/prod/track");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            ServerUtilities.uploadJSON(payload, connection.getOutputStream());

            Log.e("RESPONSE", "Code: " + connection.getResponseCode() + "\tMSG: " + connection.getResponseMessage());
            connection.disconnect();
        } catch (MalformedURLException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.toString());
        }

        return b;
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        super.onPostExecute(bundle);
        if (listener != null) listener.onLocationPublished(bundle);
    }
}
