/*
 * Fills a contact row's name and status text. It reuses a holder kept in the view's tag, so the
 * two findViewById lookups run once per view. Subclasses supply getStatusText and may replace
 * createViewHolder.
 */
package com.dorrotro.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dorrotro.android.data.roster.AbstractContact;
import com.garderix.m5f.SymphonyMobile.R;

/**
 * Fills a contact's row: its name and a status line. The row's view holder is kept as its tag.
 */
public abstract class ClientContactInflater {

    final Activity activity;

    public ClientContactInflater(Activity activity) {
        this.activity = activity;
    }

    ViewHolder createViewHolder(int position, View view) {
        return new ViewHolder(view);
    }

    abstract String getStatusText(AbstractContact abstractContact);

    public void getView(View view, AbstractContact abstractContact) {
        // A view with no ViewHolder tag, whether new or tagged with something else, gets one here;
        // the position passed is 0 in every case.
        if (!(view.getTag() instanceof ViewHolder)) {
            view.setTag(createViewHolder(0, view));
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.name.setText(abstractContact.getName());
        viewHolder.status.setText(getStatusText(abstractContact));
    }

    static class ViewHolder {
        final TextView name;
        final TextView status;

        ViewHolder(View view) {
            name = view.findViewById(R.id.name);
            status = view.findViewById(R.id.status);
        }
    }
}
