/*
 * Animates a view's layout height between zero and a target height, growing it for an expand and
 * shrinking it for a collapse.
 */
package pt.fraunhofer.homesmartcompanion.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Animations {
    /**
     * Animation that either expands or collapses a view, and at the end of a
     * collapse sets the visibility to GONE.
     */
    public static class ExpandCollapseAnimation extends Animation {
        /**
         * Direction value for growing; any other int makes the animation collapse.
         */
        private static final int EXPAND = 0;

        private View view;
        private int startHeight;
        private ViewGroup.LayoutParams layoutParams;
        private int direction;

        /**
         * Sets the layout height to 0 for an expand or WRAP_CONTENT for a collapse, then makes the
         * view visible. The target height is the view's current height, which setStartHeight can
         * replace, for instance when the view reports 0.
         */
        public ExpandCollapseAnimation(View view, int duration, int direction) {
            setDuration(duration);
            this.view = view;
            startHeight = this.view.getHeight();
            layoutParams = view.getLayoutParams();
            this.direction = direction;
            if (this.direction == EXPAND) {
                layoutParams.height = 0;
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            view.setVisibility(View.VISIBLE);
        }

        public void setStartHeight(int startHeight) {
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Example with startHeight 200 at interpolatedTime 0.25: expand sets 50 and collapse
            // sets 150. At the last frame an expand releases the height to WRAP_CONTENT and a
            // collapse hides the view with GONE.
            if (interpolatedTime < 1.0f) {
                if (direction == EXPAND) {
                    layoutParams.height = (int) (startHeight * interpolatedTime);
                } else {
                    layoutParams.height = (int) (startHeight * (1 - interpolatedTime));
                }
                view.requestLayout();
            } else {
                if (direction == EXPAND) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.requestLayout();
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
