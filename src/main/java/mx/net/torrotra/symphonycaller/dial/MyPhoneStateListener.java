/*
 * Adapts PhoneStateListener into a one-method callback. Each signal-strength update from the
 * telephony system goes unchanged to the MobileSignalStrengthListener given at construction.
 * Updates are dropped when that listener is null.
 */
package mx.net.torrotra.symphonycaller.dial;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class MyPhoneStateListener  extends PhoneStateListener {

    public interface MobileSignalStrengthListener {
        public void onStrengthChanged(SignalStrength signalStrength);
    }

    MobileSignalStrengthListener listener;

    public MyPhoneStateListener(MobileSignalStrengthListener listener){
        this.listener = listener;
    }
    /* Get the Signal strength from the provider, each time there is an update */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if( listener != null) {
            listener.onStrengthChanged(signalStrength);
        }
    }

}
