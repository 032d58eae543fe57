/*
 * Handles the OK press of the feedback step. A comment of 1 to 255 characters is sent; anything
 * else keeps the dialog open with a warning. Sending passes both comments through the fragment's
 * changeString and starts a GpsChangeMetting task with the meeting, the current time in 24-hour
 * form and the task's coordinates as strings.
 */
package com.torrotra.ui.gps;

import android.view.View;

import com.garderix.m5f.SymphonyMobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class SendCommentListener implements View.OnClickListener{

    final FeedbackStepListener step;


    SendCommentListener(FeedbackStepListener step) {
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        step.comment_2=step.commentInput.getText().toString();
        if(step.comment_2.length()>0&&
                step.comment_2.length()<256){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            step.comment_1= step.cellLocationTask.fragment.changeString(step.comment_1);
            step.comment_2= step.cellLocationTask.fragment.changeString(step.comment_2);
            step.cellLocationTask.fragment.new GpsChangeMetting(step.meeting, sdf.format(new Date()),
                    ""+step.cellLocationTask.latitude,
                    ""+step.cellLocationTask.longitude,step.cellLocationTask.pos, R.drawable.checkout,
                    step.comment_1,step.comment_2,step.cellLocationTask.cuentaGSM,step.finalDistance).execute();
            step.commentDialog.dismiss();
        }
        else{
            // For example, a 300-character comment shows the characters_max text followed by "
            // 300", and the dialog stays open for editing.
            if(step.comment_2.length()==0)
                step.alertText.setText(R.string.write_comments);
            else
                step.alertText.setText(step.cellLocationTask.fragment.getString(R.string.characters_max)
                        + " "+step.comment_2.length());
            step.alertText.setVisibility(View.VISIBLE);
        }
    }
}
