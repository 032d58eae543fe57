package com.dorrotro.android.data.extension.muc;

/**
 * An invitation an account got to a room.
 */
public class RoomInvite {
}
