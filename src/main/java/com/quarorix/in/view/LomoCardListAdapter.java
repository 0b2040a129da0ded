/*
 * Binds the selected gallery photos into rows of two LomoCardViews, each row backed by one holder
 * whose cardHolders list keeps a child holder for each column. For each card, getView picks the
 * crop file, lomo path or file path as the URL, sets a rotation and a rotating preTransform, and
 * hands the child holder to bindImage. The constructor and click handler read and write
 * currentIndex and selectedItems on the hosting LomoCardListActivity, so the context must be that
 * activity. refresh() marks the card at the activity's currentIndex to reload once even if its URL
 * has not changed.
 */
package com.quarorix.in.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.LomoCardListActivity;
import com.quarorix.in.activity.LomoCropActivity;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.ProductTypeUtils;

public class LomoCardListAdapter extends BaseCardAdapter {
	private int currentIndex;
	private boolean refreshPending;
	private int itemSize;
	
	private int productType;
	
	public LomoCardListAdapter(Context context) {
		super();
		this.context = context;
		this.columnCount = 2;
		imageLoader = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
		// Width of one card in px. For example, on a 1080px screen where 15dp, 7dp and 3dp come to
		// 45, 21 and 9px: (1080 - 180 - 42 - 9) / 2 = 424.
		itemSize = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(15.0f) * 4 - DisplayUtils.dpToPx(7.0f) * (2) - DisplayUtils.dpToPx(3.0f)) / 2;
		// The context is cast to LomoCardListActivity here, so the adapter cannot be built with
		// any other context.
		currentIndex = ((LomoCardListActivity)this.context).currentIndex;
		productType = ((LomoCardListActivity)this.context).productType;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			final CalendarCellState.CalendarCellStateItem holder = new CalendarCellState.CalendarCellStateItem();
			convertView = LayoutInflater.from(QuarorixInApplication.getInstance().getApplication()).inflate(R.layout.lofterin_lomo_card_list_item, null);
		
			// Only a new row view gets child holders. Recycled rows reuse them from the tag and
			// just rebind below.
			for (int i = 0; i < columnCount; i++) {
				final CalendarCellState.CalendarCellStateItem holder_ = new CalendarCellState.CalendarCellStateItem();
				
				LomoCardView v;
				if (i == 0) {
					v = (LomoCardView)convertView.findViewById(R.id.left_card);
				} else {
					v = (LomoCardView)convertView.findViewById(R.id.right_card);
				}
				v.setIsEnableShowGrid(false);
				v.setZoomable(false);
				
				holder_.imageView = v.getLomoImage();
				holder_.cardView = v;
				holder_.position = position;
				holder.cardHolders.add(holder_);
			}
			
			holder.position = position;
			convertView.setTag(holder);
		}

		CalendarCellState.CalendarCellStateItem holder = (CalendarCellState.CalendarCellStateItem)convertView.getTag();
		holder.position = position;
		BaseCardAdapter.ItemRow row = (BaseCardAdapter.ItemRow)getItem(position);

		for (int i = 0; i < columnCount; i++) {
			final CalendarCellState.CalendarCellStateItem holder_ = holder.cardHolders.get(i);
			holder_.position = position;
			
			// A row may hold fewer items than columns, for example the last row of an odd-sized
			// list. Those cards are handled in the else branch.
			if (i < row.items.size()) {
				holder_.cardView.setVisibility(View.VISIBLE);
				holder_.reqWidth = DisplayUtils.pxToDp(itemSize);
				holder_.reqHeight = DisplayUtils.pxToDp(itemSize);
				
				final QuarorixGalleryItem item = row.items.get(i);
				// Flat index into the selection. For example, row 3, column 1 gives 2 * 3 + 1 = 7.
				final int index = columnCount * position + i;
				
				if(TextUtils.isEmpty(item.getCropFilePath())){
					// Without a crop file, an http file path is replaced by the lomo path. A crop
					// file is used as it is, with rotation 0, because only uncropped images are
					// rotated.
					holder_.url = item.getFilePath().startsWith("http") ? item.getLomoPath() : item.getFilePath();
				}else{
					holder_.url =  item.getCropFilePath();
				}
				
				holder_.rotation = TextUtils.isEmpty(item.getCropFilePath()) ? item.getOrientation() : 0;
				
				if (this.refreshPending) {
					// Clearing boundUrl defeats bindImage's same-URL early return, so the card
					// just edited reloads even when its path is unchanged.
					if (((LomoCardListActivity)this.context).currentIndex == index) {//经过编辑
						holder_.boundUrl = "";
					}
				}
				
				// Records the tapped index on the activity before starting the crop screen with
				// request code 0. During refresh that index marks the card to reload.
				holder_.cardView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((LomoCardListActivity)context).currentIndex = index;
						
						Intent intent = new Intent(context, LomoCropActivity.class);
						intent.putExtra("galleryList", ((LomoCardListActivity)context).selectedItems);
						intent.putExtra("galleryItem", item);
						intent.putExtra("curIndex", index);
						intent.putExtra("productType", productType);
						((Activity)context).startActivityForResult(intent, 0);
						
						ActivityUtils.trackEvent("EditImgPress",null,ProductTypeUtils.getEventLabel(productType));
					}
				});
				
				// Used by bindImage on a memory-cache hit. It returns a rotated copy and recycles
				// the source only when there is no crop file and the rotation is not 0.
				holder_.preTransform = new CalendarCellState.BitmapTransform() {
		            @Override
		            public Bitmap transform(Bitmap bitmap) {
		            	if(TextUtils.isEmpty(item.getCropFilePath()) && holder_.rotation != 0) {
							Matrix m = new Matrix();
							m.postRotate(holder_.rotation);
							Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, 
									bitmap.getWidth(), bitmap.getHeight(), 
									m, true);
							bitmap.recycle();
							bitmap = dst;
		            	}
		            	return bitmap;
		            }
				};
				
				bindImage(holder_);
			} else {
				// INVISIBLE keeps the empty card's space in the row, and removing the listener
				// stops taps on a card with no item.
				holder_.cardView.setVisibility(View.INVISIBLE);
				holder_.cardView.setOnClickListener(null);
			}
		}
		
		// The reload flag stays set until the last row has been bound, so the edited card is
		// reloaded wherever it is.
		if (refreshPending && position == getCount() - 1) {
			refreshPending = false;
		}

		return convertView;
	}
	
	@Override
	public void refresh() {
		this.refreshPending = true;
		notifyDataSetChanged();
	}
}
