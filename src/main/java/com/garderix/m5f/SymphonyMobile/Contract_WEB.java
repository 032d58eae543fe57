/*
 * A frame holding a WebView that shows the contract page, with a strip of accept and decline
 * buttons under it. All of them are placed by hand in onLayout rather than through layout params.
 * The WebView takes full width and the middle two thirds of the height, the button strip fills
 * most of the space below it, and the buttons sit at the left and right two fifths of its width.
 * Callers reach the buttons through getAgree and getCancel to attach click handlers.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Contract_WEB extends FrameLayout {

	private WebView webView;
	private LinearLayout agree, cancel;
	private TextView agree_text, cancel_text;
	private FrameLayout frameLayoutButtons;

	public Contract_WEB(Context context) {
		this(context, null);
	}

	public Contract_WEB(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here, so init runs exactly once whether the view is built in
	 * code or inflated from XML.
	 */
	public Contract_WEB(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		webView = new WebView(context);
		// Loaded once here, so that a layout pass keeps the page and its scroll position.
		webView.loadUrl(context.getString(R.string.contrato));
		frameLayoutButtons = new FrameLayout(context);
		agree = new LinearLayout(context);
		agree.setGravity(Gravity.CENTER);
		cancel = new LinearLayout(context);
		cancel.setGravity(Gravity.CENTER);

		agree_text = new TextView(context);
		cancel_text = new TextView(context);
		agree_text.setText(R.string.accept_button);
		agree_text.setTextColor(getResources().getColor(R.color.remote_name));
		agree.addView(agree_text);
		cancel_text.setText(R.string.decline_button);
		cancel_text.setTextColor(getResources().getColor(R.color.remote_name));
		cancel.addView(cancel_text);

		frameLayoutButtons.addView(agree);
		frameLayoutButtons.addView(cancel);
		addView(frameLayoutButtons);
		addView(webView);
	}

	/**
	 * Returns the LinearLayout container, not the text view, so a click listener set on it covers
	 * the whole button area.
	 */
	public View getAgree(){
	    return agree;
    }

    public View getCancel(){
        return cancel;
    }

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateTabLayout(l,t,r,b);
	}

	/**
	 * Runs on every layout pass and overrides the positions super.onLayout just assigned. The
	 * steps are ordered: the strip reads the WebView's new bounds, and the buttons read the
	 * strip's new height.
	 */
	private synchronized void updateTabLayout(int l, int t, int r, int b) {

		// current dimensions
		final int width = r-l;
		final int height = b-t;

		// the WebView
		if( webView != null ) {
			webView.layout(width / 15, height/6, width*14/15, height*5/6);
			// This call replaces the one above, so the WebView ends up full width from height/6 to
			// height*5/6. With height 1200, that is 200 to 1000.
			webView.layout(0, height/6, width, height*5/6);
			// Above API 12 the WebView also switches to software rendering. The transparent
			// background is set in both branches.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			} else {
				webView.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		if( frameLayoutButtons != null ) {
			// Reads the bounds assigned just above, so this block depends on the WebView being
			// laid out first.
			final int right = webView.getRight();
			final int bottom = webView.getBottom();
			final int left = webView.getLeft();
			// The buttons fill the middle 80% of the gap under the WebView. With height 1200 and
			// bottom 1000, diff is 200 and the frame spans 1020 to 1180.
			final int diff = height - bottom;
			frameLayoutButtons.layout(left, bottom + (diff)/10, right, bottom + (diff) * 9 / 10);
		}

		if( agree != null ) {
			// Coordinates are relative to frameLayoutButtons. Agree spans 0 to 2/5 of the WebView
			// width and cancel spans 3/5 to its end, leaving the middle fifth empty. With width
			// 1000, agree is 0–400 and cancel 600–1000.
			agree.layout(0, 0, webView.getWidth()*(2)/5, frameLayoutButtons.getHeight());
			agree.setBackgroundResource(R.drawable.rectangulo);
		}

		if( cancel != null ) {
			cancel.layout(webView.getWidth()*(3)/5, 0, webView.getWidth(), frameLayoutButtons.getHeight());
			cancel.setBackgroundResource(R.drawable.rectangulo);
		}

	}

}
