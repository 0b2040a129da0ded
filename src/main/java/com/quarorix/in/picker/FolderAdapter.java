/*
 * Shows the picker's albums, one row each with the album's name and thumbnail. setItems copies the
 * given albums into the adapter's own list and redraws every row. A single click listener is set
 * on every row view, and binding sets each row's album as that view's tag, so the listener can
 * tell which album was clicked. Thumbnails go through the inherited bindImage, either straight
 * from binding or, while the list scrolls, from bindHolder.
 */
package com.quarorix.in.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.view.CalendarCellState.CalendarCellStateItem;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.List;

/** The picker's list of albums; a click on one goes to the listener with the album as the view's tag. */
public class FolderAdapter extends ImageLoadAdapter implements ImageLoadAdapter.ItemBindListener {
    /**
     * The adapter's own list: setItems copies into it, so later changes to the caller's list don't
     * show until setItems is called again.
     */
    private final List<QuarorixGalleryBucket> items = new ArrayList<>();
    private final View.OnClickListener clickListener;

    public FolderAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Registers this adapter as the item bind listener, so the inherited code can reach
        // bindHolder.
        setItemBindListener(this);
    }

    public void setItems(List<QuarorixGalleryBucket> buckets) {
        items.clear();
        // A null list leaves the adapter empty instead of failing.
        if (buckets != null) {
            items.addAll(buckets);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lofterin_album_item, parent, false);
        CalendarCellStateItem holder = new CalendarCellStateItem(view);
        holder.imageView = (ImageView) view.findViewById(R.id.img_album);
        // One listener serves all rows; it learns the album from the tag that onBindViewHolder
        // sets.
        view.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(CalendarCellStateItem holder, int position) {
        QuarorixGalleryBucket bucket = items.get(position);
        // The tag is set again on every bind because a holder is reused for other albums as the
        // list scrolls.
        holder.itemView.setTag(bucket);
        ((TextView) holder.itemView.findViewById(R.id.txt_album_name)).setText(bucket.getBucketName());
        holder.url = bucket.getBucketThumbId();
        // While the inherited scrolling flag is set, the thumbnail is not loaded here and is left
        // to bindHolder.
        if (!scrolling) {
            bindImage(holder);
        }
    }

    @Override
    public void bindHolder(CalendarCellStateItem holder) {
        bindImage(holder);
    }
}
