/*
 * Builds a twelve-key dialpad view with a text display, feeding each press into a tone, a short
 * vibration, the display and an OnDialKeyListener. init inflates the keypad layout, labels the
 * keys from the parallel digits and texts arrays, and loads one sound per key into btnSnd in the
 * same index order. A key press is handled on touch-down in onTouch, which calls numberClick. The
 * hide button goes through onClick to the listener's onHide.
 */
package mx.net.torrotra.symphonycaller.utils;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mx.net.torrotra.symphonycaller.R;
import mx.net.torrotra.symphonycaller.dial.SoundManager;

public class Keypad extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener {
    private TextView display;
    private Button hide;
    private OnDialKeyListener listener;
	/**
	 * Index i of digits, texts, keys and btnSnd all refer to the same key: 0–9 are the digits, 10
	 * is star and 11 is pound.
	 */
	private String[] digits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#"};
	private String[] texts = {"+", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", "", ""};
    private LinearLayout[] keys;
    private SoundManager snd;
	int[] btnSnd;
    private Context context;

	public interface OnDialKeyListener {
        void onKey(String digit);
        void onHide();
    }

	public Keypad(Context context) {
		super(context);
        init (context);
	}

	public Keypad (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init (context);
    }

    public Keypad (Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init (context);
    }

    public void setListener(OnDialKeyListener listener) {
        this.listener = listener;
    }

    private void init(Context ctx) {
        context = ctx;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View marco = inflater.inflate(R.layout.keypad, null);
        addView(marco);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.ligth_gray));
        setPadding(0, 5, 0, 5);
        hide = (Button) marco.findViewById(R.id.btn_hide);
        hide.setOnClickListener(this);
        display = (TextView) marco.findViewById(R.id.key_display);
	    // display must be looked up before this call, since clear writes to it.
	    clear ();
        keys = new LinearLayout[12];
        keys[0] = (LinearLayout) marco.findViewById (R.id.key0);
        keys[1] = (LinearLayout) marco.findViewById (R.id.key1);
        keys[2] = (LinearLayout) marco.findViewById (R.id.key2);
        keys[3] = (LinearLayout) marco.findViewById (R.id.key3);
        keys[4] = (LinearLayout) marco.findViewById (R.id.key4);
        keys[5] = (LinearLayout) marco.findViewById (R.id.key5);
        keys[6] = (LinearLayout) marco.findViewById (R.id.key6);
        keys[7] = (LinearLayout) marco.findViewById (R.id.key7);
        keys[8] = (LinearLayout) marco.findViewById (R.id.key8);
        keys[9] = (LinearLayout) marco.findViewById (R.id.key9);
        keys[10] = (LinearLayout) marco.findViewById (R.id.keyStar);
        keys[11] = (LinearLayout) marco.findViewById (R.id.keyPound);

        for (int i = 0; i < 12; i++) {
            // Each key view holds its own key_number and key_text children, so the same ids
            // resolve separately within each key.
            TextView num = (TextView) keys[i].findViewById(R.id.key_number);
            TextView txt = (TextView) keys[i].findViewById(R.id.key_text);
            num.setText(digits[i]);
            txt.setText(texts[i]);
            keys[i].setOnTouchListener(this);
            keys[i].setOnClickListener(this);
        }

	    snd = new SoundManager (ctx);
        btnSnd = new int[12];

		btnSnd[0] = snd.load (R.raw.bt0);
		btnSnd[1] = snd.load (R.raw.bt1);
		btnSnd[2] = snd.load (R.raw.bt2);
		btnSnd[3] = snd.load (R.raw.bt3);
		btnSnd[4] = snd.load (R.raw.bt4);
		btnSnd[5] = snd.load (R.raw.bt5);
		btnSnd[6] = snd.load (R.raw.bt6);
		btnSnd[7] = snd.load (R.raw.bt7);
		btnSnd[8] = snd.load (R.raw.bt8);
		btnSnd[9] = snd.load (R.raw.bt9);
		btnSnd[10] = snd.load (R.raw.btstar);
		btnSnd[11] = snd.load (R.raw.btpound);
    }

    @Override
	public void onClick(View v) {
        if (v.getId() == R.id.btn_hide) {
            if (listener != null) {
                listener.onHide();
            }

        } else {
            // Key clicks only reset the key's background; the digit was already handled on
            // touch-down.
            v.setBackgroundResource(R.drawable.round_btn);
        }
	}

    public void numberClick(View v) {
	    TextView textBtn = (TextView) v.findViewById(R.id.key_number);
        // The digit is read back from the key label set in init, so playSound only ever sees 0–9,
        // * or #.
        String digit = textBtn.getText().toString();
        playSound(digit);
	    String disp = display.getText().toString();
	    // The display holds at most ten characters: once it has ten, the next press starts over,
	    // so "0123456789" followed by 5 shows "5".
	    if (disp.length() >= 10) {
            disp = "";
        }
        disp += textBtn.getText();
		display.setText(disp);

		// The listener gets every digit, regardless of the display reset above.
		if (listener != null) {
			listener.onKey(textBtn.getText().toString());
		}
    }

    private void playSound(String number) {
	    if (number.equals("*")) {
	    	snd.play(btnSnd[10]);
		} else if (number.equals("#")) {
		    snd.play(btnSnd[11]);
	    } else {
		    // Digits map straight to btnSnd indexes 0–9, while * and # use 10 and 11 as loaded in
		    // init.
		    int digit = Integer.parseInt(number);
		    snd.play(btnSnd[digit]);
	    }
    }

    public void vibrate() {
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.vibrate(100);
        }
    }

    public void clear() {
		display.setText("");
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            vibrate();
            v.setBackground(getResources().getDrawable(R.drawable.round_btn_blue));
            numberClick(v);
        } else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            v.setBackgroundResource(R.drawable.square);
        }
        // Returning false lets the view's own touch handling continue, so the tap still reaches
        // onClick.
        return false;
    }
}
