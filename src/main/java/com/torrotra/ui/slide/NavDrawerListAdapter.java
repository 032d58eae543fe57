/*
 * Draws the slide-menu rows from a list of NavDrawerItem. For each position, getView reuses or
 * inflates the row layout and applies the font given by setFont. It then sets the icon, title,
 * counter, highlight and separator from the item and from the index kept by setItemSelected. Each
 * of these is set in both branches on every call, so a recycled row never keeps the look of the
 * row it drew before.
 */
package com.torrotra.ui.slide;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garderix.m5f.SymphonyMobile.R;

import java.util.ArrayList;

/**
 * Adaptador para los items de la lista del SlideMenu
 */
public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private boolean onSettings = false;
	/**
	 * -1 matches no position, so no row is highlighted until setItemSelected is called.
	 */
	private int itemSelected = -1;
    /**
     * Stays null until setFont is called; getView applies it to the three text views of each row.
     */
    private Typeface futstdbook;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids run from 0 to getCount()-1.
		return position;
	}

    @Override
	public synchronized View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent. Every row uses this same layout, so any convertView
            // handed back can be reused as is.
            convertView = mInflater.inflate(R.layout.ac_symphony_drawer_list_item, null);
		}
		
        ImageView imgIcon = (ImageView) convertView.findViewById(androidx.media.R.id.icon);
		TextView textTitle = (TextView) convertView.findViewById(R.id.title_);
		final TextView textCounter = (TextView) convertView.findViewById(com.garderix.m5f.SymphonyMobile.R.id.counter);
		TextView pico = (TextView) convertView.findViewById(com.garderix.m5f.SymphonyMobile.R.id.pico_llave);
        textTitle.setTypeface(futstdbook);
        textCounter.setTypeface(futstdbook);
        pico.setTypeface(futstdbook);

        // The selected row gets getIcon(false), the white icon, which sits on the seleccion_
        // background set below; every other row gets the blue icon.
        if(position == itemSelected)  imgIcon.setImageResource(navDrawerItems.get(position).getIcon(false));
        else imgIcon.setImageResource(navDrawerItems.get(position).getIcon(true));

		
		textTitle.setText(navDrawerItems.get(position).getTitle());
		String contador = navDrawerItems.get(position).getCount();
		//en posicion 8 se muestra el pico en lugar del contador
        if (position == 8) {
            textCounter.setVisibility(View.GONE);
            pico.setVisibility(View.VISIBLE);
        }else{
            textCounter.setVisibility(View.VISIBLE);
            pico.setVisibility(View.GONE);
        }
		// This runs after the position-8 branch, so row 8 keeps its counter hidden here too. A null,
		// empty or "0" count hides the counter on every row, and any other count shows it on the
		// other rows.
		if(contador==null || position == 8){
            textCounter.setVisibility(View.GONE);
        }else {
			if (contador.equals("") || contador.equals("0")){
				textCounter.setVisibility(View.GONE);
			}
			else {
				// Counts longer than two characters are capped: "7" and "42" show as they are,
				// while "100" shows "99+".
				if (contador.length() > 2) textCounter.setText("99+");
				else textCounter.setText(contador);
				textCounter.setVisibility(View.VISIBLE);
			}
		}
        // Both branches set the background and the title color, because a recycled view may still
        // carry the highlight of another row.
        if(position == itemSelected){
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(com.garderix.m5f.SymphonyMobile.R.id.item_background);
            relativeLayout.setBackgroundResource(com.garderix.m5f.SymphonyMobile.R.color.seleccion_);
            textTitle.setTextColor(context.getResources().getColor(com.garderix.m5f.SymphonyMobile.R.color.white_));
        }
        else{
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(com.garderix.m5f.SymphonyMobile.R.id.item_background);
            relativeLayout.setBackgroundResource(android.R.color.transparent);
            textTitle.setTextColor(context.getResources().getColor(com.garderix.m5f.SymphonyMobile.R.color.header_));
        }

		//Agregar el separador dentro de menu 5 items
        if(position == 4) {
            FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.separator_2);
            frameLayout.setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.separator_2).setVisibility(View.GONE);
        }

		return convertView;
	}

    public boolean isOnSettings() {
        return onSettings;
    }

    public void setOnSettings(boolean onSettings) {
        this.onSettings = onSettings;
    }

    public void changeOnSettings(){
        onSettings = !onSettings;
    }

    public int getItemSelected() {
        return itemSelected;
    }

    public synchronized void setItemSelected(int itemSelected) {
        // This only stores the index and does not redraw the list, so callers must notify the
        // adapter before the highlight moves.
        if(itemSelected != this.itemSelected) this.itemSelected = itemSelected;
    }

    public void setFont(Typeface futstdbook){
        this.futstdbook = futstdbook;
    }


}
