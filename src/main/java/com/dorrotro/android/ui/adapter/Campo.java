package com.dorrotro.android.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garderix.m5f.SymphonyMobile.R;
import com.dorrotro.android.ui.ChatViewer;

/**
 * Input bar that places its children by hand in change() rather than by FrameLayout gravity:
 * attachButton on the left, then recordButton and/or the text field messageField, with sendButton
 * or deleteButton at the right edge.
 */
public class Campo extends FrameLayout {
	private Button deleteButton; 
	private Button sendButton;  
	private Button recordButton;  
	private Button attachButton;  
    private EditText messageField;
    private FrameLayout separator;
    private FrameLayout frameLayout;
    private RelativeLayout content_chronometer;
    private int separa;
    private OnTextChangedListener onTextChangedListener;
    int fx,fy, lx, ly;
    final int HEIGHT_MIN=30;
    final float PORCENTAJE_HEIGHT=(float) 0.0,  PORCENTAJE_WIDTH_BUTTON=(float) 0.0;
    
	public Campo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Campo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public Campo(Context context) {
        super(context);
        init(context);
    }
   
    /**
     * Children draw in the order added, so each later one is drawn above the earlier ones.
     * recordButton is added last so it stays above messageField and the chronometer when moved.
     */
    private void init(Context context) {
    	content_chronometer=new RelativeLayout(context);
    	frameLayout=new FrameLayout(getContext());
        separator=new FrameLayout(context);
        attachButton= new Button(context);
        recordButton=new Button(context);
        sendButton= new Button(context);
        deleteButton=new Button(context);
        messageField=new EditText(context);
        deleteButton.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        addView(attachButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	addView(content_chronometer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(messageField, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(recordButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    /**
     * super places the children first, then change() overwrites every position on each layout
     * pass.
     */
    protected synchronized void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        change(l, t, r, b);
    }
    
    public int getAttachButtonRight(){
    	return attachButton.getRight();
    }
    
    public  int getWidth_child(){
    	return width_child;
    }
    /**
     * Each call creates a new Chronometer; stopChronometer removes it again with removeAllViews().
     */
    public void addChronometer(){
    	chronometer=new Chronometer(getContext());
    	content_chronometer.addView(chronometer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    	chronometer.start();
    	frameLayout.setVisibility(View.VISIBLE);
    	chronometer.setTextColor(getResources().getColor(R.color.white_));
    	chronometer.setGravity(Gravity.CENTER);
    	
    }
    
    public int stopChronometer(){
    	// Returns the second colon-separated field of the chronometer text, e.g. "01:23" gives 23.
    	String[] fields=chronometer.getText().toString().split(":");
    	frameLayout.setVisibility(View.GONE);
    	chronometer.stop();
    	content_chronometer.removeAllViews();
    	return Integer.parseInt(fields[1]);
    }
    
    boolean first=true;
    private  int width_child=60, width_child_send=120;
    
    /**
     * All sizes come from the bar height. With height 100: width_child 100, top_button 0, top_text
     * 10, messageField and sendButton 85 high, and separa 8+100+8 = 116.
     */
    public void change(int l, int t, int r, int b){
        int width=r-l,  height=b-t;
        // Registers this instance in the static ChatViewer.campo on every layout pass.
        ChatViewer.campo=this;
        height_child=height;
        width_child=height_child;
        top_text=height*1/10;
        top_button=(height-width_child)/2;
        attachButton.layout(8, top_button, 8+width_child, top_button+width_child);
        separator.layout(width_child, top_button, width_child+28, top_button+width_child);
        separa=8+width_child+8;
        sendButton.layout(width-8-width_child_send, top_text, width-8, top_text+85*height_child/100);
        sendButton.setGravity(Gravity.CENTER);
        deleteButton.layout(width-12-width_child+40, top_button+15, width-12, top_button+width_child-15);
        // When first is true, recordButton and the separator show and messageField starts after it.
        // Otherwise recordButton is hidden, sendButton shows, and messageField ends width_child_send+16
        // from the right to leave room for it.
        if(first){
        	separator.setVisibility(View.VISIBLE);
        	recordButton.setVisibility(View.VISIBLE);
        	sendButton.setVisibility(View.GONE);
            messageField.layout(separa+width_child+5, top_text, width-8, top_text+85*height_child/100);
        	
        }
        else{
        	separator.setVisibility(View.GONE);
        	sendButton.setVisibility(View.VISIBLE);
        	recordButton.setVisibility(View.GONE);
        	messageField.layout(separa, top_text, width-16-width_child_send, top_text+85*height_child/100);
        }
        // recordButtonX >= 0 means moveRecordButton has moved it, so a layout pass keeps that position instead
        // of resetting it.
        if(recordButtonX<0)
        	 recordButton.layout(separa, top_button, separa+width_child, top_button+width_child);
        separator.setBackgroundResource(R.drawable.separator_blue_icon);
        messageField.setBackgroundResource(R.drawable.textactive);
        messageField.setTextColor(getResources().getColor(R.color.white_));
        attachButton.setBackgroundResource(R.drawable.cargar_sym_msg);
        recordButton.setBackgroundResource(R.drawable.grabar_sym_msg);
        sendButton.setText(R.string.send);
        sendButton.setBackgroundResource(R.drawable.textactive);
        sendButton.setTextColor(getResources().getColor(R.color.white_));
        deleteButton.setBackgroundResource(R.drawable.delete_sym_msg);
        frameLayout.layout(separa+width_child, top_text, width-8, top_text+85*height_child/100);
        frameLayout.setBackgroundResource(R.drawable.rectangle_red);
        
    }
    
    Chronometer chronometer;
    /**
     * cancel=true swaps the text field for deleteButton; sendButton is hidden in both cases.
     */
    public void setCancel(boolean cancel){
    	messageField.setVisibility(cancel?View.GONE:View.VISIBLE);
    	deleteButton.setVisibility(cancel?View.VISIBLE:View.GONE);
    	sendButton.setVisibility(View.GONE);
    	
    }

   
    /**
     * Stores the mode and re-runs change() at once with the current bounds.
     */
    public void move(boolean first){
    	this.first=first;
        change(getLeft(), getTop(), getRight(), getBottom());
    }
    
    public Button getAttachButton(){
    	return attachButton;
    }
    
    public Button getRecordButton(){
    	return recordButton;
    }
    
    public Button getSendButton(){
    	return sendButton;
    }
    
    public EditText getMessageField() {
        return messageField;
    }
    
    int recordButtonX=-1;
    boolean move=true;
    
    /**
     * The x position holds across layout passes until resetRecordButton sets recordButtonX back to -1.
     */
    public synchronized void moveRecordButton(int x){
    	move=true;
    	recordButtonX=x;
    	recordButton.layout(recordButtonX, top_button, recordButtonX+width_child, top_button+width_child);
    }
    
    public void resetRecordButton(){
    	move=false;
		recordButtonX=-1;
	   	recordButton.layout(separa, top_button, separa+width_child, top_button+width_child);
    }
    
    int top_button=0, top_text=0, height_child=0, last_size_edit=0, reciente_size_edit=0;
    
    /**
     * One deleteButton width to the left of deleteButton's left edge.
     */
    public int getZoneToReject(){
    	return deleteButton.getLeft()-deleteButton.getWidth();
    }
    
    public void addOnTextChangedListener(OnTextChangedListener onTextChangedListener){
    	this.onTextChangedListener=onTextChangedListener;
    }
}
