/*
 * Drives a RecyclerView of upload rows: a fixed header at position 0, one progress row per
 * UploadGalleryGroup, and a fixed footer at the last position, so the item count is the group
 * count plus two. Creation and binding are routed by view type through a map of three ViewFactory
 * objects. Each factory keeps a back reference to the adapter and reaches its activity, groups,
 * controller and image loading through it. Progress rows store their group index in
 * holder.position, while the header and footer store -1, so scans over the attached children can
 * map a visible row back to its group. Upload state is drawn through refreshAllItems or
 * updateItemState. The controller must be set with setDataAccesser before any progress row is
 * bound.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.UploadPhotoController;
import com.quarorix.in.store.UploadPhotoDataAccesser;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;
import com.quarorix.in.service.UploadThread;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPhotoAdapter extends ImageLoadAdapter {

    public static final String TAG = "UploadPhotoAdapter";

    /**
     * View types in adapter order: HEAD is view type 0, ONE_PROGRESS is 1 and FOOT is 2, as mapped
     * by getViewType.
     */
    public static enum ItemType {HEAD, ONE_PROGRESS, FOOT}

    /**
     * Set after construction through setDataAccesser. getDataAccesser, retry clicks and the
     * product-type check in progress binding all read it, so each of them throws a
     * NullPointerException while it is unset.
     */
    private UploadPhotoController dataAccesser;
    private Activity activity;
    /**
     * Backing list kept by reference; a null constructor argument leaves this empty list in place.
     * Group i is shown at adapter position i + 1.
     */
    private List<UploadGalleryGroup> groups = new ArrayList<UploadGalleryGroup>();

    /**
     * One factory per ItemType, filled in the constructor; createItem and bindItem look up their
     * factory here.
     */
    private Map<ItemType, ViewFactory> viewFactories = new HashMap<ItemType, ViewFactory>();

    public UploadPhotoAdapter(Activity activity, List<UploadGalleryGroup> groups) {
        this.activity = activity;
        if (groups != null) {
            this.groups = groups;
        }
        viewFactories.put(ItemType.ONE_PROGRESS, new ProgressFactory(this));
        viewFactories.put(ItemType.HEAD, new HeadFactory(this));
        viewFactories.put(ItemType.FOOT, new FooterFactory(this));
    }

    @Override
    public void onBindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
        bindItem((CalendarCellState.CalendarCellStateItem) holder, position);
    }

    @Override
    public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    public void setDataAccesser(UploadPhotoController dataAccesser) {
        this.dataAccesser = dataAccesser;
    }

    /**
     * Throws a NullPointerException that names this adapter instead of failing on a later
     * dereference, and otherwise returns the gallery data held by the controller.
     */
    public UploadPhotoDataAccesser getDataAccesser() throws NullPointerException {
        if (dataAccesser == null) {
            throw new NullPointerException(TAG + ": DataAccesser is null");
        }
        return dataAccesser.getGalleryData();
    }

    private ViewFactory<CalendarCellState.CalendarCellStateItem> getViewFactory(ItemType type) {
        return viewFactories.get(type);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and the last position is the footer; every position in between
        // is a progress row. With 3 groups the count is 5, so positions 1 to 3 give type 1 and
        // position 4 gives type 2. With no groups, position 1 is already the last one and becomes
        // the footer.
        return position == 0 ? 0 : (position == getItemCount() - 1 ? 2 : 1);
    }

    /** Shows the states of the visible rows as the upload begins again. */
    public void onUploadStarted() {
        // Skipped while no RecyclerView is attached, because refreshAllItems reads its children
        // without a null check.
        if (recyclerView != null) {
            refreshAllItems();
        }
    }

    /** Loads a row's thumbnail again. */
    public void reloadImage(CalendarCellState.CalendarCellStateItem holder) {
        // Empties the holder's recorded bound address before handing it back to bindImage; the url
        // and the transform set at bind time are left unchanged.
        holder.boundUrl = "";
        bindImage(holder);
    }

    public void setGroups(List<UploadGalleryGroup> groups) {
        // Only the reference is replaced and nothing is notified, so the caller must refresh the
        // list itself; unlike the constructor, a null list is not swapped for an empty one.
        this.groups = groups;
    }

    public CalendarCellState.CalendarCellStateItem createItem(ViewGroup parent, int viewType) {
        // Any view type other than 0, 1 or 2 maps to null and is reported as a
        // NullPointerException naming the callback.
        ItemType type = getViewType(viewType);

        if (type == null) {
            throw new NullPointerException(TAG + ": " + "onCreateViewHolder");
        }

        return getViewFactory(type).createViewHolder(parent, type);
    }

    public void bindItem(CalendarCellState.CalendarCellStateItem holder, int position) {
        // The type is worked out again from the position instead of being read from the holder, so
        // the holder must have been created for that same position type.
        ItemType type = getViewType(getItemViewType(position));

        if (type == null) {
            throw new NullPointerException(TAG + ": " + "onBindViewHolder");
        }

        getViewFactory(type).bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Two extra rows, one for the header and one for the footer.
        return groups.size() + 2;
    }

    private ItemType getViewType(int type) {
        return type == 0 ? ItemType.HEAD : (type == 1 ? ItemType.ONE_PROGRESS : (type == 2 ? ItemType.FOOT : null));
    }

    /**
     * Compares the group image id of each attached progress row only, so groups that are off
     * screen are never found. Returns null when there is no RecyclerView, the id is empty, no rows
     * are attached or no visible row matches.
     */
    public CalendarCellState.CalendarCellStateItem findViewHolderByImgId(String imgId) {
        CalendarCellState.CalendarCellStateItem holder = null;
        if (recyclerView == null) {
            Log.e(TAG, "getItemViewById: list == null");
        } else {
            if (TextUtils.isEmpty(imgId)) {
                Log.e(TAG, "getItemViewById: id == null");
            } else {
                int count = recyclerView.getChildCount();
                if (count <= 0) return null;

                for (int i = 0; i < count; i++) {
                    View view = recyclerView.getChildAt(i);
                    if (view != null) {
                        holder = (CalendarCellState.CalendarCellStateItem) recyclerView.getChildViewHolder(view);
                        // A position of 0 or more excludes the header and footer, which bind with
                        // -1.
                        if (holder != null && holder.position >= 0 && imgId.equals(groups.get(holder.position).getDisplayGalleryItem().getImgId())) {
                            return holder;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Updates the upload state and progress of every visible item.
     */
    public void refreshAllItems() {
        // Touches attached children only; rows bound later get their state in bindProgressItem
        // instead. recyclerView must be non-null here.
        int count = recyclerView.getChildCount();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = recyclerView.getChildAt(i);
                if (view != null) {
                    CalendarCellState.CalendarCellStateItem holder = (CalendarCellState.CalendarCellStateItem) recyclerView.getChildViewHolder(view);
                    // Header and footer holders carry -1 and are skipped; a progress holder's
                    // position indexes groups directly.
                    if (holder != null && holder.position >= 0) {
                        UploadGalleryGroup group = groups.get(holder.position);
                        updateItemState(holder, group.getState(), group.getProgress());
                    }
                }
            }
        }
    }

    /**
     * Shows the upload state and progress of one item.
     *
     * @param viewHolder holder of the item
     * @param state   upload state
     * @param progress upload progress
     */
    public void updateItemState(CalendarCellState.CalendarCellStateItem viewHolder, int state, int progress) {
        // Nothing is drawn for a null holder or when UploadThread rejects the state and progress
        // pair. The cast assumes a progress row, so header and footer holders must not be passed
        // in.
        if (viewHolder != null && UploadThread.isValidState(state, progress)) {
            ProgressFactory.ProgressHolder holder = (ProgressFactory.ProgressHolder) viewHolder;

            // State 0 shows waiting with an empty bar, 1 shows uploading with the given progress,
            // and 2 shows done with a full bar and the success icon. States 3 and 4 both show
            // failed with the retry button, and any other value leaves the row as it was.
            switch (state) {
                case 0:
                    holder.progressBar.setProgress(0);
                    holder.hintText.setText("等待上传");
                    holder.successIcon.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.progressBar.setProgress(progress);
                    holder.hintText.setText("上传中...");
                    holder.successIcon.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.progressBar.setProgress(100);
                    holder.hintText.setText("完成");
                    holder.successIcon.setVisibility(View.VISIBLE);
                    holder.retryButton.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.progressBar.setProgress(0);
                    holder.hintText.setText("上传失败");
                    holder.successIcon.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.progressBar.setProgress(0);
                    holder.hintText.setText("上传失败");
                    holder.successIcon.setVisibility(View.GONE);
                    holder.retryButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    static class FooterFactory extends ViewFactory {

        public FooterFactory(UploadPhotoAdapter owner) {
            super(owner);
        }

        static class FooterHolder extends CalendarCellState.CalendarCellStateItem {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public CalendarCellState.CalendarCellStateItem createViewHolder(ViewGroup parent, ItemType type) {
            return createFooterHolder(parent, type);
        }

        @Override
        public void bindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
            bindFooterItem((FooterHolder) holder, position);
        }

        public FooterHolder createFooterHolder(ViewGroup parent, ItemType type) {
            return new FooterHolder(createFooterView());
        }

        public void bindFooterItem(FooterHolder holder, int position) {
            // Marks the footer as belonging to no group so the child scans skip it.
            holder.position = -1;
        }

        private View createFooterView() {
            // A blank spacer 64 dp high, filled with the item background colour.
            View footer = new View(owner.activity);
            footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DisplayUtils.dpToPx(64.0F)));
            footer.setBackgroundColor(owner.activity.getResources().getColor(R.color.lofterin_item_bg));
            return footer;
        }
    }

    static class HeadFactory extends ViewFactory {

        public HeadFactory(UploadPhotoAdapter owner) {
            super(owner);
        }

        static class HeadHolder extends CalendarCellState.CalendarCellStateItem {
            public HeadHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public CalendarCellState.CalendarCellStateItem createViewHolder(ViewGroup parent, ItemType type) {
            return createHeadHolder(parent, type);
        }

        @Override
        public void bindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
            bindHeadItem((HeadHolder) holder, position);
        }

        public HeadHolder createHeadHolder(ViewGroup parent, ItemType type) {
            return new HeadHolder(createHeadView());
        }

        public void bindHeadItem(HeadHolder holder, int position) {
            // Marks the header as belonging to no group so the child scans skip it.
            holder.position = -1;
        }

        private View createHeadView() {
            // A grey panel with 25 dp of vertical padding that holds one centred hint telling the
            // user to keep the app open and the network connected while uploading.
            LinearLayout layout = new LinearLayout(owner.activity);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            layout.setPadding(0, DisplayUtils.dpToPx(25.0F), 0, DisplayUtils.dpToPx(25.0F));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.rgb(237, 237, 237));

            TextView text = new TextView(owner.activity);
            text.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            text.setText("上传过程中请勿关闭APP，并保持网络连接");
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.rgb(102, 102, 102));
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            layout.addView(text);

            return layout;
        }
    }

    static class ProgressFactory extends ViewFactory {

        public ProgressFactory(UploadPhotoAdapter owner) {
            super(owner);
        }

        /**
         * Adds the hint text, success icon and retry button to the image view and progress bar of
         * the base holder.
         */
        static class ProgressHolder extends CalendarCellState.CalendarCellStateItem {

            private TextView hintText;
            private ImageView successIcon;
            private ImageView retryButton;

            public ProgressHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.thumb_photo);
                progressBar = (ProgressBar) view.findViewById(R.id.one_progress);
                hintText = (TextView) view.findViewById(R.id.upload_hint_txt);
                retryButton = (ImageView) view.findViewById(R.id.upload_photo_again);
                successIcon = (ImageView) view.findViewById(R.id.upload_photo_success);
                // Thumbnails are requested at 75 by 75 dp and centre-cropped.
                reqWidth = DisplayUtils.dpToPx(75.0F);
                reqHeight = DisplayUtils.dpToPx(75.0F);
                scaleType = ImageView.ScaleType.CENTER_CROP;
                fitImage = true;
            }
        }

        @Override
        public CalendarCellState.CalendarCellStateItem createViewHolder(ViewGroup parent, ItemType type) {
            return createProgressHolder(parent, type);
        }

        @Override
        public void bindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
            bindProgressItem((ProgressHolder) holder, position);
        }

        public ProgressHolder createProgressHolder(ViewGroup parent, ItemType type) {
            // Inflated without a parent, so the layout params declared on the layout's root are
            // not applied for the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lofterin_progress_item, null);
            return new ProgressHolder(view);
        }

        public void bindProgressItem(final ProgressHolder holder, int position) {
            // Position 0 is the header, so group indexes are shifted by one.
            holder.position = position - 1;
            final UploadGalleryGroup group = owner.groups.get(holder.position);
            final QuarorixGalleryItem item = group.getDisplayGalleryItem();

            // Prefers the thumbnail file and falls back to the crop file. The orientation is used
            // only together with a thumbnail; the crop path always gets 0.
            holder.url = TextUtils.isEmpty(item.getThumbFilePath()) ? item.getCropFilePath() : item.getThumbFilePath();
            holder.orientation = TextUtils.isEmpty(item.getThumbFilePath()) ? 0 : item.getThumbOrientation();
            holder.postTransform = new CalendarCellState.BitmapTransform() {
                @Override
                public Bitmap transform(Bitmap origin) {
                    // Rotation applies only to a thumbnail with a nonzero orientation. The rotated
                    // copy replaces the decoded bitmap, which is recycled, so origin must not be
                    // used afterwards.
                    if (!TextUtils.isEmpty(item.getThumbFilePath()) && holder.orientation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(holder.orientation);

                        Bitmap bmp = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
                        origin.recycle();
                        return bmp;
                    } else {
                        return origin;
                    }
                }
            };
            // Image loading is started before the upload state is drawn; both read the holder
            // fields set above.
            owner.bindImage(holder);

            owner.updateItemState(holder, group.getState(), group.getProgress());

            // A new listener is set on every bind, so a recycled holder never keeps the handler of
            // another group.
            holder.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // holder.position is read when the click happens, so the retry targets the
                    // group the holder is bound to at that moment.
                    if (ActivityUtils.isNetworkAvailable(owner.activity)) {
                        // Retry the upload, then show the item as waiting again.
                        owner.dataAccesser.retryUploadGroup(owner.activity, holder.position);

                        String uploadId = group.getDisplayGalleryItem().getImgId();
                        // The row is looked up again by image id among the visible rows; if none
                        // is attached, updateItemState receives null and draws nothing.
                        CalendarCellState.CalendarCellStateItem newHolder = owner.findViewHolderByImgId(uploadId);
                        owner.updateItemState(newHolder, 0, 0);
                    } else {
                        // When offline, a toast says the network is disconnected and no retry is
                        // made.
                        ActivityUtils.showToastWithIcon(owner.activity, "网络已断开", false);
                    }
                }
            });

            // Product type 2 gets padding around the thumbnail.
            if (owner.dataAccesser.productType == 2) {
                int padding = DisplayUtils.dpToPx(5.0F);
                holder.imageView.setPadding(padding, padding, padding, padding);
            }
        }

    }

    /**
     * Shared base of the three factories: one method creates a holder from a parent and a type,
     * and one binds it from an adapter position, while owner gives access to the adapter's private
     * state.
     */
    static abstract class ViewFactory<T extends CalendarCellState.CalendarCellStateItem> {

        protected UploadPhotoAdapter owner;

        public ViewFactory(UploadPhotoAdapter owner) {
            this.owner = owner;
        }

        public abstract T createViewHolder(ViewGroup parent, ItemType type);

        public abstract void bindViewHolder(T holder, int position);
    }

}
