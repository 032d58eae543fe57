/*
 * Holds fixed account names and passwords as constants, and reads the device's wireless hardware
 * address as colon-separated hex.
 */
package com.torrotra.utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class Llaves {
    public static final String User_Symphony = "Provrequser";
    public static final String Password_Symphony = "SYMPHONY_PASSWORD_PLACEHOLDER";
    //Credentials
    public static final String User_XMPP = "XMPPReqUsr";
    public static final String Password_XMPP = "XMPP_PASSWORD_PLACEHOLDER";
    public static final String User_Location= "LocIntusr";
    public static final String Password_Location = "LOCATION_PASSWORD_PLACEHOLDER";

    /**
     * Returns the default when no interface named wlan0 (in any case) exists or when enumeration
     * throws; returns "" when wlan0 reports no hardware address.
     */
    public static String getMacAddr() {
        String macAddress = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF turns a negative byte into 0 to 255; toHexString does
                        // not pad, so bytes 0x0A and 0xFF give "a:ff", not "0a:ff".
                        res1.append(Integer.toHexString(b & 0xFF) + ":");
                    }

                    // Drops the trailing colon; an empty address array skips this and returns "".
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ex) {}
        return macAddress;
    }
}
