/*
 * Shows the settings screen: switches for DTMF, vibration, avatar download and the passcode
 * prompt, plus entries that open the system ringtone picker and an about dialog. onAttach runs
 * before onCreateView and stores the host activity as the OnSettingsChangedListener, which
 * receives the DTMF and vibration values. The download and passcode switches are written directly
 * to the "MisPreferencias" preferences. The chosen ringtone is kept under "ringtone" in
 * SipService's preferences: onClick reads it to preselect the picker and onActivityResult writes
 * it back.
 */
package com.torrotra.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garderix.m5f.SymphonyMobile.R;

import net.gotev.sipservice.SipService;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	
	/**
	 * Log tag, taken from the runtime simple class name.
	 */
	private final String THIS_FILE = getClass().getSimpleName();

	/**
	 * Intent for the ringtone picker, rebuilt on each click of the ringtones entry.
	 */
	protected Intent Mringtone;

	/**
	 * Set only in onAttach; every call through it is guarded against null.
	 */
	private OnSettingsChangedListener mListener;
	/**
	 * Kept in a field so the dialog's accept button, which is routed back to onClick, can dismiss
	 * it.
	 */
	private Dialog customDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_symphony_settings, container, false);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/FuturaStd-Book.otf");

		// Audio settings
		Switch swDTMF = (Switch) view.findViewById(R.id.DTMF_sw);
		SharedPreferences sp = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
		// DTMF and vibration default to on when the key is absent. The listener gets the stored
		// value right away so the host matches the switch.
		boolean useDTMF = sp.getBoolean("DTMF", true);
		swDTMF.setChecked(useDTMF);
		if (mListener != null) {
			mListener.onDTMFToggle(useDTMF);
		}
		// The listener is attached after setChecked, so restoring the stored state does not fire
		// onCheckedChanged.
		swDTMF.setOnCheckedChangeListener(this);

		Switch swVibration = (Switch) view.findViewById(R.id.Vibration_sw);
		boolean useVibration = sp.getBoolean("Vibration", true);
		swVibration.setChecked(useVibration);
		if (mListener != null) {
			mListener.onVibrationToggle(useVibration);
		}
		swVibration.setOnCheckedChangeListener(this);


		Switch swDownload = (Switch) view.findViewById(R.id.data_sw);
		// Avatar download defaults to off when no value has been saved.
		boolean valueDownload = sp.getBoolean("downloadData", false);
		if (valueDownload) {
			swDownload.setChecked(true);
		} else {
			swDownload.setChecked(false);
		}
		swDownload.setOnCheckedChangeListener(this);
		
		Switch swSecurity = (Switch) view.findViewById(R.id.passcode_sw);
		// The passcode prompt defaults to off when no value has been saved.
		if(sp.getBoolean("ask_passcode", false)){
			swSecurity.setChecked(true);
		}else{
			swSecurity.setChecked(false);
		}
		swSecurity.setOnCheckedChangeListener(this);

		// Ringtones
		TextView ringtones = (TextView) view.findViewById(R.id.ringtones_tv);

		// About
		TextView about = (TextView) view.findViewById(R.id.about_tv);
		
		TextView wifiOnly  = (TextView) view.findViewById(R.id.textView1);
		wifiOnly.setTypeface(tf);
		
		TextView securityW =  (TextView) view.findViewById(R.id.textView3);
		securityW.setTypeface(tf);
		
		TextView aboutW = (TextView) view.findViewById(R.id.textView5);
		aboutW.setTypeface(tf);

		ringtones.setTypeface(tf);
		about.setTypeface(tf);
		ringtones.setOnClickListener(this);
		about.setOnClickListener(this);
		swDTMF.setTypeface(tf);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Attaching to a host that does not implement the interface fails at once with a
		// RuntimeException.
		if (context instanceof OnSettingsChangedListener) {
			mListener = (OnSettingsChangedListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnSettingsChangedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a RESULT_OK result is stored, so cancelling the picker leaves the saved ringtone
		// unchanged.
		if (resultCode == getActivity().RESULT_OK) {
			// The picker can return a null URI for the silent choice. uri.toString() then throws,
			// and the catch below logs it.
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			try {
				SharedPreferences preferences = getActivity().getSharedPreferences(
						SipService.PREFS_NAME,
						getActivity().MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("ringtone", uri.toString());
				edit.apply();
			} catch (Exception e) {
				Log.e(THIS_FILE, e.toString());
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Dispatches on the view id, so one listener serves all four switches.
		switch (buttonView.getId()) {
			case R.id.DTMF_sw:
				if (mListener != null) {
					mListener.onDTMFToggle(isChecked);
				}
				break;
			case R.id.Vibration_sw:
				if (mListener != null) {
					mListener.onVibrationToggle(isChecked);
				}
				break;
			case R.id.passcode_sw:
				SharedPreferences sp1 = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				SharedPreferences.Editor editS = sp1.edit();
				// Stored under ask_passcode, the same key onCreateView reads to restore the
				// switch.
				editS.putBoolean("ask_passcode", isChecked);
				editS.apply();
				break;
			case R.id.data_sw:
				SharedPreferences sp = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				if (isChecked) {
					edit.putBoolean("downloadData", true);
				} else {
					edit.putBoolean("downloadData", false);
				}
				// commit writes synchronously on the calling thread, unlike the apply used for the
				// passcode key.
				edit.commit();
				break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ringtones_tv:
				Mringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.settings_fragment_tones));
				Mringtone.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_INCLUDE_DRM, true);
				// Read from the SipService preferences, where onActivityResult stores the choice.
				SharedPreferences preferences = getActivity().getSharedPreferences(SipService.PREFS_NAME, Context.MODE_PRIVATE);
				String ringtoneChoix = preferences.getString("ringtone", "");
				// An empty string means no ringtone has been saved. A null existing URI is then
				// passed so the picker preselects nothing.
				if (!ringtoneChoix.equals("")) {
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneChoix));
				} else {
					Mringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				}

				// Request code 0 is used; onActivityResult does not check the request code.
				startActivityForResult(Mringtone, 0);
				break;
			case R.id.about_tv:
				Context mContext = getActivity();
				String versionName = "";
				try {
					// If the package lookup fails, versionName stays empty and the dialog shows
					// only "Ver: ".
					versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				customDialog = new Dialog(mContext, R.style.Theme_Dialog_Translucent);
				customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The dialog is not cancelable, so the accept button is the way to close it.
				customDialog.setCancelable(false);
				customDialog.setContentView(R.layout.dialog);

				TextView title = customDialog.findViewById(R.id.titulom);
				title.setText(R.string.iabout);

				TextView version = customDialog.findViewById(R.id.textView1);
				version.setText("Ver: " + versionName);

				TextView content = customDialog.findViewById(R.id.contenido);

				content.setText(getResources().getString(R.string.info_help) + "\n\n" + getResources().getString(R.string.contenido2));
				// The accept button reuses this onClick, where the R.id.aceptar case dismisses
				// customDialog.
				customDialog.findViewById(R.id.aceptar).setOnClickListener(this);
				customDialog.show();

				break;
			case R.id.aceptar:
				customDialog.dismiss();
				break;
		}
	}

	/**
	 * Implemented by the host activity. It receives the DTMF and vibration values both when the
	 * view is created and on each switch change.
	 */
	public interface OnSettingsChangedListener {
		void onDTMFToggle(boolean dtmf);

		void onVibrationToggle(boolean vibration);
	}

}
