/*
 * Downloads the user's meetings in the background and hands the LocationResponse to a
 * GPSMeetingAsyncListener on the main thread. Credentials come either as three strings or from an
 * SFCredentials object, and both constructors fill the same fields. doInBackground checks
 * connectivity first.
 */
package com.torrotra.ui.gps;

import android.content.Context;
import android.os.AsyncTask;

import com.torrotra.utils.Connection_t;

public class DownloadMeetingAsync extends AsyncTask<String, Boolean, LocationResponse> {

    private Context context;
    private String token;
    private String usuario;
    private String password;
    private GPSMeetingAsyncListener listener;

    public DownloadMeetingAsync(Context c, String usuario,String password,String token,GPSMeetingAsyncListener listener){
        this.context = c;
        this.token = token;
        this.usuario = usuario;
        this.password = password;
        this.listener = listener;
    }

    public DownloadMeetingAsync(Context c, SFCredentials credentials,GPSMeetingAsyncListener listener){
        this.context = c;
        this.token = credentials.getToken();
        this.usuario = credentials.getUser();
        this.password = credentials.getPassword();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected LocationResponse doInBackground(String... strings) {
        Connection_t network = new Connection_t(context);
        LocationResponse response;

        // When offline it returns code -1, the NO_CONNECTION value of LocationConstants, instead
        // of calling SalesforceTransaction.getMeetings.
        if(network.getConnnection() == Connection_t.NO_CONNECTION){
            response = new LocationResponse(-1,"wrong");
        }
        else {
            SalesforceTransaction salesforce = new SalesforceTransaction();
            response = salesforce.getMeetings(usuario, password,token, context);
        }

        return response;
    }

    @Override
    protected void onPostExecute(LocationResponse response) {
        // With a null listener the result is discarded.
        if (listener != null) listener.onMeetingAsyncResult(response);
    }

    public interface GPSMeetingAsyncListener {
        public void onMeetingAsyncResult(LocationResponse response);
    }
}
