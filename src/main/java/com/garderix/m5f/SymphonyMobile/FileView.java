/*
 * Shows a local file passed in the launching intent's extras as an image, a video or an audio
 * player, chosen by the "type" code, and lets the user send it back to the caller with a typed
 * message. onCreate reads the extras, builds the matching view, and wires the send button to
 * return RESULT_OK with the message, the file path and the type. Any menu item returns
 * RESULT_CANCELED. For audio, onCreate only creates the MediaPlayer. The first play tap in onClick
 * creates the Handler and the update Runnable, which reposts itself every 100 ms to refresh the
 * labels and the seek bar. The seek bar and lifecycle callbacks share mp, mHandler and
 * mUpdateTimeTask, and check mHandler for null because it exists only after that first play.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.ui.rec.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The activity is its own listener for the audio seek bar and play button, but it registers them
 * only in the audio branch of onCreate.
 */
public class FileView extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private static final String THIS_FILE = "FileView";
	private String filePath; 
	protected TextView songCurrentDurationLabel;

	MediaPlayer mp;
	/**
	 * Checked by the update Runnable: while true, a run neither refreshes the UI nor reposts
	 * itself, so the loop ends. onClick clears it before each start.
	 */
	boolean noUpdate = false;

	protected ImageView btnPlay;
	private TextView songTotalDurationLabel;
	private SeekBar songProgressBar;

	/**
	 * Created lazily on the first play tap together with mUpdateTimeTask, so both stay null until
	 * then.
	 */
	private Handler mHandler = null;
	private Utilities utils;
	private Runnable mUpdateTimeTask;

	/**
	 * Type code from the extras, defaulting to "0". The image branch rewrites "7168" to "1234", so
	 * the caller gets "1234" back for both.
	 */
	private String type;

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only once playback has been started at least once (the handler exists), and
		// resets the icon so the next tap resumes.
		if(mp!=null && mHandler!=null){
			mp.pause();
			btnPlay.setImageResource(R.drawable.btn_play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the player, then drops the pending update so the Runnable is not run
		// again later.
		if(mp!=null){
			mp.stop();
			mp.release();
			if(mHandler!=null) mHandler.removeCallbacks(mUpdateTimeTask);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.action_bar_icon));

		setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getTitle() + " </font>"));

		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.color.header_dial));
		getSupportActionBar().setSplitBackgroundDrawable(this.getResources().getDrawable(R.color.header_dial));

		// Missing keys fall back to type "0" and an empty path. An empty path names no existing
		// file, so no preview is added.
		type = extras.getString("type", "0");
		filePath = extras.getString("filePath", "");
		String bar = extras.getString("bar", "");
		if(bar.equals("gone")){
			findViewById(R.id.bar_view).setVisibility(View.GONE);
		}

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_file);
		
		Button send = (Button) findViewById(R.id.file_send);
		final EditText message = (EditText) findViewById(R.id.chat_input);
		
		send.setOnClickListener(new View.OnClickListener() {

			@ Override
			public void onClick(View v) {
				Log.e(getClass().getSimpleName(), "onCreate message["+String.valueOf(message)+"] filePath["+filePath+"] type["+type+"]");
				// Result for the caller: the typed text, the unchanged path and the type as
				// possibly rewritten below.
				Intent intent = new Intent();
				intent.putExtra("message", message.getText().toString());
				intent.putExtra("file", filePath);
				intent.putExtra("type", type);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		File fileObject = new File(filePath);
		Uri filePathUri = Uri.fromFile(fileObject);
		
		// Only an existing file gets a preview. Otherwise the layout stays empty, but send still
		// returns the path.
		if (fileObject.exists()) {
			// The size is computed only for the log line; for example 3,145,728 bytes gives 3.0.
			double bytes = fileObject.length();
			double kilobytes = (bytes / 1024);
			double megabytes = (kilobytes / 1024);
			Log.e("FileView", "weigth "+megabytes);
			
			//Imagen
			if(type.equals("1234") || type.equals("7168")){
				type = "1234";
				
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setAdjustViewBounds(true);
				
				BitmapFactory.Options om = new BitmapFactory.Options();
				om.inSampleSize = 2;
				BitmapFactory.decodeFile(filePath, om);
				
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, without allocating pixels, so a
				// subsample factor can be chosen before the real decode.
				options.inJustDecodeBounds = true;
		
				try {
					FileInputStream bounds = new FileInputStream(filePath);
					BitmapFactory.decodeStream(bounds, null, options);
					bounds.close();
					int imageHeight = options.outHeight;
					int imageWidth = options.outWidth;
		
					// Doubles scale while halving once more would still leave both sides at least
					// 200 px. For 1600x1200: 1→2→4, then 200x150 fails on height, so it decodes at
					// 400x300. A side under 400 px keeps scale 1.
					int scale = 1;
					while (imageWidth / scale / 2 >= 200
							&& imageHeight / scale / 2 >= 200) {
						scale *= 2;
					}
		
					BitmapFactory.Options imageOptions = new BitmapFactory.Options();
					imageOptions.inSampleSize = scale;
					
					Bitmap loadedBitmap;
					// A new stream is opened because the bounds pass already consumed the first
					// one.
					FileInputStream image = new FileInputStream(filePath);
					loadedBitmap = BitmapFactory.decodeStream(image, null, imageOptions);
					image.close();
					// The view is added only after both decodes succeed. On an IOException nothing
					// is shown.
					layout.addView(imageView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					layout.setGravity(Gravity.CENTER);
		
					imageView.setImageBitmap(loadedBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			//Video
			}else if (type.equals("4862")) {
				
				VideoView vidView = new VideoView(getApplicationContext());
				
				ImageView media_play = new ImageView(this);
				media_play.setImageResource(R.drawable.play_sym_msg);
				
				layout.addView(vidView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.setGravity(Gravity.CENTER);
				
		          vidView.setVideoURI(filePathUri);
		          
		          // Its hide() does nothing, so once ctrl.show() runs below, the controls stay on
		          // screen.
		          MediaController ctrl = new MediaController(this)
		          {
		              @Override
		              public void hide()
		              {
		                  //I don't want this to hide;
		              }
		          }; 
		          
		          // The minimum size is the full display in pixels, although the view was added
		          // with WRAP_CONTENT.
		          DisplayMetrics metrics = new DisplayMetrics();
		          getWindowManager().getDefaultDisplay().getMetrics(metrics);
		          
		          int height = metrics.heightPixels;
		          int width = metrics.widthPixels;
		          
		          vidView.setMinimumWidth(width);
		          vidView.setMinimumHeight(height);

		          vidView.setMediaController(ctrl);
		          vidView.performClick();
		          ctrl.show();
		          ctrl.requestFocus();
		          com.torrotra.utils.MediaController.rotationVideo = String.valueOf(ctrl.getRotation());
		          Log.e(getClass().getSimpleName(), getClass().getSimpleName()+" onCreate fileName: ["+filePath+"] rotation: "+vidView.getRotation());

		          // setVideoPath replaces the URI set above with the same file, so this later call
		          // sets what the view plays.
		          vidView.setVideoPath(filePath);
			//Audio
			}else if (type.equals("7913")) {
				
				LayoutInflater l = getLayoutInflater();
				View view = l.inflate(R.layout.media_player, null, false);
				// The player layout is added to the content area. Its controls are then looked up
				// under linearLayout1, which is made visible.
				layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				layout.setGravity(Gravity.CENTER);
				
				utils = new Utilities();
				view = findViewById(R.id.linearLayout1);
				view.setVisibility(View.VISIBLE);
				
				btnPlay = ((ImageButton) view.findViewById(R.id.btnPlay));
				songCurrentDurationLabel = (TextView) view.findViewById(R.id.songCurrentDurationLabel);
				songTotalDurationLabel = (TextView) view.findViewById(R.id.songTotalDurationLabel);
				songProgressBar = (SeekBar) view.findViewById(R.id.songProgressBar);
				
				songProgressBar.setOnSeekBarChangeListener(this); 
				btnPlay.setOnClickListener(this);
				
				btnPlay.setImageResource(R.drawable.btn_play);
				
				if(mp!=null){
					mp.stop();
				}
				
				// MediaPlayer.create returns an already prepared player, or null if the file can't
				// be opened. Playback waits for the play tap.
				mp = MediaPlayer.create(this, filePathUri);
				
				songProgressBar.setProgress(0);
				// The bar runs 0–100 as a percentage. utils converts between it and milliseconds.
				songProgressBar.setMax(100); 
			}
		}
	}
	
	/**
	 * Posts the update Runnable 100 ms ahead in both branches, and switches to the pause icon only
	 * while playing. It needs mHandler and mUpdateTimeTask, which exist only after onClick's first
	 * play.
	 */
	public void updateProgressBar() {
	        if(mp.isPlaying()){
	        	btnPlay.setImageResource(R.drawable.btn_pause);
	     	    mHandler.postDelayed(mUpdateTimeTask, 100);	
	        }else mHandler.postDelayed(mUpdateTimeTask, 100);	
	}

	@ Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, the up/home button included, ends the screen with RESULT_CANCELED and
		// only the type extra.
		Intent intent = new Intent();
		intent.putExtra("type", type);
		Log.e(getClass().getSimpleName(), "onOptionsItemSelected");
		setResult(RESULT_CANCELED, intent);
		finish();

		return super.onOptionsItemSelected(item);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
	}

	// Before the first play there is no handler and no update loop yet.
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the update loop while the user drags, so the Runnable does not move the thumb
		// under the finger.
		if(mHandler!=null) mHandler.removeCallbacks(mUpdateTimeTask);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if(mHandler!=null) mHandler.removeCallbacks(mUpdateTimeTask);
		try {
			// utils.progressToTimer turns the bar position and the total duration into the seek
			// target that mp.seekTo takes, in milliseconds.
			int totalDuration = mp.getDuration();
			int currentPosition = utils.progressToTimer(
					seekBar.getProgress(), totalDuration);

			mp.seekTo(currentPosition);
			// Shows play after the seek. If the track is still playing, updateProgressBar switches
			// the icon back to pause.
			btnPlay.setImageResource(R.drawable.btn_play);
			if(mHandler!=null) updateProgressBar();
		} catch (Exception e) {
			songTotalDurationLabel.setText("00:00");
			songCurrentDurationLabel.setText("00:00");
			Toast.makeText(this, getResources().getText(R.string.recorditem), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles playback. Exceptions are swallowed, so a tap with no player simply does nothing.
	 */
	public void onClick(View v) {
		try {
			if (mp.isPlaying()) {
				if (mp != null) {
					mp.pause();
					btnPlay.setImageResource(R.drawable.btn_play);
				}
			} else {
				if(mHandler==null){
					mHandler = new Handler();
					// Each run reads the duration and position, updates both labels and the bar,
					// and reposts itself 100 ms later. When the bar reaches 100, the icon reverts
					// to play.
					mUpdateTimeTask= new Runnable() {
						public void run() {
							if(!noUpdate){
								long totalDuration = mp.getDuration();
								long currentDuration = mp.getCurrentPosition();

								songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
								songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));
								int progress = utils.getProgressPercentage(currentDuration, totalDuration);
								songProgressBar.setProgress(progress);

								Log.e("RecFragment", "Runnable progress: "+progress);

								mHandler.postDelayed(this, 100);
								if(songProgressBar.getProgress()==100){
									btnPlay.setImageResource(R.drawable.btn_play);
								}
							}
						}
					};
				}
				if(mp!=null){
					noUpdate = false;
					mp.start();
					btnPlay.setImageResource(R.drawable.btn_pause);
					updateProgressBar();
				}
			}
		} catch (Exception e) {

		}
	}
}
