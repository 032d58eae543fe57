/*
 * Converts between milliseconds, display strings and the 0 to 100 seek bar scale used by
 * RecFragment.
 */
package com.torrotra.ui.rec;

public class Utilities {


	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int)( milliseconds / (1000*60*60));
		// 3725000 ms gives 1 hour, 2 minutes and 5 seconds, returned as "1:2:05"; minutes are not
		// zero-padded.
		int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ 
			secondsString = "0" + seconds;
		}else{
			secondsString = "" + seconds;}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}


	public int getProgressPercentage (long currentDuration,long totalDuration){
		Double percentage = (double) 0;

		// Both values drop to whole seconds first; a zero-second total gives NaN or Infinity,
		// which intValue turns into 0 or Integer.MAX_VALUE.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);

		// calculating percentage
		percentage = (((double)currentSeconds)/totalSeconds)*100;

		// return percentage
		return percentage.intValue();
	}


	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Rounded down to whole seconds before scaling back to milliseconds.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration); 
		return (currentDuration*1000);
	}


}
