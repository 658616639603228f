/*
 * Full-screen dialog that pages through image resources passed as an integer list under
 * "imageIdArray", one child fragment per image in a ViewPager. Back and next text buttons, a row
 * of dot indicators and taps on an image move between pages or close the dialog on the first or
 * last page. onCreateView builds the pages and wires the listeners. Page selection relabels the
 * buttons and scroll-state changes rebuild the indicators. Each page waits until its container has
 * a size, then scales its image to fit inside it. On dismiss, a set listener or else the target
 * fragment is notified.
 */
package viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galratix.SpeedChangeMusicPlayer.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View rootView;
    private ViewPager viewPager;
    private TextView prevButton;
    private TextView nextButton;
    private ViewerDismissListener dismissListener;

    /**
     * The image id travels only in the fragment's arguments under "imageId", so it survives when
     * the framework recreates the page.
     */
    private Fragment createPage(int imageId) {
        Fragment fragment = new ImagePageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("imageId", imageId);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Adds one equal-weight ImageView per page using the same indicator drawable, the current one
     * 20 by 20 pixels and the rest 7 by 7; for length 3 and position 1 this gives small, large,
     * small.
     */
    public void addIndicators(Context context, LinearLayout layout, int currentPosition, int length) {
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(context);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            imageView.setLayoutParams(layoutParams);

            if (i == currentPosition) {
                try {
                    imageView.getLayoutParams().width = 20;
                    imageView.getLayoutParams().height = 20;
                    imageView.setImageResource(R.drawable.indicator);
                } catch (Exception e) {
                    // NOP
                }
            } else {
                imageView.getLayoutParams().width = 7;
                imageView.getLayoutParams().height = 7;
                imageView.setImageResource(R.drawable.indicator);
            }

            layout.addView(imageView);
        }

        layout.invalidate();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setDismissListener(ViewerDismissListener viewerDismissListener) {
        this.dismissListener = viewerDismissListener;
    }

    /**
     * Clears and rebuilds the row, making the holder 30 pixels wide per page, so 4 pages give 120;
     * rootView and the adapter must already be set by onCreateView.
     */
    public void updateIndicators(int currentPosition) {
        LinearLayout indicatorHolder = rootView.findViewById(R.id.ll_indicator_holder);
        indicatorHolder.removeAllViews();
        indicatorHolder.getLayoutParams().width = viewPager.getAdapter().getCount() * 30;
        this.addIndicators(getActivity(), indicatorHolder, currentPosition, viewPager.getAdapter().getCount());
    }

    @Override
    public void onClick(View view) {
        // The left button steps back or, on the first page, closes; the right button steps forward
        // or, on the last page, closes; with a single page either button closes.
        switch (view.getId()) {
            case R.id.text_left:
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                } else {
                    this.dismiss();
                }
                break;
            case R.id.text_right:
                if (viewPager.getCurrentItem() != viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Page that shows one image resource; the ImageView is created in loadImageTask only once the
     * container has a measured size.
     */
    public static class ImagePageFragment extends Fragment {
        private int imageResId;

        /**
         * Created without a looper argument, so it posts to the thread that built the fragment;
         * posting through it lets onPause cancel a pending load.
         */
        private Handler handler = new Handler();

        // image view
        private RelativeLayout container;
        private ImageView imageView;

        /**
         * The framework recreates the page through this public no-argument constructor; its data
         * comes only from the arguments.
         */
        public ImagePageFragment() { }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // -1 marks a missing id, and onResume then loads nothing.
            imageResId = getArguments().getInt("imageId", -1);

            // init page container
            this.container = new RelativeLayout(getActivity());

            return this.container;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Cancels a load that was posted but has not run yet.
            handler.removeCallbacks(loadImageTask);
        }

        @Override
        public void onResume() {
            super.onResume();

            if (imageResId == -1) {
                return;
            }

            // set image resource
            if (container.getWidth() != 0 && container.getHeight() != 0 && container.isShown()) {
                // The container is already laid out and visible, so the load is posted at once;
                // removing first keeps at most one load pending.
                handler.removeCallbacks(loadImageTask);
                handler.postDelayed(loadImageTask, 0);
            } else {
                // Otherwise the load waits for the next pre-draw pass, when the container has its
                // size, and the listener removes itself so it fires only once.
                container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        handler.removeCallbacks(loadImageTask);
                        handler.postDelayed(loadImageTask, 0);
                        if (container == null) {
                            return true;
                        }
                        container.getViewTreeObserver().removeOnPreDrawListener(this);

                        return true;
                    }
                });
            }
        }

        private Runnable loadImageTask = new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    return;
                }

                // tapping the page moves to the next one, or closes the viewer on the last page
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity must implement ViewerHost; if it has no viewer to
                        // return, the tap does nothing.
                        ImageViewerDialogFragment imageViewerFragment = ((ViewerHost) getActivity())
                            .getImageViewer();
                        if (imageViewerFragment == null) {
                            return;
                        }
                        ViewPager viewPager = imageViewerFragment.getViewPager();
                        if (viewPager.getCurrentItem() != viewPager.getAdapter().getCount() - 1) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        } else {
                            imageViewerFragment.dismiss();
                        }
                    }
                });

                int width = container.getWidth();
                int height = container.getHeight();

                double ratioContainer = width / (double) height;

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, which gives the image size without building the
                // bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), imageResId, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;

                double ratioImage = imageWidth / (double) imageHeight;

                // Fits the image inside the container keeping its aspect ratio: a 1000x2000
                // container (ratio 0.5) with an 800x600 image (ratio 1.333) keeps width 1000 and
                // gets height 750.
                if (ratioContainer < ratioImage) {
                    height = (int) (width / ratioImage);
                } else {
                    width = (int) (height * ratioImage);
                }

                imageView = new ImageView(getActivity());
                imageView.setImageResource(imageResId);
                // Centered match-parent params whose width and height are then overwritten with
                // the fitted size.
                RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                imageView.setLayoutParams(layoutParams);
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = height;

                // A load on an earlier resume added an image already; it is replaced.
                container.removeAllViews();
                container.addView(imageView);
            }
        };
    }

    /**
     * Serves the prebuilt page fragments in list order, casting each raw list entry back to
     * Fragment.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        List fragments;

        ImagePagerAdapter(FragmentManager fm, List fragments) {
            super(fm);

            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }

    /**
     * Build dialog view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each integer in this list becomes one page, in list order.
        ArrayList<Integer> imageIdList = getArguments().getIntegerArrayList("imageIdArray");

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.util_dialog_viewpager_manual, container);

        // create pager
        List fragments = new ArrayList<>();
        for (int i = 0; i < imageIdList.size(); i++) {
            fragments.add(createPage(imageIdList.get(i)));
        }

        // init pager
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Pages are child fragments of this dialog, so its child fragment manager holds them.
        ImagePagerAdapter pageAdapter = new ImagePagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(this);

        // init pager operation buttons
        prevButton = (TextView) rootView.findViewById(R.id.text_left);
        nextButton = (TextView) rootView.findViewById(R.id.text_right);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // init pager indicator
        updateIndicators(viewPager.getCurrentItem());

        // set dialog style
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background, full-screen size and 0.8 dim make the screen behind show
        // darkened around the pager.
        getDialog().getWindow().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.tra, null));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setDimAmount(0.8f);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A listener set through setDismissListener takes precedence; otherwise the target
        // fragment, which must implement ViewerDismissListener, is cast, kept in the field and
        // notified; with neither, no one is told.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        } else if (getTargetFragment() != null) {
            dismissListener = (ViewerDismissListener) getTargetFragment();
            dismissListener.onDismiss();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Indicators are rebuilt from the current item on each scroll-state change (dragging,
        // settling, idle), not on selection.
        if (viewPager != null) {
            updateIndicators(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The first page's left button and the last page's right button read close, matching
        // onClick, which dismisses there; a one-page pager shows close on both.
        if (position == 0) {
            prevButton.setText(getString(R.string.view_indicator_close));
        } else {
            prevButton.setText(getString(R.string.view_indicator_back));
        }

        if (position == viewPager.getAdapter().getCount() - 1) {
           nextButton.setText(getString(R.string.view_indicator_close));
        } else {
           nextButton.setText(getString(R.string.view_indicator_next));
        }
    }

    /**
     * Told by the viewer's onDismiss that it has closed.
     */
    public interface ViewerDismissListener {
        void onDismiss();
    }
}
