/*
 * Shared static holder for a member list, a room value and a realm, plus two parallel tables that
 * pair URL-special characters with their percent-encoded forms.
 */
package com.torrotra.utils;

import android.util.Log;

public class MCMAcc {
    /**
     * Aligned by index with nsim: "%" pairs with "%25" and " " with "%20", so both arrays must
     * keep the same length and order.
     */
    public static final String[] simbolos = {"%", "|", "!", "#", "$", "&", "/", "(", ")", "=", "?", "[", "]", "{", "}", "^", "*",
            "+", ",", ";", ":", "<", ">", "`", "'", " ", "\""};
    public static final String[] nsim = {"%25", "%7C", "%21", "%23", "%24", "%26", "%2F", "%28", "%29", "%3D", "%3F", "%5B", "%5D", "%7B", "%7D", "%5E", "%2A",
            "%2B", "%2C", "%3B", "%3A", "%3C", "%3E", "%60", "%27", "%20", "%22"};
    private static String miembros = "";
    private static String addMemberRoom = "";

    public static String getMiembros() {
        return miembros;
    }

    public static void setMiembros(String m) {
        miembros = m;
    }

    public static String getAddMemberRoom() {
        return addMemberRoom;
    }

    public static void setAddMemberRoom(String m) {
        addMemberRoom = m;
    }

    /**
     * Returns the array itself, so a caller's writes change the shared table.
     */
    public static String[] getSimbolos() {
        return simbolos;
    }

    public static String[] getNsim() {
        return nsim;
    }
    private static String REALM;
    /**
     * Logs at error level on every read, and returns null until the setter has run.
     */
    public static String REALM() {
        Log.e("MCMAcc", "Realm: " + (REALM != null ? REALM : "null"));
        return REALM;
    }
    public static void REALM(String value) {
        REALM = value;
    }

}
