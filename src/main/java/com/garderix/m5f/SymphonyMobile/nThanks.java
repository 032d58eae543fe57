/*
 * Shows a thank-you message with a bounce animation and then closes itself. One second after
 * onCreate the text is made visible and animated, and FinishApp then schedules finish three
 * seconds later, about four seconds in total. Both Handlers are created on the main thread, so the
 * delayed runnables run there.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class nThanks extends Activity implements Animation.AnimationListener {
	Animation animBounce;
	Typeface futstdbook;
	TextView thanks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_symphony_thanks);
		
		futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
		animBounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		
		thanks = (TextView) findViewById(R.id.thanks);
		thanks.setTypeface(futstdbook);
		thanks.setGravity(Gravity.CENTER);
		
	// Routes the animation's start, repeat and end callbacks to this activity's onAnimation
	// methods.
	animBounce.setAnimationListener(this);
		
		//Iniciar animacion
    	new Handler().postDelayed(new Runnable(){
		    public void run(){
		        
		    	thanks.setVisibility(View.VISIBLE);
			
		    	thanks.startAnimation(animBounce);
			FinishApp();
		    	
		    }
		  }, 1000);
	}
	
	public void FinishApp(){
		// The 3000 ms delay counts from the call inside the first runnable, not from onCreate, so
		// finish runs at roughly 1000 plus 3000 ms after creation.
		new Handler().postDelayed(new Runnable(){
		    public void run(){
		        
		    	//Pasos para terminar la actividad en base
						finish();
		    	
		    }
		  }, 3000);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
		if(animation == animBounce){
			
		}	
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
