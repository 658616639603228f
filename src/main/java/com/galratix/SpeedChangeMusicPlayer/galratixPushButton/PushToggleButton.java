/*
 * Gives a toggle button press feedback. While pressed it is shrunk to 95%, and on release it
 * returns to full size and plays a 50 ms growth animation back to 100%.
 */
package com.galratix.SpeedChangeMusicPlayer.galratixPushButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ToggleButton;

public class PushToggleButton extends ToggleButton {

    public PushToggleButton(Context context, AttributeSet attrs) {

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
            // Both pivots are RELATIVE_TO_SELF at 0.5, so the growth is centred on the button
            // rather than on its top-left corner.
            Animation anim = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(50);
            startAnimation(anim);
        }
        super.setPressed(pressed);

    }
}
