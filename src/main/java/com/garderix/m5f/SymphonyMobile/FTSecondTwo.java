/*
 * Last page of the second tutorial. It sets the font, starts the animation, and passes a tap on
 * the text12 view to the host activity through TutorialFragmentListener instead of navigating
 * itself. onAttach requires the host to implement that listener, so placing this fragment in any
 * other activity fails at attach time.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FTSecondTwo extends Fragment implements View.OnClickListener, SymphonyConstants {
    Typeface futstdbook;
    TextView title, text1, text2;
    ImageView tutogif;
    private TutorialFragmentListener mListener;

    /**
     * Implemented by the hosting activity. onClickNext runs once per tap on text12.
     */
    public interface TutorialFragmentListener {
        void onClickNext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ac_tosetwo, container, false);

        futstdbook = Typeface.createFromAsset(getActivity().getAssets(), "font/FuturaStd-Book.otf");

        tutogif = (ImageView) v.findViewById(R.id.imageView1);
        title = (TextView) v.findViewById(R.id.title1);
        text1 = (TextView) v.findViewById(R.id.text1tuto2);
        text2 = (TextView) v.findViewById(R.id.text12);

        title.setTypeface(futstdbook);
        text1.setTypeface(futstdbook);
        text2.setTypeface(futstdbook);

        tutogif.setBackgroundResource(R.drawable.tuto22);
        AnimationDrawable frame = (AnimationDrawable) tutogif.getBackground();
        frame.start();

        text2.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws a RuntimeException before any view is created when the host does not implement
        // TutorialFragmentListener.
        if (!(context instanceof TutorialFragmentListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement GPSLoginListener");
        }
        mListener = (TutorialFragmentListener)context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text12:
                // The check covers a click that arrives when no attach has set the listener.
                if(null != mListener) {
                    mListener.onClickNext();
                }
                break;
        }
    }
}
