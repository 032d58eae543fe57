/*
 * Carries one call between the call screens and across a Parcel, for example as the callInfo
 * argument of an incoming-call fragment. Account, call id, display name and remote URI are fixed
 * at construction; hold, mute, selection and start time change through setters as the call goes
 * on.
 */
package mx.net.torrotra.symphonycaller.call;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

/**
 * One call as the call screens show it: its account and id at the SIP service, who is at the
 * other end, and its hold, mute and selection state. The start time is on the elapsed-realtime
 * clock, as the row's chronometer counts.
 */
public class CallInfo implements Parcelable {
    private final String accountID, displayName, remoteUri;
    private final int callID;
    private boolean hold, mute, selected;
    /**
     * Zero until setStartTime is called.
     */
    private long startTime;

    public CallInfo(String accountID, int callID, String displayName, String remoteUri) {
        this.accountID = accountID;
        this.callID = callID;
        this.displayName = displayName;
        this.remoteUri = remoteUri;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    private CallInfo(Parcel in) {
        this(in.readString(), in.readInt(), in.readString(), in.readString());
        // Length must equal the three flags written, in the same order: hold, mute, selected.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        hold = flags[0];
        mute = flags[1];
        selected = flags[2];
        startTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(accountID);
        out.writeInt(callID);
        out.writeString(displayName);
        out.writeString(remoteUri);
        out.writeBooleanArray(new boolean[] {hold, mute, selected});
        out.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the private parcel constructor when a Bundle or Intent is
     * unpacked.
     */
    public static final Creator<CallInfo> CREATOR = new Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel in) {
            return new CallInfo(in);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    public String getAccountID() {
        return accountID;
    }

    public int getCallID() {
        return callID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStartTime() {
        // Calling it again moves the start, restarting the row's count from that moment.
        startTime = SystemClock.elapsedRealtime();
    }

    public long getStartTime() {
        return startTime;
    }
}
