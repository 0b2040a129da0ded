/*
 * Lays out a photo book as a cover row at position 0 followed by one page cell per gallery item,
 * so every page's adapter position is its page index plus getCoverCount. A page tap records the
 * edited index on the list activity and starts its crop screen for a result. The cover tap starts
 * the cover editor, and moveItem reorders the backing list during a drag. Image loading is left to
 * the inherited bindImage once each holder's URL and size are set. Subclasses change the cover's
 * URL and editor screen through the two protected hooks.
 */
package com.quarorix.in.view.recycler;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.activity.PhBookListActivity;
import com.quarorix.in.activity.PhbookCoverActivity;
import com.quarorix.in.activity.PhbookCropActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Pages of a photo book: the cover on a full row first, then one cell per page. A tap on the cover
 * opens the cover editor, a tap on a page opens its crop screen; pages can be dragged to reorder.
 */
public class PhotoBookAdapter extends ImageLoadAdapter {
    private static final int TYPE_COVER = 0;
    private static final int TYPE_PAGE = 1;

    protected final PhBookListActivity activity;
    /**
     * The caller's list is kept as is, reordered in place by moveItem and passed whole to the crop
     * screen.
     */
    protected final ArrayList<QuarorixGalleryItem> items;
    /**
     * Null until a cover is set. While it is null, the cover row shows its add placeholder and the
     * editor opens on the first page.
     */
    protected QuarorixGalleryItem cover;

    public PhotoBookAdapter(PhBookListActivity activity, ArrayList<QuarorixGalleryItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void attachTo(RecyclerView recyclerView) {
        // Stores the view in the field inherited from ImageLoadAdapter.
        this.recyclerView = recyclerView;
    }

    public int getCoverCount() {
        return 1;
    }

    public int getFirstDraggablePosition() {
        return getCoverCount();
    }

    public int getLastDraggablePosition() {
        // With three pages the draggable positions are 1 to 3. With none the range is empty (1 to
        // 0).
        return getCoverCount() + items.size() - 1;
    }

    public void setCover(QuarorixGalleryItem cover) {
        this.cover = cover;
        // The cover always sits at adapter position 0.
        notifyItemChanged(0);
    }

    public void refreshItem(int index) {
        // Turns a page index into its adapter position; for example, page 0 is position 1.
        notifyItemChanged(index + getCoverCount());
    }

    /** Moves a page from one adapter position to another, shifting the pages between. */
    public void moveItem(int from, int to) {
        // Example: moving from position 3 to 1 gives page indexes 2 and 0. Swaps (2,1) then (1,0)
        // carry that page to the front and shift pages 0 and 1 down by one, matching the single
        // move reported below.
        int a = from - getCoverCount();
        int b = to - getCoverCount();
        if (a < b) {
            for (int i = a; i < b; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = a; i > b; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(from, to);
    }

    /** Opens the cover editor on the cover photo, or on the first page when there is no cover yet. */
    public void openTitleEditor(Activity host) {
        // There is nothing to edit when there is neither a cover nor a page.
        if (items.isEmpty() && cover == null) {
            return;
        }
        Intent intent = new Intent(host, getCoverActivity());
        // Forwards all of the host intent's extras to the editor along with the one-item list.
        intent.putExtras(host.getIntent());
        ArrayList<QuarorixGalleryItem> list = new ArrayList<QuarorixGalleryItem>();
        list.add(cover != null ? cover : items.get(0));
        intent.putExtra("selGalleryItems", list);
        if (cover != null) {
            // The replace flag is sent only when a cover already exists.
            intent.putExtra("replacePhbookCover", true);
        }
        host.startActivityForResult(intent, PhBookListActivity.REQUEST_COVER);
    }

    /**
     * FaPhBookAdapter overrides this to prefer its chosen fabric cover's crop, falling back to
     * this value.
     */
    protected String getCoverUrl() {
        return cover == null ? null : cover.getCropFilePath();
    }

    protected Class<?> getCoverActivity() {
        return PhbookCoverActivity.class;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getCoverCount() ? TYPE_COVER : TYPE_PAGE;
    }

    @Override
    public int getItemCount() {
        return getCoverCount() + items.size();
    }

    @Override
    public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        CalendarCellState.CalendarCellStateItem holder;
        if (viewType == TYPE_COVER) {
            holder = new CalendarCellState.CalendarCellStateItem(inflater.inflate(R.layout.lofterin_photobook_list_cover, parent, false));
            holder.imageView = (ImageView) holder.itemView.findViewById(R.id.iv_cover_bg);
            holder.placeholderView = holder.itemView.findViewById(R.id.iv_add_cover);
        } else {
            holder = new CalendarCellState.CalendarCellStateItem(inflater.inflate(R.layout.lofterin_photobook_content_item, parent, false));
            holder.imageView = (ImageView) holder.itemView.findViewById(R.id.image_view);
        }
        // Both view types load center-cropped at a 400 x 400 request size.
        holder.scaleType = ImageView.ScaleType.CENTER_CROP;
        holder.reqWidth = 400;
        holder.reqHeight = 400;
        return holder;
    }

    @Override
    public void onBindViewHolder(final CalendarCellState.CalendarCellStateItem holder, int position) {
        holder.position = position;
        if (position < getCoverCount()) {
            holder.url = getCoverUrl();
            // The add placeholder shows only while no cover is set.
            holder.placeholderView.setVisibility(cover == null ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTitleEditor(activity);
                }
            });
        } else {
            // Page labels count from 1, so position 1 shows page 1. DragItemCallback rebinds the
            // draggable range after a drop, so labels follow the new order.
            final int index = position - getCoverCount();
            QuarorixGalleryItem item = items.get(index);
            // Order of choice: the crop path when it is non-empty; otherwise, for a file path
            // starting with http, the lomo path; otherwise the file path itself.
            holder.url = !TextUtils.isEmpty(item.getCropFilePath()) ? item.getCropFilePath()
                    : item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
            ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(String.valueOf(index + 1));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time, so a page moved since binding opens at its
                    // current index.
                    int current = holder.getAdapterPosition() - getCoverCount();
                    // Sets the index and the editing flag on the list activity before launching,
                    // so both are in place when the crop result returns.
                    activity.editPosition = current;
                    activity.isEditing = true;
                    Intent intent = new Intent(activity, PhbookCropActivity.class);
                    intent.putExtras(activity.getIntent());
                    intent.putExtra("galleryList", items);
                    intent.putExtra("curIndex", current);
                    activity.startActivityForResult(intent, PhBookListActivity.REQUEST_EDIT_ITEM);
                }
            });
        }
        // Runs last, after the URL and, for the cover, the placeholder have been set.
        bindImage(holder);
    }
}
