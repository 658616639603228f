/*
 * Shows a rating prompt in a popup sized to an anchor layout and stores the answer in the default
 * shared preferences under askForRatingDate. show() stores its arguments and posts showRunnable,
 * first waiting for the anchor to be laid out if needed. showRunnable builds the popup, sets the
 * text, wires the buttons and, for the 4m variant, starts blinkRunnable. The first Yes swaps to a
 * second question; the later answers dismiss the popup and store either today's date or -1, which
 * getDaysSinceRating reads back. textView and popupWindow stay null until showRunnable has run, so
 * the answer handlers and setExplainText need a built popup.
 */
package app.rating;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import app.util.AppUtils;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class RateAppPopup {
    private int tagValue; // tag set on the explanation text view
    private int textSize;
    private String variant;
    private int answerState = -1;  // -1: initial, 1: second question shown
    /**
     * Created with the constructing thread's Looper, so the class must be constructed on a thread
     * that has one; both runnables are posted here.
     */
    private Handler handler = new Handler();
    private Activity activity;

    private TextView textView;
    private String explainText;

    private int anchorId; // the id of the layout on which the popup is shown
    /**
     * Alternates the text background between two drawables, a1 for 1000 ms and a2 for 400 ms, and
     * re-posts itself only while the popup is showing, so dismissing the popup or removing the
     * callback ends the loop.
     */
    private Runnable blinkRunnable = new Runnable() {
        public void run() {
            if (textView == null) {
                return;
            }

            int delay = 0;
            if (blinkState == 1) {
                backgroundRes = R.drawable.explain999_util_4m_a2;
                blinkState = 0;
                delay = 400;
            } else {
                backgroundRes = R.drawable.explain999_util_4m_a1;
                blinkState = 1;
                delay = 1000;
            }

            try {
                if (popupWindow != null && popupWindow.isShowing()) {
                    textView.setBackgroundResource(backgroundRes);
                    RelativeLayout layout = activity.findViewById(anchorId);
                    popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
                    handler.postDelayed(this, delay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 0 or 1; picks which drawable the next blink tick applies.
     */
    private int blinkState;
    private int backgroundRes;
    private TableLayout tableMain;
    private TableLayout tableAlt;
    private PopupWindow popupWindow;
    /**
     * Builds and shows the popup, giving it exactly the anchor's width and height; it runs from
     * the handler so that the anchor's size is already known.
     */
    private Runnable showRunnable = new Runnable() {
        public void run() {
            RelativeLayout layout = activity.findViewById(anchorId);
            // The anchor may be gone by the time the post runs; then nothing is shown.
            if(layout==null){
                return;
            }

            int width = layout.getWidth();
            int height = layout.getHeight();

            popupWindow = new PopupWindow(activity);

            LayoutInflater inflater = activity.getLayoutInflater();
            final View popupView = inflater.inflate(R.layout.ask_for_rating_popup, null);
            popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nothing, null));
            // Returning false lets every touch go on to the popup's normal handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            backgroundRes = R.drawable.explain999_util_4m_a1;
            textView = popupView.findViewById(R.id.tx4m);
            textView.setTag(tagValue);
            textView.setTextSize(textSize);

            setExplainText(explainText);

            // Only the 4m variant blinks; a pending tick from an earlier show is removed first so
            // that only one loop runs, and with blinkState 0 the first tick, 100 ms later, applies
            // a1.
            if (variant.equals("4m")) {
                blinkState = 0;
                handler.removeCallbacks(blinkRunnable);
                handler.postDelayed(blinkRunnable, 100);
            }

            tableMain = popupView.findViewById(R.id.tbl1);
            tableAlt = popupView.findViewById(R.id.tbl2);

            // The popup always opens on table 1; onYes switches to table 2.
            showTable(1);

            Button bYes = popupView.findViewById(R.id.bYes);
            bYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onYes();
                }
            });

            Button bLater = popupView.findViewById(R.id.bLater);
            bLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLater();
                }
            });

            Button bNo = popupView.findViewById(R.id.bNo);
            bNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNo();
                }
            });

            Button bMail = popupView.findViewById(R.id.bMail);
            bMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMail();
                }
            });

            // When pressed after the first Yes, onYes sees answerState 1 and closes the popup for
            // good.
            Button bYes2 = popupView.findViewById(R.id.bYes2);
            bYes2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onYes();
                }
            });

            popupWindow.setContentView(popupView);
            popupWindow.setHeight(height);
            popupWindow.setWidth(width);

            // With an outside-touchable, focusable popup, tapping outside or pressing Back
            // dismisses it without storing any answer.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
    };

    public RateAppPopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * commit writes synchronously; the value is either today's date string or -1, the forms
     * getDaysSinceRating understands.
     */
    private void saveRatingDate(String date) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("askForRatingDate", date);
        edit.commit();
    }

    /**
     * 1 shows the main table and any other value the alternate one; the hidden table is INVISIBLE,
     * so it keeps its layout space.
     */
    private void showTable(int nr) {
        if (nr == 1) {
            tableMain.setVisibility(View.VISIBLE);
            tableAlt.setVisibility(View.INVISIBLE);
        } else {
            tableMain.setVisibility(View.INVISIBLE);
            tableAlt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the text as HTML; textView exists only after showRunnable has run.
     */
    public void setExplainText(String text) {
        textView.setText(Html.fromHtml(text));
    }

    /**
     * answerState is reset to -1 first, so each call starts at the first question even when the
     * anchor is missing and nothing is shown.
     */
    public void show(String variant, String explainText, int textSize, int anchorId, int tagValue) {
        if (activity == null) {
            return;
        }

        answerState = -1;
        this.anchorId = anchorId;
        this.explainText = explainText;
        this.variant = variant;
        this.textSize = textSize;
        this.tagValue = tagValue;

        RelativeLayout layout = activity.findViewById(anchorId);
        if(layout==null){
            return;
        }
        // An anchor with no size, or not on screen, cannot size the popup, so showing waits for
        // the next pre-draw pass, when layout is done.
        if (layout.getWidth() == 0 || layout.getHeight() == 0 || !layout.isShown()) {
            layout.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Remove after the first run so it doesn't fire forever
                            handler.removeCallbacks(showRunnable);
                            handler.postDelayed(showRunnable, 0);

                            RelativeLayout layout = activity.findViewById(anchorId);
                            if(layout==null){
                                return true;
                            }
                            layout.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        } else {
            // Removing before posting keeps repeated show calls from queuing more than one build
            // of the popup.
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, 0);
        }
    }

    /**
     * Later and Mail both store today's date, so the prompt's age restarts from now; both need the
     * popup to have been built.
     */
    public void onLater() { //user clicks later
        handler.removeCallbacks(blinkRunnable);
        popupWindow.dismiss();
        saveRatingDate(AppUtils.getDateString()); // este azi
    }

    /**
     * Does the same as onLater.
     */
    public void onMail() {
        handler.removeCallbacks(blinkRunnable);
        popupWindow.dismiss();
        saveRatingDate(AppUtils.getDateString()); // este azi
    }

    /**
     * Stores -1, which getDaysSinceRating reports as -1 from then on.
     */
    public void onNo() { //user clicks no
        handler.removeCallbacks(blinkRunnable);
        popupWindow.dismiss();
        saveRatingDate("-1"); // nu mai intreaba niciodata
    }

    /**
     * The first press rewrites the text and switches tables without dismissing; a later press acts
     * only while the popup is still showing, so a press after it has closed stores nothing.
     */
    public void onYes() { // user clicks yes
        if (answerState == -1) { // i.e. ask again
            setExplainText(activity.getString(R.string.explain_rate_yesNo4m_q_rate2));
            showTable(2);
            answerState = 1;
        } else {
            if(popupWindow.isShowing()) {
                handler.removeCallbacks(blinkRunnable);
                popupWindow.dismiss();
                saveRatingDate("-1"); // nu mai intreaba niciodata
            }
        }
    }

    /**
     * Returns 10 when no date was ever stored and -1 after a refusal; otherwise it returns the
     * whole days between the stored date and today, and a date that fails to parse also yields -1.
     */
    public long getDaysSinceRating() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String lastDate = prefs.getString("askForRatingDate", "10");
        long daysSinceAsked = -1;

        // endsWith rather than equals treats any stored value ending in -1 as a refusal.
        if (lastDate.endsWith("-1")) { //-1 means never ask again
            return -1;
        } else if (lastDate.equals("10")) { //10: initial value
            daysSinceAsked = 10;
        } else {
            // Both the stored date and today's string must follow the yyyy-MM-dd pattern to parse;
            // Locale.US keeps parsing independent of the device language.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            Date prevDate = null;
            try {
                prevDate = formatter.parse(lastDate);
                String today = AppUtils.getDateString();

                Date currDate = formatter.parse(today);

                // Rounded, so a daylight-saving change between the dates still counts whole days:
                // dates three days apart give 259,200,000 / 86,400,000 = 3.
                daysSinceAsked = Math.round((currDate.getTime() - prevDate.getTime()) / (1000.0 * 60 * 60 * 24));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return daysSinceAsked;
    }

    /**
     * -1 before the first Yes of the current show, 1 after it.
     */
    public int getState() {
        return answerState;
    }
}
