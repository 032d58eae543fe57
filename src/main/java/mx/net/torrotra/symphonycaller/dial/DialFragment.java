/*
 * Hosts the dial screen. It inflates a layout holding a Dialpad and a StatusBar, forwards call key
 * presses from the pad to the host activity, and exposes setters the activity uses to push sound,
 * vibration, account and connection state into those two views. The host must implement
 * OnFragmentInteractionListener. The host is told through onDialReady once the views exist. From
 * then on the setters take effect, since before onCreateView they find null views and do nothing.
 */
package mx.net.torrotra.symphonycaller.dial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.utils.StatusBar;

public class DialFragment extends Fragment implements Dialpad.OnCallKeyListener{

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    private StatusBar statusBar;
    private Dialpad dialpad;

    public DialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_dial, container, false);

        dialpad = view.findViewById(R.id.dialpad);
        // Registers this fragment for the pad's call key, so onCall below receives the typed
        // number.
        dialpad.setOnCallKeyListener(this);
        statusBar = view.findViewById(R.id.status_dial);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle b){
        super.onViewCreated(v, b);
        // Runs after onCreateView has assigned dialpad and statusBar, so setters the host calls
        // from this callback reach the views.
        mListener.onDialReady();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive the callbacks, rather than later on
        // the first key press.
        if( context instanceof OnFragmentInteractionListener){
            mListener = (OnFragmentInteractionListener)context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onCall(String phoneNumer) {
        // A call press arriving after detach is dropped.
        if(mListener != null){
            mListener.onCallRequest(phoneNumer);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onDialReady();
        void onCallRequest(String phoneNumer);


    }

    /**
     * This setter and each one below does nothing when called before the view is created, because
     * its target view is still null.
     */
    public void setDTMF(boolean sound){
        if( dialpad != null) {
            dialpad.setSound(sound);
        }
    }

    public void setVibration(boolean vibration){
        if( dialpad != null){
            dialpad.setVibration(vibration);
        }
    }

    public void clear(){
        if( dialpad != null){
            dialpad.clear();
        }
    }


    public void setStatus(int connectionType, int signalLevel, int status) {
        if( statusBar != null){
            statusBar.notifyConnected(connectionType, signalLevel, status);
        }
    }

    public void setLevel(int signal) {
        if( statusBar != null ){
            statusBar.setSignalLevel(signal);
        }
    }

    public void notifyDisconnected() {
        if( statusBar != null){
            statusBar.notifyDisconnected();
        }
    }

    public void setAccountInfo(String username, String number) {
        if( statusBar != null){
            statusBar.setUsername(username);
            statusBar.setNumber(number);
        }
    }

    public void clearStatus(){
        if( statusBar != null){
            statusBar.clear();
        }
    }
}
