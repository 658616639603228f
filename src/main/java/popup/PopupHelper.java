/*
 * Wraps one PopupWindow that is built with the activity's context and reports its own dismissal to
 * this object. Callers can set the content, width and gravity in any order. show() then finds an
 * anchor view in the activity and places the popup over it.
 */
package popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Holds one PopupWindow for an activity. The window exists from construction, so callers can set
 * it up before show(). onDismiss() is the window's dismiss listener and runs however the popup
 * closes (a button, an outside touch, back).
 */
public class PopupHelper implements PopupWindow.OnDismissListener {

    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Read only when show() runs, so changing it while the popup is visible does not move the
     * popup until the next show().
     */
    private int gravity = Gravity.CENTER;

    public PopupHelper(Activity activity) {
        this.activity = activity;
        popupWindow = new PopupWindow(activity);
        popupWindow.setOnDismissListener(this);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setContentView(View view) {
        popupWindow.setContentView(view);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidth(int width) {
        popupWindow.setWidth(width);
    }

    /**
     * Shows the popup over the activity's view with the given id, at the stored gravity.
     */
    public void show(int layoutId) {
        View parent = activity.findViewById(layoutId);
        // When the id is not in the activity's current layout, nothing is shown and no error is
        // raised.
        if (parent == null) {
            return;
        }
        // Zero x and y offsets put the popup exactly where the gravity places it inside the
        // parent's window.
        popupWindow.showAtLocation(parent, gravity, 0, 0);
    }

    @Override
    public void onDismiss() {
    }
}
