package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding's SIP status codes: the ones the app and the stand-in SipService use. */
public enum pjsip_status_code {
    /**
     * pjsua2 defines many more codes.
     */
    PJSIP_SC_OK,
    PJSIP_SC_REQUEST_TERMINATED,
    PJSIP_SC_SERVICE_UNAVAILABLE,
    PJSIP_SC_DECLINE
}
