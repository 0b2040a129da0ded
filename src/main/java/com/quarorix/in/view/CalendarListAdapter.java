/*
 * Shows one calendar month per row in a RecyclerView. Each row is a CalendarMonthView that draws
 * either the day grid or the month's cover image, depending on edit mode. Binding fills the view
 * holder with the cover path, size and orientation, then hands the holder to attachItem for image
 * loading. Dragging one row onto another swaps the two months' cover images and the items bound to
 * the two views. Three flags record a cover edit, a finished drag and leaving edit mode;
 * isAllSettled is true only once all three are set.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.quarorix.in.R;
import com.quarorix.in.activity.CalendarEditActivity;
import com.quarorix.in.activity.CalendarPhotoEditActivity;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.pull2refresh.PullAdapter;
import com.quarorix.in.pull2refresh.WrapperAdapter;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.CalendarView.CalendarAdapter;
import com.quarorix.in.view.CalendarView.CalendarCell;
import com.quarorix.in.view.CalendarView.CalendarDayCell;

import java.util.ArrayList;
import java.util.List;

public class CalendarListAdapter extends PullAdapter<CalendarListAdapter.CalendarMonthItem> {
    private static final String TAG = "CalendarListActivity";
    /** 封面照片缩略图尺寸(宽高比) */
    private static final float ASPECT_RATIO = 0.637072f;

    private Context context;

    /**
     * Set when the cover editor is launched, not when it returns a result.
     */
    private boolean photoChanged;
    private boolean animationEnded;
    /**
     * Set when edit mode is switched off; nothing in this class clears it.
     */
    private boolean pendingRefresh;

    private boolean editMode; // 是否编辑模式
    private int thumbWidth;
    private int thumbHeight;


    public CalendarListAdapter(Context context, List list){
        super(list);
        this.context = context;

        // Only type 2 is registered, and convert ignores any other type.
        addItemType(2, R.layout.lofterin_calendar_month_item);

        // Width and height start from the same base, the screen width minus 54dp, so the height
        // stays ASPECT_RATIO times the width before both are converted to dp.
        thumbWidth = DisplayUtils.pxToDp((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(54)));
        thumbHeight = DisplayUtils.pxToDp((float) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(54))
                * ASPECT_RATIO);
    }

    public void setMonths(List<CalendarMonthItem> months){
        // A null or empty list is ignored, so the current months stay shown.
        if (months != null && months.size() != 0)
            setNewData(months);
    }

    public boolean isAllSettled(){
        // Uses & on booleans, which evaluates all three flags and is true only when every one is
        // set.
        return animationEnded & pendingRefresh & photoChanged;
    }

    public void markAllSettled(){
        animationEnded = true;
        pendingRefresh = true;
        photoChanged = true;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, CalendarMonthItem data) {
        if (viewHolder.getItemViewType() != 2)
            return;
        final CalendarMonthView monthView = (CalendarMonthView) viewHolder.itemView;
        monthView.setCalendarDisplayMonth(data);

        // indexOf finds the first item equal to data; that position is stored on both the view and
        // the holder.
        final int position = dataList.indexOf(data);
        monthView.setIndex(position);
        monthView.refreshCalendar();

        ImageView photo = (ImageView) viewHolder.getView(R.id.calendar_image);

        viewHolder.getView(R.id.event_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view may not be bound to a month yet, in which case the click does nothing.
                // Request code 10 marks a month edit.
                if (monthView.getCalendarDisplayMonth() != null) {
                    CalendarMonth month = monthView.getCalendarDisplayMonth().getData();
                    Intent intent = new Intent(context, CalendarEditActivity.class);
                    intent.putExtra("time", month.getMonthTime());
                    intent.putExtra("id", month.getIdentification());
                    intent.putExtra("items", month.getCalendarDays());
                    ((Activity) context).startActivityForResult(intent, 10);
                }
            }
        });

        // 点击图片跳转至修改图片
        viewHolder.getView(R.id.calendar_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monthView.getCalendarDisplayMonth() != null) {
                    QuarorixGalleryItem coverImage = monthView.getCalendarDisplayMonth().getData().getCoverImage();
                    // The cover carries its row index so the result from the photo editor (request
                    // code 101) can be matched to its month.
                    coverImage.setExtraNum(monthView.getIndex());
                    Intent intent = new Intent(context, CalendarPhotoEditActivity.class);
                    intent.putExtra("galleryItem", coverImage);
                    ((Activity) context).startActivityForResult(intent, 101);
                    photoChanged = true;
                }
            }
        });

        // attachItem reads these holder fields to load the cover at thumbnail size.
        viewHolder.imageHeight = thumbHeight;
        viewHolder.imageWidth = thumbWidth;
        viewHolder.imageView = photo;
        // 图片已准备好
        viewHolder.imageReady = true;
        viewHolder.position = position;
        // A cropped file is used when present: it is already cut, so it is shown whole with
        // orientation 0. Otherwise the original is cropped to fill the view, with its own
        // orientation.
        if (TextUtils.isEmpty(data.getData().getCoverImage().getCropFilePath())){
            viewHolder.imagePath = data.getData().getCoverImage().getFilePath();
            viewHolder.orientation = data.getData().getCoverImage().getOrientation();
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            viewHolder.imagePath = data.getData().getCoverImage().getCropFilePath();
            viewHolder.orientation = 0;
            photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        viewHolder.imageType = 2;

        // A pending change drops the cached bitmap once so the new cover is loaded; clearing the
        // flag keeps later binds from reloading it.
        if (data.isPendingChange()){
            data.setPendingChange(false);
            viewHolder.coverBitmap = null;
        }

        attachItem((CalendarCellState.CalendarCellStateItem) viewHolder);
        if (editMode) {
            monthView.showImageLayer();
        } else {
            monthView.showCalendarLayer();
        }
    }

    @Override
    public void refreshItem(final CalendarCellState.CalendarCellStateItem itemInfo) {
        super.refreshItem(itemInfo);
        // The base refresh runs first. Only month views get their layer reapplied, so switching
        // edit mode shows without a full rebind.
        if (itemInfo.itemView == null || !(itemInfo.itemView instanceof CalendarMonthView)){
            return;
        }
        final CalendarMonthView monthView = (CalendarMonthView) itemInfo.itemView;
        if (editMode) {
            monthView.showImageLayer();
        } else {
            monthView.showCalendarLayer();
        }
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The data list order is left unchanged: only the two months' cover images are exchanged,
        // so each month keeps its days and its position.
        int sourcePosition = getDataPosition(source);
        int targetPosition = getDataPosition(target);
        CalendarMonthItem sourceItem = dataList.get(sourcePosition);
        CalendarMonthItem targetItem = dataList.get(targetPosition);

        QuarorixGalleryItem sourceCover = sourceItem.getData().getCoverImage();
        QuarorixGalleryItem targetCover = targetItem.getData().getCoverImage();
        sourceItem.getData().setCoverImage(targetCover);
        targetItem.getData().setCoverImage(sourceCover);

        CalendarMonthView sourceView = (CalendarMonthView) source.itemView;
        CalendarMonthView targetView = (CalendarMonthView) target.itemView;
        // calendarDisplayMonth
        CalendarMonthItem tmp = sourceView.getCalendarDisplayMonth();
        sourceView.setCalendarDisplayMonth(targetView.getCalendarDisplayMonth());
        targetView.setCalendarDisplayMonth(tmp);
        // index
        int index = sourceView.getIndex();
        sourceView.setIndex(targetView.getIndex());
        targetView.setIndex(index);


        notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragStart(viewHolder);
        // Grows the dragged row to 110% around its centre; fill-after keeps it enlarged for the
        // whole drag.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        // 设置缩放动画结束后是否停留在结束状态
        scaleAnimation.setFillAfter(true);
        viewHolder.itemView.startAnimation(scaleAnimation);
        // track
        ActivityUtils.trackEvent("inpin_imgreview_canlendarpic_longpress");
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        super.onItemDragEnd(viewHolder);
        // Shrinks the row back from 110% without fill-after, so the view returns to its normal
        // state when the animation ends. The drag is then counted as ended.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(false);
        viewHolder.itemView.startAnimation(scaleAnimation);
        animationEnded = true;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode marks a refresh as pending; entering edit mode does not clear the
        // mark.
        if (!this.editMode)
            pendingRefresh = true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public static class CalendarMonthItem extends WrapperAdapter.ItemWrapper<CalendarMonth>{
        /**
         * Built lazily from the month's days and kept until resetRenderData runs, which must be
         * called after the days change for the grid to show them.
         */
        private CalendarAdapter renderData;
        /**
         * Set by callers when the cover has changed; convert reads it and clears it.
         */
        private boolean pendingChange;

        public CalendarMonthItem() {
        }

        public CalendarMonthItem(CalendarMonth data) {
            super(data);
        }

        public CalendarAdapter getRenderData() {
            if (renderData == null)
                renderData = new CalendarEditAdapter(getData().getCalendarDays());
            return renderData;
        }

        public void resetRenderData() {
            renderData = new CalendarEditAdapter(getData().getCalendarDays());
        }

        public void setPendingChange(final boolean pendingChange) {
            this.pendingChange = pendingChange;
        }

        public boolean isPendingChange() {
            return pendingChange;
        }
    }

    public static class CalendarEditAdapter extends CalendarAdapter {

        protected ArrayList<CalendarDayCell> dayRenderDatas = new ArrayList<>();

        @Override
        public int getCount() {
            return dayRenderDatas.size();
        }

        @Override
        public CalendarCell getCell(int position) {
            return getDayRenderData(position);
        }

        /**
         * Each day is turned into a cell once, here; later changes to the day list are not seen
         * until a new adapter is built.
         */
        public CalendarEditAdapter(final ArrayList<CalendarDay> items) {
            for (CalendarDay dayItem : items) {
                dayRenderDatas.add(dayItem.toDayRenderData());
            }
        }

        public ArrayList<CalendarDayCell> getDayRenderDatas() {
            return dayRenderDatas;
        }

        public CalendarDayCell getDayRenderData(int i) {
            return dayRenderDatas.get(i);
        }
    }
}
