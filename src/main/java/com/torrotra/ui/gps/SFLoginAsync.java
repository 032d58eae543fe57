/*
 * Checks a user, password and token on a background thread and passes the outcome to an optional
 * listener on the main thread. doInBackground first asks Connection_t whether a connection exists.
 * Without one it returns a LocationResponse built from -1 and "wrong" and makes no request.
 * Otherwise it returns what SalesforceTransaction.checkCredentials gives. The varargs passed to
 * execute are ignored, because the credentials come from the constructor.
 */
package com.torrotra.ui.gps;

import android.content.Context;
import android.os.AsyncTask;

import com.torrotra.utils.Connection_t;

/**
 * Class made to authenticate credentials to Salesforce Server.
 */
public class SFLoginAsync extends AsyncTask<String, Boolean, LocationResponse> {

    private String user;
    private String password;
    private String token;
    /**
     * The context is used only to build Connection_t for the connectivity check.
     */
    private Context context;

    public interface LoginAsyncListener{
        public void onLoginResult(LocationResponse result);
    }

    private LoginAsyncListener listener;

    public SFLoginAsync(Context context, String user, String password, String verificationToken, LoginAsyncListener loginAsyncListener){
        this.context = context;
        this.user = user;
        this.password = password;
        this.token = verificationToken;

        this.listener = loginAsyncListener;
    }

    @Override
    protected LocationResponse doInBackground(String... strings) {
        Connection_t mConnection = new Connection_t(this.context);
        LocationResponse res;
        // Offline, the listener gets a LocationResponse built from -1 and "wrong", and no
        // credential check is sent.
        if (mConnection.getConnnection() == Connection_t.NO_CONNECTION){
            res = new LocationResponse(-1, "wrong");
        }
        else {
            SalesforceTransaction transaction = new SalesforceTransaction();
            res = transaction.checkCredentials(this.user, this.password, this.token);
        }
        return res;
    }

    @Override
    protected void onPostExecute(LocationResponse res) {
        super.onPostExecute(res);
        // When the listener is null, the result is dropped.
        if (listener != null) this.listener.onLoginResult(res);
    }

}
