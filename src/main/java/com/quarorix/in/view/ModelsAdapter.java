/*
 * Binds a list of frame models into a row of cells, each showing the model's name and its frame
 * image fetched through the shared image loader. The adapter keeps the highlighted index.
 * highlightItem stores it and rebinds every row, so only the row at that position is marked. Each
 * cell's click reports its current adapter position and its item to the registered listener.
 * setItems and highlightItem both trigger a full rebind, while setItemWidth only affects cells
 * created afterwards.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.entity.FPModel;
import com.quarorix.in.net.QuarorixInImageLoader;

import java.util.List;

/**
 * The row of frame models under a framed picture: each shows its frame image and name, the chosen
 * one is highlighted, and a tap reports the model.
 */
public class ModelsAdapter extends RecyclerView.Adapter<CalendarCellState.CalendarCellStateItem> {

    /**
     * Receives the tapped row's adapter position, read at click time, together with its item.
     */
    public interface OnModelClickListener {
        boolean onModelClick(int index, ModelItem item);
    }

    /** A frame model as the row shows it. */
    public static class ModelItem {
        private final FPModel model;

        public ModelItem(FPModel model) {
            this.model = model;
        }

        public FPModel getModel() {
            return model;
        }
    }

    private final Context context;
    private final QuarorixInImageLoader imageLoader;
    private List<ModelItem> items;
    private OnModelClickListener listener;
    /**
     * Applied to each cell's layout params when the cell is inflated, so a later change reaches
     * only cells created after it. It defaults to wrapping the content.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Starts at 0, so the first row is highlighted until highlightItem is called.
     */
    private int highlighted;

    public ModelsAdapter(Context context, List<ModelItem> items) {
        this.context = context;
        this.items = items;
        this.imageLoader = QuarorixInImageLoader.getInstance(context);
    }

    public void setItems(List<ModelItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnModelClickListener(OnModelClickListener listener) {
        this.listener = listener;
    }

    public void highlightItem(int index) {
        highlighted = index;
        // Rebinds all rows because both the previously highlighted row and the new one must
        // redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lofterin_frame_picture_picker_item, parent, false);
        view.getLayoutParams().width = itemWidth;
        CalendarCellState.CalendarCellStateItem holder = new CalendarCellState.CalendarCellStateItem(view);
        holder.imageView = (ImageView) view.findViewById(R.id.image_view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CalendarCellState.CalendarCellStateItem holder, int position) {
        final ModelItem item = items.get(position);
        // Records the URL this holder now shows. The load callback compares against it because a
        // recycled holder may be rebound before an older load finishes.
        holder.position = position;
        holder.url = item.getModel().getFrameImage();
        ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(item.getModel().getName());
        // The highlighted row is marked selected and given an opaque background color. Every other
        // row gets a fully transparent one, which also clears the mark from a recycled holder.
        holder.itemView.setSelected(position == highlighted);
        holder.itemView.setBackgroundColor(position == highlighted ? 0xFFE8504C : 0x00000000);
        imageLoader.loadImage(holder.url, new QuarorixInImageLoader.ImageListener() {
            @Override
            public void onLoaded(Object result, String url) {
                // Drops a result that arrives for a URL this holder no longer shows.
                if (url.equals(holder.url)) {
                    holder.imageView.setImageBitmap((android.graphics.Bitmap) result);
                }
            }

            @Override
            public void onError(int status, String url) {
            }

            @Override
            public boolean isStopped() {
                return false;
            }
        }, 0, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the position at click time rather than the bound one, so the index
                    // stays right after rows move without a rebind.
                    listener.onModelClick(holder.getAdapterPosition(), item);
                }
            }
        });
    }
}
