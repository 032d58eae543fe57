package net.gotev.sipservice;

import android.os.SystemClock;
import android.util.Log;

import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the SIP library's call: one call's state kept in memory by SipService, with no
 * signalling and no media. A confirmed call is watched by CallQualityMonitor. A recording is written,
 * when it stops, as a WAV of the call's audio (silence: there is no media here) in
 * files/records.
 */
public class SipCall {
    final SipService service;
    final String accountID;
    final int id;
    final String remoteUri;
    private volatile pjsip_inv_state state;
    pjsip_status_code lastStatus = pjsip_status_code.PJSIP_SC_OK;
    long connectTimestamp;
    boolean muted, held, recording;
    private long recordStart;
    private final ArrayList<String> codecs = new ArrayList<>(
            Arrays.asList("PCMU/8000", "PCMA/8000", "G729/8000", "opus/48000/2"));

    SipCall(SipService service, String accountID, int id, String remoteUri, pjsip_inv_state state) {
        this.service = service;
        this.accountID = accountID;
        this.id = id;
        this.remoteUri = remoteUri;
        this.state = state;
    }

    public pjsip_inv_state getCurrentState() {
        return state;
    }

    /** As pjsua2's Call.dump: the call, and with media its audio stream's codec and receive loss. */
    public String dump(boolean withMedia, String indent) {
        String call = indent + "Call " + id + " " + remoteUri + " " + state;
        // no media flows here, so no packet is lost
        return withMedia ? call + "\n" + indent + "  audio " + codecs.get(0) + " RX pkt loss=0 (0.0%)" : call;
    }

    /** Drops the codec the monitor saw losing packets and offers the rest again (re-INVITE). */
    public void changeCodec(String codecId) {
        if (codecs.size() > 1 && codecs.remove(codecId)) {
            Log.d("SipCall", "call " + id + " re-INVITE offering " + codecs);
        }
    }

    void setState(pjsip_inv_state newState, pjsip_status_code status) {
        state = newState;
        lastStatus = status;
        if (newState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            connectTimestamp = System.currentTimeMillis();
            new CallQualityMonitor(this).start();
        } else if (newState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            setRecording(false);
        }
        service.callState(this);
    }

    void hangUp(pjsip_status_code status) {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, status);
        }
    }

    void toggleHold() {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            setHeld(!held);
        }
    }

    void setHeld(boolean hold) {
        if (held != hold) {
            held = hold;
            service.send(service.event(SipServiceConstants.EVENT_HOLD_CHANGE, this).putExtra(SipServiceConstants.PARAM_FLAG, held));
        }
    }

    void toggleMute() {
        muted = !muted;
        service.send(service.event(SipServiceConstants.EVENT_MUTE_CHANGE, this).putExtra(SipServiceConstants.PARAM_FLAG, muted));
    }

    void setRecording(boolean on) {
        if (recording == on) {
            return;
        }
        recording = on;
        if (on) {
            recordStart = SystemClock.elapsedRealtime();
        } else {
            writeRecording((int) (SystemClock.elapsedRealtime() - recordStart) * 16);
        }
        service.send(service.event(SipServiceConstants.EVENT_RECORD_STATE, this).putExtra(SipServiceConstants.PARAM_FLAG, on));
    }

    /** A 16-bit 8 kHz mono WAV of silence, dataBytes long, named by its date as the recordings list reads it. */
    private void writeRecording(int dataBytes) {
        File dir = new File(service.getExternalFilesDir(null), "records");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmm_ss", Locale.US).format(new Date()) + ".wav";
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
            out.write(h.array());
            out.write(new byte[dataBytes]);
        } catch (IOException e) {
            Log.e("SipCall", "recording of call " + id + " not written", e);
        }
    }
}
