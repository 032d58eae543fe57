/*
 * Runs on its own thread to watch one SipCall's packet loss: after a five-second delay it reads
 * the call's statistics dump once per second, picks out the codec and loss percentage, and logs
 * them. When loss reaches the threshold it asks the call to change codec and stops; it also stops
 * on disconnect, interrupt or any error.
 */
package net.gotev.sipservice;

import android.util.Log;

import java.util.StringTokenizer;

import org.pjsip.pjsua2.pjsip_inv_state;

public class CallQualityMonitor extends Thread implements SipServiceConstants {

    private static final int UMBRAL = 10;//packet loss percentage at which the codec is changed

    private SipCall call = null;

    public CallQualityMonitor(SipCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        try {
            sleep(5000);
        } catch (InterruptedException e) {
            return;
        }
        while (call != null && call.getCurrentState() != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            try {
                String stats = call.dump(true, "");
                String calidad = "";
                // The checks run in order and each match overwrites the last, so a dump naming
                // both opus and PCMU yields PCMU/8000.
                if (stats.contains("G729")) {
                    calidad = "G729/8000";
                }
                if (stats.contains("opus")) {
                    calidad = "opus/48000/2";
                }
                if (stats.contains("PCMA")) {
                    calidad = "PCMA/8000";
                }
                if (stats.contains("PCMU")) {
                    calidad = "PCMU/8000";
                }

                // A dump holding "pkt loss=12 (3.5%)" becomes "12 3.5 ", giving pkt 12 and perdida
                // 3.5.
                String temp = stats.split("pkt loss=")[1].replace("(", "").replace(")", "").replace("%", " ");
                StringTokenizer st = new StringTokenizer(temp, " ");
                int pkt = Integer.parseInt(st.nextToken());
                float perdida = Float.parseFloat(st.nextToken());

                Log.e("CallMonitor", "PacketLoss: " + pkt + " (" + perdida + "%)\tCodec:" + calidad);

                if (perdida >= UMBRAL) {
                    if (!calidad.equals("")) {
                        call.changeCodec(calidad);
                        break;
                    }
                    // the pending interrupt makes the following sleep end the loop
                    this.interrupt();
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }
}
