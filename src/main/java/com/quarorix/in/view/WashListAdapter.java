/*
 * Adapts a list of single-column cards, one gallery item per base-class row, each drawn in a
 * SetNumberImage. The image's counter edits the item's wash count, and its delete action removes
 * the row. The context must be a LomoCardListActivity: its current index and product type are read
 * at construction, and a card click writes the clicked position back before starting
 * LomoCropActivity for a result. Rows come in two view types sized from the image's shape, so a
 * recycled view always keeps a height that fits. Wash mode, set by enterWashMode, lasts until the
 * last position has been bound.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.activity.LomoCropActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util2.DisplayUtils;

/**
 * LOMO洗图card列表适配器
 */
public class WashListAdapter extends BaseCardAdapter {

    private static final String TAG = "WashListAdapter";

    /**
     * 横向还是竖向
     */
    private static final int TYPE_PORTRAIT = 0;
    /**
     * These values double as the ListView view types, within the two declared by getViewTypeCount.
     */
    private static final int TYPE_LANDSCAPE = 1;

    /**
     * 背景内边距
     */
    private int padding = DisplayUtils.dpToPx(25.0F);

    /**
     * 每项的大小
     */
    private int itemSize;

    /**
     * 当前item的位置
     */
    private int curIndex;

    /**
     * 是否是洗图模式
     */
    private boolean inWashMode;

    /**
     * 产品类型
     */
    private int productType;

    public WashListAdapter(Context context) {
        this.context = context;
        this.columnCount = 1;
        // Card width in px is the screen width less 25 dp on each side. For example, on a 1080 px
        // screen where 25 dp is 75 px, it is 930.
        itemSize = DisplayUtils.getScreenWidth() - padding * 2;
        // Both values are copied once, so later changes to these activity fields are not seen by
        // this adapter.
        this.curIndex = ((LomoCardListActivity) context).currentIndex;
        this.productType = ((LomoCardListActivity) context).productType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View newView = convertView;
        
        if(newView == null){
            newView = createItemView(position);
        }

        bindView(position, newView);

        // Wash mode is switched off once the last position has been bound, so it affects only one
        // pass down the list.
        if (inWashMode && position == getCount() - 1) {
            inWashMode = false;
        }

        return newView;
    }

    private void bindView(final int position, View convertView) {

        // The holder is the tag set in createItemView, so every view passed here must come from
        // that method.
        final CalendarCellState.CalendarCellStateItem holder = (CalendarCellState.CalendarCellStateItem) convertView.getTag();

        // 数字加减控件
        SetNumberImage numberImage = (SetNumberImage) holder.numberImage;

        // The listener reads and writes through the captured position, so the counter follows the
        // row last bound to this view.
        numberImage.setNumberOperation(new SetNumberImage.WashNumberListener() {
            @Override
            public void onNumberChanged(int num) {
                getGalleryItem(position).setWashNum(num);
                if (listener != null) {
                    listener.onWashNumChanged(position, num);
                }
            }

            @Override
            public int getNumber() {
                return getGalleryItem(position).getWashNum();
            }

            @Override
            public void onDelete() {
                // removeItem moves every later row down by one, and the notify call rebinds the
                // visible rows with their new positions.
                removeItem(position);
                notifyDataSetChanged();
            }
        });

        numberImage.setNumber(getGalleryItem(position).getWashNum());

        final QuarorixGalleryItem item = getGalleryItem(position);

        if(TextUtils.isEmpty(item.getCropFilePath())){
            // A crop path wins when one is set. Otherwise the LOMO path is used when the file path
            // starts with http, and the local file path when it does not.
            holder.url = item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
        }else{
            holder.url = item.getCropFilePath();
        }
        holder.position = position;

        // Rotation is applied only to images that have not been cropped
        holder.orientation = TextUtils.isEmpty(item.getCropFilePath()) ? item.getOrientation() : 0;
        holder.postTransform = new CalendarCellState.BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap origin) {
                if (TextUtils.isEmpty(item.getCropFilePath()) && holder.orientation != 0) {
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
        holder.scaleType = ImageView.ScaleType.CENTER_CROP;
        // In wash mode, the card at the activity's current index gets an empty cover text.
        if (inWashMode && ((LomoCardListActivity) context).currentIndex == position) {
            holder.coverText = "";
        }
        holder.numberImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LomoCardListActivity) context).currentIndex = position;
                Intent intent = new Intent(context, LomoCropActivity.class);
                intent.putExtra("galleryList", ((LomoCardListActivity) context).selectedItems);
                intent.putExtra("galleryItem", item);
                intent.putExtra("curIndex", curIndex);
                intent.putExtra("productType", productType);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });
        holder.mode = 2;
		bindImage(holder);
    }

    @Override
    public void enterWashMode() {
        inWashMode = true;
        super.enterWashMode();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the image's shape, so ListView hands back only views of the same
        // type, and their fixed height fits the new image.
        return getItemType(getGalleryItem(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private QuarorixGalleryItem getGalleryItem(int position){
        // columnCount is 1, so only the first item of each row is shown.
        return rows.get(position).items.get(0);
    }
    
    private void removeItem(int index){
    	rows.remove(index);
    	if (listener != null) {
            listener.onItemRemoved(index);
        }
    }

    // Item type from the image's width and height, taking a 90 or 270 degree rotation into account.
    private int getItemType(QuarorixGalleryItem item) {
        // orientation / 90 % 2 gives 1 for 90 or 270 and 0 for 0 or 180, and the 0 then becomes
        // -1. A 4000 by 3000 image at 0 gives -1 × 1000 = -1000, so TYPE_PORTRAIT; at 90 it gives
        // 1000, so TYPE_LANDSCAPE. Equal sides give 0, so TYPE_PORTRAIT.
        int orientation = item.getOrientation() / 90 % 2;
        orientation = (orientation == 0) ? -1 : orientation;
        return (orientation * (item.getWidth() - item.getHeight()) <= 0) ? TYPE_PORTRAIT : TYPE_LANDSCAPE;
    }

    private View createItemView(int position) {
        CalendarCellState.CalendarCellStateItem holder = new CalendarCellState.CalendarCellStateItem();

        RelativeLayout itemView = new RelativeLayout(context);
        final SetNumberImage image = new SetNumberImage(context);

        // Picture
        int h = 0;
        switch (getItemViewType(position)) {
            case TYPE_PORTRAIT:
                // TYPE_PORTRAIT cards are two thirds as tall as they are wide, and TYPE_LANDSCAPE
                // cards one and a half times as tall. With an itemSize of 930 that gives 620 or
                // 1395 px.
                h = (int) (itemSize * 1.0f / 3.0f * 2.0f);
                break;
            case TYPE_LANDSCAPE:
                h = (int) (itemSize * 1.0f / 2.0f * 3.0f);
                break;
            default:
                break;
        }

        // The requested size is passed through pxToDp, while the view itself is laid out in px.
        holder.reqHeight = DisplayUtils.pxToDp(h);
        holder.reqWidth = DisplayUtils.pxToDp(itemSize);

        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // There is no top padding, so consecutive cards are kept 25 dp apart by the bottom padding
        // alone.
        itemView.setPadding(padding, 0, padding, padding);
        itemView.addView(image, new RelativeLayout.LayoutParams(itemSize, h));
        holder.numberImage = image;
        holder.imageView = image.getImageView();
        holder.fitImage = true;

        itemView.setTag(holder);

        return itemView;
    }
}
