/*
 * A dial-field widget that filters a contact list as the user types and lets each row place a
 * call, open a chat, or record and upload a voice note. Contacts come from two sources: device
 * contacts loaded by EditSipUri_Async_Contacts_Phone into ContactsList.contactsAdapter, and a
 * remote list loaded by EditSipUri_Async_Contacts_Symphony into the static contactsAdapter_2. The
 * static field change, set by updateData or changeContactAdapter_2, picks which source feeds
 * completeList and which one updateDialTextHelper filters. The static flags once and once_phone
 * stop a second load from starting while one is running, and once also gates the error dialogs.
 * Calls go out through the OnCallContactListener set with setContactCallListener, and setActivity
 * must be called before recording.
 */
package com.torrotra.ui.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.CallLogsEntryAndContactsManager;
import com.torrotra.ui.contacts.Contact;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.slide.SlideChanges;
import com.torrotra.ui.slide.chat.ChatFragment;
import com.torrotra.ui.slide.chat.UploadTask;
import com.torrotra.utils.FileStorage;
import com.dorrotro.android.data.roster.RosterContact;
import com.dorrotro.android.ui.ChatViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import mx.net.torrotra.symphonycaller.Contacts.ContactsReader;

/**
 * Registers itself as the TextWatcher of dialUser in init, so every edit re-runs the filter.
 */
public class EditSipUri extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener{

	
	/**
	 * False while a device-contacts task runs; updateData starts a new device load only when this
	 * is true.
	 */
	private boolean once_phone = true;
	/**
	 * Read from the "MisPreferencias" shared preferences by updateData and passed to the remote
	 * fetch in the background task; being static, the last instance to call updateData sets them
	 * for all.
	 */
	private static String user, pass;
	/**
	 * Roster entries whose users are matched against contacts' cell numbers by
	 * compareContactSymphony_ContactBemm.
	 */
	public static  Collection<RosterContact> contacts_bemm;
	/**
	 * Full remote-contact adapter, shared by all instances; the filter builds narrower adapters
	 * from it without replacing it.
	 */
	public static ContactAdapter_2 contactsAdapter_2;
	/**
	 * Snapshot of contactsAdapter_2's list taken at the start of each filter pass.
	 */
	private static ArrayList<Contact> contact_nombres;
	public ListView completeList;
	
	public EditText dialUser;
	/**
	 * Self reference, used as the text listener and as the context source for dialogs.
	 */
	private EditSipUri sipUri;
	private String provUser, provPassword;
	private static final String THIS_FILE = "EditSipUri";
	private Context context;
	private View mProgressContainer;
	

	/**
	 * Presence codes stored on Contact: SIN_XMPP (0) shows the call button only, XMPP_CONECTADO
	 * selects account_color_1 and XMPP_DESCONECTADO selects account_color_3.
	 */
	public static final int XMPP_DESCONECTADO = 3;
	public static final int XMPP_CONECTADO = 2;
	public static final int SIN_XMPP =0;
	/**
	 * Holds the most recent error dialog so its button listener can dismiss it.
	 */
	private static Dialog notifyDialogActivation;
	/**
	 * True when no remote load is running and no error dialog is waiting; cleared by the remote
	 * task's onPreExecute and set back on success, on a failure other than 410, on dialog
	 * dismissal and on call or chat taps.
	 */
	private static boolean once = true;
	private static final int CONTACTS_SYMPHONY=1;
	private static final int CONTACTS_PHONE=0;
	/**
	 * Holds CONTACTS_PHONE (0) or CONTACTS_SYMPHONY (1); static, so every instance and adapter
	 * reads the same mode.
	 */
	private static int change;
	int pressCode;
	
	/**
	 * Inflates the layout into this view (attachToRoot true), so the findViewById calls in init
	 * find its children.
	 */
	public EditSipUri(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		LayoutInflater.from(_context).inflate(R.layout.edit_sip_uri, this,true);
		setGravity(Gravity.CENTER_HORIZONTAL) ;
		setOrientation(LinearLayout.VERTICAL);
		sipUri = this;
		init(_context);
	}
	
	/**
	 * In the layout editor preview this stops after the view lookups, so no text listener or
	 * shared typeface is attached there.
	 */
	public void init(Context _context){

		dialUser = (EditText) findViewById(R.id.dialtxt_user);
		completeList = (ListView) findViewById(R.id.autoCompleteList);
		// The progress container is part of this layout; the widget has no parent yet.
		mProgressContainer = findViewById(R.id.progressContainer);
		context = _context;
		if(isInEditMode()) return;

		dialUser.addTextChangedListener(sipUri);
		dialUser.setTypeface(ContactsList.futstdbook);
		// The search view is shown when the text length has not changed and hidden after a filter
		// pass.
		search = (View)findViewById(R.id.search);
		completeList.setLongClickable(false);
	}
	/**
	 * The adapter is stored in the static field before the emptiness check, so an empty adapter is
	 * still kept there while the list is cleared and an error dialog is shown (only if once is
	 * true).
	 */
	public void setContactAdapter_2 (ContactAdapter_2 _contactAdapter_2,  ArrayList<Contact> _contact){
		
		contactsAdapter_2= _contactAdapter_2;
		mProgressContainer.setVisibility(View.GONE);
		try{	
			// An empty adapter is handled like a missing one; only the local parameter is nulled,
			// not the static field.
			if (_contactAdapter_2!=null)
				if (_contactAdapter_2.isEmpty()){
					_contactAdapter_2= null;
				}
			if (_contactAdapter_2==null){
				completeList.setAdapter(null);
				deploy_message(R.string.error_conection_title, R.string.error_conection);
			}
			else
				completeList.setAdapter(contactsAdapter_2);
		}catch (NullPointerException e){
			// A null view or adapter member ends up here and gets the same connection-error dialog
			// as an empty list.
			deploy_message(R.string.error_conection_title, R.string.error_conection);
			mProgressContainer.setVisibility(View.GONE);
			
		}catch (Exception e) {
		}
	}
	/**
	 * Records the mode and reloads credentials, then either shows a cached adapter or starts a
	 * load. In phone mode an empty ContactsList.contactsAdapter is nulled, and a load starts only
	 * if once_phone is true. In remote mode a non-empty contactsAdapter_2 is shown; an empty or
	 * missing one starts a load when once is true, otherwise the list is cleared and the progress
	 * indicator is shown while the running load or open dialog finishes.
	 */
	public void updateData (int _change){
		change=_change;
		// A missing key reads as an empty string; the user name is trimmed and the password is
		// not.
		SharedPreferences sp = getContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		user = sp.getString("user", "").trim();
		pass = sp.getString("pass", "");	

		// These fixed values are sent with user and pass to
		// CallLogsEntryAndContactsManager.getContacts.
		provUser = "YOUR_PROV_USER";
		provPassword = "YOUR_PROV_PASSWORD";
		if (_change==CONTACTS_PHONE){
			if (ContactsList.contactsAdapter!=null){
				if (ContactsList.contactsAdapter.isEmpty()){
					ContactsList.contactsAdapter=null;
				}
			}
			if (ContactsList.contactsAdapter==null){

				if (once_phone){
					// Passes the context kept by init; the task itself clears once_phone in
					// onPreExecute.
					new EditSipUri_Async_Contacts_Phone(context).execute();
				}

			}
			else {
				completeList.setAdapter(ContactsList.contactsAdapter);
				mProgressContainer.setVisibility(View.GONE);
				completeList.setVisibility(View.VISIBLE);
			}
		}

		else{

			try{

				// An empty cached remote adapter is nulled here so the check below starts a fresh
				// load.
				if (contactsAdapter_2 !=null){
					if (contactsAdapter_2.isEmpty()){
						contactsAdapter_2 = null;
					}
					else{
						completeList.setAdapter(contactsAdapter_2);
						mProgressContainer.setVisibility(View.GONE);
						completeList.setVisibility(View.VISIBLE);

					}
				}
				if (contactsAdapter_2 == null){

					if (once){
						
						new EditSipUri_Async_Contacts_Symphony().execute();
					}
					else{
							completeList.setAdapter(null);
							mProgressContainer.setVisibility(View.VISIBLE);
							
					}

				}
			}catch (NullPointerException e){
				// Clears both ContactsList caches so the next updateData fetches the remote list
				// again.
				ContactsList.setContactAdapter_2(null);
				ContactsList.setContatcList(null);
				deploy_message(R.string.error_conection_title, R.string.error_conection);
			}


		}


	}
	
	
	/**
	 * Re-merges roster presence into the current remote contacts and redraws, but only when the
	 * adapter has entries and roster data exists.
	 */
	public static void changeContacts (Context context){
		if (contactsAdapter_2 !=null)
			if (!contactsAdapter_2.isEmpty()){
				if (contacts_bemm != null){
					compareContactSymphony_ContactBemm(contactsAdapter_2.getContacts());
					contactsAdapter_2.notifyDataSetChanged();
				}
			}
			
	}
	/**
	 * For each roster entry, takes the first ten characters of getUser() (the whole string if
	 * shorter) and compares them with each contact's getNumber_cel(). For example, a user of
	 * "5512345678@host" gives "5512345678". The first match gets the roster entry and a presence
	 * of CONECTADO or DESCONECTADO, and flag stops the scan there, so later contacts with the same
	 * number keep their old values. Contacts with no match keep their previous presence. An
	 * exception is printed and leaves any updates made so far in place.
	 */
	public static void compareContactSymphony_ContactBemm(ArrayList<Contact> _contacts){

		try{	
			if (contacts_bemm!=null){
				// Iterates the shared collection itself, not a copy.
				Collection<RosterContact> aux_contact_bemm = contacts_bemm;
					Iterator<RosterContact> it = aux_contact_bemm.iterator();
					boolean flag = true;		
					while( it.hasNext() )
					{		
						RosterContact item_contact = it.next();
						String item_number = item_contact.getUser().substring(0,Math.min(10,item_contact.getUser().length()));
						
						flag = true;
						
						for (int i = 0; i < _contacts.size() && flag; i++) {
							if (item_number.equals(_contacts.get(i).getNumber_cel())){
								_contacts.get(i).setAbstractContact(item_contact);
								_contacts.get(i).setPresence(item_contact.getStatusMode().isOnline()? XMPP_CONECTADO: XMPP_DESCONECTADO);
								flag = false;
							}
							
						}
					}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds a non-cancelable translucent dialog with no title bar; only its button closes it, and
	 * that also sets once back to true so later loads and error dialogs can run.
	 */
	public void showNotify(String titlemensaje, String mensaje){
		notifyDialogActivation = new Dialog(sipUri.getContext(), R.style.Theme_Dialog_Translucent);
		notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyDialogActivation.setCancelable(false);
		notifyDialogActivation.setContentView(R.layout.dialog_activation);
		TextView title = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
		title.setTypeface(ContactsList.futstdbook);
		TextView protextnotify = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
		title.setText(titlemensaje);
		protextnotify.setText(mensaje);
		protextnotify.setTypeface(ContactsList.futstdbook);
		Button button_notify=(Button) notifyDialogActivation.findViewById(R.id.btnnotify);
		button_notify.setTypeface(ContactsList.futstdbook);
		button_notify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyDialogActivation.dismiss();
				once = true;
			}
		});
		
		notifyDialogActivation.show();
	}
	/**
	 * Same dialog as showNotify but built from getContext(); the remote task uses it for 407 and
	 * 410 errors.
	 */
	public void showNotifyGeneral(String titlemensaje, String mensaje){
		notifyDialogActivation = new Dialog(getContext(), R.style.Theme_Dialog_Translucent);
		notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyDialogActivation.setCancelable(false);
		notifyDialogActivation.setContentView(R.layout.dialog_activation);
		TextView title = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
		title.setTypeface(ContactsList.futstdbook);
		TextView protextnotify = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
		title.setText(titlemensaje);
		protextnotify.setText(mensaje);
		protextnotify.setTypeface(ContactsList.futstdbook);
		Button button_notify=(Button) notifyDialogActivation.findViewById(R.id.btnnotify);
		button_notify.setTypeface(ContactsList.futstdbook);
		button_notify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				once = true;
				notifyDialogActivation.dismiss();
			}
		});
		
		notifyDialogActivation.show();
	}
	/**
	 * Row adapter for filtered device contacts; it keeps the given list without copying it, and
	 * only the call icon reacts to taps.
	 */
	private class FindAdapter_2 extends ArrayAdapter<Contact>{
		private ArrayList<Contact> myContacts;
		private Context context;
		private int resLayout;
		/**
		 * Holds the most recent row; getView reuses convertView when the list supplies one.
		 */
		private View v = null;

		public FindAdapter_2(Context _context, int _resLayout,
				ArrayList<Contact> _myContacts) {
			super(_context, _resLayout, _myContacts);
			context= _context;
			myContacts = _myContacts;
			resLayout = _resLayout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			v = convertView;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(resLayout, parent, false);
			}


			final Contact item = myContacts.get(position);

			if (item != null) {
				TextView nombre = (TextView)v.findViewById(R.id.contact_name);
				
				// Device contacts have no roster entry, so the voice-note and chat icons are
				// hidden in phone mode.
				if (change == CONTACTS_PHONE ){
					v.findViewById(R.id.rec).setVisibility(View.GONE);
					v.findViewById(R.id.mess).setVisibility(View.GONE);
				}
				
				TextView subject = (TextView)v.findViewById(R.id.subject);
				nombre.setTypeface(ContactsList.futstdbook);
				subject.setTypeface(ContactsList.futstdbook);
				

				if(nombre != null)
					nombre.setText(item.getName());
				if(subject != null)
					subject.setText(String.valueOf(item.getNumber()));
				final ImageView handset = (ImageView)v.findViewById(R.id.call);
				
				handset.setOnClickListener( new OnClickListener() {

					@Override
					public void onClick(View v) {
						placeCalling(item.getNumber());
						once = true;
					}
				});


			}
			// Removes any row click listener so a tap on the row body does nothing.
			v.setOnClickListener(null);
			return v;
		}
	}
	/**
	 * Row adapter for remote contacts. Rows show presence color, call, chat and hold-to-record
	 * voice-note controls, driven by each contact's presence value.
	 */
	public class ContactAdapter_2 extends ArrayAdapter<Contact>{
		private ArrayList<Contact> myContacts;
		private Context context;
		private int resLayout;
		private View row = null;
		private File avatar;
		Toast toast;
		public ContactAdapter_2(Context cntxt, int txtViewResId,
				ArrayList<Contact> contacts) {
			super(cntxt, txtViewResId, contacts);
			// Copies the list of references, so getContacts returns this copy; presence changes
			// made through it still reach the shared Contact objects.
			myContacts = new ArrayList<Contact>(contacts);
			resLayout = txtViewResId;
			context = cntxt;
			

		}
		public ArrayList<Contact> getContacts(){

			return myContacts;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resLayout, parent, false);
			}



			final Contact item = myContacts.get(position);
			 row.findViewById(R.id.contetn_options);
			 ImageView foto_contacto = (ImageView)row.findViewById(R.id.contact_photo);
			// The contact photo is loaded by ChatFragment.putImage from the cell number.
			ChatFragment.putImage(item.getNumber_cel(), foto_contacto, true);
			if (item != null) {
				TextView nombre = (TextView)row.findViewById(R.id.contact_name);
				TextView subject = (TextView)row.findViewById(R.id.subject);
				nombre.setTypeface(ContactsList.futstdbook);
				subject.setTypeface(ContactsList.futstdbook);
				final RelativeLayout contentChro = (RelativeLayout)row.findViewById(R.id.content_chro);
				final View contentSubject = row.findViewById(R.id.content_subject);
				final View contentName = row.findViewById(R.id.content_name);
				
				if(nombre != null)
					nombre.setText(item.getName());
				if(subject != null)
				{	
					subject.setText(String.valueOf(item.getNumber()));
				}

				final ImageView mess = (ImageView)row.findViewById(R.id.mess);
				final ImageView rec = (ImageView)row.findViewById(R.id.rec);
				final ImageView handset = (ImageView)row.findViewById(R.id.call);
				ImageView color = (ImageView)row.findViewById(R.id.color);
				
				// Rows are recycled, so a row that earlier showed a roster contact may still carry
				// chat or record listeners; they are cleared here for contacts with no presence.
				if (item.getPresence() == SIN_XMPP)
				{
					color.setVisibility(View.GONE);
					color.setBackgroundColor(getResources().getColor(R.color.trans));
					handset.setVisibility(View.VISIBLE);
					mess.setVisibility(View.GONE);
					rec.setVisibility(View.GONE);
					
					mess.setOnClickListener(null);
					rec.setOnLongClickListener(null);
					
					handset.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v2) {
							placeCalling(item.getNumber());
							once = true;
						}
					});
					
					
				}else{
					
					color.setVisibility(View.VISIBLE);
					handset.setVisibility(View.VISIBLE);
					mess.setVisibility(View.VISIBLE);
					rec.setVisibility(View.VISIBLE);
					
					// Offline roster contacts get account_color_3; any other non-zero presence
					// gets account_color_1.
					if (item.getPresence() == XMPP_DESCONECTADO)
						color.setBackgroundResource(R.drawable.account_color_3);
					else
						color.setBackgroundResource(R.drawable.account_color_1);

					handset.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v2) {
							placeCalling(item.getNumber());
							once = true;
						}
					});
					mess.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Opens the chat through ContactsList.disconect with the roster entry
							// attached by compareContactSymphony_ContactBemm.
							ContactsList.disconect(SlideChanges.CHAT, item.getAbstractContact());
							once = true;
						}
					});
					
					// A plain tap on the record icon does nothing; recording starts only on a long
					// press.
					rec.setOnClickListener(null);
					
					// A long press adds a running chronometer, hides name and number, and starts
					// recording AAC audio into a temp file. It then puts a touch listener on the
					// pressed view, so releasing the same press ends the recording. On release the
					// row is restored. The recorder is stopped one second later, and after another
					// second the file is uploaded to the contact's roster account and user.
					rec.setOnLongClickListener(new OnLongClickListener() {
						
						private MediaRecorder recorder;
						private File archivo;
						private  File path;
						// Chooses between uploading (true) and deleting the recorded file after
						// the recorder stops.
						boolean tiempo =true;
						float x_last;
						private OnTouchListener onTouchListener;
						
						
						@Override
						public boolean onLongClick(final View v) {
							final Chronometer chro = new Chronometer(getContext());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, 
									LayoutParams.WRAP_CONTENT);
							contentChro.addView(chro, params);
							chro.setGravity(Gravity.CENTER_HORIZONTAL);
							// Shifts the chronometer text 300 pixels from the start edge inside
							// the red strip.
							chro.setPaddingRelative(300, 0, 0, 0);
							chro.setBackgroundResource(R.drawable.rectangle_red);
							chro.setTextColor(getResources().getColor(R.color.white_));
							contentChro.setGravity(Gravity.CENTER);
							

							chro.start();
							contentChro.setVisibility(View.VISIBLE);
							contentSubject.setVisibility(View.GONE);
							contentName.setVisibility(View.GONE);
							
							// Android MediaRecorder needs this order: source, output format,
							// encoder settings, then output file, prepare and start. Here it
							// records stereo AAC in an ADTS stream at 96 kbit/s and 44.1 kHz.
							recorder = new MediaRecorder( );
							recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
							recorder.setOutputFormat( MediaRecorder.OutputFormat.AAC_ADTS );
							recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AAC );
							recorder.setAudioEncodingBitRate( 96000 );
							recorder.setAudioChannels(2);
							recorder.setAudioSamplingRate(44100);
							// Uses the activity passed to setActivity to find the audio folder.
							FileStorage f = new FileStorage(activity);
							path =f.getFolderAudio(); 
							 Date fecha = new Date(); 
							try {
								// Date.getDate() is the day of the month, so on day 7 the prefix
								// is "MCM7temporal"; createTempFile adds random digits before
								// ".aac".
								archivo = File.createTempFile("MCM"+fecha.getDate()+"temporal", ".aac", path);
								recorder.setOutputFile(archivo.getAbsolutePath());
								recorder.prepare();
								recorder.start();
								chro.start();
								new ToastRec(context, Toast.LENGTH_SHORT).show();
							
							onTouchListener = new OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent _event) {
									int action = MotionEventCompat.getActionMasked(_event);

									switch (action) {
									case (MotionEvent.ACTION_DOWN):

										// Ignorado en este ejemplo.
										return true;
									case (MotionEvent.ACTION_MOVE):
										// Ignorado en este ejemplo.
										
										return true;
									// When the gesture is canceled or leaves the view, the
									// listener moves from the icon to the list, so a later release
									// seen by the list still ends the recording.
									case (MotionEvent.ACTION_CANCEL):
									case (MotionEvent.ACTION_OUTSIDE):
										rec.setOnTouchListener(null);
										completeList.setOnTouchListener(onTouchListener);
										return true;
									case (MotionEvent.ACTION_UP):
										
										// Records that the press was released.
										pressCode = 501;
										if (toast!=null){
											toast.cancel();
										}
										chro.stop();
										contentChro.removeAllViews();
										contentChro.setVisibility(View.GONE);
										contentSubject.setVisibility(View.VISIBLE);
										contentName.setVisibility(View.VISIBLE);
										// Both touch listeners are removed so later touches do not
										// trigger another stop or upload.
										completeList.setOnTouchListener(null);
										rec.setOnTouchListener(null);
										
										
										
										
										// Collects digit runs of the release string into
										// sdkVersion until two non-digit separators are seen. For
										// "8.1.0" this gives 8 and then 1. For "11" the loop runs
										// past the end; the exception is caught and leaves {0, 0}.
										String versionRelease = Build.VERSION.RELEASE;
										final int[] sdkVersion = new int[2];
										int countVersion =0 ;
										String versionS = "";
										int countint = 0;
										try {
											 while(countVersion<2){
												 char c = versionRelease.charAt(countint);
												 if(Character.isDigit(c)){
													 versionS += c;
												 }else{
													 sdkVersion[countVersion] = Integer.parseInt(versionS);
													 versionS = "";
													 countVersion ++;
												 }
												 countint++;
											 }
											 
											 char b=versionRelease.charAt(1);
											}catch (Exception e) {
										}
										
										
										 
										final Dialog dialog;
										// The dialog from ChatViewer.createDialog is handed to
										// UploadTask.
										dialog=ChatViewer.createDialog(activity);
										
										Handler handler = new Handler();
										// Runs one second after release. stop, reset and release
										// share one try, so a failure in stop skips the other two
										// and is only printed.
										handler.postDelayed(new Runnable() {
											public void run() {
												
												try {
						                            recorder.stop();
						                            recorder.reset();   // You can reuse the object by going back to setAudioSource() step
						                            recorder.release(); // Now the object cannot be reused
						                        } catch(Exception ex){
						                        	ex.printStackTrace();
						                        }
												
												
												try {
													if (tiempo){
														 Handler handler = new Handler();
														 handler.postDelayed(new Runnable() {
																public void run() {
																	
																	try {
																		// Uploads the file's canonical path with the fixed
																		// arguments shown and ChatViewer's user and pass;
																		// the roster entry's account and user name the
																		// recipient.
																		new UploadTask(dialog, item.getAbstractContact().getAccount().toString(), item.getAbstractContact().getUser().toString()).execute(archivo.getCanonicalPath(),"7913","",ChatViewer.user,ChatViewer.pass);
																	} catch (IOException e) {
																		e.printStackTrace();
																	}
																
																}
															}, 1000);
													}
													else{
														archivo.delete();
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}, 1000);
										return true;
									}
									return true;
								}
							};
							// Attached to the long-pressed view so the end of the same press
							// reaches it.
							v.setOnTouchListener(onTouchListener);
							} catch (IOException e) {
							}
							// Returning false leaves the long click unconsumed; an IOException
							// from file creation or prepare is swallowed before any touch listener
							// is set.
							return false;
						}
					});
								
				
				}
				
			}

			row.setOnClickListener(null);
			return row;
		}

	}
	
	/**
	 * Adapter for the full device-contact list. It inflates a new row on every getView call and
	 * offers only the call button.
	 */
	public class ContactAdapter extends ArrayAdapter<mx.net.torrotra.symphonycaller.Contacts.Contact> {

		private ArrayList<mx.net.torrotra.symphonycaller.Contacts.Contact> items;

		public ContactAdapter(Context context, ArrayList<mx.net.torrotra.symphonycaller.Contacts.Contact> list) {
			// Passes resource id 0 because getView inflates its own layout.
			super(context, 0, list);
			items = list;
		}

		@Override
		public mx.net.torrotra.symphonycaller.Contacts.Contact getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(getContext()).inflate(R.layout.contact_phone_list_item_with_rooster, parent, false);
			TextView nombre = (TextView)v.findViewById(R.id.contact_name);
			TextView subject = (TextView)v.findViewById(R.id.subject);
			nombre.setTypeface(ContactsList.futstdbook);
			subject.setTypeface(ContactsList.futstdbook);

			final mx.net.torrotra.symphonycaller.Contacts.Contact item = getItem(position);
			final String number = item.getNumber();
			nombre.setText(item.getName());
			subject.setText(number);
			
			final ImageView mess = (ImageView)v.findViewById(R.id.mess);
			final ImageView rec = (ImageView)v.findViewById(R.id.rec);
			final ImageView handset = (ImageView)v.findViewById(R.id.call);
			handset.setVisibility(View.VISIBLE);
			mess.setVisibility(View.GONE);
			rec.setVisibility(View.GONE);
			
			handset.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v2) {
					placeCalling(number);
					once = true;
				}
			});

			return v;
		}
	}

	private Activity activity;

	
	/**
	 * Pairs an account id with a callee string.
	 */
	public class ToCall{
		private Long accountId;
		private String callee;

		public ToCall(Long id, String call){
			accountId = id;
			callee = call;
		}
		
		public Long getAccountId(){
			return accountId;
		}
		
		public String getCallee() {
			return callee;
		}
	}

	private OnCallContactListener ccListener;
	private View search;
	
	
	
	
	/**
	 * Implemented by the host to place a call to the chosen number; placeCalling forwards to it.
	 */
	public interface OnCallContactListener {
		public void onCallContact(String number);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Text length at the last filter pass; an unchanged length skips filtering.
	 */
	private int last_size= 0 ;
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both this and afterTextChanged call the helper; the second call sees the same length and
		// returns early, so each edit filters once.
		updateDialTextHelper();
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateDialTextHelper();
	}
	
	
	
	/**
	 * Upper-cases the input, splits it on spaces, and keeps the contacts where every term appears
	 * in the upper-cased name or in the number. For example, "ANA 55" keeps "Ana Lopez" with
	 * 5551234 but drops "Ana" with 4321. Empty input splits into one empty term, which every name
	 * contains, so clearing the field restores the full list.
	 */
	private void updateDialTextHelper() {

		// Fill list.
		String input = dialUser.getText().toString().toUpperCase();
		int tam = input.length();
		// A trailing space waits for the next term; last_size is not updated, so the next
		// character triggers a pass.
		if (input.endsWith(" ")){
			return;
		}
		try{
			if (tam >=0  &&  last_size!=tam){
				last_size = tam;
			}else{
				if (tam == 0){
					last_size = 0;
				}
				search.setVisibility(View.VISIBLE);
				return;
			}
			
			ArrayList<Contact> list = new ArrayList<Contact>();
			String inputs [] = input.split(" ");
			if (change==CONTACTS_SYMPHONY ){
				if (contactsAdapter_2!=null){

					if (!contactsAdapter_2.isEmpty()){
						contact_nombres = contactsAdapter_2.getContacts();
						int cont=0;
						for (int i = 0; i < contact_nombres.size(); i++) {
							cont=0;
							// The filtered list holds copies made by Contact's copy constructor.
							Contact contact = new Contact(contact_nombres.get(i));
							for (int j = 0; j < inputs.length; j++) {
								String string = inputs[j];
								if (contact.getName().toUpperCase().contains(string)||contact.getNumber().contains(string)){
									cont++;
								}
							}
							if (cont==inputs.length)
								list.add(contact);
						}
					}

					// The filtered adapter is set on the list but not stored in contactsAdapter_2,
					// so the next pass still searches the full remote list.
					ContactAdapter_2 finAdapter = new ContactAdapter_2(getContext(), R.layout.contact_phone_list_item_with_rooster,list);
					completeList.setAdapter(finAdapter);
				}
			}
			if (change==CONTACTS_PHONE){
				int cont=0;
				if (ContactsList.contactsAdapter!=null){
					if (!ContactsList.contactsAdapter.isEmpty()){
						int size= ContactsList.contactsAdapter.getCount();

						for (int i = 0; i < size; i++) {
							cont=0;
							mx.net.torrotra.symphonycaller.Contacts.Contact contact_phone = ContactsList.contactsAdapter.getItem(i);
							// Wraps the device contact as a Contact (empty last field) so the same
							// matching and FindAdapter_2 rows can be used.
							Contact contact = new Contact(contact_phone.getContactID(), contact_phone.getName(), contact_phone.getNumber(), "");

							for (int j = 0; j < inputs.length; j++) {
								String string = inputs[j];
								if (contact.getName().toUpperCase().contains(string)||contact.getNumber().contains(string)){
									cont++;
								}
							}
							if (cont==inputs.length)
								list.add(contact);
						}
					}

					FindAdapter_2 finAdapter = new FindAdapter_2(getContext(), R.layout.contact_phone_list_item_with_rooster,list);
					completeList.setAdapter(finAdapter);
				}
			}
			try{
				// Hides the search view once a filter pass has filled the list.
				search.setVisibility(View.GONE);}
			catch(NullPointerException n){
				n.getMessage();
			}
		}catch (NullPointerException e){
			e.getMessage();
		}
	}

	public void clear() {
		dialUser.getText().clear();
	}

	public void setTextValue(String numberDial){
		clear();
	}
	
	public EditText getTextField() {
		return dialUser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void placeCalling(String toCall){
		// Call activity listener
		if (ccListener != null)
			ccListener.onCallContact(toCall);
	}
	/**
	 * Sets the mode before installing the adapter so rows and filtering use the new mode.
	 */
	public void changeContactAdapter_2 (ContactAdapter_2 contactAdapter_2, ArrayList<Contact> _contact, int _c){
		change=_c;
		setContactAdapter_2(contactAdapter_2, _contact);
	}
	/**
	 * The title shown is always the literal "Error"; no dialog appears while once is false.
	 */
	public void deploy_message (int titlemensaje, int mensaje){
		if (once){
			showNotify("Error", sipUri.getResources().getString(mensaje));
		}
	}
	
	/**
	 * Needed by the voice-note recorder for the audio folder and the upload dialog.
	 */
	public void setActivity(Activity hostActivity) {
		activity = hostActivity;
	}
	public void deploy_message (int mensaje){
		if (once){
			showNotify("Error", getResources().getString(mensaje));
		}
	}
	public void setContactCallListener(OnCallContactListener listener) {
		ccListener = listener;
	}
	

	/**
	 * Loads device contacts off the main thread. onPreExecute clears once_phone and shows the
	 * progress indicator. doInBackground queries ContactsContract.Contacts with all columns and
	 * lets ContactsReader build the list. onPostExecute caches a ContactAdapter in
	 * ContactsList.contactsAdapter, shows it and sets once_phone again.
	 */
	public class EditSipUri_Async_Contacts_Phone extends AsyncTask <String, Boolean, ArrayList<mx.net.torrotra.symphonycaller.Contacts.Contact>>{

		private Context context;
		private Cursor cursor;

		public EditSipUri_Async_Contacts_Phone(Context mContext){
			context = mContext;
			
		}
		
	
		@Override
		protected void onPreExecute() {
			once_phone = false;
			completeList.setVisibility(View.GONE);
			mProgressContainer.setVisibility(View.VISIBLE);
			
		}
		@Override
		protected ArrayList<mx.net.torrotra.symphonycaller.Contacts.Contact> doInBackground(String... params) {
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			return ContactsReader.readFromCursor(context,cursor);
		}
		

		@Override
		protected void onPostExecute(ArrayList<mx.net.torrotra.symphonycaller.Contacts.Contact> list) {
			super.onPostExecute(list);
			ContactsList.contactsAdapter = new ContactAdapter(getContext(), list);
			completeList.setAdapter(ContactsList.contactsAdapter);
			ContactsList.contactsAdapter.notifyDataSetChanged();
			
			completeList.setVisibility(View.VISIBLE);
			mProgressContainer.setVisibility(View.GONE);
			once_phone = true;
		}
	}
	/**
	 * Loads remote contacts. onPreExecute clears once and shows progress. doInBackground reuses
	 * ContactsList.contacts_list when it is non-empty, otherwise it fetches with the stored
	 * credentials and caches the result, then builds the adapter. onPostExecute checks
	 * CallLogsEntryAndContactsManager.cod before using the result.
	 */
	public class EditSipUri_Async_Contacts_Symphony extends AsyncTask<String, Boolean, String> {
	
	
	private ArrayList<Contact> contacts;
	private ContactAdapter_2 contactsAdapterAync;
	
	@Override
	protected void onPreExecute() {
		once = false;
		completeList.setVisibility(View.GONE);
		mProgressContainer.setVisibility(View.VISIBLE);
		
	}
	

	@Override
	protected String doInBackground(String... params) {
		try{
			
			 if (ContactsList.contacts_list != null){
				 // An empty cached list is treated as missing, so an empty earlier result is
				 // fetched again.
				 if (ContactsList.contacts_list.isEmpty()){
					 ContactsList.contacts_list= null;
				 }
				
			 }
			 if (ContactsList.contacts_list == null)
			 {
				contacts = CallLogsEntryAndContactsManager.getContacts(user, pass, provUser, provPassword, "");
				ContactsList.contacts_list=contacts;
			}
			else{
				contacts = ContactsList.contacts_list;
			}
			
		contactsAdapterAync = new ContactAdapter_2(context, R.layout.contact_phone_list_item_with_rooster, contacts);
		return "ok";

		} catch (NullPointerException e) {
			// A null anywhere in the fetch or adapter build reports failure to onPostExecute.
			return "wrong";

		}
	}

	@Override
	protected void onPostExecute(String result) 
	{
		// A cod of 401 shows the error_407 dialog and leaves once false until that dialog is
		// dismissed.
		if(CallLogsEntryAndContactsManager.cod!=401){
		if (result.equals("ok")){
			once = true;
			completeList.setVisibility(View.VISIBLE);
			// The results are cached in ContactsList even if the mode has changed; the visible
			// adapter is swapped and presence merged only while change is still CONTACTS_SYMPHONY.
			ContactsList.setContactAdapter_2(this.contactsAdapterAync);
			ContactsList.setContatcList(contacts);
			if (change==CONTACTS_SYMPHONY)
				{
				setContactAdapter_2(contactsAdapterAync, contacts);
				compareContactSymphony_ContactBemm(contactsAdapter_2.getContacts());
				}
		}
		if (result.equals("wrong")){
			mProgressContainer.setVisibility(View.GONE);
			// Other failure codes only hide the progress indicator and set once back to true, so
			// the next updateData loads again.
			if(CallLogsEntryAndContactsManager.cod==410){
				// A 410 leaves once false until the dialog's button is pressed.
				showNotifyGeneral(getResources().getString(R.string.error_410_title), getResources().getString(R.string.error_410_message));
			}else
				once = true;
		}
	}else{
		showNotifyGeneral(getResources().getString(R.string.error_407_title), getResources().getString(R.string.error_407_message));
		
	}
}
}
}
