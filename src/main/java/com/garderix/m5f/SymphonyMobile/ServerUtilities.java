/*
 * Builds request URLs for the sign-in portal, the XMPP task endpoint and the push server, and
 * performs the push register and unregister calls with HttpURLConnection. Query strings combine
 * the caller's arguments with values saved in the "MisPreferencias" SharedPreferences and with
 * device details: model, OS release, language and connection type. register issues two GET
 * requests in sequence, the second with HTTP Basic auth via setBasicAuth. unregister sends a
 * form-encoded POST through post. Both run network calls on the calling thread after relaxing its
 * StrictMode policy.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.torrotra.utils.Llaves;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities implements SymphonyConstants{

    /**
     * Passed as the format argument of the register error message.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * The transaction string, such as "trans=2", is inserted as-is after "?". An empty user or
     * pass falls back to the saved value, and a non-empty one overrides it.
     */
    private static String getDefaultURL(Context context, String trans, String user, String pass){

        SharedPreferences prefs = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        String username = "";
        String password = "";

        if (user.equals(""))
            username = prefs.getString("user", "");
        else
            username = user;

        if (pass.equals(""))
            password = prefs.getString("pass", "");
        else
            password = pass;

        // The password is stored already percent-encoded (nActivation), the other values are encoded here.
        String url = "https://portal.example/symphonymobile/android/sign_in.php" +
                "?"+trans+
                "&udid="+Llaves.getMacAddr()+"&model=android&email="+Uri.encode(prefs.getString("email",""))+"&phoneno="+Uri.encode(prefs.getString("phoneno", ""))+
                "&username="+Uri.encode(username)+"&password="+password+"&country=52"+
                "&app=APP_ID&appversion="+context.getString(R.string.app_version)+"&devicemodel="+
                Build.MODEL.replace(" ", "")+
                "&deviceversion="+Build.VERSION.RELEASE+
                "&network="+getConnectionType(context)+
                "&lang="+Locale.getDefault().getLanguage();

        // Strips every remaining space, for example from the OS release or the unencoded password.
        // Uri.encode already turned spaces in the encoded values into %20, so those are kept.
        url = url.replace(" ", "");

        return url;
    }

    static String getURLforTransaction(Context context, String transaction, String user, String pass){

        SharedPreferences prefs = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        String url = getDefaultURL(context, transaction, user, pass);

        // Only transaction 2 gets the passcode option, the notification state and the saved
        // passcode, which defaults to "pass" when none is saved.
        if (transaction.equals("trans=2")) {
            url += "&passcodeopt="+((prefs.getBoolean("ask_passcode", false))?"1":"0");

            url += "&pushalert="+((NotificationsUtils.isNotificationEnabled(context))?"enable":"disable");

            url += "&passcode="+Uri.encode(prefs.getString("passcode", "pass"));
        }
        return url;
    }

    static String getChangePasscodeURL(Context context, String oldPasscode, String newPasscode) {
        // Passing empty user and pass makes transaction 3 use the saved credentials. Both
        // passcodes are encoded.
        return getURLforTransaction(context, "trans=3", "", "")+"&oldpasscode="+Uri.encode(oldPasscode)+"&newpasscode="+Uri.encode(newPasscode);
    }

    static String getURLXMPP(Context context, String user, String email, String pass, String nombre, String clientDomain){

        pass = pass.replace("%", "_");
        // Keeps the last 10 characters, lowercased: "5215512345678" becomes "5512345678". A user
        // shorter than 10 characters makes substring throw StringIndexOutOfBoundsException.
        user = user.substring(user.length() - 10).toLowerCase();

        String xmppURL = "https://im.example/im/xmpp_task.php";

        return xmppURL;
    }

    static String getURLXMPPParams(Context context, String user, String email, String pass, String nombre, String clientDomain){

        pass = pass.replace("%", "_");
        user = user.substring(user.length() - 10).toLowerCase();

        // Spaces in the password first become '%', then every other space in user, name and realm
        // is removed. Email, UDID and the complement are appended after that step, so their spaces
        // are kept.
        String params = "userid="+user+"&pass="+pass.replace(" ", "%")+
                        "&fullname="+nombre+"&realm="+clientDomain;

        params = params.replace(" ", "");

        params = params +
                 "&username="+email +
                 "&udid="+Llaves.getMacAddr() +
                 getComplementURL(context);

        return params;
    }

    /**
     * The same device fields that end the sign-in URL, with spaces removed from the model.
     */
    private static String getComplementURL(Context context) {

        return  "&app=APP_ID&appversion="+context.getString(R.string.app_version)+"&devicemodel="+
                        Build.MODEL.replace(" ", "")+
                        "&deviceversion="+Build.VERSION.RELEASE+
                        "&network="+getConnectionType(context)+
                        "&lang="+Locale.getDefault().getLanguage();
    }

    /**
     * "WIFI" maps to "wifi" and "MOBILE" to "3G/4G". Any other type, no active network or no
     * ConnectivityManager gives "none". A network that is still connecting counts.
     */
    private static String getConnectionType(Context context) {

        String type = "none";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnectedOrConnecting()) {
                String networkType = ni.getTypeName();
                if (networkType.equals("WIFI")) type = "wifi";
                else if (networkType.equals("MOBILE")) type = "3G/4G";
            }
        }
        return type;
    }

    /**
     * Registers the token with the push server, then sends it with the saved credentials to the
     * portal. forIOS switches the endpoint file and makes pushalert follow the real notification
     * setting instead of "enabled". The second request runs only if the first one did not throw.
     * Both responses are read to the end and discarded.
     */
    public static void register(final Context context, String deviceToken, boolean forIOS) {

        /**
         * Registrar para el Servidor de Notificaciones
         */

        String model = Build.MODEL.replace(" ", "");
        String deviceUDID = Llaves.getMacAddr();

        try {
            // Permits network and disk access on the current thread from now on, the main thread
            // included.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The success message is shown before any request is made.
            CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));

            String httpGET = "https://push.example/mpns/gcm.php?task=register"+
                    "&appname="+"APP_NAME"+
                    "&appversion="+context.getString(R.string.app_version)+
                    "&deviceuid="+deviceUDID+
                    "&devicetoken="+deviceToken+
                    "&devicename="+"android"+
                    "&devicemodel="+model+
                    "&deviceversion="+Build.VERSION.RELEASE+
                    "&pushbadge="+"enabled"+
                    "&pushsound="+"enabled"+
                    "&pushalert="+"enabled";

            if (forIOS){
                httpGET = httpGET.replace("gcm.php", "apns.php");

                httpGET = httpGET.replace("pushalert=enabled","pushalert="+(NotificationsUtils.isNotificationEnabled(context)?"enabled":"disabled"));
            }

            URL url = new URL(httpGET);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            InputStream is = connection.getInputStream();

            ServerUtilities.convertStreamToString(is);

            String javaServlet = "https://portal.example/symphonymobile/sd/bs_request.php?type=3&request=4";

            SharedPreferences symphonyPrefs = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

            String user = symphonyPrefs.getString("user", "");
            String pass = symphonyPrefs.getString("pass", "");

            // The saved password is appended unencoded, as in getDefaultURL.
            javaServlet += "&user="+Uri.encode(user)+"&password="+pass;

            javaServlet += "&token="+deviceToken;

            URL urlJS = new URL(javaServlet);
            HttpURLConnection connectionJS = (HttpURLConnection)urlJS.openConnection();
            setBasicAuth(connectionJS, "USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
            InputStream isJS = connectionJS.getInputStream();

            ServerUtilities.convertStreamToString(isJS);

        } catch(IOException e) {
            Log.e("ServerUtilities", e.toString());
            // An IOException from either request is logged and shown as the error message, and the
            // method returns.
            CommonUtilities.displayMessage(context, context.getString(R.string.server_register_error,MAX_ATTEMPTS));
            return;
        }
    }

    /** Sends these credentials with this request only (HTTP Basic), not to every server that asks. */
    public static void setBasicAuth(HttpURLConnection connection, String user, String password) {
        // Base64 with NO_WRAP keeps a line break out of the header. For example, "a:b" becomes
        // "YTpi". The bytes use the platform default charset.
        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP));
    }

    /**
     * Appends '\n' after each line, so any non-empty result ends with a newline. A read error is
     * logged and the text read so far is returned. The stream is closed in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e("ServerUtilities", e.toString());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("ServerUtilities", e.toString());
            }
        }

        return sb.toString();
    }

    /**
     * Writes the JSON with the default charset and flushes without closing, so the caller still
     * owns output and must close it.
     */
    public static void uploadJSON(JSONObject content, OutputStream output) throws IOException {
        OutputStreamWriter osw = new OutputStreamWriter(output);
        String json = content.toString();

        Log.e("ServerUtilities",json);

        osw.write(json);
        osw.flush();
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
        // A malformed URL raises an IllegalArgumentException from post, which is not caught here.
        Log.i("GCMDemo","unregistering device (regId = " + regId + ")");
        String serverUrl = "https://push.example/mpns/gcm.php?/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        try {
            post(serverUrl, params);
            CommonUtilities.displayMessage(context, context.getString(R.string.server_unregistered));
        } catch (IOException e) {
            CommonUtilities.displayMessage(context, context.getString(R.string.server_unregister_error,
                    e.getMessage()));
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpoint, Map<String, String> params) throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // A malformed endpoint becomes an unchecked IllegalArgumentException, not an
            // IOException.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are joined without URL-encoding: {regId=abc} gives "regId=abc". '&'
            // goes only between entries, in HashMap iteration order.
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("GCMDemo","Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode sends exactly bytes.length as the content length, so the body must
            // not change after this.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // The connection is disconnected even when writing or the status check throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
