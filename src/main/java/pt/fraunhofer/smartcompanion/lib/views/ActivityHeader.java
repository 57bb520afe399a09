/*
 * Builds a fixed-height screen header from the activity_header layout: a title, a back button, an
 * action button or an alternate action image, and a search field that slides in over the title.
 * The constructors inflate the layout and wire the back button. Its click calls a public
 * method(View) on the host context by reflection and finishes the activity when that call cannot
 * be made. openSearch and closeSearch toggle searchActive and drive the reveal helpers, the title
 * slide and the keyboard together, so search should be switched through them rather than by
 * setting visibility directly.
 */
package pt.fraunhofer.smartcompanion.lib.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pt.fraunhofer.smartcompanion.lib.R;

public class ActivityHeader extends RelativeLayout{

    /**
     * True from an openSearch that reveals the field until the next closeSearch; openSearch reads
     * it to decide whether to open or to close.
     */
    private boolean searchActive = false;
    private FlatRoundButton backButton;
    /**
     * Kept in step with titleView's text by setTitle and initView, so getTitle returns the
     * layout's own text when no title attribute was given.
     */
    private CharSequence title;

    private FlatRoundButton actionButton;
    private ImageView altActionView;
    private TextView searchView;
    private TextView titleView;


    public ActivityHeader(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public ActivityHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
        // Width follows the parent's spec, but height is always exactly the header_height
        // dimension, whatever the parent or the WRAP_CONTENT params ask for.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec((int)getResources().getDimension(R.dimen.header_height), MeasureSpec.EXACTLY));
    }

    public CharSequence getTitle(){
        return title;
    }

    public void setTitle(final CharSequence title){
        this.title = title;
        titleView.setText(title);
    }

    private void initView(final Context context, final AttributeSet attrs){
        // Attaching to this makes the layout's views direct children of the header, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.activity_header, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // In the layout editor the child lookups and click wiring are skipped, so the view fields
        // stay null there.
        if(isInEditMode()){
            return;
        }
        titleView = (TextView)findViewById(R.id.title);
        searchView = (TextView)findViewById(R.id.search);
        backButton = (FlatRoundButton)findViewById(R.id.back);
        actionButton = (FlatRoundButton)findViewById(R.id.action);
        altActionView = (ImageView)findViewById(R.id.alt_action);
        // Without a background of its own the header gets the default colour; with one already
        // set, as from a layout attribute, a back button that has a background is switched to the
        // transparent selector.
        if(getBackground() == null){
            setBackgroundResource(R.color.medium_background_color);
        }else{
            if(backButton.getBackground() != null)
                backButton.setBackgroundResource(R.drawable.flat_round_btn_back_transp_selector);
        }
        // Name of the public method(View) the back button calls on the host context; a layout
        // android:onClick value replaces it.
        String methodName = "onBackButtonClick";
        if(attrs != null){
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActivityHeader, 0, 0);
            try{
                title = ta.getText(R.styleable.ActivityHeader_title_header);
                if(title != null){
                    titleView.setText(title);
                }else{
                    title = titleView.getText();
                }
                if(ta.getText(R.styleable.ActivityHeader_android_onClick) != null){
                    methodName = (String)ta.getText(R.styleable.ActivityHeader_android_onClick);
                }
            }finally{
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                ta.recycle();
            }
        }else{
            title = titleView.getText();
        }
        setOnClickMethod(methodName);
    }

    /**
     * The method is looked up on the context's class at the first click and then cached, so a
     * missing method only shows up when the button is pressed.
     */
    private void setOnClickMethod(final String methodName){
        final OnClickListener clickListener = new OnClickListener(){

            private Method method;
            private boolean methodFailed = false;

            @Override public void onClick(final View view){
                // getMethod finds public methods only, inherited ones included; a missing or
                // non-public method sets methodFailed instead.
                if(method == null){
                    try{
                        method = getContext().getClass().getMethod(methodName, View.class);
                    }catch(final NoSuchMethodException e){
                        methodFailed = true;
                    }
                }
                // methodFailed never resets, so after one failed lookup or invocation every later
                // click goes straight to finishing the activity. An exception thrown inside the
                // host method also counts as a failure.
                if(!methodFailed){
                    try{
                        method.invoke(getContext(), view);
                    }catch(final IllegalAccessException | InvocationTargetException e){
                        methodFailed = true;
                    }
                }
                if(methodFailed){
                    try{
                        Activity context;
                        // A wrapper context is unwrapped one level; if its base is not an Activity
                        // the cast throws, the catch only prints it, and the click then does
                        // nothing.
                        if(view.getContext() instanceof Activity){
                            context = (Activity)view.getContext();
                        }else if(view.getContext() instanceof ContextWrapper){
                            context = (Activity)((ContextWrapper)view.getContext()).getBaseContext();
                        }else{
                            throw new Exception("Header #onClick could not get a hold of activity");
                        }
                        context.finish();
                    }catch(final Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        backButton.setOnClickListener(clickListener);
    }

    /**
     * Shows actionButton with the given icon and listener; altActionView is left as it is.
     */
    public void showActionButton(final int iconResId, final OnClickListener listener){
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setIconResource(getContext(), iconResId);
        actionButton.setOnClickListener(listener);
    }

    /**
     * Swaps the plain action button for the image view: actionButton becomes GONE, so it takes no
     * space, and altActionView gets its own icon, background and listener.
     */
    public void showAltActionButton(final int altIconResId, final OnClickListener listener, final int altBgResId){
        actionButton.setVisibility(View.GONE);
        altActionView.setVisibility(View.VISIBLE);
        altActionView.setImageResource(altIconResId);
        altActionView.setBackgroundResource(altBgResId);
        altActionView.setOnClickListener(listener);
    }

    /**
     * Index 2 of the compound drawables is the right-hand one, whose centre and width the reveal
     * and hide animations use, so set it before opening search.
     */
    public void setInputDrawable(final int resId){
        searchView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        searchView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.compound_header_input_padding));
    }

    public boolean isSearchActive(){
        return searchActive;
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike the GONE used while search is open.
     */
    public void setSearchAction(final boolean add){
        if(add){
            actionButton.setVisibility(View.VISIBLE);
        }else{
            actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With animate false every view is restored at once; with it true the field shrinks away and
     * the title slides back over 600 ms. Either way the text is cleared, which notifies added
     * TextWatchers, and the keyboard is hidden.
     */
    public void closeSearch(final boolean animate){
        if(!animate){
            searchView.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setTranslationX(0);
        }else{
            hideSearchReveal();
            titleView.animate().translationX(0).setDuration(600);
            actionButton.setVisibility(View.VISIBLE);
        }
        searchView.setText("");
        final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        searchActive = false;
    }

    /**
     * Toggles search: a call while search is open closes it with animation. The text is cleared
     * first in both cases.
     */
    public void openSearch(){
        searchView.setText("");
        if(searchActive){
            closeSearch(true);
        }else{
            revealSearch();
            actionButton.setVisibility(View.GONE);
            // Slides the title left by its own width so the search field takes its place;
            // closeSearch moves it back to 0.
            titleView.animate().translationX(-titleView.getWidth()).setDuration(600);
            searchView.requestFocus();
            searchView.setFocusableInTouchMode(true);
            final InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
            // Replaces any listener set by an earlier open, and hides the keyboard whenever the
            // field loses focus.
            searchView.setOnFocusChangeListener(new OnFocusChangeListener(){

                @Override public void onFocusChange(final View v, final boolean hasFocus){
                    if(v.getId() == searchView.getId()){
                        if(!hasFocus){
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            });
            searchActive = true;
        }
    }

    public void addSearchTextWatcher(final TextWatcher watcher){
        searchView.addTextChangedListener(watcher);
    }

    public void refreshSearchText(){
        searchView.setText(searchView.getText());
    }

    public void setActionIcon(final int resId){
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setIconResource(getContext(), resId);
    }

    public void setHeaderBackgroundColor(final Context context, final int colorResId){
        setBackgroundColor(ContextCompat.getColor(context, colorResId));
    }

    /**
     * The field is made visible first and the reveal is posted so it runs after the next layout
     * pass, when its size is known; below Lollipop only the visibility changes.
     */
    void revealSearch(){
        searchView.setVisibility(View.VISIBLE);
        searchView.post(new Runnable(){

            @Override public void run(){
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    return;
                }
                // Centre is the middle of the right compound drawable horizontally and of the
                // field vertically; the circle grows from half the action button's width to the
                // field's larger side.
                final int cx = searchView.getWidth() - searchView.getPaddingRight() - searchView.getCompoundDrawables()[2].getIntrinsicWidth() / 2;
                final int cy = searchView.getMeasuredHeight() / 2;
                final int finalRadius = Math.max(searchView.getWidth(), searchView.getHeight());
                final int initialRadius = actionButton.getWidth() / 2;
                final Animator anim = android.view.ViewAnimationUtils.createCircularReveal(
                    searchView, cx, cy, initialRadius, finalRadius);
                anim.setDuration(600);
                anim.start();
            }
        });
    }

    /**
     * Mirror of revealSearch: the circle shrinks from the field's width to half the action
     * button's width around the same centre, and the field goes GONE only when the animation ends
     * so it stays drawn meanwhile.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) void hideSearchReveal(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            searchView.setVisibility(View.GONE);
            return;
        }
        final int cx = searchView.getWidth() - searchView.getPaddingRight() - searchView.getCompoundDrawables()[2].getIntrinsicWidth() / 2;
        final int cy = searchView.getHeight() / 2;
        final int initialRadius = searchView.getWidth();
        final int finalRadius = actionButton.getWidth() / 2;
        final Animator anim = android.view.ViewAnimationUtils.createCircularReveal(
            searchView, cx, cy, initialRadius, finalRadius);
        anim.addListener(new AnimatorListenerAdapter(){

            @Override public void onAnimationEnd(final Animator animation){
                super.onAnimationEnd(animation);
                searchView.setVisibility(View.GONE);
            }
        });
        anim.setDuration(600);
        anim.start();
    }

    /**
     * The back button leaves the layout entirely, while the action button is only hidden and keeps
     * its space.
     */
    public void hideBackAndAction(){
        backButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.INVISIBLE);
    }
}
