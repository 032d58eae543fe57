package com.dorrotro.android.data;

/**
 * Thrown where a connection to the XMPP server or a login on it fails.
 */
public class NetworkException extends Exception {

    /**
     * The cause holds the exception that the connection or the login threw.
     */
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
