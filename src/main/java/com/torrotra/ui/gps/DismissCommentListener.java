/*
 * Cancel-button handler for the feedback comment step; it closes the dialog held by the
 * FeedbackStepListener it was built with.
 */
package com.torrotra.ui.gps;

import android.view.View;

class DismissCommentListener implements View.OnClickListener{
    final FeedbackStepListener step;

    DismissCommentListener(FeedbackStepListener step) {
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        step.commentDialog.dismiss();
    }
}
