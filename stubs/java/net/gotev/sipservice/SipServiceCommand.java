/*
 * Each command builds one intent addressed to SipService, carrying its action, the account id and
 * a call id, with -1 where no call applies, and starts the service with it. The commands return
 * without waiting for any reply. setAccount returns an id it builds from the bundle itself, and
 * restartSipStack sends its action with no ids.
 */
package net.gotev.sipservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the SIP library's command API: each static command is one intent to SipService,
 * which answers through the broadcasts BroadcastEventReceiver decodes.
 */
public class SipServiceCommand implements SipServiceConstants {

    private static Intent command(Context context, String action, String accountID, int callID) {
        return new Intent(context, SipService.class).setAction(action)
                .putExtra(PARAM_ACCOUNT_ID, accountID).putExtra(PARAM_CALL_ID, callID);
    }

    /**
     * Sets (and registers) the account of a provisioning bundle (sip_username, sip_pass, REALM,
     * Address, Port, AuthUsername, DisplayName) and returns its id, "sip:user@realm".
     */
    public static String setAccount(Context context, Bundle provisioning) {
        String accountID = "sip:" + provisioning.getString("sip_username") + "@"
                + provisioning.getString("REALM");
        context.startService(command(context, ACTION_SET_ACCOUNT, accountID, -1)
                .putExtra(PARAM_BUNDLE, provisioning));
        return accountID;
    }

    public static void makeCall(Context context, String accountID, String number) {
        context.startService(command(context, ACTION_MAKE_CALL, accountID, -1).putExtra(PARAM_NUMBER, number));
    }

    public static void acceptIncomingCall(Context context, String accountID, int callID) {
        context.startService(command(context, ACTION_ACCEPT_INCOMING_CALL, accountID, callID));
    }

    public static void declineIncomingCall(Context context, String accountID, int callID) {
        context.startService(command(context, ACTION_DECLINE_INCOMING_CALL, accountID, callID));
    }

    public static void hangUpCall(Context context, String accountID, int callID) {
        context.startService(command(context, ACTION_HANG_UP_CALL, accountID, callID));
    }

    public static void hangUpActiveCalls(Context context, String accountID) {
        context.startService(command(context, ACTION_HANG_UP_CALLS, accountID, -1));
    }

    public static void toggleCallMute(Context context, String accountID, int callID) {
        context.startService(command(context, ACTION_TOGGLE_MUTE, accountID, callID));
    }

    public static void toggleCallHold(Context context, String accountID, int callID) {
        context.startService(command(context, ACTION_TOGGLE_HOLD, accountID, callID));
    }

    public static void sendDTMF(Context context, String accountID, int callID, String dtmf) {
        context.startService(command(context, ACTION_SEND_DTMF, accountID, callID).putExtra(PARAM_NUMBER, dtmf));
    }

    /** Blind transfer of the call to number. */
    public static void transferCall(Context context, String accountID, int callID, String number) {
        context.startService(command(context, ACTION_TRANSFER_CALL, accountID, callID).putExtra(PARAM_NUMBER, number));
    }

    /** Attended transfer: the far end of callID is joined to the far end of destCallID. */
    public static void attendedTransferCall(Context context, String accountID, int callID, int destCallID) {
        context.startService(command(context, ACTION_ATTENDED_TRANSFER, accountID, callID).putExtra(PARAM_CALL_ID_2, destCallID));
    }

    public static void startConference(Context context, String accountID, int callID, int callID2) {
        context.startService(command(context, ACTION_START_CONFERENCE, accountID, callID).putExtra(PARAM_CALL_ID_2, callID2));
    }

    public static void stopConference(Context context, String accountID, int callID, int callID2) {
        context.startService(command(context, ACTION_STOP_CONFERENCE, accountID, callID).putExtra(PARAM_CALL_ID_2, callID2));
    }

    public static void setCallRecording(Context context, String accountID, int callID, boolean record) {
        context.startService(command(context, ACTION_SET_RECORDING, accountID, callID).putExtra(PARAM_FLAG, record));
    }

    public static void restartSipStack(Context context) {
        context.startService(new Intent(context, SipService.class).setAction(ACTION_RESTART_SIP_STACK));
    }
}
