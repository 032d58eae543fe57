package com.torrotra.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.rec.Utilities;

/**
 * The audio note of a chat row (DownloadTask fills it): a play/pause button, the note's text, and
 * its length once played, or an error.
 */
public class MediaPlayerView extends LinearLayout implements View.OnClickListener {
    private final ImageButton play;
    private final TextView text, state;
    private String path;
    private MediaPlayer player;

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        play = new ImageButton(context);
        play.setImageResource(R.drawable.btn_play);
        play.setOnClickListener(this);
        text = new TextView(context);
        state = new TextView(context);
        // Left padding, in pixels, keeps the length or error text apart from the note's text.
        state.setPadding(16, 0, 0, 0);
        addView(play);
        addView(text);
        addView(state);
    }

    /** The file the note plays. */
    public void setPath(String path) {
        this.path = path;
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows why the note is missing, kind 1: the download failed, 2: there is no storage; with
     * error true the note can't be played.
     */
    public void setError(boolean error, int kind) {
        // Only the button depends on error. The message below is always shown.
        play.setEnabled(!error);
        // Any kind other than 2 shows the download error.
        state.setText(kind == 2 ? R.string.No_Storage : R.string.download_error);
    }

    /** Plays the note, or pauses it while it plays. */
    @Override
    public void onClick(View v) {
        // A tap while playing pauses. The player is kept, so the next tap resumes where it
        // stopped.
        if (player != null && player.isPlaying()) {
            player.pause();
            play.setImageResource(R.drawable.btn_play);
            return;
        }
        try {
            // The player is built on the first tap only. A later setPath does not change this
            // player.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Only the icon is reset. The next start plays from the beginning.
                        play.setImageResource(R.drawable.btn_play);
                    }
                });
            }
            player.start();
            play.setImageResource(R.drawable.btn_pause);
            // This shows the note's total length, not the time played.
            state.setText(new Utilities().milliSecondsToTimer(player.getDuration()));
        } catch (Exception e) {
            // The failed player is dropped. setError then disables the button, so no further tap
            // retries.
            player = null;
            setError(true, 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the native player. A new one is built if the view is tapped
        // again.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
