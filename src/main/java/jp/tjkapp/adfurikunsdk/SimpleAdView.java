package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class SimpleAdView extends AdfurikunLayoutBase {

    protected void onInit() {
        //Stub for overriding
    }

    /**
     * onInit runs before this subclass's field initializers. isPlayHurry passes to the base
     * unchanged.
     */
    public SimpleAdView(Context context, boolean isPlayHurry) {
        super(context, isPlayHurry);
        onInit();
    }

    @Override
    protected FrameLayout.LayoutParams getAdLayoutParams() {
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return layout;
    }

}
