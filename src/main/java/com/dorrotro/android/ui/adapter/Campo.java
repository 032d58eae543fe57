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
 * Input bar that places its children by hand in change() rather than by FrameLayout gravity: b1_
 * on the left, then b2_ and/or the text field f, with b3_ or b4_ at the right edge.
 */
public class Campo extends FrameLayout {
	private Button b4_; 
	private Button b3_;  
	private Button b2_;  
	private Button b1_;  
    private EditText f;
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
     * Children draw in the order added, so each later one is drawn above the earlier ones. b2_ is
     * added last so it stays above f and the chronometer when moved.
     */
    private void init(Context context) {
    	content_chronometer=new RelativeLayout(context);
    	frameLayout=new FrameLayout(getContext());
        separator=new FrameLayout(context);
        b1_= new Button(context);
        b2_=new Button(context);
        b3_= new Button(context);
        b4_=new Button(context);
        f=new EditText(context);
        b4_.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        addView(b1_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(b4_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(b3_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	addView(content_chronometer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(f, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(b2_, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    /**
     * super places the children first, then change() overwrites every position on each layout
     * pass.
     */
    protected synchronized void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        change(l, t, r, b);
    }
    
    public int getX_B1(){
    	return b1_.getRight();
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
    	String[] aa=chronometer.getText().toString().split(":");
    	frameLayout.setVisibility(View.GONE);
    	chronometer.stop();
    	content_chronometer.removeAllViews();
    	return Integer.parseInt(aa[1]);
    }
    
    boolean first=true;
    private  int width_child=60, width_child_send=120;
    
    /**
     * All sizes come from the bar height. With height 100: width_child 100, top_button 0, top_text
     * 10, f and b3_ 85 high, and separa 8+100+8 = 116.
     */
    public void change(int l, int t, int r, int b){
        int width=r-l,  height=b-t;
        // Registers this instance in the static ChatViewer.campo on every layout pass.
        ChatViewer.campo=this;
        height_child=height;
        width_child=height_child;
        top_text=height*1/10;
        top_button=(height-width_child)/2;
        b1_.layout(8, top_button, 8+width_child, top_button+width_child);
        separator.layout(width_child, top_button, width_child+28, top_button+width_child);
        separa=8+width_child+8;
        b3_.layout(width-8-width_child_send, top_text, width-8, top_text+85*height_child/100);
        b3_.setGravity(Gravity.CENTER);
        b4_.layout(width-12-width_child+40, top_button+15, width-12, top_button+width_child-15);
        // When first is true, b2_ and the separator show and f starts after b2_. Otherwise b2_ is
        // hidden, b3_ shows, and f ends width_child_send+16 from the right to leave room for it.
        if(first){
        	separator.setVisibility(View.VISIBLE);
        	b2_.setVisibility(View.VISIBLE);
        	b3_.setVisibility(View.GONE);
            f.layout(separa+width_child+5, top_text, width-8, top_text+85*height_child/100);
        	
        }
        else{
        	separator.setVisibility(View.GONE);
        	b3_.setVisibility(View.VISIBLE);
        	b2_.setVisibility(View.GONE);
        	f.layout(separa, top_text, width-16-width_child_send, top_text+85*height_child/100);
        }
        // x_b2 >= 0 means changeX_B2 has moved b2_, so a layout pass keeps that position instead
        // of resetting it.
        if(x_b2<0)
        	 b2_.layout(separa, top_button, separa+width_child, top_button+width_child);
        separator.setBackgroundResource(R.drawable.separator_blue_icon);
        f.setBackgroundResource(R.drawable.textactive);
        f.setTextColor(getResources().getColor(R.color.white_));
        b1_.setBackgroundResource(R.drawable.cargar_sym_msg);
        b2_.setBackgroundResource(R.drawable.grabar_sym_msg);
        b3_.setText(R.string.send);
        b3_.setBackgroundResource(R.drawable.textactive);
        b3_.setTextColor(getResources().getColor(R.color.white_));
        b4_.setBackgroundResource(R.drawable.delete_sym_msg);
        frameLayout.layout(separa+width_child, top_text, width-8, top_text+85*height_child/100);
        frameLayout.setBackgroundResource(R.drawable.rectangle_red);
        
    }
    
    Chronometer chronometer;
    /**
     * cancel=true swaps the text field for b4_; b3_ is hidden in both cases.
     */
    public void setCancel(boolean cancel){
    	f.setVisibility(cancel?View.GONE:View.VISIBLE);
    	b4_.setVisibility(cancel?View.VISIBLE:View.GONE);
    	b3_.setVisibility(View.GONE);
    	
    }

   
    /**
     * Stores the mode and re-runs change() at once with the current bounds.
     */
    public void move(boolean first){
    	this.first=first;
        change(getLeft(), getTop(), getRight(), getBottom());
    }
    
    public Button getB1_(){
    	return b1_;
    }
    
    public Button getB2_(){
    	return b2_;
    }
    
    public Button getB3_(){
    	return b3_;
    }
    
    public EditText getF() {
        return f;
    }
    
    int x_b2=-1;
    boolean move=true;
    
    /**
     * The x position holds across layout passes until change0_B2 sets x_b2 back to -1.
     */
    public synchronized void changeX_B2(int x){
    	move=true;
    	x_b2=x;
    	b2_.layout(x_b2, top_button, x_b2+width_child, top_button+width_child);
    }
    
    public void change0_B2(){
    	move=false;
		x_b2=-1;
	   	b2_.layout(separa, top_button, separa+width_child, top_button+width_child);
    }
    
    int top_button=0, top_text=0, height_child=0, last_size_edit=0, reciente_size_edit=0;
    
    /**
     * One b4_ width to the left of b4_'s left edge.
     */
    public int getZoneToReject(){
    	return b4_.getLeft()-b4_.getWidth();
    }
    
    public void addOnTextChangedListener(OnTextChangedListener onTextChangedListener){
    	this.onTextChangedListener=onTextChangedListener;
    }
}
