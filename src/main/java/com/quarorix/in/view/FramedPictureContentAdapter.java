/*
 * Binds gallery photos into square grid cells, each with a cover image over the photo, and handles
 * tapping and drag-reordering of those cells. Binding fills the view holder's image-request fields
 * (the original file with its orientation, or the cropped file unrotated) and passes it to the
 * superclass loader. The cover goes through this class's own loadImage using a request kept on
 * each ContentItem. The first cover bitmap arriving through ImageLoadCallback is cached in
 * coverDrawable and pushed to visible cells by refreshCovers, which needs the RecyclerView
 * reference kept by the attach and detach callbacks. A tap opens the crop screen and a long-press
 * drag scales the cell and notifies the DragListener; both set cropStarted.
 */
package com.quarorix.in.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.quarorix.in.R;
import com.quarorix.in.activity.FramedPictureCropActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.drawable.RecyclingDrawable;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.pull2refresh.MultiTypeAdapter;
import com.quarorix.in.pull2refresh.entity.BaseItem;
import com.quarorix.in.util2.ActivityUtils;

import java.util.List;

public class FramedPictureContentAdapter extends MultiTypeAdapter<FramedPictureContentAdapter.ContentItem> {

  private static final String TAG = "FramedPictureContentAdapter";
  private Context context;
  private int itemSize;
  private int itemPadding;
  private String backgroundUrl;
  private DragListener eventListener;
  /**
   * Set when the crop screen opens or a drag starts; only setCropStarted clears it.
   */
  private boolean cropStarted;
  private String coverUrl;
  /**
   * Shared cover image for all cells; null until a load of coverUrl finishes, and reset whenever
   * the cover URL changes.
   */
  private BitmapDrawable coverDrawable;
  /**
   * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView.
   */
  private RecyclerView recyclerView;


  public FramedPictureContentAdapter(Context context, List list ) {
    super(list);
    this.context = context;
    // Type 2 is the only registered and bound type; both ContentItem constructors set it.
    registerItemType(2, R.layout.lofterin_frame_picture_item);
  }

  @Override
  protected void onBindViewHolder(BaseViewHolder holder, FramedPictureContentAdapter.ContentItem item) {

    if (holder.getItemViewType() == 2) {

      // Scans the list for the first element equal to item.
      int index = items.indexOf(item);

      // Initialize layout sizes
      View contentLayout = holder.getView(R.id.content_image_layout);
      ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
      // Cells are square at itemSize, which stays 0 until setItemSize is called.
      layoutParams.width = layoutParams.height = getItemSize();
      contentLayout.setLayoutParams(layoutParams);
      contentLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

      ImageView imageView = (ImageView) holder.getView(R.id.content_image);
      // Initialize photo subitem
      {
        // The holder doubles as the photo's load request; its size follows the item count: 9 items
        // give 80, 4 give 130, any other count 280.
        holder.height = computeCoverSize();
        holder.width = computeCoverSize();
      }
      holder.imageView = imageView;
      holder.useDiskCache = true;
      holder.index = index;

      // Using cropped image if it is already cropped
      if( TextUtils.isEmpty( item.getData().getCropFilePath() )){
        holder.url = item.getData().getFilePath();
        holder.rotation = item.getData().getOrientation();
        imageView.setScaleType( ImageView.ScaleType.CENTER_CROP);
      }
      else {
        holder.url = item.getData().getCropFilePath();
        holder.rotation = 0;
        imageView.setScaleType( ImageView.ScaleType.CENTER_INSIDE);
      }

      contentLayout.setOnClickListener(itemClickListener);
      QuarorixGalleryItem galleryItem = item.getData();
      // Keyed by the layout id so the click listener can read the gallery item back.
      contentLayout.setTag(R.id.content_image_layout, galleryItem);

      holder.priority = 2;

      // needsReload is one-shot; clearing loadedUrl bypasses the loader's same-URL skip so the
      // image is fetched again.
      if (item.isNeedsReload()) {
        item.setNeedsReload(false);
        holder.loadedUrl = null;
      }
      // Uses the superclass loader for the photo, not the override below.
      super.loadImage( holder );

      // Initialize cover
      ImageView coverView = (ImageView) holder.getView(R.id.content_cover);
      // Once a cover is cached every cell reuses it; otherwise the item's own request is pointed
      // at this cell's cover view and loaded through the override.
      if (coverDrawable != null) {
        coverView.setImageDrawable(coverDrawable);
      } else {
        CalendarCellState.CalendarCellStateItem coverRequest = item.getRequest();
        coverRequest.imageView = coverView;
        coverRequest.url = coverUrl;
        loadImage(coverRequest);
      }
    }
  }

  @Override
  public void releaseItem(
      CalendarCellState.CalendarCellStateItem holder) {
    super.releaseItem(holder);
  }

  @Override
  protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent,
      int viewType) {
    return super.onCreateDefViewHolder(parent, viewType);
  }

  public void appendItems(List<ContentItem> list) {
    // Null or empty lists are ignored.
    if( list == null || list.size() == 0 )
      return;
    addItems(list);
  }

  public void setEventListener(DragListener eventListener) {
    this.eventListener = eventListener;
  }

  // Click listener for entering crop window
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Views without a bound gallery item do nothing.
      if( view.getTag(R.id.content_image_layout) != null ) {
        Intent intent = new Intent(context, FramedPictureCropActivity.class);
        intent.putExtra("galleryItem", (QuarorixGalleryItem) view.getTag(R.id.content_image_layout));
        intent.putExtra("backgroundUrl", backgroundUrl);
        ((Activity) context).startActivityForResult(intent, 0);
        cropStarted = true;
      }
    }
  };

  public boolean isCropStarted() {
    return cropStarted;
  }

  public void setCropStarted(boolean cropStarted) {
    this.cropStarted = cropStarted;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
    // Dropping the cached drawable lets the next bitmap loaded for the new URL be cached in its
    // place.
    coverDrawable = null;
    refreshCovers();
  }

  /**
   * Only visible children are updated; cells bound later get the cover in onBindViewHolder.
   * Without a cached drawable each visible cell issues its item's cover request.
   */
  private void refreshCovers() {
    if( recyclerView != null ) {
      int childCount = recyclerView.getChildCount();
      for( int i = 0 ; i < childCount ; i++ ) {
        ViewGroup view = (ViewGroup) recyclerView.getChildAt(i);
        ImageView cover = (ImageView) view.findViewById(R.id.content_cover);
        if (coverDrawable != null) {
          cover.setImageDrawable(coverDrawable);
        } else {
          CalendarCellState.CalendarCellStateItem coverRequest =
              ((ContentItem) getItem(recyclerView.getChildAdapterPosition(view))).getRequest();
          coverRequest.imageView = cover;
          coverRequest.url = coverUrl;
          loadImage(coverRequest);
        }
      }
    }
  }

  public void setBackgroundUrl(String backgroundUrl) {
    this.backgroundUrl = backgroundUrl;
  }

  public void animateCovers(boolean show) {
    if( recyclerView != null & false ) {
      int childCount = recyclerView.getChildCount();
      for( int i = 0 ; i < childCount ; i++ ) {
        ViewGroup view = (ViewGroup) recyclerView.getChildAt(i);
        final View cover = view.findViewById(R.id.content_cover);
        ObjectAnimator animator;
        if (show) {
          animator = ObjectAnimator.ofFloat(cover, "alpha", cover.getAlpha(), 1f);
        } else {
          animator = ObjectAnimator.ofFloat(cover, "alpha", cover.getAlpha(), 0f);
        }
        animator.setDuration(200);
        animator.start();
      }
    }
  }

  @Override
  public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
    super.onItemSelected(viewHolder);
    // Tracked only with more than one item, labelled with the count, e.g. "4pic" for four items.
    if( getItemCount() > 1 ) {
      ActivityUtils.trackEvent("inpin_imgreview_photoframe_longpress", null, "" + getItemCount() + "pic", false);
    }

    // Grows the cell 10% about its centre; fillAfter keeps it enlarged until onItemReleased plays
    // the reverse.
    ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(300);
    animation.setFillAfter(true);
    viewHolder.itemView.startAnimation(animation);
    ActivityUtils.trackEvent("inpin_imgreview_canlendarpic_longpress");
    cropStarted = true;
    if( eventListener != null ) {
      eventListener.onDragStart();
    }
  }

  @Override
  protected void onItemReset(RecyclerView.ViewHolder viewHolder) {
    super.onItemReset(viewHolder);
    animateCovers(false);
  }

  @Override
  public void onItemMoved(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetViewHolder) {
    super.onItemMoved(viewHolder, targetViewHolder);

    // Reads recyclerView with no null check, so this relies on the adapter being attached while
    // items move.
    int childCount = recyclerView.getChildCount();
    for( int i = 0 ; i < childCount ; i++ ) {
      ViewGroup view = (ViewGroup) recyclerView.getChildAt(i);
      View contentLayout = view.findViewById(R.id.content_image_layout);
      // Update layout layoutParams
      ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
      // After the move, every visible cell and its content layout are set back to the square
      // itemSize.
      layoutParams.height = getItemSize();
      layoutParams.width = getItemSize();
      contentLayout.setLayoutParams(layoutParams);
      layoutParams = view.getLayoutParams();
      layoutParams.height = getItemSize();
      layoutParams.width = getItemSize();
      view.setLayoutParams(layoutParams);
    }
  }

  @Override
  public void onItemReleased(RecyclerView.ViewHolder viewHolder) {
    super.onItemReleased(viewHolder);
    ScaleAnimation animation = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setDuration(300);
    // With fillAfter off the cell returns to its normal size when the shrink ends.
    animation.setFillAfter(false);
    viewHolder.itemView.startAnimation(animation);
    animateCovers(true);
    if( eventListener != null ) {
      eventListener.onDragEnd();
    }
  }

  private int getItemSize() {
    return itemSize;
  }

  public void setItemSize(int itemSize) {
    this.itemSize = itemSize;
  }

  public void setItemPadding(int itemPadding) {
    this.itemPadding = itemPadding;
  }

  public int getItemPadding() {
    return itemPadding;
  }

  private int computeCoverSize() {
    // 9 items map to 80, 4 to 130, anything else to 280.
    return getItemCount() == 9? 80 : getItemCount() == 4? 130 : 280;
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
  public void loadImage(final CalendarCellState.CalendarCellStateItem item) {
    // Requests without a target view are dropped.
    if (item.imageView == null) {
      return;
    }

    boolean isLarge = false;
    // Limit the view height of images taller than the default large size
    if (item.targetHeight != 0) {
      ViewGroup.LayoutParams lp = item.imageView.getLayoutParams();
      if (item.targetHeight > QuarorixInImageLoader.defaultLargeSize) {
        lp.height = QuarorixInImageLoader.defaultLargeSize;
        if (item.overflowView != null) {
          item.overflowView.setVisibility(View.VISIBLE);
        }
        isLarge = true;
      } else {
        lp.height = item.targetHeight;
        if (item.overflowView != null) {
          item.overflowView.setVisibility(View.GONE);
        }
      }
      item.imageView.setLayoutParams(lp);

    }

    try {
      // Skips the load when this URL is already in the view as a real bitmap rather than the
      // placeholder; any exception in the check falls through to a fresh load.
      if (!TextUtils.isEmpty(item.loadedUrl) && item.loadedUrl.equals(item.url)
              && item.imageView != null && item.imageView.getDrawable() != item.placeholder) {
        if (item.imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) item.imageView.getDrawable()).getBitmap() != null) {
          return;
        }
        if (item.imageView.getDrawable() instanceof RecyclingDrawable
                && ((RecyclingDrawable) item.imageView.getDrawable()).getBitmap() != null) {
          return;
        }
      }
    } catch (Exception e) {
      //when crash, still load image
    }
    // Recorded before loading so a later call with the same URL can return early once a bitmap is
    // shown.
    item.loadedUrl = item.url;

    long now = System.currentTimeMillis();
    int targetWidth = item.width;
    int targetHeight = item.height;

    // Circular requests show their placeholder while loading.
    if (item.circle && item.placeholder != null) {
      item.imageView.setImageDrawable(item.placeholder);
    }

    // A backgroundColor of 0 clears the view background to transparent.
    if (item.backgroundColor == 0) {
      item.imageView.setBackgroundColor(0);
    }

    String url = item.url;
    if (!TextUtils.isEmpty(url)) {
      item.imageView.setVisibility(View.VISIBLE);
      // A pathPattern match sends the URL to loadThumbnail; anything else goes to
      // loadImageScrolling.
      boolean isHttpUrl = pathPattern.matcher(item.url).find();

      if (item.loadingView != null) {
        item.loadingView.setVisibility(View.VISIBLE);
      }

      // A memory-cache hit is drawn at once. A preTransformer result replaces the cached bitmap,
      // which is then recycled, unless the result is null, recycled or the same bitmap.
      Bitmap imagee = imageLoader.getMemoryBitmap(url, targetWidth, targetHeight);
      if (imagee != null) {
        Bitmap desBitmap = imagee;
        if (item.preTransformer != null) {
          desBitmap = item.preTransformer.transform(imagee);
          if (desBitmap == null || desBitmap.isRecycled()) {
            desBitmap = imagee;
          } else if (desBitmap != imagee) {
            //Bitmap recycle
            imagee.recycle();
          }
        }
        if (imagee != desBitmap) {
          imagee = desBitmap;
        }

        // FIT_XY is the default when the request names no scale type.
        if (item.scaleType != null) {
          item.imageView.setScaleType(item.scaleType);
        } else {
          item.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (item.loadingView != null) {
          item.loadingView.setVisibility(View.GONE);
        }

        // Circle drawing takes precedence over a corner radius.
        if (item.circle) {
          item.imageView.setImageDrawable(ActivityUtils.getCircleDrawable(imagee,
                  item.borderWidth, item.borderColor));
        } else {
          if (item.cornerRadius > 0) {
            item.imageView.setImageDrawable(ActivityUtils.getRoundCornerDrawable(imagee,
                    item.cornerRadius));
          } else {
            item.imageView.setImageBitmap(imagee);
          }
        }
      } else {

        if (isHttpUrl) {
          imageLoader.loadThumbnail(QuarorixInApplication.getInstance().getApplication(), item.url, item.width, item.height,
                  new QuarorixInImageLoader.ImageListener() {

                    @Override
                    public void onError(int errorCode, String url) {
                      // Compared case-insensitively with item.url, so a result for a URL the
                      // request no longer holds is dropped.
                      if (url.equalsIgnoreCase(item.url)) {
                        item.imageView.setImageBitmap(null);
                      }
                    }

                    @Override
                    public void onLoaded(Object o, String url) {
                      if (url.equalsIgnoreCase(item.url)) {
                        Bitmap image = (Bitmap) o;
                        Bitmap desBitmap = null;

                        if (item.postTransformer != null) {
                          desBitmap = item.postTransformer.transform(image);
                        }

                        // A postTransformer result is used only if non-null and not recycled; the
                        // source is not recycled here.
                        if (desBitmap != null && !desBitmap.isRecycled()) {
                          image = desBitmap;
                        }

                        // Rotates by the request's rotation and recycles the unrotated bitmap; a
                        // 400x300 image at 90 degrees becomes 300x400.
                        if (item.rotation != 0) {
                          Matrix m = new Matrix();
                          m.postRotate(item.rotation);
                          Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                                  image.getHeight(), m, true);
                          image.recycle();
                          image = rotated;
                        }

                        if (item.cornerRadius > 0) {
                          item.imageView.setImageDrawable(ActivityUtils.getRoundCornerDrawable(image,
                                  item.cornerRadius));
                        } else {
                          item.imageView.setImageBitmap(image);
                        }
                      }
                    }

                    @Override
                    public boolean isStopped() {
                      // Reports the adapter's scrolling flag to the loader.
                      return FramedPictureContentAdapter.this.scrolling;
                    }
                  }, false, item.priority);
        } else {
          // Other URLs use the scrolling loader with the disk-cache flag and the isLarge result of
          // the height check.
          imageLoader.loadImageScrolling(url, new ImageLoadCallback(item),
                  targetWidth,
                  targetHeight,
                  item.useDiskCache,
                  isLarge);
        }
      }
    } else {
      // An empty URL shows the default drawable or the placeholder instead of loading.
      if (item.usesDefaultDrawable()) {
        item.imageView.setImageDrawable(defaultDrawable);
      } else {
        if (item.circle || item.placeholder != null) {
          item.imageView.setImageDrawable(item.placeholder);
        }
      }
    }
    // The fallback view is shown whenever no placeholder view is set.
    if (item.placeholderView == null && item.fallbackView != null) {
      item.fallbackView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Per-request listener for loadImageScrolling; it also fills the shared cover cache.
   */
  public class ImageLoadCallback implements QuarorixInImageLoader.ImageListener {

    private CalendarCellState.CalendarCellStateItem item;

    public ImageLoadCallback(CalendarCellState.CalendarCellStateItem item) {
      this.item = item;
    }

    @Override
    public void onError(int errorCode, String url) {
      // Errors for a URL the request no longer holds are ignored. Otherwise the loading view stays
      // visible and the view gets the placeholder for circles, the default drawable, or the photo
      // background color, losing its image when clearOnError is set.
      if (url.equalsIgnoreCase(item.url)) {
        item.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.imageView.setEnabled(true);
        if (item.loadingView != null) {
          item.loadingView.setVisibility(View.VISIBLE);
        }

        if (item.circle) {
          item.imageView.setImageDrawable(item.placeholder);
        } else {
          if (item.usesDefaultDrawable()) {
            item.imageView.setImageDrawable(defaultDrawable);
          } else {
            item.imageView.setBackgroundColor(QuarorixInApplication.getInstance().getApplication()
                    .getResources().getColor(R.color.lofterin_post_photo_bg));
            if (item.clearOnError) {
              item.imageView.setImageDrawable(null);
            }
          }
        }
      }
    }

    @Override
    public void onLoaded(Object o, String url) {
      if (url.equalsIgnoreCase(item.url)) {
        Bitmap realImage = (Bitmap) o;
        Bitmap desBitmap = null;
        if (item.postTransformer != null) {
          desBitmap = item.postTransformer.transform(realImage);
        }

        // Falls back to the loaded bitmap when there is no usable transformed one.
        if (desBitmap == null || desBitmap.isRecycled()) {
          desBitmap = realImage;
        }

        if (item.scaleType != null) {
          item.imageView.setScaleType(item.scaleType);
        } else {
          item.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (item.loadingView != null) {
          item.loadingView.setVisibility(View.GONE);
        }

        if (item.circle) {
          item.imageView.setImageDrawable(ActivityUtils.getCircleDrawable(desBitmap,
                  item.borderWidth, item.borderColor));
        } else {
          if (item.cornerRadius > 0) {
            item.imageView.setImageDrawable(ActivityUtils.getRoundCornerDrawable(desBitmap,
                    item.cornerRadius));
          } else {
            item.imageView.setImageBitmap(desBitmap);
          }
        }

        // Update cover
        if (item.url.equals(coverUrl) && desBitmap != null && coverDrawable == null) {
          coverDrawable = new BitmapDrawable(desBitmap);
          refreshCovers();
        }
      }

    }

    @Override
    public boolean isStopped() {
      return FramedPictureContentAdapter.this.scrolling;
    }
  }

  /**
   * Called from onItemSelected and onItemReleased around a drag.
   */
  public interface DragListener {
    void onDragStart();
    void onDragEnd();
  }

  /**
   * List entry wrapping one gallery item, always of view type 2.
   */
  public static class ContentItem extends BaseItem<QuarorixGalleryItem> {

    private boolean needsReload;
    private CalendarCellState.CalendarCellStateItem request;

    public ContentItem() {
      setItemType(2);
    }

    public ContentItem(QuarorixGalleryItem item) {
      super(item);
      setItemType(2);
    }

    /**
     * Created on first use and then reused, so each item keeps one cover request whose scale type
     * starts as FIT_XY.
     */
    public CalendarCellState.CalendarCellStateItem getRequest() {
      if (request == null) {
        request = new CalendarCellState.CalendarCellStateItem();
        request.scaleType = ImageView.ScaleType.FIT_XY;
      }
      return request;
    }

    public boolean isNeedsReload() {
      return needsReload;
    }

    public void setNeedsReload(boolean needsReload) {
      this.needsReload = needsReload;
    }
  }
}
