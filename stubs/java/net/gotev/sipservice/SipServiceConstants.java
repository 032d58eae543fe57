package net.gotev.sipservice;

/**
 * Stand-in for the SIP library's constants: the names of the intents SipServiceCommand sends to
 * SipService, of their extras, and of the events SipService broadcasts to BroadcastEventReceiver.
 */
public interface SipServiceConstants {
    // commands (SipServiceCommand → SipService)
    String ACTION_SET_ACCOUNT = "setAccount";
    String ACTION_MAKE_CALL = "makeCall";
    String ACTION_ACCEPT_INCOMING_CALL = "acceptIncomingCall";
    String ACTION_DECLINE_INCOMING_CALL = "declineIncomingCall";
    String ACTION_HANG_UP_CALL = "hangUpCall";
    String ACTION_HANG_UP_CALLS = "hangUpCalls";
    String ACTION_TOGGLE_MUTE = "toggleMute";
    String ACTION_TOGGLE_HOLD = "toggleHold";
    String ACTION_SEND_DTMF = "sendDtmf";
    String ACTION_TRANSFER_CALL = "transferCall";
    String ACTION_ATTENDED_TRANSFER = "attendedTransfer";
    String ACTION_START_CONFERENCE = "startConference";
    String ACTION_STOP_CONFERENCE = "stopConference";
    String ACTION_SET_RECORDING = "setRecording";
    String ACTION_RESTART_SIP_STACK = "restartSipStack";

    // what the network would bring in (no far end exists here: a run sends these to SipService)
    String ACTION_REMOTE_INCOMING_CALL = "remoteIncomingCall";
    String ACTION_REMOTE_ANSWER = "remoteAnswer";
    String ACTION_REMOTE_HANG_UP = "remoteHangUp";
    String ACTION_REMOTE_VOICEMAIL_COUNT = "remoteVoiceMailCount";

    String PARAM_ACCOUNT_ID = "accountID";
    String PARAM_CALL_ID = "callId";
    String PARAM_CALL_ID_2 = "callId2";
    String PARAM_NUMBER = "number";
    String PARAM_DISPLAY_NAME = "displayName";
    String PARAM_REMOTE_URI = "remoteUri";
    String PARAM_NOTIFICATION_ID = "notification_id";
    String PARAM_BUNDLE = "bundle";
    String PARAM_STATUS = "status";
    String PARAM_STATE = "state";
    String PARAM_FLAG = "flag";
    String PARAM_COUNT = "count";
    String PARAM_TIMESTAMP = "timestamp";
    String PARAM_MUTED = "muted";
    String PARAM_HELD = "held";
    String PARAM_RECORDING = "recording";

    // events (SipService → BroadcastEventReceiver): one action, PARAM_EVENT names the callback
    String ACTION_EVENT = "net.gotev.sipservice.EVENT";
    /**
     * The library broadcasts each event under its own action; here one action carries the event
     * name in this extra.
     */
    String PARAM_EVENT = "event";
    String EVENT_INCOMING_CALL = "incomingCall";
    String EVENT_CALL_STATE = "callState";
    String EVENT_OUTGOING_CALL = "outgoingCall";
    String EVENT_MISSED_CALL = "missedCall";
    String EVENT_CONFERENCE_STATE = "conferenceState";
    String EVENT_REGISTRATION = "registration";
    String EVENT_STACK_STATUS = "stackStatus";
    String EVENT_RECORD_STATE = "recordState";
    String EVENT_MUTE_CHANGE = "muteChange";
    String EVENT_HOLD_CHANGE = "holdChange";
    String EVENT_VOICEMAIL_COUNT = "voiceMailCount";
}
