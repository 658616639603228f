/*
 * Thin helpers for view ids, gradient backgrounds and dp-to-pixel conversion.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

class ViewUtils {
    static int generateViewId() {
        return View.generateViewId();
    }

    static Drawable createGradientDrawable(int startColor, int endColor) {
        // The start color is at the top and the end color at the bottom.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
