/*
 * Wraps one row view and finds its child views by id through a per-holder cache, so each id is
 * searched in the view tree only once. The setters act on those cached views and return the
 * holder, so calls can be chained.
 */
package com.quarorix.in.pull2refresh;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.quarorix.in.view.CalendarCellState;

/** A row of a BaseRecyclerAdapter: finds its views once and sets them, each setter returning the holder. */
public class BaseViewHolder extends CalendarCellState.CalendarCellStateItem {
    /**
     * Maps a view id to the child found for it; each holder keeps its own map because it keeps the
     * same row view.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /** The part of the row that folds open and shut. */
    public View expandView;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getView() {
        return itemView;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails only where the caller uses
     * the result.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    public <V extends View> V findView(int id) {
        return getView(id);
    }

    public BaseViewHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseViewHolder setTextColor(int id, int color) {
        ((TextView) getView(id)).setTextColor(color);
        return this;
    }

    /**
     * Hidden views are GONE and give up their space, rather than becoming INVISIBLE.
     */
    public BaseViewHolder setVisible(int id, boolean visible) {
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setChecked(int id, boolean checked) {
        View view = getView(id);
        // Checkable views such as a CheckBox get a real checked state; any other view gets its
        // selected state set instead.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else {
            view.setSelected(checked);
        }
        return this;
    }

    public BaseViewHolder setTag(int id, Object tag) {
        getView(id).setTag(tag);
        return this;
    }

    public BaseViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
        return this;
    }
}
