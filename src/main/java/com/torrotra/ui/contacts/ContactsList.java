/*
 * Hosts the dialing screen: an EditSipUri widget for typing or picking a contact, and two buttons
 * that switch its list between the symphone_contacts list and the phone_contacts list. The static
 * lista records which list is active, and onResume, onClick, onMenuItemClick and the permission
 * callback each keep it paired with the argument they pass to sipUri.updateData. Choosing the
 * phone list checks READ_CONTACTS from Android M on, and the switch may finish only in
 * onRequestPermissionsResult. Contact picks arrive through onCallContact and are passed on to the
 * host activity, which onAttach requires to implement contactCalls.
 */
package com.torrotra.ui.contacts;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.R;
import com.torrotra.ui.slide.SlideSymphony;
import com.torrotra.ui.widgets.EditSipUri;

import java.util.ArrayList;

/**
 * This fragment is used to dial manually
 * or from the contact list.
 */
public class ContactsList extends Fragment implements MenuItem.OnMenuItemClickListener,View.OnClickListener,EditSipUri.OnCallContactListener {

    /**
     * Static fields are shared by every instance and outlive the fragment, so the list selection
     * survives recreation; the two buttons belong to this instance's view.
     */
    public static SlideSymphony disconect;
    public static ArrayList<Contact> contacts_list=null;
    public static Typeface futstdbook;
    public Button contact_s;
    public Button contact_c;
    /**
     * Holds 1 while the phone_contacts list is shown and 0 for the symphone_contacts list. The
     * pairing with updateData is inverted: lista 1 goes with updateData(0) and lista 0 with
     * updateData(1). As a static int it starts at 0, so the first resume shows the
     * symphone_contacts list.
     */
    public static int lista;
    private EditSipUri sipUri = null;
    private MenuItem contacts;
    /**
     * True only between onResume and onPause. It is static, so it can be read without an instance
     * of the fragment.
     */
    public static boolean updateRooster=false;
    public static EditSipUri.ContactAdapter contactsAdapter = null;
    /**
     * Host activity set in onAttach; onCallContact forwards picks to it.
     */
    private contactCalls mListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // These views must exist in the pickup_uri layout inflated by onCreateView, because
        // onResume uses sipUri and both buttons without null checks. Any exception thrown here is
        // caught and ignored.
        try {
            Log.e("Contactlist","onCreateView");
            futstdbook = Typeface.createFromAsset(this.getActivity().getAssets(), "font/FuturaStd-Book.otf");
            sipUri=(EditSipUri)view.findViewById(R.id.sip_uri);
            // Registering this fragment as the widget's listener is what routes a chosen contact
            // into onCallContact.
            sipUri.setContactCallListener(this);
            sipUri.setActivity(getActivity());
            contact_s=(Button)view.findViewById(R.id.symphone_contacts);
            contact_c=(Button)view.findViewById(R.id.phone_contacts);
            contact_c.setTypeface(futstdbook);
            contact_s.setTypeface(futstdbook);
            contact_c.setOnClickListener(this);
            contact_s.setOnClickListener(this);
        }catch (Exception e){
        }
    }

    public static void setDisconect(SlideSymphony clas){
        disconect=clas;
    }


    /**
     * Forwards to whichever SlideSymphony was registered through setDisconect, and drops the call
     * if none has been set. Being static, it needs no fragment instance.
     */
    public static void disconect(int idCall,Object obj){
        if(disconect!=null){
            Log.e("ContactsList","disconect");
            disconect.onTrigger(idCall,obj);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.pickup_uri, container, false);
        return view;
    }

    public static void setContatcList(ArrayList<Contact> contacts){
        contacts_list=contacts;
    }


    @Override
    public void onPause() {
        updateRooster=false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen clears the typed number and redraws both buttons from lista.
        // The white text goes to the phone button when lista is 1, and to the other button
        // otherwise.
        sipUri.dialUser.setText("");
        updateRooster=true;
        Log.e(getClass().getSimpleName(),"onresume lista: "+lista);
        if(lista==1){
            contact_c.setBackgroundResource(R.drawable.btndeclinepress);
            contact_s.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnacceptpress);
            contact_c.setTextColor(getResources().getColor(R.color.white_));
            contact_s.setTextColor(getResources().getColor(R.color.header_));
            sipUri.updateData(0);
        }else{
            sipUri.updateData(1);
            contact_c.setBackgroundResource(R.drawable.btndecline);
            contact_s.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnaccept);
            contact_s.setTextColor(getResources().getColor(R.color.white_));
            contact_c.setTextColor(getResources().getColor(R.color.header_));
        }
        // Both inputs are re-enabled on every resume, whichever list is shown.
        sipUri.completeList.setEnabled(true);
        sipUri.dialUser.setEnabled(true);
    }

    public static void setContactAdapter_2(EditSipUri.ContactAdapter_2 adapter){
    }

    /**
     * Shows an alert with a single button, titled with the given string resource id. The OK
     * handler is empty, so pressing it only closes the dialog.
     */
    public void deploy_message(int idMessage){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(idMessage);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create();   //creates dialog
        builder.show();     //displays the dialog

    }

	@Override
	public boolean onMenuItemClick(MenuItem clickedMenuItem) {
        // updateData receives lista before the value flips, which keeps the inverse pairing. From
        // 0, the widget gets updateData(0) and lista becomes 1; from 1, it gets updateData(1) and
        // lista becomes 0.
        sipUri.updateData(lista);
            if(lista==0){
            	contacts.setTitle(R.string.symphony);
            	lista=1;
            }else{
            	lista=0;
            	contacts.setTitle(R.string.phone);
            }
            return false;
	}

    
	@Override
	public void onClick(View v) {
		// The symphone_contacts button switches at once. The phone button needs READ_CONTACTS, so
		// it restyles itself first and may only change the list after the permission result
		// arrives.
		if(v.getId()==R.id.symphone_contacts){

        	contact_c.setBackgroundResource(R.drawable.btndecline);
        	contact_s.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnaccept);
            contact_s.setTextColor(getResources().getColor(R.color.white_));
            contact_c.setTextColor(getResources().getColor(R.color.header_));
        	sipUri.updateData(1);
        	lista=0;
        } else {
        	contact_c.setBackgroundResource(R.drawable.btndeclinepress);
        	contact_s.setBackgroundResource(mx.net.torrotra.symphonycaller.R.drawable.btnacceptpress);
            contact_c.setTextColor(getResources().getColor(R.color.white_));
            contact_s.setTextColor(getResources().getColor(R.color.header_));
            // Below Android M permissions are granted at install time, so the phone list is shown
            // directly.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                sipUri.updateData(0);
                lista=1;
            }else{
                int permission= ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);
                String[] permissions = {Manifest.permission.READ_CONTACTS};
                if(permission!= PackageManager.PERMISSION_GRANTED){
                    // Request code 3 must match the case in onRequestPermissionsResult. Until that
                    // callback runs, lista and the list stay unchanged.
                    requestPermissions(permissions,3);
                }else{
                    sipUri.updateData(0);
                    lista=1;
                }
            }
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 3:{
                // An empty grantResults array, as when the request is interrupted, is handled the
                // same as a denial.
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    sipUri.updateData(0);
                    lista=1;
                }else{
                    // On denial the user gets an explanation with two choices. OK asks again with
                    // the same code 3, so this callback can repeat; the negative button falls back
                    // to the symphone_contacts list with updateData(1) and lista 0.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage(R.string.noinfo)
                            .setTitle(R.string.contact_message);

                    //Setting message manually and performing action on button click
                    dialog.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                                    requestPermissions(permissions,3);
                                }
                            });
                    dialog.setNegativeButton(getString(R.string.btndecline),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                            	    sipUri.updateData(1);
                            	    lista=0;
                                }
                            });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public void onCallContact(String number) {
        // A pick is dropped only while no host is attached, since mListener is set in onAttach.
        if(mListener!=null)
            mListener.onCallContact(number);
    }

    public interface contactCalls{
        public void onCallContact(String number);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks contactCalls fails at attach time with a RuntimeException, rather than
        // later at the first pick.
        if (context instanceof contactCalls) {
            mListener = (contactCalls)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
