/*
 * Shows an incoming call with accept and decline buttons, plus an end-and-accept button when the
 * call arrives while another is active, and reports the chosen action with the call to the host
 * activity's OnIncomingCallActionListener. After a click the host is asked to remove the fragment.
 * Arguments must carry "callInfo" and TYPE: INCOMING_NEW picks the plain layout, any other value
 * the add layout. onCallMissed lets the host drop the fragment when the caller gives up first.
 */
package mx.net.torrotra.symphonycaller.call;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mx.net.torrotra.symphonycaller.R;

public class IncomingCallFragment extends Fragment implements View.OnClickListener{
    Button accept, decline,endAndAccept;
    TextView caller;
    CallInfo callInfo;
    /**
     * Values for the TYPE argument that pick which layout onCreateView inflates.
     */
    public static final int INCOMING_NEW = 1,INCOMING_ADD = 2;
    private OnIncomingCallActionListener listener;
    public static final String TYPE = "type";

    /**
     * Action codes passed to onIncommingCallAction.
     */
    public final static int ACTION_ACCEPT = 1, ACTION_DECLINE = 2,ACTION_FINISH_AND_ACCEPT=3;

    public IncomingCallFragment() {

    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws.
        if(context instanceof OnIncomingCallActionListener){
            listener = (OnIncomingCallActionListener) context;
        }else
            throw new RuntimeException(context.toString()+ " must implement OnIncomingCallActionListener");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        // Arguments must be set before the view is created; they are read without a null check.
        Bundle args = getArguments();
        callInfo = args.getParcelable("callInfo");
        if(args.getInt(TYPE)==INCOMING_NEW) {
            v = inflater.inflate(R.layout.fragment_incoming_call, container, false);
        }
        else{
            v = inflater.inflate(R.layout.fragment_incoming_call_add, container, false);
            // Only the add layout has this button, so endAndAccept stays null for INCOMING_NEW.
            endAndAccept = (Button)v.findViewById(R.id.btnfinish_accept);
            endAndAccept.setOnClickListener(this);
        }
        caller = (TextView)v.findViewById(R.id.tvcaller);
        accept = (Button)v.findViewById(R.id.btnaccept);
        decline = (Button)v.findViewById(R.id.btndecline) ;
        accept.setOnClickListener(this);
        decline.setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v, savedInstanceState);


        // The caller's display name fills the label once the view exists.
        if(callInfo!=null)
            caller.setText(callInfo.getDisplayName());
    }


    @Override
    public void onClick(View view) {
        int ID = view.getId();
        if (ID == R.id.btnaccept) {
            if(listener!=null)
                listener.onIncommingCallAction(ACTION_ACCEPT,callInfo);
        } else if (ID == R.id.btndecline) {
            if(listener!=null)
                listener.onIncommingCallAction(ACTION_DECLINE,callInfo);
        } else if (ID == R.id.btnfinish_accept) {
            if(listener!=null)
                listener.onIncommingCallAction(ACTION_FINISH_AND_ACCEPT,callInfo);
        }
        // Removal is requested after any click handled here, whatever button id it came from.
        if(listener!=null)
            listener.remove(this);
    }

    public void onCallMissed(String remoteUri){
        // A substring match is used, so a URI containing this call's URI also counts. callInfo must be
        // set.
        if(remoteUri.contains(callInfo.getRemoteUri())) {
            // Without a listener the fragment is not removed; only an error is logged.
            if (listener != null) {
                listener.remove(this);
            } else
                Log.e(getClass().getSimpleName(),"Listener is null");
        }
    }

    public interface OnIncomingCallActionListener{
        void onIncommingCallAction(int action, CallInfo call);
        void remove(IncomingCallFragment frag);
    }
}
