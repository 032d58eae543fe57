/*
 * Supplies a ListView with one row per ItemFileRec, showing each item's name and highlighting the
 * row whose position equals the index given at construction. The highlight cannot change
 * afterwards, so RecFragment builds a new adapter whenever the selection moves.
 */
package com.torrotra.ui.rec;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garderix.m5f.SymphonyMobile.R;

import java.util.ArrayList;

public class ItemFileRecAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<ItemFileRec> items;
	private int selected_before;
	/**
	 * Position to highlight; -1 matches no row, so nothing is highlighted.
	 */
	private int selected;

	public ItemFileRecAdapter(Activity activity,
			ArrayList<ItemFileRec> items, int selected) {
		this.activity = activity;
		this.items = items;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the id stored in the item, which RecFragment sets to the file's index in the
		// directory listing plus one, not the row position.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		Log.e("ItemFileRecAdapter", "position " + position + ", selected: " + selected);
		
		// Inflates only when the ListView offers no recycled row; a recycled row keeps its old
		// colours until the branch below resets them.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.ac_symphony_list_item_rec, null);
		}

		ItemFileRec item = items.get(position);

		// Nombre
		TextView nombre = (TextView) vi.findViewById(R.id.nombre);
		
		// The selected row gets the header background with white text; other rows, recycled
		// ones too, get no background and header-coloured text.
		if(selected==position){             
           vi.setBackgroundResource(R.color.header_);
           nombre.setTextColor(vi.getResources().getColor(R.color.white_));
        }else{
            vi.setBackgroundResource(0);
            nombre.setTextColor(vi.getResources().getColor(R.color.header_));
        }
		
		nombre.setText(item.getNombre());

		return vi;
	}

}
