/*
 * Shared key strings and numeric status codes for the GPS classes; GetAddressAsync implements this
 * interface to use them without qualification.
 */
package com.torrotra.ui.gps;

public interface LocationConstants {
    public static final String USER_ID = "symphonyUserId";

    public static final String SF_CREDENTIALS = "credentials";
    public static final String SF_USER = "usuario_GPS";
    public static final String SF_PASSWORD = "password_GPS";
    public static final String SF_TOKEN = "token_GPS";

    /**
     * Bundle keys: GetAddressAsync reads LATITUDE and LONGITUDE and writes CODE and ADDRESS.
     */
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "lon";
    public static final String CELL = "cell";
    public static final String MNC = "mnc";
    public static final String MCC = "mcc";
    public static final String LAC = "lac";
    public static final String CID = "cid";
    public static final String ADDRESS = "address";
    public static final String DATE = "date";
    public static final String CODE = "code";
    public static final String DATA = "data";

    /**
     * NO_CONNECTION equals the -1 code that DownloadMeetingAsync reports when offline, and OK
     * equals the HTTP 200 status that GetAddressAsync tests.
     */
    public static final int NO_CONNECTION = -1;
    public static final int WRONG_CREDENTIALS = 418;
    public static final int ERROR = 419;
    public static final int UPDATE_REQUIRED = 420;
    public static final int OK = 200;

    public static final String SF_REGISTERED = "SF";
    /**
     * JSON field name read from the first geocoding result.
     */
    public static final String FORMATTED_ADDRESS = "formatted_address";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
}
