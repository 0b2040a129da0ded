/*
 * Supplies a ViewPager with one center-cropped image page per URL, each laid out at the fixed
 * pixel size given to the constructor. instantiateItem creates the image view, starts its load and
 * returns the view itself as the page key. isViewFromObject and destroyItem both rely on that key.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarorix.in.net.QuarorixInImageLoader;

import java.util.List;

/** The pages of a product's banner: one image per detail URL, loaded at the banner's size. */
public class ProductDetailAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> urls;
    private final int width;
    private final int height;

    public ProductDetailAdapter(Context context, List<String> urls, int width, int height) {
        this.context = context;
        this.urls = urls;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final String url = urls.get(position);
        image.setContentDescription(url);
        // The loader is given the size in dp, that is pixels divided by density. For example, 1080
        // x 600 px at density 3.0 asks for 360 x 200.
        float density = context.getResources().getDisplayMetrics().density;
        QuarorixInImageLoader.getInstance(context).loadImage(url, new QuarorixInImageLoader.ImageListener() {
            @Override
            public void onLoaded(Object data, String loadedUrl) {
                // Only bitmap results are shown; anything else leaves the page blank, as an error
                // does.
                if (data instanceof Bitmap) {
                    image.setImageBitmap((Bitmap) data);
                }
            }

            @Override
            public void onError(int errorCode, String loadedUrl) {
            }

            @Override
            public boolean isStopped() {
                return false;
            }
        }, (int) (width / density), (int) (height / density));
        // The layout params use the raw pixel size, not the dp values passed to the loader.
        container.addView(image, new ViewGroup.LayoutParams(width, height));
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
