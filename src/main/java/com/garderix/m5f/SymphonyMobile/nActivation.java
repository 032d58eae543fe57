/*
 * Runs the activation form, with the user field prefilled from the stored USER value. The next
 * button validates the input and, on success, saves the user and a transformed password both to
 * preferences and to a bundle passed to nInformation. The help and "what" buttons open an
 * information dialog. Holding the eye button shows the password in plain text, and releasing it
 * hides the password again.
 */
package com.garderix.m5f.SymphonyMobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotra.utils.MCMAcc;

public class nActivation extends Activity implements View.OnClickListener, View.OnTouchListener, SymphonyConstants{
	
	EditText euser, epass;
	ImageView btnhelp;
	TextView title, btnwhat;
	Button btnnext;
	Typeface futstdbook;
	/**
	 * Starts true. It is flipped on each press and each release, so it is true again after a full
	 * press and release.
	 */
	boolean once = true;
	private Dialog notifyDialogActivation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_symphony_activation);
		futstdbook = Typeface.createFromAsset(getAssets(), "font/FuturaStd-Book.otf");
		title      = findViewById(R.id.titleactive);
		euser      = findViewById(R.id.edituser);
		epass      = findViewById(R.id.editpass);
		btnwhat    = findViewById(R.id.btnwhat);
		btnnext    = findViewById(R.id.anext);
		btnhelp    = findViewById(R.id.btnhelp);
		Button btnojito    = findViewById(R.id.btnojito);
		btnojito.setOnTouchListener( this);		
		title.setTypeface(futstdbook);
		euser.setTypeface(futstdbook);
		epass.setTypeface(futstdbook);
		btnwhat.setTypeface(futstdbook);
		btnnext.setTypeface(futstdbook);
		btnhelp.setOnClickListener(this);
		btnnext.setOnClickListener(this);
		btnwhat.setOnClickListener(this);		
		SharedPreferences settings = getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
		String user = settings.getString(USER, "");
		euser.setText(user);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        	case R.id.anext:
				verifyEmpty();
	    	break;
        	case R.id.btnhelp:
        		showNotify();
        		break;	
	    	case R.id.btnwhat:
	    		showNotify();
	    	break;
        }		
	}
	
	public void verifyEmpty(){
		String usuario 	= euser.getText().toString();
		String password = epass.getText().toString();
		// The checks run in order: empty fields, then forbidden password characters, then the '@'
		// position. For example, user "ana@x" with password "abc+1" fails the second check and
		// shows the no_caracteres message.
		if(usuario.equals("") || password.equals("")){
			showNotifyGeneral(getString(R.string.error_general), getString(R.string.empty_fields_message));	
		}else if(CaracterInvalid()){
			showNotifyGeneral(getString(R.string.error_general), getString(R.string.no_caracteres));
		}else if(CorrectEmail()){
			Bundle bundle = SaveCredentials();
			Intent intent = new Intent(nActivation.this, nInformation.class);
			intent.putExtra(BUNDLE,bundle);		
			startActivity(intent);
			finish();
		}else{
			showNotifyGeneral(	getString(R.string.error_general), getString(R.string.wrong_username));	
		}
	}
	
	public Bundle SaveCredentials(){
		// Removes spaces. CaracterInvalid already rejects any password containing a space, so for
		// the password this has no effect on the validated path.
		String pwd_ver = epass.getText().toString().replace(" ", "");//pwdVerify
		SharedPreferences settings  =  getSharedPreferences( PREFERENCES, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		String []simbolos = MCMAcc.getSimbolos();
		String []enc = MCMAcc.getNsim();
		// Each symbol at index i is replaced by the entry at the same index in getNsim, so enc
		// must be at least as long as simbolos. The replacements run in sequence, so array order
		// affects the result.
		for(int i = 0; i < simbolos.length; i++){
			pwd_ver = pwd_ver.replace(simbolos[i], enc[i]);
		}
		String user_c = euser.getText().toString().replace(" ", "");//USUARIO CORREO
		editor.putString( USER , user_c );
		editor.putString( PASS , pwd_ver );
		// apply writes in the background, but the bundle carries the same two values, so
		// nInformation receives them directly.
		editor.apply(); 
		Bundle bundle = new Bundle();
		bundle.putString( USER, user_c );
		bundle.putString( PASS, pwd_ver );
		return bundle;	
	}
	
	/**
	 * Uses the dialog layout's own title and text, because unlike showNotifyGeneral it sets no
	 * strings. Both methods store their dialog in the same field.
	 */
	public void showNotify(){
    	notifyDialogActivation = new Dialog(nActivation.this, R.style.Theme_Dialog_Translucent);
    	notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	notifyDialogActivation.setCancelable(false);
    	notifyDialogActivation.setContentView(R.layout.dialog_activation);
    	TextView texttitle     = notifyDialogActivation.findViewById(R.id.titlenotify);
    	texttitle.setTypeface(futstdbook);
    	TextView textgetinto   = notifyDialogActivation.findViewById(R.id.textnotify);
    	textgetinto.setTypeface(futstdbook);
    	Button btn 		    = notifyDialogActivation.findViewById(R.id.btnnotify);
    	btn.setTypeface(futstdbook);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	notifyDialogActivation.dismiss();
            }
        });    
        notifyDialogActivation.show();	
	}

	public void showNotifyGeneral(String title,String message){
    	notifyDialogActivation = new Dialog(nActivation.this, R.style.Theme_Dialog_Translucent);
    	notifyDialogActivation.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	notifyDialogActivation.setCancelable(false);
    	notifyDialogActivation.setContentView(R.layout.dialog_activation);
    	TextView texttitle     = notifyDialogActivation.findViewById(R.id.titlenotify);
    	texttitle.setTypeface(futstdbook);
    	TextView textgetinto   = notifyDialogActivation.findViewById(R.id.textnotify);
		texttitle.setText( title );
		textgetinto.setText( message );
    	textgetinto.setTypeface(futstdbook);
    	Button btn 		    = notifyDialogActivation.findViewById(R.id.btnnotify);
    	btn.setTypeface(futstdbook);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	notifyDialogActivation.dismiss();
            }
        });    
        notifyDialogActivation.show();	
	}	
	
	/**
	 * Returns true if the password contains a plus sign, a space, or any of the five Latin-1
	 * symbols written as escapes.
	 */
	public boolean CaracterInvalid(){
		String pass = epass.getText().toString();
		if (pass.contains("+") 
			|| pass.contains("\u00a1") 
			|| pass.contains(" ") 
			|| pass.contains("\u00bf") 
			|| pass.contains("\u00b0") 
			|| pass.contains("\u00ac") 
			|| pass.contains("\u00a8")
		   ){
			return true;
		}else{	
			return false;	
		}
		
	}	
	
	public boolean CorrectEmail(){
		int arroba = euser.getText().toString().indexOf('@'); 
		return arroba > 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int val = event.getAction();
		int id = v.getId();
		if(id == R.id.btnojito){
			// On a press with `once` true, the password becomes readable and `once` turns false.
			// On the matching release the field is masked again and `once` becomes true.
			if( val == MotionEvent.ACTION_DOWN ){
				if(!once) epass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				else epass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				once = !once;
			}
			if( val == MotionEvent.ACTION_UP ){
				if(once) epass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				else epass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				once = !once;			
			}
		}
		// Runs for every touch event on the button and moves the cursor to the end of the password
		// after the change.
		epass.setSelection(epass.getText().length());		
		// Returning false leaves the event unconsumed, so the button's other touch handling still
		// runs.
		return false;
	} 

}
