/*
 * Keeps an activity's content sized to the part of the window the soft keyboard leaves visible.
 * attach builds a ResizeHelper around the first child of the content frame and registers a
 * global-layout listener on it. On each layout pass the helper measures the visible frame; when
 * its height has changed, it sets the child's layout height and requests a new layout. The
 * listener's reference keeps the helper alive after attach returns.
 */
package pt.fraunhofer.smartcompanion.lib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {

    /***
     * Computes the keyboard height from the visible part of the window and
     * resizes the activity layout accordingly.
     ***/
    public static void attach(Activity act) {
        ResizeHelper.attach(act);
    }


    private static class ResizeHelper
    {
        private View contentView;
        /**
         * Starts at 0, so the first layout pass always applies a height.
         */
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams contentParams;

        public static void attach(Activity activity)
        {
            new ResizeHelper( activity );
        }

        private ResizeHelper(Activity activity)
        {
            FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
            // The content frame must already hold a child, so attach belongs after the layout is
            // set; otherwise contentView is null and the next call throws.
            contentView = content.getChildAt(0);
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustHeight();
                }
            });
            contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        }


        /**
         * assign new equivalent height
         */
        private void adjustHeight() {
            int usableHeightNow = computeVisibleHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = contentView.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                // Hiding more than a quarter of the root height is treated as the keyboard being
                // up. With a root of 1920 and 1100 visible, the difference of 820 exceeds 480, so
                // the content gets 1920 - 820 = 1100. With 1800 visible, the difference of 120
                // keeps the full 1920.
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    contentParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    contentParams.height = usableHeightSansKeyboard;
                }
                // The layout pass this triggers sees a visible height equal to
                // usableHeightPrevious, so adjustHeight does nothing and the cycle stops.
                contentView.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }


        /**
         * Computes how much of the window is visible at this moment.
         * @return The height of the currently visible display frame
         */
        private int computeVisibleHeight() {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            return r.bottom - r.top;
        }

    }
}
