/*
 * Builds a custom toast whose whole view is one padded label with the recording text, white on the
 * recording red, kept for the duration the caller passes.
 */
package com.torrotra.ui.widgets;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.garderix.m5f.SymphonyMobile.R;

/**
 * The toast shown while a voice note records.
 */
public class ToastRec extends Toast {

    public ToastRec(Context context, int duration) {
        super(context);
        TextView text = new TextView(context);
        text.setText(R.string.recording);
        text.setTextColor(context.getResources().getColor(R.color.white_));
        text.setBackgroundResource(R.color.rec_red);
        // Padding is in raw pixels.
        text.setPadding(24, 12, 24, 12);
        setView(text);
        setDuration(duration);
    }
}
