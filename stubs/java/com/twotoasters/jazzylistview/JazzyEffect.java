/*
 * Plays one fixed fade-and-slide on items newly scrolled into view, unlike jazzylistview, which
 * offers many transition effects to choose from.
 */
package com.twotoasters.jazzylistview;

import android.view.View;
import android.widget.AbsListView;

/**
 * Stand-in for jazzylistview (not served): while a list scrolls, each item that comes into view
 * fades and slides in. It passes every scroll event on to the list's own listener.
 */
class JazzyEffect implements AbsListView.OnScrollListener {
    AbsListView.OnScrollListener delegate;
    private int firstShown = -1;
    private int lastShown = -1;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        if (firstShown >= 0) {
            for (int position = firstVisibleItem; position <= last; position++) {
                if (position < firstShown || position > lastShown) {
                    animate(view.getChildAt(position - firstVisibleItem), position < firstShown);
                }
            }
        }
        firstShown = firstVisibleItem;
        lastShown = last;
        if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void animate(View item, boolean fromTop) {
        if (item == null) {
            return;
        }
        item.setAlpha(0f);
        item.setTranslationY(fromTop ? -item.getHeight() / 2f : item.getHeight() / 2f);
        item.animate().alpha(1f).translationY(0f).setDuration(300).start();
    }
}
