/*
 * Activity whose onCreate only runs the base setup and sets no layout.
 */
package com.torrotra.ui.slide.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class Avatar extends Activity {
	
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	}
}
