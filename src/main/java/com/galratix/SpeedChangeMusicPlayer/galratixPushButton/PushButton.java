/*
 * Gives a button press feedback. While pressed it is shrunk to 95%, and on release it returns to
 * full size and plays a 50 ms scale animation from 95% back to 100% around its centre.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixPushButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

public class PushButton extends Button {

    public PushButton(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    @Override
    public void setPressed(boolean pressed) {

        if (pressed) {
            setScaleY(0.95f);
            setScaleX(0.95f);
        } else {
            setScaleY(1f);
            setScaleX(1f);
        }
        if (! pressed) {
            Animation anim = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(50);
            startAnimation(anim);
        }
        // The superclass call runs for both states, so the Button keeps its normal pressed-state
        // handling.
        super.setPressed(pressed);

    }
}
