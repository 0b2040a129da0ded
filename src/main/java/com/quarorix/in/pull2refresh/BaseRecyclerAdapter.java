/*
 * Backs a RecyclerView with a list of T in which adapter position 0 may be a single header,
 * followed by one row per item, or by one empty-view row when there are no items. Positions are
 * shifted by getHeaderCount() between adapter and data, and both the click listener and
 * ClickDelegate convert back through getDataPosition. Paging works through the loading flag:
 * binding the last row of a full page sets it and calls onRefresh. setNewData, addData or
 * setLoadMoreEnabled clear it again, and until then no further page is asked for.
 */
package com.quarorix.in.pull2refresh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T with an optional header row, an empty view in place of no rows, item clicks and
 * paged loading: when the last row shows and more may come, OnRefreshListener.onRefresh asks for
 * the next page. Subclasses fill each row in convert; rows load their pictures as ImageLoadAdapter
 * does.
 */
public abstract class BaseRecyclerAdapter<T> extends ImageLoadAdapter {
    /**
     * Negative types keep the header and empty rows apart from the data rows, which all use type
     * 0.
     */
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_EMPTY = -2;

    protected int layoutId;
    /**
     * Kept as given, not copied, so the caller's list and the adapter share one list.
     */
    protected List<T> data;
    /** Counts the changes of the data that the rows were bound from. */
    protected int dataVersion;
    private View headerView;
    private View emptyView;
    private boolean emptyViewVisible = true;
    private boolean loadMoreEnabled;
    private boolean loading;
    private int pageSize;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnRefreshListener onRefreshListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseRecyclerAdapter adapter, View clickView, int position);
    }

    /** Told when the list is to load its next page. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    public BaseRecyclerAdapter(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        // A null list becomes an empty one, so data is never null.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseRecyclerAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    /** Fills the header row; it has nothing to fill unless a subclass says so. */
    protected void bindHeaderView(BaseViewHolder holder) {
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        // Clearing loading lets the next bind of the last row ask for another page.
        loading = false;
        notifyDataSetChanged();
    }

    public void setData(List<T> newData) {
        setNewData(newData);
    }

    public void addData(List<T> more) {
        if (more != null) {
            data.addAll(more);
        }
        loading = false;
        notifyDataSetChanged();
    }

    public void clearData() {
        // No notify is sent here, so the rows on screen change only at the next notify call.
        data.clear();
    }

    public void appendData(List<T> more) {
        // Read before adding: if the empty row was showing, it turns into data rows, so a ranged
        // insert would not match the old count and everything is redrawn instead.
        boolean wasEmpty = showsEmpty();
        int start = data.size();
        data.addAll(more);
        if (wasEmpty) {
            notifyDataSetChanged();
            return;
        }
        // Positions are shifted past the header: with a header and 10 rows, adding 5 inserts at 11
        // to 15.
        notifyItemRangeInserted(start + getHeaderCount(), more.size());
    }

    /** Rows were added to getData() in place. */
    public void notifyItemsAdded(boolean smooth) {
        // Always redraws every row.
        notifyDataSetChanged();
    }

    public int getHolderPosition(BaseViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public void addItem(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        // Only one header is kept; a second call replaces the first.
        headerView = header;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public void setEmptyView(View view) {
        // Takes effect at the next notify, since no notify is sent here.
        emptyView = view;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyViewVisible(boolean visible) {
        emptyViewVisible = visible;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** Pages of pageSize rows: a shorter page ends the loading of more. */
    public void setPageSize(int pageSize, boolean loadMoreEnabled) {
        this.pageSize = pageSize;
        // With a pageSize of 20, a list of 40 rows asks for more when its last row shows, but a
        // list of 35 doesn't.
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loading = false;
    }

    public void setLoadMoreState(int state, boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    /** The row of a holder among the data, not counting the header. */
    public int getDataPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition() - getHeaderCount();
    }

    private boolean showsEmpty() {
        // The empty row appears only when there are no items, an empty view has been set, and it
        // hasn't been hidden.
        return data.isEmpty() && emptyView != null && emptyViewVisible;
    }

    @Override
    public int getItemCount() {
        // With a header and no items, this gives 2 when the empty view shows and 1 when it
        // doesn't; with a header and 5 items, it gives 6.
        return getHeaderCount() + (showsEmpty() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        return showsEmpty() ? TYPE_EMPTY : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header and empty rows wrap the views that were handed in rather than inflating a
            // layout.
            return new BaseViewHolder(headerView);
        }
        if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(emptyView);
        }
        // onCreateHolder inflates layoutId and may be overridden to build rows another way.
        return onCreateHolder(parent, layoutId);
    }

    protected BaseViewHolder onCreateHolder(ViewGroup parent, int layoutId) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final CalendarCellState.CalendarCellStateItem holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            bindHeaderView((BaseViewHolder) holder);
            return;
        }
        if (type == TYPE_EMPTY) {
            return;
        }
        // Header and empty rows have returned above, so from here on position is past the header
        // and indexes data.
        final int dataPosition = position - getHeaderCount();
        holder.adapterPosition = position;
        holder.position = dataPosition;
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound, so
                    // the listener stays correct after rows are inserted or moved.
                    onItemClickListener.onItemClick(v, getDataPosition(holder));
                }
            });
        }
        convert((BaseViewHolder) holder, data.get(dataPosition));
        // More is asked for only once the last item row is bound, nothing is loading yet, and the
        // list holds whole pages (or pageSize is 0 or less).
        if (loadMoreEnabled && !loading && onRefreshListener != null && dataPosition == data.size() - 1
                && (pageSize <= 0 || data.size() % pageSize == 0)) {
            // Set before calling out, so that binds during the load don't ask for the same page
            // again.
            loading = true;
            onRefreshListener.onRefresh();
        }
    }

    /** Hands a click on a view of a row to the OnItemChildClickListener with the row's position. */
    public class ClickDelegate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Without a listener or an attached recyclerView there is no row to report, so the
            // click is dropped.
            if (onItemChildClickListener == null || recyclerView == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                onItemChildClickListener.onItemChildClick(BaseRecyclerAdapter.this, v, getDataPosition(holder));
            }
        }
    }
}
