package com.quarorix.in.view.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarorix.in.util2.DisplayUtils;

/**
 * Spacing of the photo book grid: the cover row gets a gap all round, and each pair of pages sits
 * side by side like an open spread, with an outer margin and no gap at the spine.
 */
public class PhotoItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private PhotoBookAdapter adapter;

    public PhotoItemDecoration(Context context) {
        space = DisplayUtils.dpToPx(15);
    }

    public void setAdapter(PhotoBookAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // No position while the view is being removed or animated away, and without the adapter
        // the cover count is unknown, so no offsets are set.
        if (adapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position < adapter.getCoverCount()) {
            outRect.set(space, space, space, space);
            return;
        }
        // Pages pair after the covers. With one cover, position 1 is a left page and position 2 a
        // right page.
        boolean left = (position - adapter.getCoverCount()) % 2 == 0;
        // A left page gets the outer margin on its left and a right page on its right, so the
        // spine has no gap. Top and bottom get a third of the space, rounded down.
        outRect.set(left ? space : 0, space / 3, left ? 0 : space, space / 3);
    }
}
