/*
 * Holds the string and int constants shared by the activities that implement this interface, which
 * lets them use the names unqualified. These are the SharedPreferences file name and its keys,
 * request parameter fragments, the status values stored under BROADS, and permission request
 * codes.
 */
package com.garderix.m5f.SymphonyMobile;

public interface SymphonyConstants {
    /**
     * Name of the single SharedPreferences file that every screen shown here reads and writes.
     */
    String PREFERENCES      = "MisPreferencias";
    String BUNDLE           = "bundle";
    String ANDROID          = "android";
    /**
     * COUNTRY_52 and APP begin with '&', while the TRANS values do not.
     */
    String COUNTRY_52       = "&country=52";
    String APP              = "&app=MCMSM";
    String TRANS_1          = "trans=1";
    String TRANS_2          = "trans=2";
    String TRANS_3          = "trans=3";
    String ADDRESS          = "Address";
    String PHONE            = "phoneno";
    String DISPLAY_NAME     = "DisplayName";
    String DISPLAY_NUM      = "DisNum";
    String PORT             = "Port";
    String PROXY            = "Proxy";
    String REALM            = "REALM";
    String VIBRATION        = "Vibration";
    String DTMF             = "DTMF";
    String PASSCODE         = "passcode";
    String OLD_PASSCODE     = "old_passcode";
    String NEW_PASSCODE     = "new_passcode";
    String VOICE_MAIL       = "VoicemailNumber";
    String SIP_USERNAME     = "sip_username";
    String SIP_PASS         = "sip_pass";
    String AUTH_USERNAME    = "AuthUsername";
    /**
     * Status value stored under BROADS; SplashSymphony compares it with the stored value to choose
     * the passcode or verification path.
     */
    String REGISTERED       = "300";
    String URL_BROADSOFT    = "https://signin.example/mobile/android/sign_in.php?";
    /**
     * Key under which nActivation saves the transformed password. SplashSymphony treats an empty
     * value here as a reason to send a REGISTERED user to nChangePassword.
     */
    String PASS             = "pass";
    String BROADS           = "broads";
    String USER             = "user";
    String MODEL            = "model";
    String LANG             = "lang";
    String MAIL             = "email";
    String UDID             = "udid";
    String ASK_PASSCODE     = "ask_passcode";
    String DOWNLOAD_DATA    = "downloadData";
    String PASSWORD         = "password";
    String USERNAME         = "username";
    String NETWORK          = "network";
    String WIFI             = "wifi";
    String DATA             = "3G/4G";
    String APP_VERSION      = "appversion";
    String DEV_MODEL        = "devicemodel";
    String DEV_VERSION      = "deviceversion";
    String ACCOUNT_ID       = "account_id";
    String COUNTRY          = "country";
    /* ------------------  XMPP    ------------------*/
    String URLXMPP          = "https://chat.example/im/xmpp_task.php";
    String XMPP_SERV        = "@xmpp.example";
    String USER_XMPP        = "user_XMPP";
    String NAME_XMPP        = "NAME_XMPP";
    /**
     * Default for BROADS when nothing is stored; it matches no branch in SplashSymphony, so it
     * leads to nContract.
     */
    String DEF_BROADS       = "50";
    /**
     * Value that SplashSymphony itself produces, not one read from storage.
     */
    String RE_ENTER         = "100";
    /**
     * Request codes, kept distinct (0, 1, 2) so each permission result can be told apart.
     */
    int SIP_PERMISSIONS     = 0;
    int MEDIA_PERMISSIONS   = 1;
    int CONTACTS_PERMISSIONS= 2;
}
