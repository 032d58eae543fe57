/*
 * Pairs a pjsua2 CallOpParam with the kind of operation it belongs to (hold, re-invite or hangup);
 * both are set once in the constructor and only read afterwards.
 */
package net.gotev.sipservice;

import org.pjsip.pjsua2.CallOpParam;

/**
 * A pending call operation together with its call parameters.
 */

public class PendingInvite {

    private CallOpParam param;
    private PendingType type;

    public enum PendingType {
        TYPE_HOLD,
        TYPE_REINVITE,
        TYPE_HANGUP
    }

    public PendingInvite(CallOpParam param, PendingType type) {
        this.param = param;
        this.type = type;
    }

    public CallOpParam getParam() {
        return param;
    }

    public PendingType getType() {
        return type;
    }
}
