/*
 * Orders chats by last time, newest first, and places chats with no last time after all chats that
 * have one.
 */
package com.dorrotro.android.ui.adapter;

import com.dorrotro.android.data.message.AbstractChat;

import java.util.Comparator;

public class ChatComparator implements Comparator<AbstractChat> {
    public static final ChatComparator CHAT_COMPARATOR = new ChatComparator();

    @Override
    public int compare(AbstractChat object1, AbstractChat object2) {
        if (object1.getLastTime() == null) {
            if (object2.getLastTime() != null) {
                return 1;
            }
        } else {
            if (object2.getLastTime() == null) {
                return -1;
            }
            // Negating compareTo reverses the natural order, so the later time gives a negative
            // result and sorts earlier.
            return -object1.getLastTime().compareTo(object2.getLastTime());
        }
        return 0;
    }
}
