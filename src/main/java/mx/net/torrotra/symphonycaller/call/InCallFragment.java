/*
 * Shows the list of active calls and the in-call controls (mute, hold, transfer, record, speaker,
 * add/join/split, keypad, hang up), and turns button taps into requests on the host activity's
 * OnCallInteractionListener. The activity reports results back through public methods such as
 * onHold, onMuteToggle, onConferenceState, onRecord and removeCallById, which update call flags
 * and button looks. The calls list is shared with the CallAdapter, so each change is followed by
 * notifyDataSetChanged. currentCall is the selected call and lastCall is the call moved aside when
 * another became current; together they form the pair used for conference, replacing transfer and
 * the conference hang-up menu. While attached the fragment holds a proximity wake lock (or, before
 * Lollipop, a proximity sensor listener), a network monitor and the communication audio mode, and
 * onDetach hands these back.
 */
package mx.net.torrotra.symphonycaller.call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.utils.ConnectivityMonitor;
import mx.net.torrotra.symphonycaller.utils.Keypad;
import mx.net.torrotra.symphonycaller.utils.StatusBar;

public class InCallFragment extends Fragment implements
        CallAdapter.OnItemCallListener,
        View.OnClickListener,
        SensorEventListener,
        ConnectivityMonitor.NetworkStateListener,
        Keypad.OnDialKeyListener,
        DialogInterface.OnClickListener {

    /**
     * The values overlap on purpose of use: NORMAL_CALL and CURRENT_CALL are both 0, LAST_CALL and
     * SPEAKER are both 1, and ALL_CALLS and BLUETHOOTH are both 2. The same numbers serve as steps
     * of the speaker cycle (0 earpiece, 1 speaker, 2 bluetooth), as list indices, and as item
     * positions in the conference hang-up dialog (0 current, 1 last, 2 all).
     */
    private final static int ALL_CALLS=2,NORMAL_CALL=0,CURRENT_CALL=0,LAST_CALL=1,SPEAKER=1,BLUETHOOTH=2;

    /**
     * Both stay null until a call is added; code reading lastCall (conference, transfer with
     * replaces, the hang-up menu) relies on a second call having been added or selected first.
     */
    private CallInfo currentCall = null, lastCall = null;
    /**
     * Set only by onConferenceState; while true the add button shows split and the finish button
     * opens the three-way hang-up menu.
     */
    private boolean conferencia = false;
    private Button mute,hold,record,speaker,add,keyboard,transfer;
    private FrameLayout finish;

    private OnCallInteractionListener mListener;
    private StatusBar statusBar;

    private OnViewCreatedListener vclistener;
    /**
     * recording mirrors the last onRecord result; bluethooth decides whether the speaker cycle
     * includes the bluetooth step; viewReady tells addCallItem whether views can be touched yet;
     * buttons is cleared while the proximity sensor reports near, so onClick ignores taps.
     */
    private boolean recording, bluethooth,viewReady,buttons;

    private ArrayList<CallInfo> calls = new ArrayList<>();
    /**
     * The adapter holds this same list instance, so calls are added and removed here directly and
     * the adapter is then notified.
     */
    CallAdapter adapter = new CallAdapter(calls,this);
    RecyclerView recycler;
    /**
     * Holds a hold request that setLastCall could not send yet; onAttach runs it with the new
     * listener.
     */
    private OnCompleteLoadListener loadListener;
    private AlertDialog keyDialog,conferenceDialog;
    SensorManager sensorManager;
    Sensor proximitySensor;

    /**
     * prev_audio_mode keeps the system audio mode found in onViewCreated so onDetach can restore
     * it; audioMode is the current step of the speaker cycle.
     */
    private int prev_audio_mode,audioMode;
    private ConnectivityMonitor monitor = new ConnectivityMonitor();
    private PowerManager.WakeLock wakeLock;

    AudioManager audioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_in_call, container, false);
        recycler = (RecyclerView)v.findViewById(R.id.callRV);

        mute = (Button)v.findViewById(R.id.btnMute);
        hold = (Button)v.findViewById(R.id.btnHold);
        transfer = (Button)v.findViewById(R.id.btnTransfer);
        finish = (FrameLayout) v.findViewById(R.id.btnFinish);
        record = (Button)v.findViewById(R.id.btnRecord);
        speaker = (Button) v.findViewById(R.id.btnSpeaker);
        add = (Button)v.findViewById(R.id.btnAdd);
        keyboard = (Button)v.findViewById(R.id.btnKey) ;
        statusBar = (StatusBar) v.findViewById(R.id.call_status);
        // The keypad lives inside keyDialog; its key presses arrive in onKey and its hide request
        // in onHide.
        Keypad keypad = new Keypad(getContext());
        audioMode = NORMAL_CALL;

        keypad.setListener(this);

        keyDialog = new AlertDialog.Builder(getContext())
                .create();
        keyDialog.setView(keypad);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Click listeners are attached and taps allowed before calls are loaded, so the buttons
        // work as soon as the view exists.
        enableButtons();
        buttons = true;

        recording = false;
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        prev_audio_mode = audioManager.getMode();
        // Switches to in-communication mode on the earpiece; the previous mode was saved just
        // above for onDetach.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);

        // If bluetooth SCO is already routed, the cycle starts at its last step, so the first
        // speaker tap goes 2 → 3, which wraps to the earpiece.
        if(audioManager.isBluetoothScoOn()) {
            bluethooth = true;
            audioMode = BLUETHOOTH;
        }
        // Calls passed in the "calls" argument are appended after any added through addCallItem
        // before the view existed.
        Bundle args = getArguments();
        if(args!=null){
            ArrayList<CallInfo> temp = args.getParcelableArrayList("calls");
            if(temp!=null){
                calls.addAll(temp);
            }
            adapter.notifyDataSetChanged();
        }
        // Runs the deferred UI update that addCallItem registered while viewReady was false.
        if(vclistener!=null){

            vclistener.onFragmentViewCreated();
        }
        viewReady = true;
        // onAttach has already set mListener here, since it throws when the host lacks the
        // interface.
        mListener.onReadyForStatus();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewReady = false;
        if (context instanceof OnCallInteractionListener) {
            mListener = (OnCallInteractionListener) context;
            // Replays the hold request that setLastCall deferred while no listener was attached.
            if(loadListener!=null){
                loadListener.onComplete(mListener);
            }
        }else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }


        PowerManager powerManager = (PowerManager)getContext().getSystemService(Context.POWER_SERVICE);
        // From Lollipop on, the proximity wake lock lets the platform blank the screen when near;
        // older versions instead receive sensor events in onSensorChanged and dim the window
        // themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(powerManager!=null){
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag:pm");
                wakeLock.acquire();
            }
        } else {
            sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
            if(sensorManager!=null){
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            }


            sensorManager.registerListener(InCallFragment.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }


        // Network updates arrive through onStateChanged, onStrengthChanged and onNetworkChange
        // until onDetach unregisters.
        monitor.setNetworkStateListener(this);
        monitor.register(context);
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Later callbacks (setLastCall, the delayed runnable in onNetworkChange,
        // onCallItemSelected's notification) check mListener, so they do nothing once detached.
        mListener = null;
        if(sensorManager!=null){
            sensorManager.unregisterListener(this);
        }

        monitor.setNetworkStateListener(null);
        monitor.unregister();

        // audioManager was fetched in onViewCreated; this restores the mode saved there and leaves
        // speakerphone on.
        audioManager.setMode(prev_audio_mode);
        audioManager.setSpeakerphoneOn(true);

        // Releases the lock acquired in onAttach; it stays null on versions that use the sensor
        // instead.
        if(wakeLock!=null)
            wakeLock.release();
    }

    /**
     * Non-cancelable wait dialog shown while a join or split is pending; onConferenceState
     * dismisses it. The conference title is replaced by splitting when already in conference,
     * joining otherwise.
     */
    private void showConferenceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.conference);
        if(conferencia){
            builder.setTitle(R.string.spliting);
        }else
            builder.setTitle(R.string.joining);
        builder.setMessage(R.string.wait);
        builder.setCancelable(false);
        conferenceDialog = builder.create();
        conferenceDialog.show();
    }

    @Override
    public void onCallItemSelected(int position) {
        // Picking a different call when more than one exists moves the old current call to
        // lastCall and puts it on hold; tapping the already current call skips this.
        if(calls.size()>1 && calls.get(position)!=currentCall){
            setLastCall();
        }
        currentCall = calls.get(position);
        currentCall.setSelected(true);
        // A held call that becomes current is resumed by sending a hold toggle.
        if(currentCall.isHold())
            mListener.onHoldToggle(currentCall);
        adapter.notifyDataSetChanged();
        updateOptions();
        if(mListener!=null)
            mListener.displayNotification(calls, currentCall.getDisplayName());
    }

    public void addCallItem(CallInfo call){
        // NORMAL_CALL+1 is 1, so when any call already exists it becomes lastCall and is put on
        // hold before the new call takes over.
        if(calls.size()>=NORMAL_CALL+1) {
            setLastCall();
        }
        call.setStartTime();
        currentCall = call;
        currentCall.setSelected(true);
        calls.add(call);
        // A NullPointerException from the adapter refresh is logged and the method carries on.
        try{
            adapter.notifyDataSetChanged();
        }catch(NullPointerException e){
            Log.e(getClass().getSimpleName(),e.toString());
        }
        // LAST_CALL+1 is 2: with two or more calls the add button turns into join, or split while
        // in conference.
        if(calls.size()>=LAST_CALL+1){
            if(conferencia){
                add.setText(R.string.split);
                add.setBackground(getResources().getDrawable(R.drawable.white_split));
            }else{
                add.setText(R.string.join);
                add.setBackground(getResources().getDrawable(R.drawable.white_merge));
            }
        }if(viewReady){
            setCallStateUI(currentCall);
            updateOptions();
            mListener.onReadyForStatus();
            mListener.displayNotification(calls, currentCall.getDisplayName());
        }else
            vclistener = new OnViewCreatedListener(){
                @Override
                public void onFragmentViewCreated(){
                    setCallStateUI(currentCall);
                    updateOptions();
                }
            };

    }

    private void updateOptions(){
        // A call whose display name equals the voicemail string gets no record, hold, transfer or
        // add buttons.
        if(currentCall.getDisplayName().equals(getString(R.string.voicemail))){
            hideCallOptions();
        }
        else{
            displayCallOptions();
        }
    }

    private void displayCallOptions(){
        record.setVisibility(View.VISIBLE);
        hold.setVisibility(View.VISIBLE);
        transfer.setVisibility(View.VISIBLE);
        add.setVisibility(View.VISIBLE);
    }

    private void hideCallOptions(){
        record.setVisibility(View.GONE);
        hold.setVisibility(View.GONE);
        transfer.setVisibility(View.GONE);
        add.setVisibility(View.GONE);
    }



    /**
     * Brings the mute and hold buttons in line with the given call's flags.
     */
    private void setCallStateUI(CallInfo call){
        boolean mute = call.isMute();
        boolean hold = call.isHold();

        setMuteStateUI(mute);
        setHoldStateUI(hold);

    }

    /**
     * Only the first call with the given id is removed; an unknown id leaves the list as it was.
     */
    public void removeCallById(int callID){
        Iterator<CallInfo> iterator = calls.iterator();
        while(iterator.hasNext()){
            CallInfo call = iterator.next();
            if(call.getCallID()==callID){
               iterator.remove();
                break;
            }
        }
        // With exactly one call left, the add button goes back to add, the remaining call becomes
        // current and is resumed if held, and any conference ends.
        if(calls.size()==1){
            add.setText(R.string.add);
            add.setBackground(getResources().getDrawable(R.drawable.white_add));

                currentCall = calls.get(NORMAL_CALL);
                currentCall.setSelected(true);
                if(currentCall.isHold())
                    mListener.onHoldToggle(currentCall);
            if(conferencia){
                conferencia = false;
            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * The current call becomes lastCall and is deselected. With a listener and a call not yet
     * held, hold is sent now; in every other case a loadListener is stored that holds it on the
     * next attach if it is still not held.
     */
    private void setLastCall() {
        lastCall = currentCall;
        lastCall.setSelected(false);
        if(mListener!=null && !lastCall.isHold()){
            mListener.onHoldToggle(lastCall);
        }else
            loadListener = new OnCompleteLoadListener(){
                @Override
                public void onComplete(OnCallInteractionListener listener){
                    if (!lastCall.isHold())
                        listener.onHoldToggle(lastCall);
                }
            };
    }

    public int getActiveCalls(){
        return calls.size();
    }

    /**
     * Result of a start or stop conference request. Joined: both calls become unheld and selected,
     * hold is hidden and add shows split. Split: both become held and unselected, hold reappears
     * and add shows join. Both currentCall and lastCall must be set.
     */
    public void onConferenceState(boolean conference) {
        conferencia = conference;
        if(conferenceDialog!=null){
            conferenceDialog.dismiss();
        }
        currentCall.setHold(!conference);
        lastCall.setHold(!conference);

        currentCall.setSelected(conference);
        lastCall.setSelected(conference);
        // Set to split first; the not-in-conference branch below overwrites it with join.
        add.setText(R.string.split);

        if (!conference) {
            hold.setVisibility(View.VISIBLE);
            add.setText(R.string.join);
            add.setBackground(getResources().getDrawable(R.drawable.white_merge));
        }else{
            add.setBackground(getResources().getDrawable(R.drawable.white_split));
            hold.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates the first call with this id; the mute button look is changed even when that call is
     * not the current one.
     */
    public void onMuteToggle(int callID, boolean muted){
        CallInfo call = null;
        for(CallInfo item: calls){
            if(item.getCallID()==callID) {
                call = item;
                break;
            }
        }
        if(call!=null){
                call.setMute(muted);
            setMuteStateUI(muted);
        }

    }

    private void setMuteStateUI(boolean mute){
        Resources r = getResources();
        if(mute){
            this.mute.setTextColor(r.getColor(R.color.white));
            this.mute.setBackground(r.getDrawable(R.drawable.blue_microphone));
        }else{
            this.mute.setTextColor(r.getColor(R.color.blue));
            this.mute.setBackground(r.getDrawable(R.drawable.white_microphone));
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the proximity sensor reports near.
        if(buttons) {
            int id = view.getId();
            if (id == R.id.btnFinish) {
                // In conference the user picks which leg to hang up; the choice returns to
                // onClick(DialogInterface, int) with index 0 current, 1 last, 2 all.
                if(conferencia){
                    final CharSequence[] items = {currentCall.getDisplayName(),
                            lastCall.getDisplayName(),getString(R.string.hang_up_all)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.hang_up);
                    builder.setItems(items,this);
                    AlertDialog alert = builder.create();
                    alert.show();

                }else
                    mListener.onHangUp(currentCall);
            } else if (id == R.id.btnMute) {
                mListener.onMuteToggle(currentCall);
                // In conference the joined call is toggled as well, so both legs get the request.
                if(conferencia){
                    mListener.onMuteToggle(lastCall);
                }
            } else if (id == R.id.btnHold) {
                // The hold button is disabled for 1500 ms after a tap so repeated taps within that
                // time cannot send extra toggles.
                hold.setClickable(false);
                mListener.onHoldToggle(currentCall);
                new android.os.Handler().postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        hold.setClickable(true);
                    }
                },1500);
            } else if (id == R.id.btnTransfer) {
                // A single call gets a plain transfer; with more calls the current and last call
                // ids are passed for a replacing transfer.
                if(calls.size()==1)
                    mListener.onTransfer(currentCall);
                else{
                    mListener.onXferReplaces(currentCall.getCallID(),lastCall.getCallID());
                }
            } else if (id == R.id.btnRecord) {
                // The current recording flag is sent so the host knows which way to switch; the
                // outcome returns through onRecord.
                mListener.onRecordToggle(currentCall,recording);
            } else if (id == R.id.btnSpeaker) {
                Resources r = getResources();
                if(audioManager!=null){
                    // Cycle earpiece -> speaker -> bluetooth (only when a headset is connected)
                    audioMode++;
                    // Example: without bluetooth, a tap on speaker gives 1 → 2, and 2 with
                    // bluethooth false wraps to 0; with bluetooth, 2 → 3 exceeds BLUETHOOTH and
                    // also wraps to 0.
                    if(audioMode>BLUETHOOTH||(audioMode==BLUETHOOTH&&!bluethooth))
                        audioMode = NORMAL_CALL;

                    switch (audioMode){
                        case NORMAL_CALL:
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            speaker.setTextColor(r.getColor(R.color.blue));
                            speaker.setBackground(r.getDrawable(R.drawable.white_speaker));
                            audioManager.setBluetoothScoOn(false);
                            audioManager.stopBluetoothSco();
                            audioManager.setSpeakerphoneOn(false);
                            break;
                        case SPEAKER:
                            // The speaker step uses MODE_NORMAL, while earpiece and bluetooth use
                            // in-communication mode.
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setSpeakerphoneOn(true);
                            speaker.setTextColor(r.getColor(R.color.white));
                            speaker.setBackground(r.getDrawable(R.drawable.blue_speaker));

                            break;
                        case BLUETHOOTH:

                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            // SCO is started before the SCO routing flag is set and speakerphone
                            // turned off.
                            audioManager.startBluetoothSco();
                            audioManager.setBluetoothScoOn(true);
                            audioManager.setSpeakerphoneOn(false);
                            speaker.setTextColor(r.getColor(R.color.blue));
                            speaker.setBackground(r.getDrawable(R.drawable.white_speaker_bt));

                            break;
                    }

                }
            } else if (id == R.id.btnAdd) {
                    // With two or more calls this button is join/split: a wait dialog is shown and
                    // the host is asked to start or stop the conference of current and last call.
                    // With one call, the current call is held and the host is asked to place
                    // another.
                    if(calls.size()>=2){
                        showConferenceDialog();
                        if(conferencia){
                            mListener.stopConference(currentCall.getCallID(),lastCall.getCallID());
                        }else
                        mListener.startConference(currentCall.getCallID(),lastCall.getCallID());
                    }
                    else{
                        mListener.onHoldToggle(currentCall);
                        mListener.onAddCallRequest();
                    }
            } else if (id == R.id.btnKey) {
                keyDialog.show();
            }
        }
    }

    /**
     * Only changes whether the next speaker tap offers the bluetooth step; the current audio route
     * is left alone.
     */
    public void bluethoothConnection(boolean connected){
        this.bluethooth = connected;
    }

    /**
     * Called by the host with the recording outcome; the flag is stored for the next record tap
     * and the button look follows it.
     */
    public void onRecord(boolean record){
        recording = record;
        Resources r = getResources();
        if(recording){
            this.record.setBackground(r.getDrawable(R.drawable.stop_android));
            this.record.setTextColor(r.getColor(R.color.white));
            this.record.setText(R.string.recording);
        }else {
            this.record.setBackground(r.getDrawable(R.drawable.white_record));
            this.record.setTextColor(r.getColor(R.color.blue));
            this.record.setText(R.string.record);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor proximitySensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading of 0 counts as near: taps are blocked and brightness is forced to 0 while
            // keeping the screen on. Any other reading re-enables taps and sets brightness to -1,
            // which hands control back to the user's brightness setting.
            if (event.values[0] == 0) {
                buttons = false;
                params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                params.screenBrightness = 0;
                getActivity().getWindow().setAttributes(params);
            } else {
                buttons = true;
                params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                params.screenBrightness = -1f;
                getActivity().getWindow().setAttributes(params);
            }
        }
    }

    /**
     * Linear search; returns the first call with the id, or null.
     */
    private CallInfo findCallByID(int callID) {
        CallInfo call = null;
        for(CallInfo item: calls){
            if(item.getCallID()==callID){
                call = item;
                break;
            }
        }
        return call;
    }

    /**
     * The call's flag is always updated, but the hold button only changes when that call is the
     * current one.
     */
    public void onHold(int callID, boolean held) {
        CallInfo call = findCallByID(callID);
        if(call!=null){
            call.setHold(held);
            if(call.equals(currentCall))
                setHoldStateUI(held);
        }
    }

    private void setHoldStateUI(boolean hold){
        Resources r = getResources();

        if(hold){
            this.hold.setTextColor(r.getColor(R.color.white));
            this.hold.setBackground(r.getDrawable(R.drawable.blue_pause));
        }else{
            this.hold.setTextColor(r.getColor(R.color.blue));
            this.hold.setBackground(r.getDrawable(R.drawable.white_pause));
        }

    }

    private void enableButtons(){
        finish.setOnClickListener(this);
        mute.setOnClickListener(this);
        hold.setOnClickListener(this);
        transfer.setOnClickListener(this);
        record.setOnClickListener(this);
        speaker.setOnClickListener(this);
        add.setOnClickListener(this);
        keyboard.setOnClickListener(this);
    }

    /**
     * Implemented by the host activity; the fragment sends requests through it, and results come
     * back through the fragment's public methods.
     */
    public interface OnCallInteractionListener {
        void startConference(int currentCallID, int lastCallID);
        void stopConference(int currentCallID,int lastCallID);
        void onHangUp(CallInfo call);
        void onMuteToggle(CallInfo call);
        void onHoldToggle(CallInfo call);
        void onTransfer(CallInfo call);
        void onXferReplaces(int currentCall,int lastCall);
        void onRecordToggle(CallInfo call, boolean recording);
        void onAddCallRequest();
        void onReadyForStatus();
        void sendDTMF(int callID, String tone);
        void hangUpAll();
        void displayNotification(ArrayList<CallInfo> calls, String displayName);
    }

    public interface OnViewCreatedListener{
        void onFragmentViewCreated();
    }

    /**
     * Lets setLastCall defer a hold request until onAttach supplies a listener.
     */
    public interface OnCompleteLoadListener{
        void onComplete(OnCallInteractionListener listener);
    }

    /**
     * statusBar is null before onCreateView, so updates arriving earlier are dropped.
     */
    @Override
    public void onStateChanged(int connectionType,int signalLevel,int status) {
            if (statusBar != null) {
                statusBar.notifyConnected(connectionType, signalLevel, status);
            }
    }

    @Override
    public void onStrengthChanged(int level){
        if(statusBar!=null){
            statusBar.setSignalLevel(level);
            statusBar.setConnectionType(2);
        }
    }

    @Override
    public void onNetworkChange(){
        // Sends two hold toggles for the current call one second apart; the delayed one is skipped
        // if the fragment was detached meanwhile.
        mListener.onHoldToggle(currentCall);
        new android.os.Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                if(mListener!=null)
                    mListener.onHoldToggle(currentCall);
            }
        },1000);
    }

    /**
     * Same status bar update as onStateChanged, but called directly by the host.
     */
    public void setStatus(int connectionType,int signalLevel,int status){
        if(statusBar!=null) {
            statusBar.notifyConnected(connectionType, signalLevel, status);
        }
    }


    public void notifyDisconnected(){
        if(statusBar!=null){
            statusBar.notifyDisconnected();
        }
    }

    @Override
    public void onKey(String tone){
        // DTMF tones from the keypad always go to the current call.
        mListener.sendDTMF(currentCall.getCallID(),tone);
    }

    @Override
    public void onHide(){
        if(keyDialog.isShowing())
            keyDialog.dismiss();
    }
    /**
     * Hangs up the call at index 0 and then adds the new call; the hung-up call stays in the list
     * until the host calls removeCallById.
     */
    public void addCallAndFinish(CallInfo call) {
        if(mListener!=null)
            mListener.onHangUp(calls.get(NORMAL_CALL));
        addCallItem(call);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        // The index is the position in the items array built in onClick(View): current call, last
        // call, then hang up all.
        switch (index){
            case CURRENT_CALL:{
                mListener.onHangUp(currentCall);
            }break;
            case LAST_CALL:{
                mListener.onHangUp(lastCall);
            }break;
            case ALL_CALLS:{
                mListener.hangUpAll();
            }break;
        }
    }
}
