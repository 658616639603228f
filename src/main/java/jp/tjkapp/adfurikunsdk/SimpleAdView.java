package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class SimpleAdView extends AdfurikunLayoutBase {

    protected void onInit() {
        //Stub for overriding
    }

    /**
     * onInit runs before this subclass's field initializers. singleView passes to the base
     * unchanged.
     */
    public SimpleAdView(Context context, boolean singleView) {
        super(context, singleView);
        onInit();
    }

    @Override
    protected FrameLayout.LayoutParams getAdLayoutParams() {
        return new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

}
