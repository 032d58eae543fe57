/*
 * Lists the files in the app's external "records" folder and plays the one the user taps, with a
 * play/pause button, a seek bar and elapsed/total time labels. onAttach scans the folder before
 * onCreateView builds the list, so the first adapter already has data. A tap replaces the
 * MediaPlayer and rebuilds the adapter to move the highlight; a long press asks to delete the file
 * and then rescans. A Runnable posted on the Handler every 100 ms refreshes the labels and seek
 * bar until noUpdate is set or the player is null.
 */
package com.torrotra.ui.rec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.slide.SlideSymphony;

import java.io.File;
import java.util.ArrayList;

public class RecFragment extends Fragment implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	private ImageButton btnPlay;
	private SeekBar songProgressBar;
	private TextView songCurrentDurationLabel;
	private TextView songTotalDurationLabel;
	private MediaPlayer mp;
	private Handler mHandler = new Handler();
	private Utilities utils;
	private ListView lv;
	private ArrayList<String> itempath = new ArrayList<String>();
	ItemFileRecAdapter adapter;
	private ArrayList<ItemFileRec> itemsFiles; 
	
	private int selected_before=-1;   
    /**
     * Index of the row whose file is loaded in mp, or -1 when none; onClick ignores taps while it
     * is -1.
     */
    private int selected= -1;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ac_symphony_rec, container, false);
		 
		btnPlay = (ImageButton) rootView.findViewById(R.id.btnPlay);
		songCurrentDurationLabel = (TextView) rootView.findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) rootView.findViewById(R.id.songTotalDurationLabel);
		songProgressBar = (SeekBar) rootView.findViewById(R.id.songProgressBar);
		songProgressBar.setOnSeekBarChangeListener(this);
		
		utils = new Utilities();
		lv = (ListView) rootView.findViewById(R.id.listafiles);
		adapter = new ItemFileRecAdapter(getActivity(), itemsFiles, selected);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		
		btnPlay.setOnClickListener(this);
		return rootView;
	}
		
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs before onCreateView, which hands this list to the first adapter.
		itemsFiles = obtenerItems();
	}	
	
	public ArrayList<ItemFileRec> obtenerItems(){	
		String path = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "records";
	    File directory = new File(path);
	    File[] files = directory.listFiles();
	    ArrayList<ItemFileRec> items=new ArrayList<ItemFileRec>();
	    try{
		// Walks the listing from its last entry to its first; each id is the entry's index plus
		// one, so ids skip numbers where hidden, unreadable or directory entries were passed over.
		for (int i = files.length-1; i>=0; i--)
		{
		    File file = files[i];
		    boolean directorio;
   
		    if (!file.isHidden() && file.canRead()) {
			    if (file.isDirectory()) { directorio = true; } else { directorio = false; }
			    if (!directorio){
				file.getName().replace("sip" ,"");
				// sanitizeForFile throws on short names or names without a dot, and the catch
				// below then ends the scan, keeping the items added so far. A missing folder makes
				// listFiles return null, which also lands there and yields an empty list.
				items.add(new ItemFileRec(i+1, sanitizeForFile(file.getName()), file.getPath()));
				Log.e("RecFragment", "Rec-guardar_datos nombre"+file.getName()+"path"+file.getPath());
				itempath.add(file.getPath());
			    }
			}
		    }
		}catch(Exception e){}
	    return items;	    
	}
	
	@Override
	public void onPause() {		
		super.onPause();
		// Stops the update chain at its next run; the pause is wrapped because mp is null until a
		// file is tapped.
		noUpdate=true;
		
		try{ mp.pause(); }catch(Exception e){}		
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The last player is released with the screen.
		if (mp != null) mp.release();
		mp = null;
	}

    private String sanitizeForFile(String temp) {
        // Cuts at the first dot, turns underscores into spaces, then joins the first 11
        // characters, ':', characters 11 to 12, ':', and everything from index 14, dropping
        // character 13. For example "aaaaaaaaaa_bbxcc.m" becomes "aaaaaaaaaa :bb:cc".
        temp = temp.substring(0, temp.indexOf("."));
        temp = temp.replaceAll("_", " ");
        return temp.substring(0,11) + ":" + temp.substring(11,13) + ":" + temp.substring(14);
    }	
    
	public void updateProgressBar() {
		// Both branches post the update task; only a playing player switches the button to the
		// pause icon.
		if (mp.isPlaying()) {
			btnPlay.setImageResource(R.drawable.btn_pause);
			mHandler.postDelayed(mUpdateTimeTask, 100);
		} else {
			// Running this thread after 100 milliseconds
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Removed again before seeking so only one update chain runs; updateProgressBar below
		// posts a fresh one.
		mHandler.removeCallbacks(mUpdateTimeTask);
		try{
		int totalDuration = mp.getDuration();
		// Maps the seek bar's 0 to 100 value onto whole seconds of the track, e.g. 25 on a 180500
		// ms track gives 45000 ms.
		int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);

		// forward or backward to certain seconds 
		mp.seekTo(currentPosition);

		btnPlay.setImageResource(R.drawable.btn_play);
		updateProgressBar();
		
		}catch(Exception e){
			songTotalDurationLabel.setText("00:00");
			songCurrentDurationLabel.setText("00:00");
			Toast.makeText(getActivity(), getResources().getText(R.string.recorditem), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Does nothing until a row has been tapped; with a null mp the isPlaying call throws and
		// the catch shows the toast.
		if (selected>=0) {
			try {			
				if (mp.isPlaying()) {
					if (mp != null) {
						mp.pause();
						btnPlay.setImageResource(R.drawable.btn_play);
					}
				} else {
					if (mp != null) {
						// Re-enables the update chain that onPause or a deletion may have stopped.
						noUpdate=false;
						mp.start();
						btnPlay.setImageResource(R.drawable.btn_pause);
						updateProgressBar();
					}
				}
			}catch(Exception e){
				Toast.makeText(getActivity(), getResources().getText(R.string.recorditem), Toast.LENGTH_SHORT).show();
			}		
		}
	}
	
	/**
	 * Checked by mUpdateTimeTask on each run; true ends the chain of posts.
	 */
	private boolean noUpdate=false;

	// A null mp (a tapped file that cannot be opened) ends the chain too.
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run()  {
			if (!noUpdate && mp != null) {
		        long totalDuration = mp.getDuration();
	                long currentDuration = mp.getCurrentPosition();
	                // Displaying Total Duration time
	                songTotalDurationLabel.setText(""+utils.milliSecondsToTimer(totalDuration));
	                // Displaying time completed playing
	                songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));
	                // Updating progress bar
	                int progress = (int)(utils.getProgressPercentage(currentDuration, totalDuration));
	                // getProgressPercentage works in whole seconds, so 45900 of 180000 ms gives 45
	                // of 180, i.e. 25.
	                songProgressBar.setProgress(progress);
	                // Running this thread after 100 milliseconds
	                mHandler.postDelayed(this, 100);

			    // At 100 percent the icon returns to play, but the task keeps reposting while mp
			    // is set.
			    if (songProgressBar.getProgress() == 100) {
				btnPlay.setImageResource(R.drawable.btn_play);
			    }
			}
		} 
	};

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		noUpdate=false;
		// Only loads the file; playback starts when the play button is pressed.
		btnPlay.setImageResource(R.drawable.btn_play);		
		Uri uri = Uri.parse(((ItemFileRec) lv.getItemAtPosition(position)).getRuta());
		// Stop and release the previous player before replacing it. MediaPlayer.create returns
		// null when it cannot open the file, and later calls on mp then fall into the catch blocks.
		if (mp != null) { mp.stop(); mp.release(); }
		mp = MediaPlayer.create( this.getActivity(), uri);
		songProgressBar.setProgress(0);
		songProgressBar.setMax(100);
		// A new adapter is needed because the highlight position is fixed in its constructor.
		selected=position;
		ItemFileRecAdapter adapter=new ItemFileRecAdapter(getActivity(), itemsFiles, selected);
		lv.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, final int position, long id) {
		new AlertDialog.Builder( getActivity())
		    .setTitle(getResources().getString(R.string.delfiletitle))
		    .setMessage(getResources().getString(R.string.delfile))
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
			    final ItemFileRec  itemrec = (ItemFileRec) lv.getItemAtPosition(position);
			    // Stops without releasing; onItemClick or onDestroy releases this player later.
			    if (mp != null) mp.stop();
			    songProgressBar.setProgress(0);
			    btnPlay.setImageResource(R.drawable.btn_play);
			    File file = new File(itemrec.getRuta());
			    // Only a successful delete clears the selection and rescans the folder; otherwise
			    // an error dialog is shown and the list stays as it was.
			    if (file.delete()) {
				noUpdate=true;
				songCurrentDurationLabel.setText("00:00");
				songTotalDurationLabel.setText("00:00"); 
				selected=-1;
				changeAdapter(false);
			    } else {               
				 new AlertDialog.Builder( getActivity())									    
				    .setTitle("Error")
				    .setMessage(getResources().getString(R.string.delfilerror))
				    .setPositiveButton("OK", null)
				    .show();
			    }
			}
		    })
		    .setNegativeButton(R.string.cancel, null)
		    .show();
		// Returning true consumes the long press so onItemClick is not also called.
		return true;
	}
	
	
	/**
	 * true reuses the list shared in SlideSymphony.itemsFiles, scanning only when it is null;
	 * false always rescans the folder and stores the result there. Either way this fragment then
	 * shows that same list.
	 */
	public void changeAdapter(boolean changeditems) {
		
		if (changeditems) {
		    if (SlideSymphony.itemsFiles==null) 
				SlideSymphony.itemsFiles = obtenerItems();
		    itemsFiles = SlideSymphony.itemsFiles;
		} else {
		    SlideSymphony.itemsFiles = obtenerItems();
		    itemsFiles = SlideSymphony.itemsFiles;
		}
		
		// Exceptions here, such as when lv has not been created yet, are swallowed.
		try{
			ItemFileRecAdapter adapter=new ItemFileRecAdapter(getActivity(), itemsFiles, selected);
			lv.setAdapter(adapter);

			// An empty list detaches the seek bar and makes the play button only show a toast; a
			// later non-empty list restores this fragment as both listeners.
			if (!itemsFiles.isEmpty()) {
			    btnPlay.setOnClickListener(this);
			    songProgressBar.setOnSeekBarChangeListener(this);
			} else {
			    selected=-1;
			    songProgressBar.setProgress(0);
			    songProgressBar.setOnSeekBarChangeListener(null);
			    btnPlay.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {			
					Toast.makeText(getActivity(), getResources().getText(R.string.recorditem), Toast.LENGTH_SHORT).show();
				    }
			    });
			}
		}catch(Exception e){}
	}	
	
}
