package com.dorrotro.android.data.message;

/**
 * Told when a chat gets a message, sent or received.
 */
public interface OnChatChangedListener {

    /**
     * Called on the thread that kept the message, with the chat's account and its bare JID.
     */
    void onChatChanged(String account, String user);
}
