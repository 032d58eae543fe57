/*
 * Lets the user pick roster contacts and send one typed message to each of them. While
 * ChatFragment.cargandoContactos is set, onCreate first waits in AsyncTaskDisplayListView;
 * otherwise it builds the list at once. displayListView keeps the roster contacts whose number
 * matches a local contact, sorts them and binds them to DIFAdapter, and taps flip each
 * CeldaContactos flag. onClick checks the selection and the message, then after a short delay
 * sends the message to each selected contact through MessageManager. showNotifyGeneral reports any
 * problem.
 */
package com.torrotra.ui.slide.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.ContactsList;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.ui.widgets.EditSipUri;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.android.data.roster.RosterContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DifusionSymphony extends AppCompatActivity implements View.OnClickListener{
	private static final String SAVED_ACCOUNT = "com.dorrotro.android.ui.MUCEditor.SAVED_ACCOUNT";
	private static final String SAVED_ROOM = "com.dorrotro.android.ui.MUCEditor.SAVED_ROOM";
	private static final String CLASS_NAME = DifusionSymphony.class.getName();
	DIFAdapter dataAdapter = null;
	/**
	 * Set in onClick to the last account that AccountManager returns; with no accounts, the
	 * earlier value is kept.
	 */
	String account  ="";
	Typeface futstdbook;
	private static final String ACTION_MUC_INVITE = "com.dorrotro.android.data.MUC_INVITE";
	private final static int MIN_CONTACTS = 2;
	private final static int LIMIT = 200;
	Button senddif;
	EditText messagedif;
	private static final int DIALOG_MUC_INVITE_ID = 100;
	private int selectedAccount;
	private View mProgressContainer;
	private View cont;

	private Dialog notifyDialogActivation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muc_symphony);
		// Loaded once and reused by the input, the send button and every dialog that
		// showNotifyGeneral builds.
		futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
		messagedif = (EditText) findViewById(R.id.muc_room);
		senddif = (Button)findViewById(R.id.ok);
		messagedif.setHint(getText(R.string.slistmessage));
		senddif.setText(getText(R.string.slistsent));
		getSupportActionBar().setTitle(getString(R.string.slist));
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.header_));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mProgressContainer = findViewById(R.id.progressContainer);
		cont = findViewById(R.id.content_list);
		messagedif.setTypeface(futstdbook);
		senddif.setTypeface(futstdbook);
		senddif.setOnClickListener(this);
		// While contacts are still loading, the list is built only after the background wait ends;
		// otherwise it is built right away.
		if(ChatFragment.cargandoContactos) new AsyncTaskDisplayListView().execute();
		else displayListView();
	}

	/**
	 * Any selected menu item, including the up arrow enabled in onCreate, closes the activity.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		this.finish();
	    return super.onOptionsItemSelected(item);
	}

	private void displayListView() {
		// The list is shown and the progress view hidden before building starts, so both switch
		// even if building fails.
		cont.setVisibility(View.VISIBLE);
		mProgressContainer.setVisibility(View.GONE);
		// Any exception in this block is caught and dropped. If it comes before the adapter is
		// made, dataAdapter keeps its previous value, which is null on the first build.
		try {
			ArrayList<CeldaContactos> contactos = new ArrayList<>();

			for(RosterContact contact : EditSipUri.contacts_bemm){
				Log.e(CLASS_NAME, "contact: "+ contact.getAccount()+ ", "+ contact.getUser() +", " );
				// Matching compares the first 10 characters of the user id with the local mobile
				// number. A roster contact is added once for each local entry it matches; an id
				// shorter than 10 characters matches none and is skipped.
				if (contact.getUser().length() < 10) continue;
				String number_contact = contact.getUser().substring(0,10);
				for (int i =0; i< ContactsList.contacts_list.size();i++ ){

					if (number_contact.equals(ContactsList.contacts_list.get(i).getNumber_cel())){
						contact.setName(ContactsList.contacts_list.get(i).getName());
						Log.e(CLASS_NAME,"displayListView " + ContactsList.contacts_list.get(i).getName());
						// The contact was just renamed to the local name, and CeldaContactos then
						// turns underscores in that name into spaces.
						CeldaContactos celdaContactos = new CeldaContactos(contact, false);
						contactos.add(celdaContactos);
					}
				}

			}

			//Alfabetico
			Collections.sort(contactos, new Comparator<CeldaContactos>() {
				public int compare(CeldaContactos celda1, CeldaContactos celda) {
					return celda1.getName().compareTo(celda.getName());
				}
			});

			// DIFAdapter copies the list's references, so it and the ArrayAdapter base hold the
			// same CeldaContactos objects. A flag flipped through getItem is therefore seen by
			// getCeldaContactos in onClick.
			dataAdapter = new DIFAdapter(this, R.layout.ac_symphony_celdamuc, contactos);
			ListView listView = (ListView) findViewById(R.id.listrustermuc);

			// Assign adapter to ListView
			listView.setAdapter(dataAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View item,
										int position, long id) {
					// Alterna la seleccion del contacto pulsado
					dataAdapter.getItem(position).setSelected(!dataAdapter.getItem(position).isSelected());
					// Redraws the rows so the check mark follows the new flag.
					dataAdapter.notifyDataSetChanged();
				}
			});

		}catch (Exception e){
		}

	}

	public void onClick(View view) {
		final String message = messagedif.getText().toString();
		final ArrayList<CeldaContactos> contactos = new ArrayList<>();
		// Without a list (the contacts could not be loaded) nothing is selected.
		if (dataAdapter != null) for (CeldaContactos contact : dataAdapter.getCeldaContactos()) {
			if (contact.isSelected()) contactos.add(contact);
		}

		// Two up to LIMIT selections pass; for example, 1 or 201 selections show the error dialog
		// at the end.
		if (contactos.size() > 1 && contactos.size() <= LIMIT) {
			if (!message.equals("")) {
				// Counts selected entries up to MIN_CONTACTS; a lower count shows the alertlist1
				// error.
				int seleccionados = 0;
				for (int j = 0; seleccionados < MIN_CONTACTS&& j < contactos.size(); j++){
					if (contactos.get(j).isSelected()) seleccionados++;
				}
				if (seleccionados == MIN_CONTACTS){
					for (String accounts:AccountManager.getInstance().getAccounts()){account = accounts;}
					// Sending runs 800 ms later on this Handler's thread, the UI thread that
					// called onClick. The set of entries is fixed now, but each flag is checked
					// again at send time, so a contact unselected during the delay is skipped.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							for (CeldaContactos contact_selected : contactos) {
								if (contact_selected.isSelected()) {
									RosterContact contact = contact_selected.getRosterContact();
									// This cannot fail, because displayListView lists only users
									// of at least 10 characters.
									String number_contact = contact.getUser().substring(0,10);
									boolean continu = true;
									int b=0;
									// Walks SlideSymphony.contactListAdapter from index 0 until an
									// item's first 10 user characters match; any exception, such
									// as one from getItem or substring, ends the walk.
									while (continu) {
										try {
											Object item =  SlideSymphony.contactListAdapter.getItem(b);
											String numberb = "";
											if (item != null && item instanceof AbstractContact) numberb = ((AbstractContact) item).getUser().substring(0,10);
											if (number_contact.equals(numberb)) {
												continu = false;
											}
											b++;
										}catch (Exception e){ break;}
									}
									try {
										// A failed send is printed, and the loop goes on to the
										// next contact.
										sendMessage(message, account, contact.getUser());
										// Clearing the field does not change later sends, because
										// they use the text captured in message.
										messagedif.setText("");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}, 800);
				}
				else showNotifyGeneral("Error", getText(R.string.alertlist1).toString());
			}
			else showNotifyGeneral("Error", getText(R.string.alertlist2).toString());
		}
		else showNotifyGeneral("Error", "La lista esta vacia o selecciono mas contactos de lo permitido (MAX 200)");

	}

	/**
	 * Each call builds a new dialog and stores it in notifyDialogActivation. Since it cannot be
	 * cancelled, only its button closes it.
	 */
	public void showNotifyGeneral(String title, String msg){
		Log.e(getClass().getSimpleName(), "showNotifyGeneral title: "+title+" msg: "+msg);
		notifyDialogActivation = new Dialog(DifusionSymphony.this, R.style.Theme_Dialog_Translucent);
		notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyDialogActivation.setCancelable(false);
		notifyDialogActivation.setContentView(R.layout.dialog_activation);
		TextView textTitle = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify);
		textTitle.setTypeface(futstdbook);
		TextView textAction = (TextView) notifyDialogActivation.findViewById(R.id.textnotify);
		textTitle.setText(title);
		textAction.setText(msg);
		textAction.setTypeface(futstdbook);
		final Button buttonContinue = (Button) notifyDialogActivation.findViewById(R.id.btnnotify);
		buttonContinue.setTypeface(futstdbook);
		buttonContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDialogActivation.dismiss();
			}
		});
		notifyDialogActivation.show();
	}

	private class DIFAdapter extends ArrayAdapter<CeldaContactos> {

	/**
	 * The adapter's own list of rows, filled in the constructor and read by getView and
	 * getCeldaContactos.
	 */
	private ArrayList<CeldaContactos> contactos = new ArrayList<>();
	public ArrayList<CeldaContactos> getCeldaContactos(){
		return contactos;
	}

	public DIFAdapter(Context context, int textViewResourceId, ArrayList<CeldaContactos> list) {
		super(context, textViewResourceId, list);
		contactos.addAll(list);
	}

	private class ViewHolder {
		TextView name;
		ImageView check;
		ImageView Ava;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("ConvertView", String.valueOf(position));
		ViewHolder holder;
		// Only new rows get a ViewHolder with name and check; recycled rows take it back from the
		// tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.ac_symphony_celdamuc, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The avatar view is looked up on every call because the holder does not cache it.
		// putImage gets the user id before the first "@", so "1234567890@host" gives "1234567890".
		holder.Ava = (ImageView) convertView.findViewById(R.id.avatar_grups);
		ChatFragment.putImage(contactos.get(position).getRosterContact().getUser().split("@")[0], holder.Ava, true);
		holder.name.clearFocus();
		holder.name.setClickable(false);
		CeldaContactos celda = contactos.get(position);
		holder.name.setText(celda.getName());
		// The check icon is visible only on selected rows.
		holder.check.setVisibility(celda.isSelected() ? View.VISIBLE : View.GONE);
		holder.name.setTag(celda);
		return convertView;
	}
}

	private void sendMessage(String messag, String account, String contact_) {
		// MessageManager takes the account, the recipient user id and the text in that order,
		// which differs from this method's parameter order.
		MessageManager.getInstance().sendMessage(account, contact_, messag);
	}
	
	public class AsyncTaskDisplayListView extends AsyncTask<String,String,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Espera hasta que la lista de contactos este cargada
			try {
				// Polls once per second while the load runs. If interrupted, the wait ends and the
				// list is built anyway.
				while (ContactsList.contacts_list == null && ChatFragment.cargandoContactos) {
					Log.e("","ciclo");
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// onPostExecute runs on the UI thread, so displayListView can change the views from
			// here.
			displayListView();
		}
	}
}
