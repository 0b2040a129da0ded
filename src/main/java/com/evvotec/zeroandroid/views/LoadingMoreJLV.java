/*
 * Watches its own scrolling and, once the last row is visible while its state is Idle, switches to
 * Loading and asks the listener for the next page. The state leaves Loading only through setState,
 * so the owner must set it back to Idle before another request can happen.
 */
package com.evvotec.zeroandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.evvotec.zeroandroid.imp.OnLoadNextListener;
import com.twotoasters.jazzylistview.JazzyListView;

/**
 * A JazzyListView that asks for the next page when its last item comes into view while it is
 * idle; it then stays in the Loading state until the owner sets another one.
 */
public class LoadingMoreJLV extends JazzyListView {
    private OnLoadNextListener loadNextListener;
    private LoadingFooter.State state = LoadingFooter.State.Idle;

    public LoadingMoreJLV(Context context) {
        super(context);
        init();
    }

    public LoadingMoreJLV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingMoreJLV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs more items than headers and footers, so an empty list never triggers; the
                // end is reached when the first visible index plus the visible count covers the
                // total, e.g. 17 + 3 >= 20.
                if (state == LoadingFooter.State.Idle && loadNextListener != null && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Setting Loading before the callback keeps the many onScroll calls that
                    // follow from asking again.
                    setState(LoadingFooter.State.Loading);
                    loadNextListener.onLoadNext();
                }
            }
        });
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        loadNextListener = listener;
    }

    public void setState(LoadingFooter.State state) {
        this.state = state;
    }
}
