/*
 * A button that steps through four states on each click, shows a different repeat drawable for
 * each state when its drawable state is rebuilt, and shrinks a little while pressed.
 */
package com.galratix.SpeedChangeMusicPlayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

public class ToggleButton4states extends Button {
	/**
	 * Current state, 0 to 3; each value picks one background in onCreateDrawableState.
	 */
	int state=0;
	public ToggleButton4states(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.rgb(255, 255, 255));
	}
	// Cycles through the four repeat states 0..3
	private void cycleState(){
		state++;
		if (state>3){
			state=0;
		}
	}
	public int getState(){
		return state;
	}
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
        // The background is chosen on every drawable-state rebuild, so a changed state shows after
        // the next refresh such as a press.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        if (state==0){
        	this.setBackgroundResource(R.drawable.comp40_100x100repeatall);
        }else if(state==1){
        	this.setBackgroundResource(R.drawable.comp40_100x100repeat1);
        }else if(state==2){
        	this.setBackgroundResource(R.drawable.comp40_100x100repeat1pause);
        }else if(state==3){
        	this.setBackgroundResource(R.drawable.comp40_100x100repeatno);        	
        }
        return drawableState;
    }
	@Override
	public boolean performClick() {
	    // The state moves on before listeners run, so getState in a click handler already returns
	    // the new value, for example 3 becoming 0.
	    cycleState();
	    return super.performClick();
	}
	
	@Override
	public void setPressed(boolean pressed) {
	    if (pressed) {
	        setScaleY(0.95f);
	        setScaleX(0.95f);
	    } else {
	        setScaleY(1.0f);
	        setScaleX(1.0f);
	    }
	    // On release the button is set back to full size and a 50 ms scale from 0.95 to 1.0 around
	    // its centre is played.
	    if (!pressed) {
	        ScaleAnimation firstAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        firstAnimation.setDuration(50);
	        startAnimation(firstAnimation);
	    }
	 
	    super.setPressed(pressed);
	}
	public void setState(int istate){
		// The value is stored as given; a value outside 0..3 matches no branch and keeps the old
		// background, and the next click wraps it to 0 when it passes 3.
		state=istate;
	}
}
