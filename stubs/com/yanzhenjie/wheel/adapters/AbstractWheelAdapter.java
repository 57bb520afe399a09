package com.yanzhenjie.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AndroidWheel library (not served by any registry): gives the wheel its rows and
 * tells it when they change.
 */
public abstract class AbstractWheelAdapter {

    private final List<DataSetObserver> observers = new ArrayList<>();

    public abstract int getItemsCount();

    /** The row for the item at index, or null for no row. */
    public abstract View getItem(int index, View convertView, ViewGroup parent);

    /** The blank row shown above the first and below the last item. */
    public abstract View getEmptyItem(View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    public void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
