package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding's INVITE session states: the ones the app and the stand-in SipService use. */
public enum pjsip_inv_state {
    /**
     * pjsua2 also has NULL, EARLY and CONNECTING.
     */
    PJSIP_INV_STATE_CALLING,
    PJSIP_INV_STATE_INCOMING,
    PJSIP_INV_STATE_CONFIRMED,
    PJSIP_INV_STATE_DISCONNECTED
}
