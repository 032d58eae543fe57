/*
 * First page of the first tutorial. It inflates its layout, sets the Futura asset font on the
 * title and two text views, and starts the frame animation used as the image's background. It
 * handles no input.
 */
package com.garderix.m5f.SymphonyMobile;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FTOneFirst extends Fragment {
    Typeface futstdbook;
    TextView title, text1, text2;
    ImageView tutogif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ac_tofisrt, container, false);

        // getActivity() is non-null while onCreateView runs. The typeface is reloaded from assets
        // on each view creation.
        futstdbook = Typeface.createFromAsset(getActivity().getAssets(), "font/FuturaStd-Book.otf");

        tutogif = (ImageView) v.findViewById(R.id.imageView1);
        title = (TextView) v.findViewById(R.id.title);
        text1 = (TextView) v.findViewById(R.id.text1);
        text2 = (TextView) v.findViewById(R.id.text2);

        title.setTypeface(futstdbook);
        text1.setTypeface(futstdbook);
        text2.setTypeface(futstdbook);

        tutogif.setBackgroundResource(R.drawable.tuto1);
        // The cast requires R.drawable.tuto1 to be an AnimationDrawable. start() can run right
        // away because the drawable was just set as the background.
        AnimationDrawable frame = (AnimationDrawable) tutogif.getBackground();
        frame.start();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
