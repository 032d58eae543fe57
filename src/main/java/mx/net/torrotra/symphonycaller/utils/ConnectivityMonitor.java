/*
 * Watches connectivity broadcasts and mobile signal strength and turns them into small integer
 * codes for one NetworkStateListener. register subscribes this receiver to CONNECTIVITY_ACTION and
 * hands TelephonyManager a MyPhoneStateListener built with this monitor as its
 * MobileSignalStrengthListener. unregister undoes both registrations and must follow register,
 * since it relies on the stored context. onReceive reports the active network as type 1 (Wi-Fi,
 * with a level from RSSI) or type 2 (mobile) and records it in lastConnection. onStrengthChanged
 * checks that field and forwards cellular strength only while the last seen network was mobile.
 */
package mx.net.torrotra.symphonycaller.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

import mx.net.torrotra.symphonycaller.NetworkConstants;
import mx.net.torrotra.symphonycaller.dial.MyPhoneStateListener;

public class ConnectivityMonitor extends BroadcastReceiver
        implements NetworkConstants,
        MyPhoneStateListener.MobileSignalStrengthListener {

    public interface NetworkStateListener {
        void onStateChanged(int connectionType, int singalStrength, int status);
        void onStrengthChanged(int signalStrength);
        void onNetworkChange();
    }

    private NetworkStateListener networkStateListener;
    private MyPhoneStateListener phoneStateListener;
    /**
     * Last active network seen by onReceive. It is left unchanged when no network is active, and
     * onStrengthChanged reads it to decide whether mobile strength updates matter.
     */
    private NetworkInfo lastConnection;
    /**
     * Set by register and used by unregister to undo both registrations.
     */
    private Context context;

    public void setNetworkStateListener(NetworkStateListener listener) {
        this.networkStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // With no active network nothing is reported, and lastConnection keeps its previous value.
        if (networkInfo == null) {
            return;
        }
        if (networkInfo.getTypeName().equals("WIFI")) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            int rssi = wifiManager.getConnectionInfo ().getRssi();
            // Buckets the RSSI into three levels, 0 to 2, the same range that onStrengthChanged
            // produces for mobile.
            int level = WifiManager.calculateSignalLevel(rssi, 3);
            if (networkStateListener != null) {
                // connection type 1 (wifi), online status 1
                networkStateListener.onStateChanged(1, level, 1);
            }
            // onNetworkChange fires only on a mobile-to-Wi-Fi switch; the opposite switch reports
            // just the new state.
            if (lastConnection != null) {
                if (lastConnection.getTypeName().equals("MOBILE")) {
                    if (networkStateListener != null) {
                        networkStateListener.onNetworkChange ();
                    }
                }
            }

        } else if (networkInfo.getTypeName().equals("MOBILE")) {
            if (networkStateListener != null) {
                // connection type 2 (data), signal level 1, online status 1
                networkStateListener.onStateChanged(2, 1, 1);
            }
        }
        lastConnection = networkInfo;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context = context;
        context.registerReceiver (this, filter);
        phoneStateListener = new MyPhoneStateListener (this);
        TelephonyManager manager = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        manager.listen (phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void unregister () {
        // Cleared first so that any callback arriving during teardown is dropped by the null
        // checks.
        networkStateListener = null;
        context.unregisterReceiver (this);
        ((TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE))
                .listen (phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onStrengthChanged(SignalStrength signalStrength) {
        if (lastConnection != null) {
            if (lastConnection.getTypeName().equals("MOBILE")) {
                if (networkStateListener != null) {
                    // getSignalLevel returns 0 to 4. A 0 becomes -1 and the rest are halved with
                    // integer division, so 1→0, 2→1, 3→1 and 4→2, which keeps the reported value
                    // in -1..2.
                    int level = getSignalLevel(signalStrength);
                    if (level == 0) {
                        level = -1;
                    } else {
                        level = level / 2;
                    }
                    networkStateListener.onStrengthChanged(level);
                }
            }
        }
    }

    /**
     * Returns the platform level, or 0 if the reflective call fails, which onStrengthChanged
     * treats like no signal.
     */
    public static int getSignalLevel(SignalStrength st) {
        int level = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            level = st.getLevel ();
        } else {
            // getLevel is hidden before API 23, call it through reflection
            try {
                Method method = SignalStrength.class.getDeclaredMethod ("getLevel",
                        (Class[]) null);
                method.setAccessible(true);
                level = (Integer) method.invoke(st, (Object[]) null);
            } catch (Exception e) {
                Log.e("TAG", "Google hates developers", e);
            }
        }
        return level;
    }
}
