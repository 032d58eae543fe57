/*
 * Moves a meeting's comment dialog from its first prompt to the feedback-entry step when clicked.
 * It holds the dialog's views along with the meeting, the measured distance and the
 * MeetingFragment.CellLocationTask that supplies coordinates. These fields are the shared state
 * that the SendCommentListener and DismissCommentListener it installs later read through their
 * step reference.
 */
package com.torrotra.ui.gps;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garderix.m5f.SymphonyMobile.R;

class FeedbackStepListener implements View.OnClickListener{
    final TextView commentTitle;
    final View parentView;
    final TextView originalTitle;
    final EditText commentInput;
    final Button okButton;
    final Meeting meeting;
    final int finalDistance;
    final Dialog commentDialog;
    final TextView alertText;
    final Button cancelButton;

    final MeetingFragment.CellLocationTask cellLocationTask;
    /**
     * comment_1 is set to "1" on click, and comment_2 receives the typed text in
     * SendCommentListener, which sends both.
     */
    String comment_1,comment_2;

    FeedbackStepListener(TextView commentTitle, View parentView, TextView originalTitle, EditText commentInput,
                         Button okButton, Meeting meeting, int finalDistance, Dialog commentDialog, TextView alertText, Button cancelButton, MeetingFragment.CellLocationTask cellLocationTask) {
        this.commentTitle = commentTitle;
        this.parentView = parentView;
        this.originalTitle = originalTitle;
        this.commentInput = commentInput;
        this.okButton = okButton;
        this.meeting = meeting;
        this.finalDistance = finalDistance;
        this.commentDialog = commentDialog;
        this.alertText = alertText;
        this.cancelButton = cancelButton;
        this.cellLocationTask = cellLocationTask;
    }

    @Override
    public void onClick(View view) {
        comment_1 = "1";
        cellLocationTask.firstdialog=false;
        commentTitle.setText(R.string.retroalimentar);
        parentView.setVisibility(View.VISIBLE);
        originalTitle.setVisibility(View.GONE);
        commentInput.setVisibility(View.VISIBLE);
        okButton.setText(R.string.next);
        // The same OK button is rewired, so its next press validates and sends the comment instead
        // of repeating this step.
        okButton.setOnClickListener(new SendCommentListener(this));
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(new DismissCommentListener(this));
    }
}
