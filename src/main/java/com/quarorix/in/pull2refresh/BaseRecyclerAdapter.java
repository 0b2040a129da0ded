package com.quarorix.in.pull2refresh;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.pull2refresh.drag.DragItemTouchCallback;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of T with an optional header row, an empty view in place of no rows, item clicks and
 * paged loading: when the last row shows and more may come, OnRefreshListener.onRefresh asks for
 * the next page. Subclasses fill each row in convert; rows load their pictures as ImageLoadAdapter
 * does.
 */
public abstract class BaseRecyclerAdapter<T> extends ImageLoadAdapter implements DragItemTouchCallback.DragAdapter {
    private static final int TYPE_HEADER = -1;
    private static final int TYPE_EMPTY = -2;

    protected int layoutId;
    /** The layouts of the rows' types, for lists of more than one kind of row. */
    private final SparseIntArray layouts = new SparseIntArray();
    private List<T> data;
    private View headerView;
    private View emptyView;
    private boolean emptyViewVisible = true;
    private boolean loadMoreEnabled;
    private boolean loading;
    private int pageSize;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private OnRefreshListener onRefreshListener;
    private ItemTouchHelper dragHelper;
    private int dragViewId;
    private boolean dragOnLongPress;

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
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseRecyclerAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    /** Rows of this type are made from this layout. */
    protected void addType(int type, int layoutId) {
        layouts.put(type, layoutId);
    }

    /** The type of a data row: 0 unless a subclass tells the types of its items apart. */
    protected int getDataItemType(int dataPosition) {
        return 0;
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, layouts.get(viewType, layoutId));
    }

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
        data.clear();
    }

    public void appendData(List<T> more) {
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start + getHeaderCount(), more.size());
    }

    /** Rows were added to getData() in place. */
    public void notifyItemsAdded(boolean smooth) {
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
        headerView = header;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public void setEmptyView(View view) {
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
        return data.isEmpty() && emptyView != null && emptyViewVisible;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + (showsEmpty() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        return showsEmpty() ? TYPE_EMPTY : getDataItemType(position - getHeaderCount());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaseViewHolder(headerView);
        }
        if (viewType == TYPE_EMPTY) {
            return new BaseViewHolder(emptyView);
        }
        return onCreateDefViewHolder(parent, viewType);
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
        final int dataPosition = position - getHeaderCount();
        holder.adapterPosition = position;
        holder.position = dataPosition;
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, getDataPosition(holder));
                }
            });
        }
        if (dragHelper != null) {
            bindDrag(holder);
        }
        convert((BaseViewHolder) holder, data.get(dataPosition));
        if (loadMoreEnabled && !loading && onRefreshListener != null && dataPosition == data.size() - 1
                && (pageSize <= 0 || data.size() % pageSize == 0)) {
            loading = true;
            onRefreshListener.onRefresh();
        }
    }

    /** Rows are dragged by their view dragViewId: on a long press, or as soon as it is touched. */
    public void enableDrag(ItemTouchHelper helper, int dragViewId, boolean onLongPress) {
        this.dragHelper = helper;
        this.dragViewId = dragViewId;
        this.dragOnLongPress = onLongPress;
    }

    private void bindDrag(final RecyclerView.ViewHolder holder) {
        View handle = holder.itemView.findViewById(dragViewId);
        if (handle == null) {
            return;
        }
        if (dragOnLongPress) {
            handle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dragHelper.startDrag(holder);
                    return true;
                }
            });
        } else {
            handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragHelper.startDrag(holder);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
    }

    /** A dragged row takes the place of the one it is over. */
    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        Collections.swap(data, getDataPosition(source), getDataPosition(target));
        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        data.remove(getDataPosition(viewHolder));
        notifyItemRemoved(viewHolder.getAdapterPosition());
    }

    /** Hands a click on a view of a row to the OnItemChildClickListener with the row's position. */
    protected class ClickDelegate implements View.OnClickListener {
        @Override
        public void onClick(View v) {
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
