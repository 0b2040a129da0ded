/*
 * Base RecyclerView adapter that puts images into CalendarCellStateItem holders from the holder's
 * own fields (url, sizes, transforms, shape, placeholders). bindImage chooses a path for each
 * holder. It shows a memory-cached bitmap at once, loads a thumbnail for URLs that begin with "/",
 * or starts a scrolling load that reports back through ImageLoadCallback. Every async listener
 * checks the result URL against holder.url, so a recycled holder that has since been bound to
 * another URL ignores stale results. The shared scrolling flag is what the listeners return from
 * isStopped, and setScrolling changes it for loads still in flight.
 */
package com.quarorix.in.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.drawable.ImageDrawable;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.util2.ActivityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base adapter that binds images into CalendarCellStateItem holders through QuarorixInImageLoader.
 * Subclasses fill the holder fields (url, reqWidth, transforms and so on) and then call bindImage.
 */
public abstract class ImageLoadAdapter extends RecyclerView.Adapter<CalendarCellState.CalendarCellStateItem> {
	private static final String TAG = "QuarorixRecyclerAdapter";
	protected Pattern pathPattern=Pattern.compile("^/(\\w*)");
	
	protected QuarorixInImageLoader imageLoader;
	protected boolean scrolling = false;
	/**
	 * Screen width in dp. bindImage uses it as the request width when the holder sets none.
	 */
	protected int defaultSize;
	protected float density;
	protected RecyclerView recyclerView;
	protected BitmapDrawable defaultDrawable;
	protected ItemBindListener listener;
	
	public ImageLoadAdapter() {
		super();
		imageLoader = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
		defaultSize = QuarorixInApplication.getInstance().getScreenWidthDp();
		density = QuarorixInApplication.getInstance().getApplication().getResources().getDisplayMetrics().density;
		defaultDrawable = (BitmapDrawable) QuarorixInApplication.getInstance().getApplication().getResources().getDrawable(R.drawable.lofterin_blog_avator_default);
	}
	
	/**
	 * Each listener's isStopped returns this value, so it affects loads already queued as well as
	 * new ones.
	 */
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}
	
	public void setItemBindListener(ItemBindListener listener) {
		this.listener = listener;
	}
	
	public interface ItemBindListener {
		void bindHolder(CalendarCellState.CalendarCellStateItem holder);
	}
	
    /**
     * Rebinds every attached child through the listener, for example after scrolling stops.
     * Nothing happens when the view has no children or no listener is set.
     */
    public void bindVisibleHolders(RecyclerView rv) {
        if (rv == null) {
        	Log.e(TAG, "list == null");
        } else {
        	int count = rv.getChildCount();
        	if (count <= 0) {
        		return;
        	}
        	
        	for (int i = 0; i < count; i++) {
        		View child = rv.getChildAt(i);
        		if (child != null) {
        			CalendarCellState.CalendarCellStateItem holder = (CalendarCellState.CalendarCellStateItem) rv.getChildViewHolder(child);
        			if (holder != null && listener != null) {
        				listener.bindHolder(holder);
        			}
        		}
        	}
        }
    }
    
    /**
     * Listener for loadImageScrolling. It holds the holder it was made for and acts only when the
     * reported URL still equals that holder's url, ignoring case.
     */
    public class ImageLoadCallback implements QuarorixInImageLoader.ImageListener {
    	private CalendarCellState.CalendarCellStateItem holder;
    	
    	public ImageLoadCallback(CalendarCellState.CalendarCellStateItem holder) {
    		this.holder = holder;
    	}
    	
		@Override
		public void onError(int errorCode, String url) {
			if (url.equalsIgnoreCase(holder.url)) {
    			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    			holder.imageView.setEnabled(true);
    			
    			if (holder.loadingView != null) {
    				holder.loadingView.setVisibility(View.VISIBLE);
    			}
    			
    			if (holder.circular) {
    				holder.imageView.setImageDrawable(holder.placeholderDrawable);
    			} else if (holder.usesDefaultImage()) {
	    			holder.imageView.setImageDrawable(defaultDrawable);
    			}
    			
				else {
					holder.imageView.setBackgroundColor(QuarorixInApplication.getInstance()
							.getApplication().getResources().getColor(R.color.lofterin_post_photo_bg));
					if (holder.showFailure) {
						Drawable drawable = QuarorixInApplication
								.getInstance().getApplication().getResources()
								.getDrawable(R.drawable.lofterin_photo_loading_failure);
						holder.imageView.setImageDrawable(drawable);
					}
				}
    		}
		}

		@Override
		public void onLoaded(Object obj, String url) {
			if (url.equalsIgnoreCase(holder.url)) {
    			Bitmap bitmap = null;
    			if (holder.postTransform != null) {
    				bitmap = holder.postTransform.transform((Bitmap) obj);
    			}
    			
    			if (null == bitmap || bitmap.isRecycled()) {
    				bitmap = (Bitmap) obj;
    			}
    		
    			if (holder.scaleType != null) {
    				holder.imageView.setScaleType(holder.scaleType);
    			} else {
    				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    			}
    			
    			if (holder.loadingView != null) {
    				holder.loadingView.setVisibility(View.GONE);
    			}
    			
    			if (holder.circular) {
    				holder.imageView.setImageDrawable(ActivityUtils.getCircleDrawable(bitmap, holder.borderWidth, holder.borderColor));
    			} else if (holder.cornerRadius > 0) {
    				holder.imageView.setImageDrawable(ActivityUtils.getRoundCornerDrawable(bitmap, holder.cornerRadius));
    			} else {
    				holder.imageView.setImageBitmap(bitmap);
    			}

    			// The fade is started only if the view has no animation or its last one has ended,
    			// so a fade already running is not restarted.
    			Animation anim = holder.imageView.getAnimation();
				if (anim == null) {
					anim = AnimationUtils.loadAnimation(QuarorixInApplication
							.getInstance().getApplication(),
							R.anim.lofterin_photofade);
                    holder.imageView.startAnimation(anim);
				} else if (anim.hasEnded()) {
					holder.imageView.startAnimation(anim);
                }
			}
		}

		@Override
		public boolean isStopped() {
			return scrolling;
		}    	
    }
    
    /**
     * Call after filling the holder's fields. A null imageView makes this a no-op. reqWidth and
     * reqHeight fall back to the screen width in dp and 10000 when the holder leaves them at 0.
     */
    public void bindImage(final CalendarCellState.CalendarCellStateItem holder) {
    	if (holder.imageView == null) {
    		return;
    	}
    	
    	boolean capped = false;
    	if (holder.fixedHeight != 0) {
    		// 定高
    		ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
    		// Heights above QuarorixInImageLoader.defaultLargeSize are clamped to that size. The capped
    		// flag is passed to loadImageScrolling, and capIndicator is shown.
    		if (holder.fixedHeight > QuarorixInImageLoader.defaultLargeSize) {
    			params.height = QuarorixInImageLoader.defaultLargeSize;
    			capped = true;
    			if (holder.capIndicator != null) {
    				holder.capIndicator.setVisibility(View.VISIBLE);
    			}
    		} else {
    			params.height = holder.fixedHeight;
    			if (holder.capIndicator != null) {
    				holder.capIndicator.setVisibility(View.GONE);
    			}
    		}
    		holder.imageView.setLayoutParams(params);
    	}
    	
    	try{
        	// A holder already bound to the same non-empty URL is skipped when its drawable is not
        	// the placeholder and holds a bitmap or image. Any exception during this check falls
        	// through to a full bind.
        	if (!TextUtils.isEmpty(holder.boundUrl) && holder.boundUrl.equals(holder.url) && holder.imageView != null && holder.imageView.getDrawable() != holder.placeholderDrawable) {
        		// 避免同一个URL反复load,控件已级为当前url并且drawable已经赋值，则不需要继续执行了
        		if (holder.imageView.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)(holder.imageView.getDrawable())).getBitmap() != null) {
        			return;
        		}else if(holder.imageView.getDrawable() instanceof ImageDrawable && ((ImageDrawable)(holder.imageView.getDrawable())).getImage() != null){
        			return;
        		}
        	}	
        }catch(Exception e){
        	
        }
    	
    	// Recorded before loading, so the next call with the same URL can take the early return
    	// once a drawable is in place.
    	holder.boundUrl = holder.url;
    	
    	long start = System.currentTimeMillis();
    	
    	int reqWidth = defaultSize, reqHeight = 10000;
    	if (holder.reqWidth != 0) {
    		reqWidth = holder.reqWidth;
    	}
    	if (holder.reqHeight != 0) {
    		reqHeight = holder.reqHeight;
    	}
    	
    	// The old image is cleared first so a recycled view never shows the previous item's
    	// picture. Circular holders show their placeholder instead.
    	if (!holder.circular) {
    		holder.imageView.setImageBitmap(null);
    	} else {
    		if (holder.placeholderDrawable != null) {
    			holder.imageView.setImageDrawable(holder.placeholderDrawable);
    		}
    	}
    	
    	if (holder.backgroundColor == 0) {
    		holder.imageView.setBackgroundColor(Color.TRANSPARENT);
    	}
    	
    	String imgUrl=holder.url;
    	if (!TextUtils.isEmpty(imgUrl)) {
    		holder.imageView.setVisibility(View.VISIBLE);
    		
    		Matcher m=pathPattern.matcher(holder.url);
    		boolean typeModel=false;
    		if(m.find()){
    			typeModel=true;
    		}
    		
			if (holder.loadingView != null) {
				holder.loadingView.setVisibility(View.VISIBLE);
			}
			
			Log.v(TAG, "scrolling:" + scrolling);
			// A memory hit is shown at once, with no fade and no loader callback.
			Bitmap bitmap = imageLoader.getMemoryBitmap(imgUrl, reqWidth, reqHeight);
			if (bitmap != null) {
				if (holder.preTransform != null) {
					Bitmap bitmap2 = holder.preTransform.transform(bitmap);
					// The source bitmap is recycled only when preTransform returns a different,
					// live bitmap.
					if (bitmap2 != null && bitmap2.isRecycled() == false && bitmap2 != bitmap) {
						bitmap.recycle();
						bitmap = bitmap2;
					}
				}
				if (holder.scaleType != null) {
	    			holder.imageView.setScaleType(holder.scaleType);
				} else {
					holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				
				if (holder.loadingView != null) {
					holder.loadingView.setVisibility(View.GONE);
				}
				if (holder.circular) {
					holder.imageView.setImageDrawable(ActivityUtils.getCircleDrawable(
									bitmap, holder.borderWidth, holder.borderColor));
				} else if (holder.cornerRadius > 0) {
					holder.imageView.setImageDrawable(ActivityUtils.getRoundCornerDrawable(bitmap, holder.cornerRadius));
				} else {
					holder.imageView.setImageBitmap(bitmap);
				}
    		} else if(typeModel){
    			// The thumbnail load passes holder.reqWidth and holder.reqHeight as set, not the
    			// defaults worked out above, along with holder.maxSize.
    			imageLoader.loadThumbnail(
    					QuarorixInApplication.getInstance().getApplication(),
    					holder.url, holder.reqWidth, holder.reqHeight, 
    					new QuarorixInImageLoader.ImageListener() {
    						@Override
    						public void onError(int errorCode, String url) {
    							if (url.equalsIgnoreCase(holder.url)) {
    								holder.imageView.setImageBitmap(null);
    								if (holder.loadingView != null) {
    									holder.loadingView.setVisibility(View.GONE);
    								}
    							}
    						}
    	
							@Override
							public void onLoaded(Object obj, String url) {
								if (url.equalsIgnoreCase(holder.url)) {
    								Bitmap bitmap = null;
    								if (holder.postTransform != null) {
    									bitmap = holder.postTransform.transform((Bitmap) obj);
    								}
    								
    								if (null == bitmap || bitmap.isRecycled()) {
    									bitmap = (Bitmap) obj;
    								}
    								
    								if (holder.rotation != 0) {
    									Matrix m = new Matrix();
    									m.postRotate(holder.rotation);
    									Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, 
    											bitmap.getWidth(), bitmap.getHeight(), 
    											m, true);
    									bitmap.recycle();
    									bitmap = dst;
    								}
    								
    								if (holder.loadingView != null) {
    									holder.loadingView.setVisibility(View.GONE);
    								}
    								
    								if (holder.cornerRadius > 0) {
    									holder.imageView.setImageDrawable(ActivityUtils.getRoundCornerDrawable(bitmap, holder.cornerRadius));
    								} else {
    									holder.imageView.setImageBitmap(bitmap);
    								}
    							}
							}
							
    						@Override
    						public boolean isStopped() {
    							return scrolling;
    						}
    				}, false,holder.maxSize);
    		} else {
				// The capped flag from the fixed-height clamp above is passed on with skipCache.
				imageLoader.loadImageScrolling(imgUrl, new ImageLoadCallback(
						holder), reqWidth, reqHeight, holder.skipCache, capped);
			}    		
    	} else { 
			// With an empty URL nothing is loaded: the default avatar or the placeholder is shown,
			// and if neither applies the view stays cleared.
			if (holder.usesDefaultImage()) {
    			holder.imageView.setImageDrawable(defaultDrawable);
			} else if (holder.circular || holder.placeholderDrawable != null) {
				holder.imageView.setImageDrawable(holder.placeholderDrawable);
			}
		}
		
    	// The frame is shown only for holders that have no progress view.
    	if (holder.progressView == null && holder.frameView != null) {
    		holder.frameView.setVisibility(View.VISIBLE);
    	}
		
		long cost = System.currentTimeMillis() - start;
		Log.v(TAG, holder.url +" position,end getImg cost time:" + cost);
    }
    
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		// Keeps the attached RecyclerView. It is null again after detach.
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = null;
	}
}
