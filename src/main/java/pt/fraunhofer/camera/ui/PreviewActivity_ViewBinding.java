/*
 * Binds PreviewActivity's annotated fields to views found under a source view, and attaches
 * debounced click listeners that call onPreviewClick and onItemVideoClick. The constructor finds
 * and type-checks each view and fails when a required view is missing or of the wrong type. unbind
 * reverses this by nulling the activity's fields and removing both listeners. It may run only
 * once.
 */
package pt.fraunhofer.camera.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pt.fraunhofer.homesmartcompanion.R;
import pt.fraunhofer.smartcompanion.lib.views.FlatButton;
import pt.fraunhofer.smartcompanion.lib.views.ItemImageView;

public class PreviewActivity_ViewBinding implements Unbinder {
    private PreviewActivity target;

    /**
     * The two clickable views are kept here, so unbind can remove their listeners after the
     * activity's fields are cleared.
     */
    private View imagePreviewView;
    private View videoView;

    public PreviewActivity_ViewBinding(final PreviewActivity target, View source) {
        this.target = target;

        View view;
        // The description strings name the field and method in the error raised when the view is
        // missing or has the wrong type.
        view = Utils.findRequiredView(source, R.id.imageview_preview, "field 'mImageViewPreview' and method 'onPreviewClick'");
        target.mImageViewPreview = Utils.castView(view, R.id.imageview_preview, "field 'mImageViewPreview'", ItemImageView.class);
        imagePreviewView = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPreviewClick();
            }
        });
        // The buttons and the spinner are only looked up; no click handlers are attached to them
        // here.
        target.mButtonAccept = Utils.findRequiredViewAsType(source, R.id.accept_button, "field 'mButtonAccept'", FlatButton.class);
        target.mButtonDelete = Utils.findRequiredViewAsType(source, R.id.delete_photo_button, "field 'mButtonDelete'", FlatButton.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.video_view, "field 'mVideoView' and method 'onItemVideoClick'");
        target.mVideoView = Utils.castView(view, R.id.video_view, "field 'mVideoView'", VideoView.class);
        videoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onItemVideoClick();
            }
        });
    }

    @Override
    public void unbind() {
        PreviewActivity target = this.target;
        // target is cleared first, so a second unbind throws here instead of touching the views
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageViewPreview = null;
        target.mButtonAccept = null;
        target.mButtonDelete = null;
        target.mSpinner = null;
        target.mVideoView = null;

        imagePreviewView.setOnClickListener(null);
        imagePreviewView = null;
        videoView.setOnClickListener(null);
        videoView = null;
    }
}
