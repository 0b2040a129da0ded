/*
 * Binds a horizontal row of color swatches whose sizes are fractions of the screen width, with the
 * selected swatch drawn larger and labeled by name. A click reads the swatch position from its tag
 * and may ask the registered listener for approval. It then calls selectItem, which rebinds every
 * row and, after the next layout pass, scrolls the neighbour of a selected swatch at either end of
 * the visible row into view. The attached RecyclerView is held from onAttachedToRecyclerView to
 * onDetachedFromRecyclerView, and all scrolling is skipped while it is null.
 */
package com.quarorix.in.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util2.DisplayUtils;

import java.util.List;

public class ColorPickerAdapter extends BaseRecyclerAdapter<ColorPickerAdapter.ColorItem> {
	private OnColorSelectListener listener;
	/**
	 * Index into the data of the swatch drawn large; starts at 0.
	 */
	private int selectedIndex;
	private int itemWidth;
	private int normalSize;
	private int selectedSize;
	private int verticalGap;
	private int firstItemPadding;
	private RecyclerView recyclerView;

	public ColorPickerAdapter(List<ColorItem> data) {
		super(data);
		int screenWidth = DisplayUtils.getScreenWidth();
		// Sizes are in 75ths of the screen width: on a 750 px screen an item is 130 px wide, a
		// normal swatch 70 px, a selected swatch 90 px and the gap 10 px.
		itemWidth = (int) (screenWidth * 13 * 1.0f / 75);
		normalSize = (int) (screenWidth * 7 * 1.0f / 75);
		selectedSize = (int) (screenWidth * 9 * 1.0f / 75);
		verticalGap = (int) (screenWidth * 1.0f / 75);
		// With five or fewer items the left padding centres the row: five items on 750 px take 650
		// px, and (75 - 65) / 150 of 750 gives 50 px. More items get a fixed 3/75, or 30 px. The
		// count is read only here, so later data changes keep this padding.
		if (getItemCount() <= 5) {
			firstItemPadding = (int) (screenWidth * (75 - getItemCount() * 13) * 1.0f / 150);
		} else {
			firstItemPadding = (int) (screenWidth * 3.0f / 75);
		}
	}

	// Scrolls the neighbour into view when the item is cut off at either screen edge
	private void ensureVisible(BaseViewHolder viewHolder) {
		if(recyclerView != null) {
			int position = viewHolder.position;
			View view = viewHolder.itemView;
			int screenWidth = DisplayUtils.getScreenWidth();
			// Blank space on each side of a selected swatch: (130 - 90) / 2 = 20 px.
			int itemGap = (itemWidth - selectedSize) / 2;
			// The first item also carries firstItemPadding on its left.
			int padding = position == 0 ? (firstItemPadding + itemGap) : itemGap;
			// Right side clipped: scroll to the following item, or to this one if it is the last.
			if (view.getRight() - itemGap > screenWidth) {
				if (position < getItemCount() - 1) {
					position++;
				}
				recyclerView.scrollToPosition(position);
			} else if (view.getLeft() + padding < 0) {
				if (position > 0) {
					position--;
				}
				recyclerView.scrollToPosition(position);
			}
		}
	}

	public void setOnColorSelectListener(OnColorSelectListener listener) {
		this.listener = listener;
	}

	public ColorItem getSelectedItem() {
		return getData().get(selectedIndex);
	}

	public void selectItem(final int index) {
		this.selectedIndex = index;
		notifyDataSetChanged();
		if (recyclerView != null) {
			// Posted so the check runs after the relayout caused by notifyDataSetChanged. Only the
			// first and last attached children are checked, because those sit at the ends of the
			// visible row.
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
						View child = recyclerView.getChildAt(i);
						RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(child);
						if (viewHolder instanceof BaseViewHolder) {
							if (((BaseViewHolder) viewHolder).position == index) {
								if (i == 0 || i == (count - 1)) {
									ensureVisible((BaseViewHolder) viewHolder);
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		this.recyclerView = null;
	}

	@Override
	protected void convert(BaseViewHolder holder, ColorItem item) {
		// Position comes from indexOf, so equal items share the first matching index.
		int position = getData().indexOf(item);
		ImageView iv = (ImageView) holder.getView(R.id.image_color);
		iv.setTag(position);
		holder.position = position;
		iv.setOnClickListener(itemClickListener);
		// mutate gives this row its own drawable state, so setColor does not recolour other
		// drawables loaded from the same resource.
		Drawable backgroundDrawable = iv.getResources().getDrawable(R.drawable.lofterin_color_selector_item_bg).mutate();
		((GradientDrawable) backgroundDrawable).setColor(item.getColor());
		TextView tv = (TextView) holder.getView(R.id.image_name);
		tv.setText(item.getColorName());
		// The padding is reset on other rows because holders are recycled.
		if (position == 0) {
			holder.itemView.setPadding(firstItemPadding, 0, 0, 0);
		} else {
			holder.itemView.setPadding(0, 0, 0, 0);
		}

		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		View contentView = holder.getView(R.id.inner_content);
		// The selected swatch is full size, shows its name and has no top padding. Others are
		// smaller, hide the name and get verticalGap padding on top.
		if (position == selectedIndex) {
			contentView.setPadding(0, 0, 0, 0);
			tv.setVisibility(View.VISIBLE);
			iv.setBackgroundDrawable(backgroundDrawable.mutate());
			lp.width = selectedSize;
			lp.height = selectedSize;
		} else {
			contentView.setPadding(0, verticalGap, 0, 0);
			tv.setVisibility(View.GONE);
			iv.setBackgroundDrawable(backgroundDrawable);
			lp.width = normalSize;
			lp.height = normalSize;
		}
		iv.setLayoutParams(lp);
	}

	@Override
	protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
		// The bottom margin and the fixed item width are set once here; convert changes only sizes
		// and padding.
		BaseViewHolder holder = super.onCreateHolder(parent, R.layout.lofterin_color_item);
		ImageView iv = (ImageView) holder.getView(R.id.image_color);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
		lp.bottomMargin = verticalGap;
		iv.setLayoutParams(lp);
		View contentView = holder.getView(R.id.inner_content);
		ViewGroup.LayoutParams llp = contentView.getLayoutParams();
		llp.width = itemWidth;
		contentView.setLayoutParams(llp);
		return holder;
	}

	/**
	 * Views without an Integer tag are ignored. With a listener, the selection changes only if
	 * onColorSelect returns true. The listener gets the clicked position and the item selected
	 * before the click. Without a listener every click selects.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null && v.getTag() instanceof Integer) {
				int position = (Integer) v.getTag();
				if (listener != null) {
					if (listener.onColorSelect(position, getSelectedItem())) {
						selectItem(position);
					}
				} else {
					selectItem(position);
				}
			}
		}
	};

	public interface OnColorSelectListener {
		boolean onColorSelect(int index, ColorItem item);
	}

	public interface ColorItem {
		int getColor();

		String getColorName();
	}
}
