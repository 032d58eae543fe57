/*
 * Fills contact rows for the chat list on top of the base inflater. The constructor reads the
 * theme's primary and secondary text colors once. Each row's status text is the last message for
 * the contact's account and user. getView lets the base class fill the row first, then restyles
 * it: it clears the panel background when the contact has no active chat, decodes %20 in the name
 * and applies fixed header colors.
 */
package com.dorrotro.android.ui.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;

import com.garderix.m5f.SymphonyMobile.R;
import com.dorrotro.android.data.message.MessageManager;
import com.dorrotro.android.data.roster.AbstractContact;

public class ChatContactInflater extends ClientContactInflater {

    private final int textColorPrimary;
    private final int textColorSecondary;

    public ChatContactInflater(Activity activity) {
        super(activity);
        // Indexes 0 and 1 follow the order of this attribute array, and a missing attribute falls
        // back to color 0.
        TypedArray array = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.textColorPrimary, android.R.attr.textColorSecondary });
        textColorPrimary = array.getColor(0, 0);
        textColorSecondary = array.getColor(1, 0);
        // A TypedArray must be recycled once it has been read.
        array.recycle();
    }

    @Override
    ChatContactInflater.ViewHolder createViewHolder(int position, View view) {
        return new ChatContactInflater.ViewHolder(view);
    }

    
    @Override
    String getStatusText(AbstractContact abstractContact) {
    	if (MessageManager.getInstance().hasActiveChat(abstractContact.getAccount(),
                abstractContact.getUser()))
            return MessageManager.getInstance().getLastText(abstractContact.getAccount(),
                    abstractContact.getUser());
        else
            return MessageManager.getInstance().getLastText(abstractContact.getAccount(),
            		abstractContact.getUser());
    }
    
    @Override
    public void getView(View view, AbstractContact abstractContact) {
    	// The base call runs first, so the changes below are applied after it and win on the same
    	// views.
    	super.getView(view, abstractContact);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        
        if (!MessageManager.getInstance().hasActiveChat(abstractContact.getAccount(),
        		abstractContact.getUser())) {
            // Only the background is cleared here; an active chat's row keeps whatever background
            // it already has.
            viewHolder.panel.setBackgroundDrawable(null);
        }
        // Each encoded space becomes a real one, e.g. "first%20last" shows as "first last".
        viewHolder.name.setText(viewHolder.name.getText().toString().replace("%20", " "));
        viewHolder.name.setTextColor(activity.getResources().getColor(R.color.header_));
        viewHolder.status.setTextColor(activity.getResources().getColor(R.color.header_dial));
    }

    static class ViewHolder extends ClientContactInflater.ViewHolder {
        final View panel;

        public ViewHolder(View view) {
            super(view);
            panel = view.findViewById(R.id.panel);
        }
    }
}
