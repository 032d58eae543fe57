/*
 * A header view that shows the user's name and number, plus connection type, online status and
 * signal quality as a background color. notifyConnected and notifyDisconnected drive the three
 * setters together with integer codes: type 1 is Wi-Fi, 2 is mobile data and -1 is no connection;
 * signal runs from -1 to 2; status is 0 offline or 1 online. Codes outside these cases leave that
 * part of the view as it was.
 */
package mx.net.torrotra.symphonycaller.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mx.net.torrotra.symphonycaller.NetworkConstants;
import mx.net.torrotra.symphonycaller.R;

public class StatusBar extends LinearLayout implements NetworkConstants {

    private TextView status;
    private FrameLayout connType;
    private TextView name, number;
    private int gray, red, yellow, green;
    private Drawable no_conn, wifi, data;


    public StatusBar(Context context) {
        super(context);
        init(context);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init (Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflating with this as the parent attaches the layout directly to the bar, so the
        // lookups below search the bar's own children.
        View root = inflater.inflate(R.layout.status_bar, this);
        name = (TextView) root.findViewById(R.id.disname);
        number = (TextView) root.findViewById(R.id.disnumber);
        status = (TextView) root.findViewById(R.id.online_s);
        connType = (FrameLayout) root.findViewById(R.id.conn_type);
        Resources res = ctx.getResources();
        // Colors and drawables are resolved once here, so the setters only swap them.
        gray = res.getColor(R.color.gray);
        red = res.getColor(R.color.red);
        yellow = res.getColor(R.color.yellow);
        green = res.getColor(R.color.green);
        no_conn = res.getDrawable(R.drawable.sred);
        wifi = res.getDrawable(R.drawable.wifi);
        data = res.getDrawable(R.drawable.data);
        setBackgroundColor(gray);
    }

    public void setUsername (String uname) {
        name.setText(uname);
    }

    public void setNumber(String phoneNumber) {
        number.setText(phoneNumber);
    }

    public void setStatus(int state) {
        // The status view is shown even for an unknown state, in which case it keeps its current
        // text.
        status.setVisibility(VISIBLE);
        switch (state) {
            case 0:
                status.setText(R.string.offline);
                break;
            case 1:
                status.setText(R.string.online);
                break;
            default:
                break;
        }
    }

    public void setSignalLevel(int level) {
        // -1 means no reading and resets to gray; 0 to 2 become red, yellow and green.
        switch (level) {
            case 0:
                setBackgroundColor(red);
                break;
            case 1:
                setBackgroundColor(yellow);
                break;
            case 2:
                setBackgroundColor(green);
                break;
            case -1:
                setBackgroundColor(gray);
                break;
        }
    }

    public void setConnectionType (int type) {
        connType.setVisibility(VISIBLE);
        // Unlisted types still make the icon visible but keep the previous background.
        switch (type) {
            case -1:
                connType.setBackground(no_conn);
                break;
            case 2:
                connType.setBackground(data);
                break;
            case 1:
                connType.setBackground(wifi);
                break;

        }
    }

    public void notifyConnected(int networkType, int signalLevel, int status) {
        setConnectionType(networkType);
        setSignalLevel(signalLevel);
        setStatus(status);
    }

    public void notifyDisconnected() {
        setConnectionType(-1);
        setSignalLevel(-1);
        setStatus(0);
    }

    public void clear() {
        // Hides the connection icon and blanks the status text, but keeps the status view visible
        // and leaves the name and number untouched.
        connType.setVisibility(GONE);
        setBackgroundColor(gray);
        status.setText("");
    }
}
