/*
 * First page of the second tutorial. It sets the Futura font on the title and a single body text
 * view and starts the background frame animation, with no click handling.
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

public class FTSecondFirst extends Fragment {
    Typeface futstdbook;
    TextView title, text1;
    ImageView tutogif;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ac_tosefirst, container, false);

        futstdbook = Typeface.createFromAsset(getActivity().getAssets(), "font/FuturaStd-Book.otf");

        tutogif = (ImageView) v.findViewById(R.id.imageView1);
        title = (TextView) v.findViewById(R.id.title);
        // Unlike the other pages, this layout has one body text view, looked up under the
        // text1tuto2 id.
        text1 = (TextView) v.findViewById(R.id.text1tuto2);


        title.setTypeface(futstdbook);
        text1.setTypeface(futstdbook);


        tutogif.setBackgroundResource(R.drawable.tuto21);
        // The cast requires R.drawable.tuto21 to be an AnimationDrawable.
        AnimationDrawable frame = (AnimationDrawable) tutogif.getBackground();
        frame.start();

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
