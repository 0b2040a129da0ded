/*
 * Shows gallery photos in a grid of rows, each row a QuarorixGalleryImage holding up to three
 * QuarorixGalleryItems. onCreateViewHolder creates three square slots per row. convert fills the
 * slots from the row's list, hides unused slots and picks an overlay state from the
 * AlbumController's mode and selection. groupItems packs flat item lists into rows of three for
 * setData and addData. When an uncached image in category mode finishes loading, loadImage redraws
 * its row.
 */
package com.quarorix.in.picker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.entity.QuarorixGalleryImage;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.net.QuarorixInImageLoader.ProgressListener;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.CalendarCellState.CalendarCellStateItem;
import com.quarorix.in.view.ImageLoadAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryImageAdapter extends BaseRecyclerAdapter<QuarorixGalleryImage> implements ImageLoadAdapter.ItemBindListener{
	
	public static final String className = GalleryImageAdapter.class.getName();

	/**
	 * Overlay states passed to setSelectionState; convert chooses one per slot.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_SELECTED = 1;
	public static final int MODE_DISABLED = 2;
	public static final int MODE_LIMITED = 3;

	private Activity activity;
	private AlbumController controller;
	private int thumbSize;
	private int thumbRadius;

	/**
	 * Current product captured once at construction. convert reads the current product again for
	 * the acceptability check but uses this reference for isAllowed.
	 */
	private ProductConfig selector;

	public GalleryImageAdapter(Activity activity, int layoutResId, List data, AlbumController controller) {
		super(layoutResId, data);
		this.activity = activity;
		this.controller = controller;
		// Three columns share the screen width less 2 px. For example, a 1080 px screen gives
		// (1080 - 2) / 3 = 359 px per slot.
		this.thumbSize = (DisplayUtils.getScreenWidth() - 2) / 3;
		this.thumbRadius = DisplayUtils.pxToDp(thumbSize);
		selector = QuarorixInApplication.getInstance().getCurrentProduct();
	}

	@Override
	protected void convert(BaseViewHolder holder, QuarorixGalleryImage item) {
		// The last row can hold fewer than three items, so slots whose index is at or past the
		// list size are hidden and detached.
		List<QuarorixGalleryItem> images = item.getImsList();
		for (CalendarCellStateItem subItem : holder.subItems) {
			ImageViewHolder subHolder = (ImageViewHolder) subItem;
			// Copies the row position into each slot so that loadImage can redraw the row later.
			subHolder.adapterPosition = holder.adapterPosition;
			if (subHolder.position >= images.size()) {
				subHolder.itemView.setOnClickListener(null);
				subHolder.itemView.setTag(null);
				subHolder.itemView.setVisibility(View.GONE);
				setSelectionState(subHolder, MODE_NONE);
				continue;
			}
			subHolder.itemView.setVisibility(View.VISIBLE);
			QuarorixGalleryItem ins = images.get(subHolder.position);
			subHolder.item = ins;
			subHolder.itemView.setOnClickListener(controller.getItemClickListener());
			// The holder is stored as the view's tag, which is how the controller's shared click
			// listener can reach the clicked slot and its item.
			subHolder.itemView.setTag(subHolder);

			// When the item is not acceptable for the current product, the warning icon is shown;
			// the item still stays clickable.
			boolean pickable = QuarorixInApplication.getInstance().getCurrentProduct().isAcceptable(ins);
			subHolder.tooSmallWarning.setVisibility(pickable ? View.GONE : View.VISIBLE);

			subHolder.url = ins.getFilePath();
			subHolder.orientation = ins.getOrientation();
			subHolder.reqWidth = DisplayUtils.dpToPx(thumbRadius);
			subHolder.reqHeight = DisplayUtils.dpToPx(thumbRadius);
			bindImage((CalendarCellStateItem) subHolder);
			
			int state = MODE_NONE;
			// In category mode, an image that is not yet cached and that the product accepts (or
			// the picker allows) shows the limited overlay and starts a load. A banned or selected
			// match below overrides this state.
			if(controller.isCategoryMode()&&(pickable||selector.getCurrentPicker().isAllowed())&&!imageLoader.isImageCached(subHolder.url, 0, 0)){
				state  = MODE_LIMITED;
				loadImage(subHolder);
			}
			if (controller.isMultiSelect() && controller.getSelection().containsBanItem(ins)) {
				state = MODE_DISABLED;
			} else if (controller.isSingleSelect() && controller.getSelection().containsSelItem(ins)) {
				state = MODE_SELECTED;
			}
			setSelectionState(subHolder, state);
		}
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
		// Each slot's index (0, 1, 2) is also the index into its row's item list, which convert
		// relies on.
		bindImageSlot(baseViewHolder, baseViewHolder.getView().findViewById(R.id.img_wrapper0), 0);
		bindImageSlot(baseViewHolder, baseViewHolder.getView().findViewById(R.id.img_wrapper1), 1);
		bindImageSlot(baseViewHolder, baseViewHolder.getView().findViewById(R.id.img_wrapper2), 2);
		return baseViewHolder;
	}

	@Override
	public void bindHolder(CalendarCellStateItem holder) {
		// Rebinds the image of every slot in a row; rows with no slots are skipped.
		if(holder.subItems.size() == 0)
			return;
		for(CalendarCellStateItem subHolder:holder.subItems){
			bindImage(subHolder);
		}
	}

	private void bindImageSlot(BaseViewHolder holder, View view, int postion) {
		ImageViewHolder imageHolder = new ImageViewHolder(view);
		imageHolder.position = postion;

		imageHolder.imageView = (ImageView) view.findViewById(R.id.image_img);
		imageHolder.selectedLayout = view.findViewById(R.id.image_selected_layout);
		imageHolder.selectedSeqView = (ImageView) view.findViewById(R.id.image_selected_seq);
		imageHolder.tooSmallWarning = (ImageView) view.findViewById(R.id.too_small_warning);
		
		// In multi-select the overlay is a translucent white tint with the sequence view hidden.
		if (controller.isMultiSelect()) {
			imageHolder.selectedLayout.setBackgroundColor(Color.parseColor("#ccffffff"));
			imageHolder.selectedSeqView.setVisibility(View.GONE);
		}

		// Forces the slot to a thumbSize square regardless of the layout's own dimensions.
		ViewGroup.LayoutParams imageViewParams = view.getLayoutParams();
		imageViewParams.height = thumbSize;
		imageViewParams.width = thumbSize;
		view.setLayoutParams(imageViewParams);

		holder.subItems.add(imageHolder);
	}

	/**
	 * Limited uses half-transparent white (alpha 127), selected shows the selection drawable and
	 * the sequence view, and none hides the overlay.
	 */
	private void setSelectionState(ImageViewHolder holder, int state) {
		switch (state) {
		case MODE_DISABLED:
			holder.selectedLayout.setVisibility(View.VISIBLE);
			holder.selectedLayout.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
			holder.selectedSeqView.setVisibility(View.GONE);
		case MODE_LIMITED:
			holder.selectedLayout.setVisibility(View.VISIBLE);
			holder.selectedLayout.setBackgroundColor(Color.argb(127, 255, 255, 255));
			holder.selectedSeqView.setVisibility(View.GONE);
			break;
		case MODE_SELECTED:
			holder.selectedLayout.setVisibility(View.VISIBLE);
			holder.selectedLayout.setBackgroundResource(R.drawable.lofterin_album_muti_selected_bg);
			holder.selectedSeqView.setVisibility(View.VISIBLE);
			break;
		case MODE_NONE:
			holder.selectedLayout.setVisibility(View.GONE);
		default:
			break;
		}

	}

	// loads the image and refreshes its row once it is available
	private void loadImage(final ImageViewHolder holder){
		// The listener never reports cancelled or stopped, and it ignores progress and errors.
		imageLoader.loadIntoView(holder.url, new ProgressListener() {
		    @Override
		    public void onProgress(long progress, String url) {
		    }

		    @Override
		    public void onError(int errCode, String url) {
		    }

		    @Override
		    public void onLoaded(Object data, String url) {
		        // The holder may have been rebound to another photo before the load finished. Only
		        // a matching URL redraws the row, so convert runs again for it.
		        if (url.equalsIgnoreCase(holder.url)) {
					notifyItemChanged(holder.adapterPosition);
		        }
		    }

		    @Override
		    public boolean isCancelled() {
		        return false;
		    }

		    @Override
		    public boolean isStopped() {
		        return false;
		    }
		}, 0, 0, true, null, 0);
	}

	/**
	 * position is the slot index within its row. item is the bound gallery item, which convert
	 * sets on every visible slot.
	 */
	public static class ImageViewHolder extends CalendarCellStateItem {
		public Object item;
		public int position;

		public View selectedLayout;
		public ImageView selectedSeqView;
		public ImageView tooSmallWarning;

		public ImageViewHolder(View view) {
			super(view);
		}
	}

	/**
	 * Appends into oldItems in place and returns that same list. The last row is topped up before
	 * new rows are opened. For example, if the last row holds 2 and 4 items arrive, the first
	 * fills it to 3 and the other three form a new row. A null argument gives null.
	 */
	public List<QuarorixGalleryImage> groupItems(List<QuarorixGalleryImage> oldItems, List<QuarorixGalleryItem> newItems) {
		List<QuarorixGalleryImage> result = oldItems;
		if (oldItems == null || newItems == null) {
			result = null;
		} else {
			for (QuarorixGalleryItem ins : newItems) {
				QuarorixGalleryImage image;
				if (result.size() > 0) {
					image = result.get(result.size() - 1);
				} else {
					image = new QuarorixGalleryImage();
					result.add(image);
				}
				if (image.getImsList().size() >= 3) {
					image = new QuarorixGalleryImage();
					result.add(image);
				}
				image.addGalleryItem(ins);
			}
		}
		return result;
	}

	/**
	 * When result is false, data is already a list of rows and is used as given. When true, it is
	 * a flat ArrayList of items that is grouped into rows of three after the adapter's data is
	 * cleared. Any other list type throws ClassCastException with a fixed message.
	 */
	public void setData(List data, boolean result) {
		if (!result) {
			setNewData(data);
		} else {
			try {
				clearData();
				ArrayList galleryItems = (ArrayList) data;
				setNewData(groupItems(getData(), galleryItems));
			} catch (ClassCastException e1) {
				throw new ClassCastException("setNewData error!");
			}
		}
	}

	/**
	 * Like setData but without clearing: grouped items extend the existing row list in place, then
	 * notifyItemsAdded runs with needSmooth.
	 */
	public void addData(List data, boolean result, boolean needSmooth) {
		if (!result) {
			appendData(data);
		} else {
			try {
				ArrayList galleryItems = (ArrayList) data;
				this.groupItems(this.getData(), galleryItems);
				notifyItemsAdded(needSmooth);
			} catch (ClassCastException e1) {
				throw new ClassCastException("addNewData error!");
			}
		}
	}

	/**
	 * Scans rows until one contains the id and notifies that row's position; the flag stops the
	 * outer loop after that row.
	 */
	public void refreshItem(String imgId) {
		boolean foundOnRefresh = false;
		for(int i =0;i<getData().size()&&!foundOnRefresh;i++){
			QuarorixGalleryImage image = getData().get(i);
			List<QuarorixGalleryItem> mItems = image.getImsList();
            for(int j =0;j<mItems.size();j++){
            	QuarorixGalleryItem item = mItems.get(j);
            	if(imgId.equals(item.getImgId())){
            		notifyItemChanged(i);
            		foundOnRefresh = true;
            	}
            }
		}
	
	}

}
