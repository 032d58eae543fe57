package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding's call operation parameters: only the status code a hang-up carries. */
public class CallOpParam {
    private pjsip_status_code statusCode = pjsip_status_code.PJSIP_SC_OK;

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }
}
