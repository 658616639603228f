/*
 * Builds a tap-to-close overlay on demand. build inflates the view, tags it and attaches it to the
 * target layout; showText or showImage then fills it, and start begins the optional blink and
 * calls onShow. One instance shows at most one view at a time, kept in root. close detaches that
 * view, stops the blink and clears root, so the instance can show again. onShow and onClosed do
 * nothing here and a subclass can override them; removeAll finds other instances through the view
 * tag R.id.adRoot.
 */
package app.media;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galratix.SpeedChangeMusicPlayer.R;

/**
 * Explanation popup: an overlay added to a RelativeLayout of the activity (e.g. rlRoot), holding a
 * text or an image and an optional comment line. A tap (or the back key) closes it. onShow runs
 * once it is shown and onClosed however it closes (tap, back key, removeAll, replacement by a
 * dialog with the same tag on the same layout). The root view carries the tag.
 */
public class ActionDialog {
    private Activity activity;
    /**
     * Bound to the looper of the thread that builds the dialog, so the blink runs on that thread;
     * close removes its pending posts.
     */
    private Handler handler = new Handler();
    private View root;
    /**
     * Remembered so that a comment line requested before a show still appears once build inflates
     * the view.
     */
    private boolean comment;
    private int blinkState;
    private int frame1;
    private int frame2;
    private boolean imageMode;
    private ImageView imageView;

    // Alternates the two frames (text backgrounds or images): frame1 stays 1000 ms, frame2 400 ms.
    private Runnable blinkRunnable = new Runnable() {
        public void run() {
            // A stale post arriving after close finds root null and stops without rescheduling.
            if (root == null) return;
            blinkState = 1 - blinkState;
            int res = blinkState == 0 ? frame1 : frame2;
            if (imageMode) imageView.setImageResource(res);
            else root.findViewById(R.id.adText).setBackgroundResource(res);
            // Trace: start shows frame1 and posts after 1000 ms; state 1 then shows frame2 for 400
            // ms, state 0 shows frame1 for 1000 ms, and so on.
            handler.postDelayed(this, blinkState == 0 ? 1000 : 400);
        }
    };

    public ActionDialog(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Shows the info text; see showText. */
    public void show(String variant, String align, String text, int layoutId, int sizeLayoutId, int textSize, boolean blink, int tag) {
        showText(variant, align, text, layoutId, sizeLayoutId, textSize, blink, tag);
    }

    public void showMessage(String variant, String align, String text, int layoutId, int sizeLayoutId, int textSize, boolean blink, int tag) {
        showText(variant, align, text, layoutId, sizeLayoutId, textSize, blink, tag);
    }

    /**
     * Shows plain text (line breaks kept) on the layout layoutId, sized like sizeLayoutId when that
     * one has a size. align is "left", "center" or "right". Variant "4m" with blink alternates the
     * two 4m backgrounds.
     */
    public void showText(String variant, String align, String text, int layoutId, int sizeLayoutId, int textSize, boolean blink, int tag) {
        // Nothing is shown while a view of this instance is still up or when the layout id is not
        // found.
        if (!build(layoutId, sizeLayoutId, tag)) return;
        TextView textView = root.findViewById(R.id.adText);
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setTextSize(textSize);
        // A null or unknown align, such as "middle", falls through to full centring.
        textView.setGravity("left".equals(align) ? Gravity.LEFT | Gravity.CENTER_VERTICAL
                : "right".equals(align) ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // Frame one is set for every variant, so text that does not blink always keeps the first
        // 4m background.
        textView.setBackgroundResource(R.color.actionDialog_4m_a1);
        start("4m".equals(variant) && blink, R.color.actionDialog_4m_a1, R.color.actionDialog_4m_a2);
    }

    /** Shows image1; with blink it alternates with image2. */
    public void showImage(int layoutId, int image1, int image2, boolean blink, int tag) {
        // Passing layoutId as the size layout makes build use the full parent size.
        if (!build(layoutId, layoutId, tag)) return;
        imageMode = true;
        imageView = root.findViewById(R.id.adImage);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(image1);
        start(blink, image1, image2);
    }

    /** The comment line ("tap to close"); may be called before or after a show. */
    public void showComment() {
        comment = true;
        // With no view yet only the flag is kept, and build applies it later.
        if (root != null) root.findViewById(R.id.adComment).setVisibility(View.VISIBLE);
    }

    public void hideComment() {
        comment = false;
        if (root != null) root.findViewById(R.id.adComment).setVisibility(View.GONE);
    }

    public void onShow() {
    }

    public void onClosed() {
    }

    /** Removes the dialog; onClosed runs once. */
    public void close() {
        // A second close, such as a tap after the back key, stops here, so onClosed runs once per
        // show.
        if (root == null) return;
        handler.removeCallbacks(blinkRunnable);
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) parent.removeView(root);
        // Cleared before onClosed, so onClosed may show this instance again.
        root = null;
        onClosed();
    }

    /** Closes every dialog with this tag on the layout layoutId of the activity. */
    public static void removeAll(Activity activity, int layoutId, int tag) {
        ViewGroup layout = activity.findViewById(layoutId);
        if (layout == null) return;
        // Walks backwards because each close removes a child and shifts the later indexes; the
        // guard skips indexes that closes inside onClosed have pushed past the end.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (i >= layout.getChildCount()) continue;
            View child = layout.getChildAt(i);
            Object dialog = child.getTag(R.id.adRoot);
            // The plain tag holds the boxed int set in build, so Integer equality matches dialogs
            // given the same tag number.
            if (dialog instanceof ActionDialog && Integer.valueOf(tag).equals(child.getTag()))
                ((ActionDialog) dialog).close();
        }
    }

    private boolean build(int layoutId, int sizeLayoutId, int tag) {
        if (activity == null || root != null) return false;
        ViewGroup layout = activity.findViewById(layoutId);
        if (layout == null) return false;
        removeAll(activity, layoutId, tag);
        // Inflated without attaching, so the RelativeLayout params below decide the size and
        // place.
        root = activity.getLayoutInflater().inflate(R.layout.action_dialog, layout, false);
        root.setTag(tag);
        root.setTag(R.id.adRoot, this);
        root.findViewById(R.id.adComment).setVisibility(comment ? View.VISIBLE : View.GONE);
        root.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        root.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) close();
                return true;
            }
        });
        View sizeLayout = activity.findViewById(sizeLayoutId);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The size layout counts only when it is another view that has already been laid out. A
        // 600 by 400 px view gives a 600 by 400 overlay centred in layout; an unmeasured one, with
        // width 0, falls back to full size.
        if (sizeLayout != null && sizeLayout != layout && sizeLayout.getWidth() > 0) {
            width = sizeLayout.getWidth();
            height = sizeLayout.getHeight();
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(root, params);
        // Focus is requested so the back key can reach the key listener, which consumes both the
        // down and the up event and closes only on up.
        root.requestFocus();
        return true;
    }

    private void start(boolean blink, int frame1, int frame2) {
        // The frames are kept even without blink; the first switch comes 1000 ms after the show,
        // starting from frame1.
        this.frame1 = frame1;
        this.frame2 = frame2;
        if (blink) {
            blinkState = 0;
            handler.postDelayed(blinkRunnable, 1000);
        }
        // Runs after every successful show, blinking or not.
        onShow();
    }
}
