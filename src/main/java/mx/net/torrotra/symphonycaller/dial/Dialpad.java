/*
 * Builds a phone keypad from an inflated layout. Twelve keys (0-9, * and #) type into a text field
 * by sending key events, with optional tone playback and vibration. A backspace key appears only
 * while the field holds text, and a call key hands the typed text to an OnCallKeyListener. Keys
 * are entered on touch-down in onTouch, not on click; onClick handles only backspace and call. The
 * on-screen keyboard is suppressed, so the pad's keys are the input path.
 */
package mx.net.torrotra.symphonycaller.dial;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import mx.net.torrotra.symphonycaller.R;

public class Dialpad extends LinearLayout implements  View.OnClickListener, View.OnTouchListener, TextWatcher{

    private LinearLayout[] btn;
    private LinearLayout btnA;
    private LinearLayout btnG;
    private OnCallKeyListener listener;

    private EditText numberText;
    private Button backpace;
    /**
     * Letter label for each digit key, indexed by digit, so texts[2] is shown under the 2 key;
     * index 0 carries the plus that a long press on 0 enters.
     */
    private String[] texts = {"+",
                       "",
                       "ABC",
                       "DEF",
                       "GHI",
                       "JKL",
                       "MNO",
                       "PQRS",
                       "TUV",
                       "WXYZ"
    };

    private FrameLayout call;
    /**
     * Set by a backspace long press so the click that follows does not vibrate a second time;
     * onClick resets it.
     */
    private boolean longClick;

    private SoundManager snd;
    /**
     * Both flags default to false, so no tone or vibration happens until the host enables them.
     */
    private boolean sound;
    private boolean vibration;

    private Context context;

    public Dialpad(Context context) {
        super(context);
        init(context);
    }

    public Dialpad(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Dialpad(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setSound(boolean sound){
        this.sound = sound;
    }

    public void setVibration(boolean vibration){
        this.vibration = vibration;
    }

    private void init(Context context){

        this.context = context;

        // Created before initButtons runs, because initButtons loads every key tone through snd.
        snd = new SoundManager(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialpad, this);

        numberText = v.findViewById(R.id.numberText);
        disableSoftInputFromAppearing(numberText);

        backpace = v.findViewById(R.id.backpace);
        call = v.findViewById(R.id.btn_call);

        initButtons(v);

        // Emptied before the watcher is attached, so this call does not reach onTextChanged;
        // backspace is hidden explicitly below instead.
        numberText.setText("");
        numberText.addTextChangedListener(this);
        backpace.setOnClickListener(this);
        backpace.setVisibility(GONE);
        backpace.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                // Selects from the start of the field to the cursor and deletes that range,
                // erasing everything before the cursor.
                numberText.setSelection(0, numberText.getSelectionEnd());
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                longClick = true;
                // Returning false leaves the long press unconsumed, so the click handler can still
                // run afterwards; longClick tells it the vibration already happened.
                return false;
            }
        });
        call.setOnClickListener(this);
        numberText.setMovementMethod(new ScrollingMovementMethod());
    }

    private void initButtons(View v) {
        btn = new LinearLayout[10];
        // Slot i holds the sound id for digit i, matching btn and texts by index.
        btnSnd = new int[10];
        btn[0] = v.findViewById(R.id.n0);
        btn[1] = v.findViewById(R.id.n1);
        btn[2] = v.findViewById(R.id.n2);
        btn[3] = v.findViewById(R.id.n3);
        btn[4] = v.findViewById(R.id.n4);
        btn[5] = v.findViewById(R.id.n5);
        btn[6] = v.findViewById(R.id.n6);
        btn[7] = v.findViewById(R.id.n7);
        btn[8] = v.findViewById(R.id.n8);
        btn[9] = v.findViewById(R.id.n9);

        // Each key uses the same idNumber/idText child views; the label set here is read back by
        // numberClick to choose which key to type and which tone to play.
        for(int i= 0; i  < 10; i ++){
            TextView number = btn[i].findViewById(R.id.idNumber);
            TextView text = btn[i].findViewById(R.id.idText);

            number.setText(String.valueOf(i));
            text.setText(texts[i]);
            btn[i].setOnTouchListener(this);
            btn[i].setOnClickListener(this);
        }

        btnA = v.findViewById(R.id.a);
        btnA.setOnClickListener(this);
        btnA.setOnTouchListener(this);
        TextView number = btnA.findViewById(R.id.idNumber);
        TextView text = btnA.findViewById(R.id.idText);
        number.setText("*");
        text.setText("");

        btnG = v.findViewById(R.id.g);
        btnG.setOnClickListener(this);
        btnG.setOnTouchListener(this);
        number = btnG.findViewById(R.id.idNumber);
        text = btnG.findViewById(R.id.idText);
        number.setText("#");
        text.setText("");

        btnSnd[0] = snd.load(R.raw.bt0);
        btnSnd[1] = snd.load(R.raw.bt1);
        btnSnd[2] = snd.load(R.raw.bt2);
        btnSnd[3] = snd.load(R.raw.bt3);
        btnSnd[4] = snd.load(R.raw.bt4);
        btnSnd[5] = snd.load(R.raw.bt5);
        btnSnd[6] = snd.load(R.raw.bt6);
        btnSnd[7] = snd.load(R.raw.bt7);
        btnSnd[8] = snd.load(R.raw.bt8);
        btnSnd[9] = snd.load(R.raw.bt9);

        sndA = snd.load(R.raw.btstar);
        sndG = snd.load(R.raw.btpound);

        // Long press on "0" replaces the typed zero with "+"
        btn[0].setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                vibrate();
                // Touch-down has already typed the 0 by the time this fires, so with "12" in the
                // field the text goes "120", then "12" after the delete, then "12+".
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS));
                return false;
            }
        });
    }

    /**
     * On API 21 and later, focusing the field no longer opens the soft keyboard; older versions
     * instead make the text selectable.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else { // API 11-20
            editText.setTextIsSelectable(true);
        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.backpace){
            if(longClick){
                longClick = false;
            }else{
                vibrate();
            }
            numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            // Hides backspace once the last character is gone; onTextChanged applies the same
            // rule.
            if (numberText.getText().length() == 0) {
                backpace.setVisibility(GONE);
            }
        }  else if(id == R.id.btn_call){
            vibrate();
            if(listener != null) {
                // Passes the text as typed, including any *, # or +, with no checks.
                listener.onCall(numberText.getText().toString());
            }
        }

    }

    /**
     * Called from onTouch on touch-down; it reads the touched key's own label, so one method
     * serves all twelve keys.
     */
    public void numberClick(View view){

        vibrate();

        TextView number = view.findViewById(R.id.idNumber);
        if(sound) {
            playSound(number.getText().toString());
        }

        dispatchKey(number.getText().toString());
        backpace.setVisibility(View.VISIBLE);
    }

    /**
     * Maps a key label to the matching key event; any other label falls through the switch and
     * types nothing.
     */
    private void dispatchKey(String key){
        switch(key){
            case "0":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
                break;
            case "1":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
                break;
            case "2":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
                break;
            case "3":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
                break;
            case "4":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
                break;
            case "5":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
                break;
            case "6":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_6));
                break;
            case "7":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
                break;
            case "8":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8));
                break;
            case "9":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
                break;
            case "*":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_STAR));
                break;
            case "#":
                numberText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POUND));
                break;

        }
    }

    /**
     * Sound ids returned by SoundManager.load and filled in initButtons; sndA is the star tone and
     * sndG the pound tone.
     */
    int btnSnd[];
    int sndA;
    int sndG;


    private void playSound(String number){
        if(number.equals("*")){
            snd.play(sndA);
        } else if(number.equals("#")){
            snd.play(sndG);
        }else {
            // Labels other than * and # are the digits set in initButtons, so parseInt yields 0-9;
            // for example "7" plays btnSnd[7], loaded from bt7.
            int x = Integer.parseInt(number);
            snd.play(btnSnd[x]);
        }
    }

    public void vibrate(){
        if(vibration) {
            // Looked up on each key press; gives a 100 ms pulse, and is skipped when no vibrator
            // service is returned.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        }
    }

    public void clear() {
        // Emptying the field runs onTextChanged, which hides backspace.
        numberText.setText("");
    }

    public void setOnCallKeyListener(Dialpad.OnCallKeyListener listener){
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A pressed key takes the primary color and is typed at once; release or cancel
            // restores the square background.
            view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            numberClick(view);
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
                || motionEvent.getAction() == MotionEvent.ACTION_UP) {
           view.setBackgroundResource(R.drawable.square);
        }
        // Returning false leaves the touch unconsumed so click and long-click detection still run,
        // which the 0 key's long press depends on.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs on every edit, including dispatched key events and clear, so backspace visibility
        // follows whether the field holds text.
        if (numberText.getText().length() == 0) {
            backpace.setVisibility(GONE);
        } else {
            backpace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public interface OnCallKeyListener{
        void onCall(String phoneNumer);
    }
}
