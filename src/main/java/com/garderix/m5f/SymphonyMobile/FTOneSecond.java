/*
 * Second page of the first tutorial, with the same font and animation setup as its sibling pages.
 * A tap on the text12 view opens the activation screen and finishes the host activity.
 */
package com.garderix.m5f.SymphonyMobile;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FTOneSecond extends Fragment implements View.OnClickListener {
    Typeface futstdbook;
    TextView title, text1, text2;
    ImageView tutogif2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ac_tosecond, container, false);

        futstdbook = Typeface.createFromAsset(getActivity().getAssets(), "font/FuturaStd-Book.otf");

        tutogif2 = (ImageView) v.findViewById(R.id.imageView1);
        title = (TextView) v.findViewById(R.id.title1);
        text1 = (TextView) v.findViewById(R.id.text11);
        text2 = (TextView) v.findViewById(R.id.text12);

        title.setTypeface(futstdbook);
        text1.setTypeface(futstdbook);
        text2.setTypeface(futstdbook);

        tutogif2.setBackgroundResource(R.drawable.tuto11);
        AnimationDrawable frame = (AnimationDrawable) tutogif2.getBackground();
        frame.start();

        // Only text2 is given this listener, so onClick needs just the text12 case; any other id
        // does nothing.
        text2.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text12:
                Intent intent = new Intent(getActivity(), nActivation.class);
                // The host activity is finished after starting activation, so pressing back there
                // does not return to the tutorial.
                getActivity().startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}
