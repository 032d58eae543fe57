/*
 * Tracks a vertical pull through its own touch events. A press while the header row is visible
 * arms the pull, moves update the header text, and a release far enough down calls the listener
 * once. It then stays refreshing until onRefreshComplete. Every event is still passed on to
 * ListView, so scrolling works as usual.
 */
package com.torrotra.ui.callhistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.garderix.m5f.SymphonyMobile.R;

/**
 * A list with one header row: pulled down from its top past the header's height, it starts a
 * refresh; onRefreshComplete ends it.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /**
     * -1 means no pull is armed; otherwise it holds the y of the press.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // 48dp in pixels, which is also the pull threshold: at density 2 that is 96 px.
        header.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        header.setText(R.string.pull_to_refresh);
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(R.string.pull_to_refresh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pull is armed only when position 0, the header, is the first visible row.
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    header.setText(pulled(event) ? R.string.release_to_refresh : R.string.pull_to_refresh);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A refresh needs an armed press, no refresh already running, a pull past the
                // threshold and a listener; refreshing then blocks new ones until
                // onRefreshComplete.
                if (downY >= 0 && !refreshing && pulled(event) && onRefreshListener != null) {
                    refreshing = true;
                    header.setText(R.string.refreshing);
                    onRefreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean pulled(MotionEvent event) {
        // For example, a press at y 100 and a release at 200 with a 96 px header gives 100 > 96,
        // so the list counts as pulled.
        return event.getY() - downY > header.getMinHeight();
    }
}
