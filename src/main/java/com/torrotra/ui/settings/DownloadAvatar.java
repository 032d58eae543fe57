/*
 * Downloads one avatar image per contact number on a background thread and saves each one into the
 * app's avatar folder. doInBackground first clears the old avatar folder. It continues only when
 * Wi-Fi is connected or connecting. For each number it builds a URL from the REALM preference,
 * sends HTTP Basic credentials taken from params[0] and params[1], and streams the response to a
 * .jpg file named after the number. The caller must pass the user name and password as the first
 * two execute arguments.
 */
package com.torrotra.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.torrotra.utils.FileStorage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The String params carry the credentials, the Integer progress values are percentages, and the
 * Boolean is the task result.
 */
public class DownloadAvatar extends AsyncTask<String, Integer, Boolean> {

    private static final String CLASS_NAME = DownloadAvatar.class.getName();

    /**
     * Holds the HTTP status of the most recent request, or -1 when that response body was under
     * 500 bytes.
     */
    private int cod;

    public static int TYPE_NET = 0;
    private final Activity activity;

    /**
     * Absolute path of the target file for the contact being processed, rebuilt per contact when
     * external storage is writable.
     */
    private String fileName = "";

    private static final String SERVER = "https://avatarserver.example/im/avatars/";
    private static final String EXTENSION = ".jpg";

    private String userName;
    private String password;

    private String number;

    /**
     * Contact numbers to fetch, with one request made per entry in list order.
     */
    private final ArrayList<String> contacts;


    public DownloadAvatar(ArrayList<String> contacts, Activity activity) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        FileStorage fileStorage = new FileStorage(activity);

        // This runs before the Wi-Fi check, so the old folder is removed even when nothing is
        // downloaded.
        fileStorage.deleteOldFolderAvatar();

        WifiManager wifiMgr = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiMgr.isWifiEnabled();
        boolean downloadData;
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // isConnectedOrConnecting is also true while Wi-Fi is still being set up, so a download
        // can start before the link is fully up.
        downloadData = mWifi.isConnectedOrConnecting();

        // Avatars are only downloaded over Wi-Fi
        if (downloadData) {
            for (String number : contacts) {
                this.number = number;
                Environment.getExternalStorageDirectory();
                if (fileStorage.isExternalStorageWritable()) {
                    fileName = fileStorage.getFolderAvatar().getAbsolutePath() + "/" + number + EXTENSION;
                }
                SharedPreferences preferences = this.activity.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
                String domain = preferences.getString("REALM", "");
                OutputStream output = null;
                InputStream input = null;
                HttpURLConnection urlConnection = null;
                try {
                    userName = params[0];
                    password = params[1];
                    // Example: with REALM "corp" and number "100", the path after SERVER is
                    // "corp/100,corp.jpg".
                    URL url = new URL(SERVER + domain + "/" + number + "," + domain + EXTENSION);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    String userCredentials = userName + ":" + password;
                    // The credentials string is "user:password", Base64-encoded on one line without '='
                    // padding.
                    String authorization = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
                    urlConnection.setRequestProperty("Authorization", authorization);
                    // Only the connect phase is limited, to 5000 ms; no read timeout is set here.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.connect();
                    cod = urlConnection.getResponseCode();
                    // getContentLength returns -1 when the server sends no length, and the check
                    // below then skips progress updates.
                    int lenghtOfFile = urlConnection.getContentLength();
                    input = urlConnection.getInputStream();
                    // The file is opened in append mode, so the bytes are written after any
                    // existing content at that path.
                    output = new FileOutputStream(fileName, true);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            input.close();
                        }
                        total += count;
                        if (lenghtOfFile > 0) {
                            // Example: 2048 of 8192 bytes gives 2048*100/8192 = 25. Because total
                            // is a long, the multiplication does not overflow on large files.
                            publishProgress((int) (total * 100 / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }
                    // Too small to be a valid image
                    if (total < 500) {
                        cod = -1;
                    }
                } catch (Exception e) {
                    // Any failure, such as a connection error, an error status raised by
                    // getInputStream, or a file error, is logged, and the loop moves on to the
                    // next contact.
                    Log.e(getClass().getSimpleName(), getClass().getSimpleName() + " doInBackground catch Exception " + e.getMessage());
                } finally {
                    // The streams are closed and the connection is dropped for every contact,
                    // whether or not its download succeeded.
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException ignored) {
                        Log.e(CLASS_NAME, " doInBackground catch IOException");
                    }
                    if (urlConnection != null) urlConnection.disconnect();
                }
            }
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        Log.e(getClass().getSimpleName(), "onPostExecute");
    }

}
