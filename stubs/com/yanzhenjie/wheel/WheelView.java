package com.yanzhenjie.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.yanzhenjie.wheel.adapters.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidWheel library's wheel (not served by any registry): a column of five
 * rows with the current item in the middle row, under the centre filter. A vertical swipe moves
 * to the next or previous item, a tap on a row reports it to the click listeners.
 */
public class WheelView extends LinearLayout {

    private static final int VISIBLE_ROWS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final GestureDetector gestures;
    private AbstractWheelAdapter adapter;
    private Drawable centerFilter;
    private boolean cyclic;
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setCurrentItem(currentItem + (velocityY < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public void setAdapter(AbstractWheelAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showRows();
            }
        });
        showRows();
    }

    public void setCenterFilter(Drawable centerFilter) {
        this.centerFilter = centerFilter;
        showRows();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        showRows();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to index (wrapped when cyclic, ignored outside the items otherwise). */
    public void setCurrentItem(int index, boolean animated) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) return;
        if (cyclic) index = ((index % count) + count) % count;
        if (index < 0 || index >= count || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
        showRows();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /** Ends a move in progress: the wheel rests on its current item. */
    public void stopScrolling() {
        showRows();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void showRows() {
        removeAllViews();
        if (adapter == null) return;
        int count = adapter.getItemsCount();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = currentItem + row - VISIBLE_ROWS / 2;
            if (cyclic && count > 0) index = ((index % count) + count) % count;
            View view = index >= 0 && index < count ? adapter.getItem(index, null, this) : null;
            if (view == null) view = adapter.getEmptyItem(null, this);
            if (row == VISIBLE_ROWS / 2 && centerFilter != null) view.setBackground(centerFilter);
            final int clicked = index;
            if (index >= 0 && index < count) {
                view.setOnClickListener(v -> {
                    for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                        listener.onItemClicked(this, clicked);
                    }
                });
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
