/*
 * Wraps three image libraries behind one singleton: Glide loads local files, plain URLs and bitmap
 * targets, and runs the save-to-disk and blur paths; Picasso loads quality-suffixed URLs, resource
 * ids and circular views; Universal Image Loader (UIL) handles listener-driven display, disk-cache
 * lookups and synchronous loads. Quality suffixes for the Picasso and UIL URLs come from
 * getDifQuality. The only instance field is blurredBitmap. Each BlurTask writes it on a background
 * thread and reads it back on the main thread, so every blur started through the singleton shares
 * it.
 */
package com.evvotec.zeroandroid.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.ui.draft.CropCircleTransformation;
import com.evvotec.zeroandroid.utils.EncryptionUtils;
import com.evvotec.zeroandroid.utils.FileUtil;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.views.CircularImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.socks.library.KLog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageLoadHelper {
    /**
     * volatile so that a thread which sees a non-null instance outside the lock also sees a fully
     * constructed object, which the double-checked locking in getInstance depends on.
     */
    private static volatile ImageLoadHelper instance;

    private ImageLoadHelper() {

    }

    /**
     * 获取单例
     */
    public static ImageLoadHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (ImageLoadHelper.class) {
                if (null == instance) {
                    instance = new ImageLoadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 加载本地图片文件
     */
    public void loadImage(Context mContext, ImageView imageView, File file, int res) {
        Glide.with(mContext)
                .load(file)
                .placeholder(res)
                .into(imageView);
    }

    /**
     * 加载网络图片
     */
    public void loadImage(Context mContext, ImageView imageView, String url) {
        Glide.with(mContext)
                .load(url)
                .into(imageView);
    }

    /**
     * 优先加载本地缓存，否则加载网络图片并保存到本地
     */
    public void loadImageAndSave(Context mContext, ImageView imageView, String url, int res) {
        // The cache file sits in the directory returned for Constants.OTHER_DIR_NAME and is named
        // by the MD5 of the URL followed by "jpg", so the same URL always maps to the same file.
        final File localFile = new File(FileUtils.getFilePath(Constants.OTHER_DIR_NAME), EncryptionUtils.GetMD5Code(url) + "jpg");
        // On a hit the image loads from disk with the placeholder. On a miss it is shown from the
        // network and fetched a second time as a Bitmap so it can be written to disk for the next
        // call.
        if (FileUtil.isFileExist(localFile.getAbsolutePath())) {
            loadImage(mContext, imageView, localFile, res);
        } else {
            loadImage(mContext, imageView, url, res);
            Glide.with(mContext)
                    .load(url)
                    .asBitmap()
                    .placeholder(res)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Glide delivers onResourceReady on the main thread, so compressing
                            // and writing run in an AsyncTask; the JPEG is written at quality 100
                            // and try-with-resources closes the stream.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    try (OutputStream os = new FileOutputStream(localFile)) {
                                        resource.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    } catch (Exception e) {

                                    }
                                    return null;
                                }
                            }.execute();
                        }
                    });
        }
    }

    /**
     * 加载网络图片，带占位图
     */
    public void loadImage(Context mContext, ImageView imageView, String url, int res) {
        Glide.with(mContext)
                .load(url)
                .placeholder(res)
                .into(imageView);
    }

    /**
     * 加载图片并手动设置到ImageView
     */
    public void loadImageBitmap(Context mContext, ImageView imageView, String url) {
        Glide.with(mContext)
                .load(url)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * 如何获取Bitmap
     */
    public void loadImageBitmap(Context mContext, String url, Target target, RequestListener listener) {
        // Loads the URL as a Bitmap into the caller's target; Glide calls the listener first, and
        // a listener returning true from its success callback keeps the result from reaching the
        // target.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .listener(listener)
                .into(target);
    }

    /**
     * 如何获取Bitmap
     */
    public void loadImageBitmap(Context mContext, File file, Target target, RequestListener listener) {
        // File counterpart of the URL overload above, with the same listener and target handling.
        Glide.with(mContext)
                .load(file)
                .asBitmap()
                .listener(listener)
                .into(target);
    }

    /**
     * 使用Picasso加载指定清晰度的网络图片
     */
    public void LoadImage(Context context, String url, int placeholder, ImageView imageView, int quality) {
        // Example: quality 2 turns ".../a.png" into ".../a.png?imageView2/1/q/50" before Picasso
        // loads it.
        String urlthum = url + getDifQuality(quality);
        Picasso.with(context).load(urlthum).placeholder(placeholder).into(imageView);
    }

    /**
     * 加载resourceId则调用LoadImage包装方法
     */
    public void LoadImage(Context context, int url, int placeholder, ImageView imageView) {
        // The int here is a drawable resource id handed to Picasso, not a URL.
        Picasso.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    /**
     * 加载本地图片文件
     */
    public void LoadImageFile(Context context, String url, int placeholder, ImageView imageView) {
        // The string is a file-system path wrapped in a File, not a network URL.
        Glide.with(context)
                .load(new File(url))
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * 加载本地图片，压缩尺寸为400*400并裁剪为圆形
     */
    public void LoadImageFileSizeRound(Context context, String url, int placeholder, ImageView imageView) {
        // override(400, 400) sets the decode size before CropCircleTransformation crops the result
        // to a circle.
        Glide.with(context)
                .load(new File(url))
                .placeholder(placeholder)
                .override(400, 400)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    /**
     * 加载本地图片并压缩尺寸为400*400
     */
    public void LoadImageFileSize(Context context, String url, int placeholder, ImageView imageView) {
        Glide.with(context)
                .load(new File(url))
                .placeholder(placeholder)
                .override(400, 400)
                .into(imageView);
    }

    /**
     * 加载圆形图包装方法
     */
    public void LoadCircularImage(Context context, String url, int placeholder, CircularImageView imageView) {
        // Every URL gets "?from_other" appended before Picasso loads it into the
        // CircularImageView.
        String thum = "?from_other";
        String urlthum = url + thum;
        Picasso.with(context).load(urlthum).placeholder(placeholder).into(imageView);
    }

    /**
     * 读取本地图片文件(返回一个Bitmap)
     */
    public Bitmap LoadImageFile(String filepath) {
        File file = new File(filepath);
        // Files of 100 bytes or less count as absent; for example, a 64-byte file returns null
        // without being decoded. Decoding runs on the calling thread, and BitmapFactory returns
        // null for data it cannot decode.
        if (file.exists() && file.length() > 100) {
            return BitmapFactory.decodeFile(filepath);
        } else {
            return null;
        }
    }

    public void clear() {

    }

    /**
     * 获取不同的清晰度
     */
    public static String getDifQuality(int quality) {
        // The default equals case 0, so any quality outside 0 to 4, such as 7 or -1, gets the case
        // 0 suffix. Cases 1 to 3 differ only in the number after "q/", and case 4 also has its own
        // w and h segments.
        String thum = "?imageView2/1/w/300/h/400/q/20";
        switch (quality) {
            case 0:
                thum = "?imageView2/1/w/300/h/400/q/20";
                break;
            case 1:
                thum = "?imageView2/1/q/40";
                break;
            case 2:
                thum = "?imageView2/1/q/50";
                break;
            case 3:
                thum = "?imageView2/1/q/80";
                break;
            case 4:
                thum = "?imageView2/1/w/400/h/600/q/50";
                break;
        }
        return thum;
    }

    /**
     * Appends the quality suffix and displays through the UIL singleton, which must be initialised
     * with a configuration first. The options turn on disk caching, read EXIF data, decode as
     * ARGB_8888 and use ImageScaleType.NONE so the bitmap is not scaled down. listener and
     * procListener get the loading and progress callbacks.
     */
    public void LoadImage4UILP(Context context, String url, int placeholder, ImageView imageView, int quality, ImageLoadingListener listener, ImageLoadingProgressListener procListener) {
        String urlthum = url + getDifQuality(quality);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory()
                .imageScaleType(ImageScaleType.NONE)
                .build();
        ImageLoader.getInstance().displayImage(urlthum, imageView, options, listener, procListener);
    }

    /**
     * A non-static inner class, so it can write the outer helper's blurredBitmap: FastBlur runs in
     * doInBackground and the result is applied in onPostExecute on the main thread.
     */
    class BlurTask extends AsyncTask<Void, Void, Void> {

        Bitmap mBitmap;
        ImageView mImageView;

        public BlurTask(Bitmap bitmap, ImageView bgImage) {
            mBitmap = bitmap;
            mImageView = bgImage;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // fastblur gets the source bitmap, the value 30 and the target view, and its result is
            // stored on the helper for onPostExecute to pick up.
            blurredBitmap = new FastBlur().fastblur(mBitmap, 30, mImageView);
            return null;
        }

        /**
         * 加载模糊背景
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Reads back the bitmap that doInBackground stored on the helper, logs its size and
            // sets it on the background view.
            KLog.e("height: " + blurredBitmap.getHeight() + "width: " + blurredBitmap.getWidth());
            mImageView.setImageBitmap(blurredBitmap);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Hand-off slot between BlurTask.doInBackground and onPostExecute; null until the first blur
     * finishes.
     */
    Bitmap blurredBitmap;

    /**
     * 加载封面图并生成模糊背景
     */
    public void loadBlurImage(Context mContext, final ImageView bgImage, final ImageView mIvCover, String url) {
        // The cover gets the original bitmap at once; the same bitmap then goes to BlurTask, which
        // blurs it off the main thread and sets the result on bgImage.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mIvCover.setImageBitmap(resource);
                        new BlurTask(resource, bgImage).execute();
                    }
                });
    }

    /**
     * 添加ImageLoader Uil的缓存判断
     */

    public boolean haveFile(String imageUrl) {
        // Maps the URL to its file in UIL's disk cache and reports whether that file exists;
        // ImageLoader must already be initialised.
        return haveFile(ImageLoader.getInstance().getDiskCache().get(imageUrl));
    }

    public boolean haveFile(File file) {
        // getAbsolutePath resolves a relative File against the working directory before the
        // existence check.
        return FileUtil.isFileExist(file.getAbsolutePath());
    }

    public Bitmap getBitmapByUrl(String imageUrl) {
        // loadImageSync blocks the calling thread until loading ends and returns null on failure,
        // so callers should be off the main thread.
        return ImageLoader.getInstance().loadImageSync(imageUrl);
    }

}
