/*
 * Shows the user's call history as a pull-to-refresh list and filters it by call type through two
 * buttons and an options menu. onVisibilityChanged, which onResume also calls, either starts
 * CallLogFragment_Async or reattaches the adapters already built. A pull gesture runs
 * CallLogFragment_Async_Refresh instead. Both tasks fill the shared arrayList and adapterItem,
 * then reapply the filter held in the static last_type_call. The static once flag stops a second
 * load from starting while one is running, and SlideSymphony.goON is cleared during loading and
 * set again when the list or empty text appears. Tapping a row asks the host activity, through
 * CallLogItemListener, to place a call.
 */
package com.torrotra.ui.callhistory;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.contacts.CallLogItem;
import com.torrotra.ui.contacts.CallLogsEntryAndContactsManager;
import com.torrotra.ui.slide.SlideChanges;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.utils.Connection_t;

import java.util.ArrayList;

/**
 * The fragment is itself the row-click, pull-to-refresh, menu-click and button-click listener, so
 * this one instance is registered on each of those views.
 */
public class callLogSlide extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener,MenuItem.OnMenuItemClickListener, View.OnClickListener {
	private PullToRefreshListView refreshListView;
	private View mProgressContainer; 

	private TextView textView;
	/**
	 * Adapter over the full, unfiltered list. It stays null until a load finishes, and a null or
	 * empty adapter is what makes the buttons and onVisibilityChanged fetch from the network
	 * instead of filtering locally.
	 */
	private CallLogAdapterItem adapterItem=null;
	/**
	 * Adapter for a single call type, rebuilt on each filter pass. It is set back to null when
	 * "all" is reattached and after a refresh.
	 */
	private CallLogAdapterItem adapterItem_type;
	/**
	 * Last fetched call list; every filter pass reads from it, so a new filter works without a
	 * fetch.
	 */
	private ArrayList<CallLogItem> arrayList=null;
	private Button miss_calls,all_calls;
	private Typeface futstdbook;
	private Menu  menuCall;
	/**
	 * Static, so it is shared by every instance of the fragment. True means no load is in flight;
	 * a load clears it, and onPostExecute or the dialog's OK button sets it again.
	 */
	private static boolean once=true;	
	private static final String THIS_FILE = "callLogSlide";
	private String user;
	private String pass;
	private String user_url;
	private String data_url;
	private SlideChanges disconect;
	
	/**
	 * The filter codes are compared with the menu items' numeric shortcuts, so the shortcut
	 * characters in the call_log menu resource must match these four values.
	 */
	private static final char ALL_CALL='1';
	private static final char CALL_MADE='2';
	private static final char CALL_MISSED='3';
	private static final char CALL_RECEIVED='4';
	
	/**
	 * Static current filter; it starts at CALL_MISSED and outlives the fragment instance.
	 */
	private static char last_type_call='3';
	
	/**
	 * Lets the inner task classes register the fragment as listener, where "this" would be the
	 * task.
	 */
	private final callLogSlide callLogFragment=this;
	/**
	 * The dialog shown last, kept so onVisibilityChanged can dismiss it.
	 */
	private  Dialog notifyDialogActivation=null;
	
	private CallLogItemListener listener;
	
	
	
    @Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Attaching to a host that lacks CallLogItemListener fails at once instead of on the first
		// tap.
		if (!(activity instanceof CallLogItemListener)) {
			throw new RuntimeException(activity.toString()
					+ " must implement CallLogItemListener");
		}
		listener = (CallLogItemListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		futstdbook = Typeface.createFromAsset(getActivity().getAssets(), "font/FuturaStd-Book.otf");

		View view  = inflater.inflate(R.layout.call_log_fragment_refresh, container,false);


		textView=(TextView) view.findViewById(android.R.id.empty);				
		refreshListView=(PullToRefreshListView)view.findViewById(R.id.refresh_list);
		mProgressContainer=view.findViewById(R.id.progressContainer);

		// The empty-list text stays hidden until a load reports no data.
		textView.setVisibility(View.GONE);

		textView.setTypeface(futstdbook);
		miss_calls=(Button) view.findViewById(R.id.miss);
		all_calls=(Button)view.findViewById(R.id.all);

		miss_calls.setTypeface(futstdbook);
		all_calls.setTypeface(futstdbook);
		
		miss_calls.setOnClickListener(this);
		all_calls.setOnClickListener(this);
			

		return view;
	}




	/**
	 * Builds a non-cancelable dialog, so only its OK button closes it; that button also sets once
	 * back to true so the next visibility change can start a load.
	 */
	public void showNotifyGeneral(String title,String msg) 
   	{
	
	 notifyDialogActivation = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
	 notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 notifyDialogActivation.setCancelable(false);
	 notifyDialogActivation.setContentView(R.layout.dialog_activation);
   	 TextView title_notify = (TextView) notifyDialogActivation.findViewById(R.id.titlenotify); 
	 title_notify.setTypeface(futstdbook);
 	 TextView text_notify = (TextView) notifyDialogActivation.findViewById(R.id.textnotify); 
   	 title_notify.setText(title);
   	 text_notify.setText(msg);
   	 text_notify.setTypeface(futstdbook);
   	 Button ok_notify = (Button)  notifyDialogActivation.findViewById(R.id.btnnotify); 
   	 ok_notify.setTypeface(futstdbook);
   	 ok_notify.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			notifyDialogActivation.dismiss();
			// On cod 401 the pull-to-refresh indicator is stopped and the disconnect callback
			// fires.
			if(CallLogsEntryAndContactsManager.cod==401)       
			{
				
				refreshListView.onRefreshComplete();
				disconect();
			}
				
			once=true;
		
		}});
		
	notifyDialogActivation.show();
	
     }
	
	public void placeCalling(String calling) {

		// String.replace removes every '+', so "+5215512345678" becomes "5215512345678"; the
		// contains check only skips the copy.
		if(calling.contains("+")){
			calling = calling.replace("+", "");
		};

		// After onDetach the listener is null and the request is dropped.
		if (listener != null) {
				listener.onCallRequest(calling);
			}
	}
	
	
	/**
	 * Restyles the buttons from last_type_call: ALL_CALL highlights "all", while any other code,
	 * including received or made chosen from the menu, highlights "missed". Only when activate is
	 * true does it read the credentials and load or reattach the list.
	 */
	public void onVisibilityChanged(boolean activate) {   
		if(notifyDialogActivation!=null)
			notifyDialogActivation.dismiss();
		
		if(last_type_call==ALL_CALL) {
			all_calls.setBackgroundResource(R.drawable.btndeclinepress);
			miss_calls.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnacceptpress);
			all_calls.setTextColor(getResources().getColor(R.color.white_));
			miss_calls.setTextColor(getResources().getColor(R.color.header_));                
		} else {
		
			all_calls.setBackgroundResource(R.drawable.btndecline);
			miss_calls.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnaccept);
			miss_calls.setTextColor(getResources().getColor(R.color.white_));
			all_calls.setTextColor(getResources().getColor(R.color.header_));
		}
		
		if(activate) {
			try {
				SharedPreferences preferences = getActivity().getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
				user=preferences.getString("user", "").trim();
				pass=preferences.getString("pass", "");
				// The two URL fields are fixed strings passed only to the first load; the refresh
				// task passes null for both.
				user_url= "sample_account";
				data_url="YOUR_SECRET_HERE"; 
				
				// Cleared while the list is loading; every path below that finishes sets it true
				// again.
				SlideSymphony.goON=false;
				
				textView.setVisibility(View.GONE);
				mProgressContainer.setVisibility(View.VISIBLE);
				
				// skip reloading while a previous load is still running
				if(once) {
					once=false;
				
					// Three paths: with no adapter or an empty one it fetches, and otherwise it
					// reattaches the cached adapter for the current filter without network access.
					if(adapterItem==null) {
						new CallLogFragment_Async().execute();
					} else { 
						if(adapterItem.isEmpty()){
							once=false;
							new CallLogFragment_Async().execute();
							
						} else {
						
						refreshListView.setVisibility(View.GONE);
						// Any filter other than ALL_CALL reattaches adapterItem_type as the last
						// filter pass left it.
						if(last_type_call==ALL_CALL){
							adapterItem_type =null;
							refreshListView.setAdapter(adapterItem); 
						} else 
							refreshListView.setAdapter(adapterItem_type);
						
						SlideSymphony.goON=true;
						
						refreshListView.setVisibility(View.VISIBLE);
						mProgressContainer.setVisibility(View.GONE);

						refreshListView.setOnItemClickListener(this);
						refreshListView.setOnRefreshListener(this); 
						once=true;
						}
					} 

				} else {
					
					// With once false another load is running, so only the empty text is shown and
					// the slide is released.
					mProgressContainer.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
					SlideSymphony.goON=true;
					
				}

			setHasOptionsMenu(true);

			} catch(NullPointerException e) {
				// A NullPointerException anywhere in the block, for example getActivity()
				// returning null once detached, is logged and the rest of the block is skipped.
				Log.e(THIS_FILE, "catch visible"); 
			}
		} 

	} 

	/**
	 * Reads the item from the clicked view's own adapter, so the position matches whichever of the
	 * full or filtered adapters is attached.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		CallLogItem call = (CallLogItem) parent.getAdapter().getItem(position);

		// Disabling the list blocks repeat taps; only onResume enables it again, including when no
		// connection was found and no call was placed.
		refreshListView.setEnabled(false);

		Connection_t connection= new Connection_t(getActivity());

		if(connection.getConnnection()!=Connection_t.NO_CONNECTION)	{   
			placeCalling(call.getPhoneNumber());
			refreshListView.setEnabled(false);

		}
	}

	/**
	 * Adapter for call log rows
	 */
	private class CallLogAdapterItem extends ArrayAdapter<CallLogItem> {

		/**
		 * The same list passed to the superclass, read directly by position in getView.
		 */
		private ArrayList<CallLogItem> items;
		private Context context;
		private int resLayout;
		private View row;

		public CallLogAdapterItem(Context context, int tvResLayout,ArrayList<CallLogItem> items) {
			super(context, tvResLayout, items);            
			this.items=items;
			this.resLayout=tvResLayout;
			this.context=context;


		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; only a null convertView inflates a new row.
			row = convertView;
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(resLayout, parent, false);

			}
			CallLogItem item = items.get(position);

			if (item!=null) {
				TextView name = (TextView) row.findViewById(R.id.name);
				TextView number = (TextView) row.findViewById(R.id.number);
				TextView date = (TextView) row.findViewById(com.google.firebase.icing.R.id.date);
				ImageView typeIcon= (ImageView) row.findViewById(R.id.icon_type);

				name.setTypeface(futstdbook);
				number.setTypeface(futstdbook);
				date.setTypeface(futstdbook);

				
				// An entry named "Unavailable" shows its number in the name slot; the leading
				// spaces pad the text.
				if(item.getName().equals("Unavailable"))
					name.setText(" "+item.getPhoneNumber());
				else   
					name.setText(" "+item.getName());   
				
				number.setText("  "+item.getPhoneNumber());
				// Format the timestamp and drop everything from the '.' on
				String temp= item.getTime().replace("T", " ");

				// For example, "dateTtime.fff" becomes "date time"; a time with no '.' is shown whole.
				CharSequence ch=temp.indexOf(".")<0 ? "" : temp.subSequence(temp.indexOf("."),temp.length());  
				
				date.setText("  "+temp.replace(ch, ""));   

				String type=item.getType();
				
                
				// Any other type string leaves the icon background as it already was on the reused
				// view.
				if(type.equals("missed"))
					typeIcon.setBackgroundResource(R.drawable.call_missed);
				else if(type.equals("received"))
					typeIcon.setBackgroundResource(R.drawable.call_received);
				else if (type.equals("placed")) 
					typeIcon.setBackgroundResource(R.drawable.call_made);

			}

			return row;
		}

	}

	/**
	 * Maps the code to a type string, with ALL_CALL or any unknown code meaning "all". For
	 * CALL_RECEIVED, only copies whose getType() is "received" go into a new adapter. The buttons
	 * are always enabled again at the end, which ends the disabling done by the refresh task.
	 */
	private void upDateData(char type_call) {

		String type="";
		ArrayList<CallLogItem> filtered = new ArrayList<CallLogItem>();

		if(type_call==CALL_MISSED)
			type="missed";
		else if(type_call==CALL_RECEIVED)
			type="received";   
		else if(type_call==CALL_MADE)
			type="placed";  
		else
			type="all";
		// With no list fetched yet, the adapters and listeners are left as they are.
		if(arrayList!=null) {

			if(!type.equals("all")) {  

				for (int i = 0; i < arrayList.size(); i++) {
					CallLogItem elements = new  CallLogItem(arrayList.get(i));
					if(elements.getType().equals(type))
						filtered.add(elements);
				}
				
				
				adapterItem_type = new CallLogAdapterItem(getActivity(), R.layout.test_,filtered);
				refreshListView.setAdapter(adapterItem_type);
				
			} else {   
				
				adapterItem = new CallLogAdapterItem(getActivity(), R.layout.test_,arrayList);
				refreshListView.setAdapter(adapterItem);
			}
             
			refreshListView.setOnItemClickListener(this.callLogFragment);
			refreshListView.setOnRefreshListener(this.callLogFragment); 

		}

        all_calls.setEnabled(true); 
        miss_calls.setEnabled(true); 

	}
	
	 
	@Override
	public void onRefresh() {
		// Runs on every pull gesture, even while another load is running.
		new CallLogFragment_Async_Refresh().execute();
		
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		

			// Each resume is treated as the fragment becoming visible, so it reloads or
			// reattaches.
			onVisibilityChanged(true);
		
		// Ends the disabling done by onItemClick.
		refreshListView.setEnabled(true);
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.call_log, menu);
		menuCall = menu;
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getGroupId() == R.id.call_filters) {
				item.setOnMenuItemClickListener(this);
				// Hides the item whose shortcut equals the current filter, so the menu lists only
				// the other filters.
				item.setVisible(item.getNumericShortcut() != last_type_call);
			}
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		changesItemsOnMenu(item);
		// Returning false leaves the click unconsumed for the menu's normal handling.
		return false;
	}


	/**
	 * Does the same filtering as upDateData, but only when the filter changes, and it does not
	 * enable the buttons again or restyle them; the new style appears on the next
	 * onVisibilityChanged.
	 */
	private void changesItemsOnMenu(MenuItem item1) {

		char type_call=item1.getNumericShortcut();

		if(type_call!=last_type_call) {     

			String type="";
			ArrayList<CallLogItem> filtered = new ArrayList<CallLogItem>();

			if(type_call==CALL_MISSED)
				type="missed";
			else if(type_call==CALL_RECEIVED)
				type="received";   
			else if(type_call==CALL_MADE)
				type="placed";  
			else
				type="all";



			if(arrayList!=null){

				if(!type.equals("all"))  {

					for (int i = 0; i < arrayList.size(); i++) {
						CallLogItem elements = new  CallLogItem(arrayList.get(i));
						if(elements.getType().equals(type))
							filtered.add(elements);
					}

					adapterItem_type = new CallLogAdapterItem(getActivity(), R.layout.test_,filtered);
					refreshListView.setAdapter(adapterItem_type);

				} else {
					
					adapterItem = new CallLogAdapterItem(getActivity(), R.layout.test_,arrayList);
					refreshListView.setAdapter(adapterItem);  

				}
				refreshListView.setOnItemClickListener(callLogFragment);
				refreshListView.setOnRefreshListener(callLogFragment);   
			}

			// Relies on onCreateOptionsMenu having stored menuCall. The group is shown again, and
			// then only the item chosen now is hidden.
			menuCall.setGroupVisible(item1.getGroupId(), true);
			item1.setVisible(false);
			last_type_call=type_call;
		}
	}
     
	public void setDisconect(SlideChanges slideChange) {
		disconect=slideChange;
	}
	
	/**
	 * Notifies the registered SlideChanges with (0, -1); nothing happens when none is set.
	 */
	public void disconect() {
		if(disconect!=null)
			disconect.onTrigger(0,-1);
	}

	private  class CallLogFragment_Async_Refresh extends AsyncTask<String, Boolean, String> 

	{
		@Override		

		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Both filter buttons stay disabled until the list is rebuilt in onPostExecute.
			all_calls.setEnabled(false); 
			miss_calls.setEnabled(false);
		}
		@Override
		protected String doInBackground(String... params) {

			// The result stays "wrong" unless the fetch and adapter creation both finish; a
			// NullPointerException on the way leaves it "wrong".
			String result = "wrong";
			once=false;
			try
			{

				// Passes null for both URL arguments, unlike the first load.
				arrayList= new ArrayList<CallLogItem>(CallLogsEntryAndContactsManager.getCallLogList(user, pass,null,null).getArrayListItem());
				adapterItem = new CallLogAdapterItem(getActivity(), R.layout.test_,arrayList);
				result="ok";
				
			} catch (NullPointerException e) {
			}
			return result ;
		}


		@Override		
		protected void onPostExecute(String result)  
		{   
			
				// Code 410 forces the failure path even when data arrived. Code 401 skips the list
				// update and shows the 407 strings, whose OK button then stops the refresh
				// indicator.
				if(CallLogsEntryAndContactsManager.cod==410)    
		         	   result="wrong";
		            
		            if(CallLogsEntryAndContactsManager.cod!=401) {  
		             
		                 if(result.equals("ok")) 
		                 {
		                   // Empty data shows the empty text, but the list is still reset below.
		                   if (adapterItem.isEmpty())
			                    textView.setVisibility(View.VISIBLE);
		                 }
			            else
			         	{
			         	   if(CallLogsEntryAndContactsManager.cod==410)
			         		  showNotifyGeneral(getResources().getString(R.string.error_410_title),getResources().getString(R.string.error_410_message));

			               
			         	} 
		             	// For a filter other than ALL_CALL, upDateData rebuilds the filtered
		             	// adapter from the new list and enables the buttons; the "all" path
		             	// enables them directly.
		             	adapterItem_type =null;
		          				
						refreshListView.setOnItemClickListener(callLogFragment);
						refreshListView.setOnRefreshListener(callLogFragment);
						refreshListView.onRefreshComplete();

						if(last_type_call!=ALL_CALL) { 
							upDateData(last_type_call);
						} else {
							all_calls.setEnabled(true); 
	                        miss_calls.setEnabled(true);
							
						refreshListView.setVisibility(View.VISIBLE);
						refreshListView.setAdapter(adapterItem);
						refreshListView.setOnItemClickListener(callLogFragment);
						refreshListView.setOnRefreshListener(callLogFragment);
						}
				
					} else
		            	showNotifyGeneral(getResources().getString(R.string.error_407_title),getResources().getString(R.string.error_407_message)); 
		            
		            
                    
					
					
					// Set on both the 401 path and the others, so a failed refresh does not block
					// later loads.
					once=true;

	         }
		

	}

	/**
	 * The first load has no onPreExecute, so the buttons stay enabled. An empty fetch returns
	 * "wrong" early and leaves the earlier adapterItem unchanged.
	 */
	private class CallLogFragment_Async extends AsyncTask<String, Boolean, String> {

		@Override
		protected String doInBackground(String... params) {

			String result = "wrong";

			try
			{
				arrayList= new ArrayList<CallLogItem>(CallLogsEntryAndContactsManager.getCallLogList(user, pass,user_url,data_url).getArrayListItem());
				if(arrayList.isEmpty())
					return result;
				adapterItem = new CallLogAdapterItem(getActivity(), R.layout.test_,arrayList);
                
				result="ok";
			} catch (NullPointerException e) {
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) 
		{
			// Set first, so a failed or unauthorized load does not block the next one.
			once=true;

			// On code 401 only the dialog shows, and the list keeps its previous visibility.
			if(CallLogsEntryAndContactsManager.cod!=401) {  
				if(result.equals("ok"))
				{

					mProgressContainer.setVisibility(View.GONE);

					if(adapterItem.isEmpty()) {

						textView.setVisibility(View.VISIBLE);
						refreshListView.setVisibility(View.GONE);
					} else {

						textView.setVisibility(View.GONE);
						getView();
						refreshListView.setVisibility(View.VISIBLE);
						
						// For any filter other than ALL_CALL, the filtered adapter is built from
						// the newly fetched list.
						if(last_type_call!=ALL_CALL)  
							upDateData(last_type_call);
						else {

							refreshListView.setAdapter(adapterItem); 

							refreshListView.setOnItemClickListener(callLogFragment);
							refreshListView.setOnRefreshListener(callLogFragment);
						}
						
						
						SlideSymphony.goON=true;

					}

				} 

				// Code 410 adds a dialog; any other failure just shows the empty text and releases
				// the slide.
				if(result.equals("wrong")) 
				{

					if(CallLogsEntryAndContactsManager.cod==410)
				    showNotifyGeneral(getResources().getString(R.string.error_410_title),
				    		          getResources().getString(R.string.error_410_message));
					
					mProgressContainer.setVisibility(View.GONE);
					textView.setVisibility(View.VISIBLE);
					refreshListView.setVisibility(View.GONE);
					SlideSymphony.goON=true;
				}

			}      else {
				showNotifyGeneral(getResources().getString(R.string.error_407_title),getResources().getString(R.string.error_407_message));
				mProgressContainer.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View vi) {
		// The "missed" button is matched by id; any other view counts as "all".
		if(vi.getId()==R.id.miss) { 
			all_calls.setBackgroundResource(R.drawable.btndecline);
			miss_calls.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnaccept);
			miss_calls.setTextColor(getResources().getColor(R.color.white_));
			all_calls.setTextColor(getResources().getColor(R.color.header_));


			// With no data or empty data, the filter is stored before the fetch so that
			// onPostExecute applies it; otherwise the list is filtered locally from arrayList.
			if(adapterItem==null) {
				
				textView.setVisibility(View.GONE);
				mProgressContainer.setVisibility(View.VISIBLE);
				last_type_call=CALL_MISSED;
				new CallLogFragment_Async().execute();

			} else if(adapterItem.isEmpty()) {

				textView.setVisibility(View.GONE);
				mProgressContainer.setVisibility(View.VISIBLE);
				last_type_call=CALL_MISSED;
				new CallLogFragment_Async().execute();


			} else {
				upDateData(CALL_MISSED); 
				last_type_call=CALL_MISSED;
			}

		}
		else {

			all_calls.setBackgroundResource(R.drawable.btndeclinepress);
			miss_calls.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnacceptpress);
			all_calls.setTextColor(getResources().getColor(R.color.white_));
			miss_calls.setTextColor(getResources().getColor(R.color.header_));


			if(adapterItem==null) {
				textView.setVisibility(View.GONE);
				mProgressContainer.setVisibility(View.VISIBLE);
				last_type_call=ALL_CALL;
				new CallLogFragment_Async().execute();

			} else if(adapterItem.isEmpty()) {

				textView.setVisibility(View.GONE);
				mProgressContainer.setVisibility(View.VISIBLE);
				last_type_call=ALL_CALL;
				new CallLogFragment_Async().execute();

			} else {
				upDateData(ALL_CALL);  
				last_type_call=ALL_CALL;
			}
		}


	}
	
	/**
	 * The host activity must implement this interface, or onAttach throws. It receives the number
	 * with every '+' removed.
	 */
	public interface CallLogItemListener {
        /**
    	 * @param calling number to call
    	 */
    	public void onCallRequest(String calling);
    }
}
