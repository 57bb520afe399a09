/*
 * A button base class that, when inflated from XML, reads an icon, a label and an onClick method
 * name from styled attributes, then leaves background, text appearance, icon tint, padding, icon
 * position and layout to subclass hooks. The two-argument constructor parses attributes first and
 * runs init second. Because setDrawable runs during parsing, getColorStateListResource and
 * getDrawablePosition are called from the constructor, before any subclass field initialisers run.
 * The one-argument constructor does neither step. Clicks go through AttributeClickListener, which
 * finds a public method taking a View by reflection on the first click and caches it.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pt.fraunhofer.smartcompanion.lib.R;
import pt.fraunhofer.smartcompanion.lib.util.AndroidUtils;

public abstract class BaseButton extends AppCompatButton {

    private static final String TAG = "BaseButton";

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are applied before init, so an XML icon and label exist before the
        // background, text appearance and padding are set.
        applyStyleAttributes(context, attrs);
        init(context);
    }

    private void applyStyleAttributes(Context context, AttributeSet attrs) {
        // With null attributes nothing is read, so no click listener is installed either.
        if (attrs != null) {
            // Load attributes
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.BaseButton, 0, 0
            );

            try {
                applyTypedArray(context, a);
            } finally {
                // Recycled in finally so the TypedArray is released even if applying a value
                // throws.
                a.recycle();
            }
        }
    }

    /**
     * Subclasses may override this to read further BaseButton attributes, but should call super to
     * keep the icon, label and click handling.
     */
    protected void applyTypedArray(Context context, TypedArray a) {
        // Drawable
        final Drawable drawable = a.getDrawable(R.styleable.BaseButton_icon_button);
        if (drawable != null) {
            setDrawable(drawable);
        }

        // Text
        final CharSequence label = a.getText(R.styleable.BaseButton_label);
        if (label != null) {
            setText(label);
        }

        // Click method
        final String clickMethod = a.getString(R.styleable.BaseButton_android_onClick);
        // Without android:onClick the listener looks for onActionButtonClick(View) instead, so
        // every button built from XML gets a listener, and the first click throws
        // IllegalStateException if no context in the chain has that method.
        setOnClickListener(clickMethod == null ? "onActionButtonClick" : clickMethod);
    }

    /**
     * Runs the subclass hooks in a fixed order. Setting the text appearance after the label
     * changes only its styling, not the text.
     */
    protected void init(Context context) {
        // View setup
        setupView();

        // Background
        setBackgroundResource(getBackgroundDrawableResource());

        // Text appearance
        applyTextAppearance();

        // Inner drawable padding
        setCompoundDrawablePadding(getDrawablePadding());

        // Layout
        setupLayout();
    }

    /**
     * The tinted result must be the one placed, because below Lollipop tinting returns a wrapped
     * drawable rather than the original. A getDrawablePosition value outside 0 to 3 leaves the
     * button without an icon.
     */
    public void setDrawable(Drawable drawable) {
        drawable = tintDrawable(drawable);
        placeDrawable(drawable, getDrawablePosition());
    }

    private void applyTextAppearance() {
        if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.M)) {
            setTextAppearance(getTextAppearanceStyle());

        } else {
            setTextAppearance(getContext(), getTextAppearanceStyle());
        }
    }

    /**
     * Mutates the drawable first so the tint does not spread to other users of the same drawable
     * resource. SRC_IN keeps the icon's shape and replaces its colours with the state-dependent
     * colour.
     */
    @SuppressLint("NewApi")
    private Drawable tintDrawable(Drawable drawable) {
        final ColorStateList colorStateList = ContextCompat.getColorStateList(getContext(), getColorStateListResource());
        drawable.mutate();

        if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            // LOLLIPOP and up
            drawable.setTintList(colorStateList);
            drawable.setTintMode(PorterDuff.Mode.SRC_IN);

        } else {
            // Under LOLLIPOP
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, colorStateList);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        }

        return drawable;
    }

    // Position: 0 = left, 1 = top, 2 = right, 3 = bottom
    private void placeDrawable(Drawable drawable, int position) {
        // On API 17 and up the drawable is also set through the relative API, in which slots 0 and
        // 2 are start and end.
        switch (position) {
            case 0:
                setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                break;
            case 1:
                setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                break;
            case 2:
                setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
                break;
            case 3:
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                if (AndroidUtils.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, drawable);
                break;
        }
    }

    public Drawable getDrawable() {
        // getCompoundDrawables returns left, top, right, bottom, matching the position codes. For
        // example, position 1 returns the top drawable, or null if none was set.
        final Drawable[] drawables = getCompoundDrawables();
        switch (getDrawablePosition()) {
            case 0:
                return drawables[0];
            case 1:
                return drawables[1];
            case 2:
                return drawables[2];
            case 3:
                return drawables[3];
            default:
                return null;
        }
    }

    protected void setOnClickListener(String method) {
        // The listener needs only the method name. The method itself is looked up on the first
        // click.
        setOnClickListener(new AttributeClickListener(this, method));
    }

    protected abstract void setupView();

    protected abstract void setupLayout();

    protected abstract int getBackgroundDrawableResource();

    protected abstract int getColorStateListResource();

    protected abstract int getDrawablePadding();

    protected abstract int getTextAppearanceStyle();

    protected abstract int getDrawablePosition();

    /**
     * A {@link View.OnClickListener} that calls the method provided in the xml
     * with tag "android:onClick".<p>
     * Method needs to be public.
     */
    public static class AttributeClickListener implements View.OnClickListener {
        /**
         * Supplies the context to search and the view class and id used in the error message.
         */
        private final View mHostView;
        private final String mMethod;

        /**
         * Null until the first click. mResolvedContext is the object the method is found on and
         * invoked against.
         */
        private Method mResolvedMethod;
        private Context mResolvedContext;

        public AttributeClickListener(View hostView, String method) {
            mHostView = hostView;
            mMethod = method;
        }

        @Override
        public void onClick(View v) {
            // A failed lookup throws and leaves the cache null, so the next click searches again.
            if (mResolvedMethod == null) {
                mResolvedMethod = findClickMethod(mHostView.getContext(), mMethod);
            }

            try {
                // Invoked on the context where the method was found, which may be a base context
                // rather than the view's own context.
                mResolvedMethod.invoke(mResolvedContext, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(
                        "Could not execute non-public method for android:onClick", e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(
                        "Could not execute method for android:onClick", e);
            }
        }

        private Method findClickMethod(Context context, String name) {
            // Sometimes the class defining the onClick attribute cannot be found in this
            // context. The loop below walks the base contexts to find the right one
            Method utilizedMethod = null;
            // The search starts at the view's context and moves inward through ContextWrapper base
            // contexts until a match is found or the chain ends.
            mResolvedContext = context;

            while (mResolvedContext != null) {
                try {
                    // Restricted contexts are skipped rather than searched.
                    if (!mResolvedContext.isRestricted()) {
                        // getMethod finds only public methods, including inherited ones, with
                        // exactly one View parameter.
                        utilizedMethod = mResolvedContext.getClass().getMethod(name, View.class);
                        break;
                    }
                } catch (NoSuchMethodException ignored) {
                    // An exception will be thrown if we don't have the method. This can
                    // safely be ignored as we're still walking the hierarchy
                }

                if (mResolvedContext instanceof ContextWrapper) {
                    mResolvedContext = ((ContextWrapper) mResolvedContext).getBaseContext();
                } else {
                    // Can't go further, so break out of the loop
                    mResolvedContext = null;
                }
            }

            // Reaching null means the whole chain was walked without a match.
            if (mResolvedContext == null) {
                final int id = mHostView.getId();
                // A view without an id adds nothing. Otherwise the resource entry name is
                // appended, for example " with id 'ok_button'".
                final String idText = id == View.NO_ID ? "" : " with id '"
                        + mHostView.getContext().getResources().getResourceEntryName(id) + "'";
                throw new IllegalStateException("Could not find method " + mMethod +
                        "(View) in a parent or ancestor Context for android:onClick "
                        + "attribute defined on view " + mHostView.getClass() + idText);
            }

            return utilizedMethod;
        }
    }
}
