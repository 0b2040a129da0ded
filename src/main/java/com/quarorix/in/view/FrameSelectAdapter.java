/*
 * Shows a row of frame choices, one per Integer n in the data, each drawn as an n-by-n grid
 * labelled with n*n, and tracks which one is selected. A click stores the tagged position in
 * selectedIndex and rebinds every row. convert then animates the selected row into its highlighted
 * style and resets the others. Sizes come from a 750-unit design page, scaled to the screen once
 * in the constructor into frameSize.
 */
package com.quarorix.in.view;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util2.DisplayUtils;

import java.util.List;

public class FrameSelectAdapter extends BaseRecyclerAdapter<Integer> {

  public static final int SELECTED_COLOR = 0xff7aa4a9;
  public static final int UNSELECTED_COLOR = 0xff999999;
  public static final int ANIMATION_DURATION = 350;
  public static final int DESIGN_PAGE_WIDTH = 750;
  public static final int HORIZONTAL_MARGIN_DP = 10;
  /**
   * 730 design units: the page width less a 10-unit margin on each side.
   */
  public static final int DESIGN_CONTENT_WIDTH = DESIGN_PAGE_WIDTH - HORIZONTAL_MARGIN_DP * 2;
  public static final int DESIGN_FRAME_SIZE = 236;
  public static final int DESIGN_CONTENT_SIZE = 196;
  public static final int PADDING_SINGLE = 52;
  public static final int PADDING_DOUBLE = 34;
  public static final int PADDING_TRIPLE = 34;
  public static final int MARGIN_SINGLE = 0;
  public static final int MARGIN_DOUBLE = 12;
  public static final int MARGIN_TRIPLE = 6;
  /**
   * Starts at 0, so the first item is selected before any click.
   */
  private int selectedIndex;
  private int frameSize;
  private Handler handler;
  private OnFrameSelectedListener frameSelectedListener;

  /**
   * True until the selected row is bound once; that bind sets the highlighted look without
   * animation, and later binds of the selected row animate.
   */
  boolean initialBind = true;

  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag is the adapter position written in convert; views without an Integer tag are
      // ignored.
      if (v.getTag() != null && v.getTag() instanceof Integer) {
        int position = (int) v.getTag();
        selectItem(position);
        if (frameSelectedListener != null) {
          // Runs after selectItem, so getSelectedItem already returns the value at the clicked
          // position.
          frameSelectedListener.onFrameSelected(position, getSelectedItem());
        }
      }
    }
  };


  public FrameSelectAdapter(int layoutResId, List<Integer> data) {
    super(layoutResId, data);
    // Example: a 1080 px screen at 3x density gives (1080 - 30) * 236 / 730 = 339.45, truncated to
    // 339 px.
    frameSize = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(HORIZONTAL_MARGIN_DP)) * DESIGN_FRAME_SIZE / (float) DESIGN_CONTENT_WIDTH);
    // Bound to the main looper so the delayed color changes run on the UI thread.
    handler = new Handler(Looper.getMainLooper());
  }

  private void selectItem(int position) {
    this.selectedIndex = position;
    // Rebinds every row so the old selection is reset and the new one highlighted in one pass.
    notifyDataSetChanged();
  }

  private Integer getSelectedItem() {
    // Throws if selectedIndex is not below the list size, for example when the list is empty.
    return getData().get(selectedIndex);
  }

  @Override
  protected void convert(final BaseViewHolder holder, Integer item) {
    /*
     * Initialize text views
     */
    holder.setText(R.id.tv_count, "" + item * item);
    /*
     * Initialize image views
     */
    RelativeLayout rl_photoframe = (RelativeLayout) holder.getView(R.id.rl_photoframe);
    FramedPictureView framedPictureView = (FramedPictureView) holder.getView(R.id.photoframe);
    ImageView check = (ImageView) holder.getView(R.id.iv_photoframe_select);

    // Item 3, for example, draws a 3-by-3 grid and shows 9 in tv_count.
    framedPictureView.setGridSize(item, item);
    /*
     * Initialize selection state
     */
    if (selectedIndex == holder.getAdapterPosition()) {
      // Since selectItem rebinds all rows, the selected row replays this animation on every later
      // rebind.
      if (!initialBind) {
        highlightItem(holder);
      } else {
        initialBind = false;
        holder.setChecked(R.id.iv_indicator_circle, true)
            .setTextColor(R.id.tv_count, SELECTED_COLOR)
            .setTextColor(R.id.tv_unit, SELECTED_COLOR)
            .setChecked(R.id.iv_photoframe_select, true)
            .getView(R.id.iv_indicator)
            .setVisibility(View.VISIBLE);
      }
    } else {
      unhighlightItem(holder);
    }
    /*
     * Update item listeners and tags
     */
    holder.itemView.setOnClickListener(itemClickListener);
    // Written on each bind so the click listener reads the position the row has now.
    holder.itemView.setTag(holder.getAdapterPosition());

    /*
     * Initialize selection style
     */
    applyFrameStyle(framedPictureView, item);
    /*
     * Update view sizes
     */
    ViewGroup.LayoutParams layoutParams = rl_photoframe.getLayoutParams();
    layoutParams.width = frameSize;
    layoutParams.height = frameSize;
    rl_photoframe.setLayoutParams(layoutParams);

    layoutParams = framedPictureView.getLayoutParams();
    // The picture takes 196/236 of the frame; with frameSize 339 that is 281 px.
    layoutParams.width = (int) (frameSize * DESIGN_CONTENT_SIZE / (float) DESIGN_FRAME_SIZE);
    layoutParams.height = (int) (frameSize * DESIGN_CONTENT_SIZE / (float) DESIGN_FRAME_SIZE);
    framedPictureView.setLayoutParams(layoutParams);

    layoutParams = check.getLayoutParams();
    // The check overlay copies the picture size so it covers exactly the picture area.
    layoutParams.width = framedPictureView.getLayoutParams().width;
    layoutParams.height = framedPictureView.getLayoutParams().height;
    check.setLayoutParams(layoutParams);
  }

  private void highlightItem(final BaseViewHolder holder) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // ofArgb needs API 21; it blends both labels from the unselected to the selected color over
      // 350 ms.
      ValueAnimator valueAnimator = ValueAnimator.ofArgb(UNSELECTED_COLOR, SELECTED_COLOR);
      valueAnimator.setDuration(ANIMATION_DURATION);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          holder.setTextColor(R.id.tv_count, (Integer) animation.getAnimatedValue())
              .setTextColor(R.id.tv_unit, (Integer) animation.getAnimatedValue());
        }
      });
      valueAnimator.start();
    } else {
      // Older versions get no blend: the labels switch color once the same 350 ms have passed.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          holder.setTextColor(R.id.tv_count, SELECTED_COLOR)
              .setTextColor(R.id.tv_unit, SELECTED_COLOR);
        }
      }, ANIMATION_DURATION);
    }
    // One Animation instance drives all three views, its duration forced to match the color
    // change.
    Animation animation = AnimationUtils.loadAnimation(QuarorixInApplication.getInstance().getApplication(),
        R.anim.lofterin_photofade);
    animation.setDuration(ANIMATION_DURATION);
    holder.getView(R.id.iv_indicator_circle).startAnimation(animation);
    holder.getView(R.id.iv_indicator).startAnimation(animation);
    holder.getView(R.id.iv_photoframe_select).startAnimation(animation);
    holder.setChecked(R.id.iv_indicator_circle, true)
        .setChecked(R.id.iv_photoframe_select, true)
        .getView(R.id.iv_indicator)
        .setVisibility(View.VISIBLE);
  }

  private void unhighlightItem(BaseViewHolder holder) {
    holder.setChecked(R.id.iv_indicator_circle, false)
        .setTextColor(R.id.tv_count, UNSELECTED_COLOR)
        .setTextColor(R.id.tv_unit, UNSELECTED_COLOR)
        .setChecked(R.id.iv_photoframe_select, false)
        .getView(R.id.iv_indicator)
        .setVisibility(View.INVISIBLE);
    // Re-applies the unselected color after 350 ms, the length of the highlight blend, so a blend
    // still running on this recycled holder ends gray.
    final BaseViewHolder holder1 = holder;
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        holder1.setTextColor(R.id.tv_count, UNSELECTED_COLOR)
            .setTextColor(R.id.tv_unit, UNSELECTED_COLOR);
      }
    }, ANIMATION_DURATION);
  }

  private void applyFrameStyle(FramedPictureView framedPictureView, Integer item) {
    // Only counts 1, 2 and 3 set spacing; any other value keeps what the recycled view last had.
    switch (item) {
      case 1:
        // With frameSize 339, padding 52 scales to 339 * 52 / 236 = 74 px.
        framedPictureView.setContent_padding(scaleToFrame(PADDING_SINGLE));
        framedPictureView.setContent_margin(scaleToFrame(MARGIN_SINGLE));
        break;
      case 2:
        framedPictureView.setContent_padding(scaleToFrame(PADDING_DOUBLE));
        framedPictureView.setContent_margin(scaleToFrame(MARGIN_DOUBLE));
        break;
      case 3:
        framedPictureView.setContent_padding(scaleToFrame(PADDING_TRIPLE));
        framedPictureView.setContent_margin(scaleToFrame(MARGIN_TRIPLE));
        break;
    }
    framedPictureView.invalidate();
  }

  /**
   * Converts a value in the 236-unit design frame to pixels at the current frameSize, truncating.
   */
  private int scaleToFrame(int designedValue) {
    return (int) (frameSize * designedValue / (float) DESIGN_FRAME_SIZE);
  }

  public void setOnFrameSelectedListener(OnFrameSelectedListener listener) {
    this.frameSelectedListener = listener;
  }

  /**
   * Receives the clicked position and its Integer after the selection has been updated.
   */
  public interface OnFrameSelectedListener {
    void onFrameSelected(int selectedPosition, Integer selectedItem);
  }
}
