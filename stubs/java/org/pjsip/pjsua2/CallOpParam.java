package org.pjsip.pjsua2;

/** Stand-in for the native pjsua2 binding's call operation parameters: only the type the code names. */
public class CallOpParam {
}
