/*
 * An abstract ImageView that places its image with a matrix made of two parts: a base matrix that
 * fits the image to the view (or replays stored crop values) and a user matrix for zoom and pan,
 * joined in getImageViewMatrix and applied through setImageMatrix. Files given to loadFile are
 * decoded at once as one bitmap; afterwards onDraw starts frame decoding of the same file on a
 * background thread and steps through the frames by their delays, with the decoder shared under
 * one lock. onDraw also runs entry and exit transitions between a caller-given screen rectangle
 * and the laid-out image, driven by animationState and repeated invalidate calls. Zoom helpers
 * animate the user matrix through a Handler, and the crop helpers render the current view of the
 * bitmap into a new bitmap. If the image is set before layout, the work waits until onLayout.
 */
package com.quarorix.in.slideview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.ImageDecoder;
import com.quarorix.in.view.RotateBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 自定义View继承至ImageView
 * 强制缩放至满屏,与常规的缩放至最大宽高不同，缩放至全屏要求的尺寸更大
 *
 */
public abstract class ImageViewTouchBase extends ImageView {

    private static final String TAG = "ImageViewTouchBase";
    /**
     * Holds the drawable currently shown together with the index passed in setDrawableWithIndex as
     * its degrees; sizing, transitions and cropping all read the image from here rather than from
     * ImageView.
     */
    protected final RotateBitmap         imageHolder          = new RotateBitmap(null);

    /**************************************************gif图用的一系列变量********************************************/
    /** 没有发现gif图片的无效状态 **/
    public static final int MODE_NONE = 0;

    /** 发现gif图片但是只有一帧，按静帧图片处理 **/
    public static final int MODE_SINGLE = 1;

    /** 发现gif图片并且有多帧且多帧的存在是有意义的，要开始解码 **/
    public static final int MODE_DECODING = 2;

    /** 未知类型 **/
    public static final int TYPE_UNKNOWN = 0;

    /** 静态图片， gif为一帧或有帧数但帧数没有动画意义 **/
    public static final int TYPE_STATIC = 1;

    /** 动态图片， gif图片多帧且多帧有动画意义 **/
    public static final int TYPE_ANIMATED = 2;

    /** 动画进程 **/
    public boolean          playing;

    /** gif图片解码 **/
    private ImageDecoder    decoder;
    /**
     * startDecoding adopts this decoder without starting a thread when it is non-null; the
     * decoding thread sets it and clears it again straight away.
     */
    private ImageDecoder    newDecoder;

    /** 解码线程，异步解码 **/
    private Thread          decodeThread;

    /** MODE_SINGLE、MODE_DECODING **/
    private int             imageKind;

    /** 当前帧数 **/
    private int             frameIndex;

    /** 动画开始时间 **/
    private long            frameStartTime;

    /** 用于解码gif帧的源文件 **/
    private File sourceFile;

    /** 图片是文件路径，不是URI **/
    public boolean fromFile = false;

    /**
     * Set from the layout bounds in onLayout and stay -1 until the first layout; getMaxScale
     * divides by them.
     */
    int                     viewWidth            = -1;
    int                     viewHeight           = -1;
    /**
     * baseMatrix is the fit computed by configureMatrix, or the stored crop values; userMatrix
     * carries zoom and pan and is applied after it, in view pixels.
     */
    protected Matrix        baseMatrix           = new Matrix();
    protected Matrix        userMatrix           = new Matrix();
    /**
     * getImageViewMatrix returns this same instance on every call, so a later call overwrites the
     * values an earlier caller still holds.
     */
    private final Matrix    drawMatrix           = new Matrix();
    private final float[]   matrixValues         = new float[9];
    
    /** 被裁剪后的图片中记录裁剪数据的matrix **/
    protected float[]    lastCropMatrix;
    
    
    /**
     * Refreshed from getCropScale in applyImageState; isZoomedOut compares the user scale with it,
     * and the crop methods return null while the user scale is below it.
     */
    public float minScale = 1;

    /** 异步加载过程中,图片的加载模式 **/
    public int loadState;
    
    /** 图片适配视图时的基础缩放比例 */
    protected float  fitScale;
    
    /** 图片显示时距离底部的边距 */
    protected int  bitmapBaseBottomMargin;
    
    /** 作业裁剪后新的Border限制条 */
    protected int  editWidth; // 长方形的正中限制区域宽度
    protected int  editHeight; // 长方形的正中限制区域高度
    protected int  minEditWidth; // 长方形的正中限制区域最小宽度
    protected int  minEditHeight; // 长方形的正中限制区域最小高度
    /**
     * Any non-zero value switches computeFitMatrix into its cropped branch.
     */
    public float  cropScale = 0; // 裁剪后图片的缩放数据，如不裁剪，则为0
    

    /**
     * Recomputed by getMaxScale on each applyImageState; zoomAt clamps to it and zoomIn aims at a
     * third of it.
     */
    public float  maxScale;
    /**
     * Created on the constructing thread, so posted zoom steps run on that thread's looper.
     */
    protected Handler       handler              = new Handler();

    /**
     * Replays an applyImageState call that came before the view had a width; each deferred call
     * overwrites the previous one, so only the latest survives.
     */
    private Runnable        pendingRunnable      = null;

    /**
     * Length in milliseconds of the entry and exit transitions and of zoomToCenter.
     */
    private final int       animationDuration    = 300;

    /** 入场动画 **/
    private boolean         enterAnimating;

    /** 出场动画 **/
    private boolean         exitAnimating;

    /** 入场或出场前图片的显示位置 **/
    private int[]           originalRect;

    /**
     * stateLoaded means a transition was requested but not begun, stateShown means it is running,
     * stateHidden means it is over or idle.
     */
    private final int        stateLoaded         = 1;
    private final int        stateShown          = 2;
    private final int        stateHidden         = 3;

    private int              animationState;

    private long             animationStartTime;
    /**
     * The last value passed to applyImageState, reused when onLayout refits the base matrix.
     */
    boolean                  fitToScreen         = true;

    private DecelerateInterpolator interpolator;
    private AnimationListener      listener;

    public ImageViewTouchBase(final Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** 动画与加载状态的回调 **/
    public static interface AnimationListener {

        /** 入场动画开始 **/
        void onEnterStart();

        /** 入场动画结束 **/
        void onEnterEnd();

        /** 出场动画开始 **/
        void onExitStart();

        /** 出场动画结束 **/
        void onExitEnd();
        
        /** 图片解码完成 **/
        void onPageLoaded(int pageIndex);

    }
    
    public void setEditWidth(final int editWidth) {
        this.editWidth = editWidth;
    }
    
    public void setEditHeight(int editHeight) {
        this.editHeight = editHeight;
    }
    
    public void setMinEditWidth(int minEditWidth) {
        this.minEditWidth = minEditWidth;
    }
    
    public void setMinEditHeight(int minEditHeight) {
        this.minEditHeight = minEditHeight;
    }
    
    /**
     * userMatrix is reset so the stored crop values, which configureMatrix copies into baseMatrix,
     * are not combined with an older zoom or pan.
     */
    public void setLastCropMatrix(float[] lastCropM){
        this.lastCropMatrix=lastCropM;
        userMatrix.reset();
    }
    
    public float[] getLastCropMatrix() {
        return this.lastCropMatrix;
    }
    
    private int imagePosition;
    
    /**
     * Decodes the whole file on the calling thread. On OutOfMemoryError it logs and requests a
     * collection; on a missing file it prints the trace; in both cases onLoadComplete still runs.
     * If decodeStream cannot decode the data it returns null and a drawable without a bitmap is
     * set. fromFile makes onDraw take the frame playback path later.
     */
    public void loadFile(File file, int position) {
        this.fromFile = true;
        this.sourceFile = file;
        this.imagePosition = position;
        
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            // init false leaves the current user zoom as it is; fitToScreen false is only a
            // starting value, since computeFitMatrix decides for itself in portrait.
            setDrawable(drawable, false, false);
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "Out of memory.", error);
            System.gc();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sets playing, which together with loadState 0 is what makes the next onDraw call
        // startDecoding.
        onLoadComplete();
    }

    /**
     * Frees any older decoder, rewinds to frame 0 and sets loadState 1 so onDraw only keeps
     * redrawing until decoding ends. The thread path notifies the listener from the background
     * thread; the other branch runs on the caller, which is onDraw.
     */
    private void startDecoding() {
        releaseDecoder();
        frameIndex = 0;
        loadState = 1;
        if (newDecoder == null) {// 还没有预解码，就在新线程中完成解码
            decodeThread = new Thread() {

                @Override
                public void run() {
                    // The whole read happens while holding the lock, so releaseDecoder,
                    // advanceFrame and onDraw's synchronized blocks wait until the file is fully
                    // decoded.
                    synchronized (lock) {
                        newDecoder = new ImageDecoder();
                        decoder = newDecoder;
                        newDecoder = null;
                        try {
                            decoder.read(new FileInputStream(sourceFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Zero width, zero height or at most one frame counts as a still image and
                        // onDraw keeps the bitmap set by loadFile; a 100x80 image with 3 frames
                        // becomes MODE_DECODING.
                        if (decoder.width == 0 || decoder.height == 0 || decoder.getFrameCount() <= 1) {
                            imageKind = MODE_SINGLE;
                        } else {
                            imageKind = MODE_DECODING;
                        }
                        // postInvalidate because this runs off the UI thread, where invalidate
                        // cannot be called.
                        postInvalidate();
                        // The clock starts after decoding, so the first frame's delay counts from
                        // the end of the read, not from the start.
                        frameStartTime = System.currentTimeMillis();
                        loadState = 2;
                        if (listener != null) {
                            listener.onPageLoaded(imagePosition);
                        }
                    }
                }

            };
            decodeThread.start();
        } else {// 启用预解码完成的数据
            // Same steps as the thread body but synchronous, so the listener is called on the
            // drawing thread.
            synchronized (lock) {
                decoder = newDecoder;
                newDecoder = null;
                if (decoder.width == 0 || decoder.height == 0 || decoder.getFrameCount() <= 1) {
                    imageKind = MODE_SINGLE;
                } else {
                    imageKind = MODE_DECODING;
                }
                postInvalidate();
                frameStartTime = System.currentTimeMillis();
                loadState = 2;
                if (listener != null) {
                    listener.onPageLoaded(imagePosition);
                }
            }
        }
    }

    /**
     * gif异步加载成功的回调
     */
    public void onLoadComplete() {
        // 开始动画
        frameStartTime = System.currentTimeMillis();
        // If decoding already finished (loadState 2), the listener is told again; the invalidate
        // leads onDraw to start decoding when loadState is still 0.
        this.playing = true;
        if (loadState == 2) {
            if (listener != null) {
                listener.onPageLoaded(imagePosition);
            }
        }
        invalidate();
    }

    /**
     * onDraw then keeps showing the current frame without advancing and stops requesting redraws.
     */
    public void pauseAnimation() {
        this.playing = false;
        invalidate();
    }

    /** 在view滑动到屏幕之外的时候调用，目的是释放内存 **/
    public void recycle() {
        // Order matters: playback stops first, then the decoder is released, and the bitmap is
        // detached from the view before it is recycled so a later draw does not reach it.
        // loadState 0 lets the next draw start decoding again once playing is set.
        playing = false;
        frameIndex = 0;
        invalidate();
        // interrupt only sets the thread's flag; releaseDecoder below still waits on the lock
        // until a running decode leaves its synchronized block.
        if (decodeThread != null) {
            if (decodeThread.isAlive()) {
                Log.i(TAG, "Interrupting the decoding thread.");
                decodeThread.interrupt();
            }
        }
        releaseDecoder();
        // Assumes the current drawable is a BitmapDrawable; any other type makes this cast throw.
        BitmapDrawable drawable = (BitmapDrawable) this.getDrawable();
        if (drawable != null) {
            setImageBitmap(null);
            if (drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
                drawable.getBitmap().recycle();
            }
        }
        loadState = 0;
    }

    /**
     * Guards decoder and its frames between the decoding thread, onDraw, advanceFrame and
     * releaseDecoder.
     */
    private final Object lock = new Object();

    /**
     * Blocks while a decode is running, because the decoding thread keeps the lock for the whole
     * read.
     */
    public void releaseDecoder() {
        synchronized (lock) {
            if (decoder != null) {
                decoder.recycle();
                decoder = null;
            }
        }
    }

    /**
     * 给下一次渲染置好图片
     */
    private void advanceFrame() {
        // Wraps past the last frame: with 3 frames the index goes 0, 1, 2, 0. It is called from
        // onDraw while the lock is already held, which is fine because Java locks are reentrant.
        frameIndex++;
        synchronized (lock) {
            if (frameIndex >= decoder.getFrameCount()) {
                frameIndex = 0;
            }
        }
    }

    /** 图片替换监听器 **/
    public interface DrawableRecycler {
        /**
         * Called from setDrawableWithIndex with the drawable being replaced.
         */
        void onDrawableReplaced(Drawable old);
    }

    private DrawableRecycler recycler;

    public void setRecycler(DrawableRecycler recycler) {
        this.recycler = recycler;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {

        // Records the new size, then replays any deferred applyImageState, then refits the base
        // matrix so that size or orientation changes take effect.
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        final Runnable r = pendingRunnable;
        if (r != null) {
            // Cleared before running, so that if the replayed call still sees no width and defers
            // again, its new runnable is not wiped.
            pendingRunnable = null;
            r.run();
        }
        // Only bitmap drawables are refitted; an AnimationDrawable or no drawable keeps the
        // current base matrix.
        if (imageHolder.getDrawable() instanceof BitmapDrawable) {
            configureMatrix(imageHolder, baseMatrix,fitToScreen);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Sends direct drawable changes through setDrawableWithIndex with index 0 so that
        // imageHolder stays in step with what ImageView shows.
        setDrawableWithIndex(drawable, 0);
    }

    /**
     * Both branches call the same super method; the first differs only by the cast. Dithering is
     * turned on for whatever drawable is now shown.
     */
    private void setDrawableWithIndex(final Drawable drawable, final int index) {

        if (drawable instanceof AnimationDrawable) {
            super.setImageDrawable((AnimationDrawable) drawable);
        } else {
            super.setImageDrawable(drawable);
        }
        Drawable current=getDrawable();
        if(current!=null){
            current.setDither(true);
        }
        final Drawable old = imageHolder.getDrawable();
        imageHolder.setDrawable(drawable);
        imageHolder.setDegrees(index);
        // The recycler hears only about a real replacement: setting the same drawable again, or
        // replacing nothing, does not hand anything off.
        if (old != null && old != drawable && recycler != null) {
            recycler.onDrawableReplaced(old);
        }
    }

    public void clearImage() {
        // init true also resets the user zoom, and the null drawable makes applyImageState reset
        // the base matrix.
        setDrawable(null, true, false);
    }

    public void setDrawable(final Drawable drawable, final boolean init,
            final boolean fitToScreen) {
        applyImageState(new RotateBitmap(drawable), init, fitToScreen);
    }
    
    /**
     * A positive margin moves the fitted image up in computeFitMatrix.
     */
    public void setBitmapBaseBottomMargin(int margin) {
        this.bitmapBaseBottomMargin = margin;
    }

    /**
     * Before layout (width 0) the same arguments are stored for onLayout to replay. Otherwise the
     * base matrix is fitted before the drawable is installed, the user matrix is reset if init is
     * set, the combined matrix is applied, and the zoom limits are refreshed.
     */
    public void applyImageState(final RotateBitmap bitmap, final boolean init,
            final boolean fitToScreen) {
        final int viewWidth = getWidth();
        // Stored even when the call is deferred, so the value used at layout matches the deferred
        // arguments.
        this.fitToScreen = fitToScreen;

        if (viewWidth <= 0) {
            pendingRunnable = new Runnable() {

                @Override
                public void run() {
                    applyImageState(bitmap, init, fitToScreen);
                }

            };
            return;
        }

        if (bitmap.getDrawable() != null) {
            configureMatrix(bitmap, baseMatrix, fitToScreen);
            setDrawableWithIndex(bitmap.getDrawable(), bitmap.getDegrees());
        } else {
            baseMatrix.reset();
            setImageDrawable(null);
        }

        if (init) {
            userMatrix.reset();
        }

        setImageMatrix(getImageViewMatrix());
        // getMaxScale reads imageHolder, which was updated just above, and the size fields from
        // onLayout. minScale depends on the fitScale that configureMatrix has just set; with a
        // null drawable the old fitScale stays.
        maxScale = getMaxScale();
        minScale = getCropScale();
    }

    /**
     * Centers the bitmap in the view as much as possible while not leaving any
     * space between the view edge and bitmap.
     */
    protected void centerImage(final boolean horizontal, final boolean vertical) {
        // Maps the bitmap bounds through the full matrix, then works per axis: a side smaller than
        // the view is centered, a larger side has any gap at an edge closed. With a view height of
        // 1000 and a mapped top of 50 and bottom of 650, deltaY = (1000 - 600) / 2 - 50 = 150, so
        // the image spans 200 to 800.
        if (imageHolder.getDrawable() == null) {
            return;
        }

        final Matrix m = getImageViewMatrix();
        final Drawable drawable = imageHolder.getDrawable();
        Bitmap temp = null;
        if (drawable instanceof BitmapDrawable) {
            temp = ((BitmapDrawable) drawable).getBitmap();
        } else {
            if (drawable instanceof AnimationDrawable &&
                    ((AnimationDrawable) drawable).getNumberOfFrames() > 0) {
                // For an AnimationDrawable the size of frame 0 is used, and that frame is expected
                // to be a BitmapDrawable.
                temp = ((BitmapDrawable) ((AnimationDrawable) drawable).getFrame(0))
                        .getBitmap();
            }
        }
        if (temp != null) {

            final RectF rect = new RectF(0, 0, temp.getWidth(), temp.getHeight());

            m.mapRect(rect);

            final float height = rect.height();
            final float width = rect.width();

            float deltaX = 0;
            float deltaY = 0;

            if (vertical) {
                final int viewHeight = getHeight();
                if (height < viewHeight) {
                    deltaY = (viewHeight - height) / 2 - rect.top;
                } else if (rect.top > 0) {
                    deltaY = -rect.top;
                } else if (rect.bottom < viewHeight) {
                    deltaY = getHeight() - rect.bottom;
                }
            }

            if (horizontal) {
                final int viewWidth = getWidth();
                if (width < viewWidth) {
                    deltaX = (viewWidth - width) / 2 - rect.left;
                } else if (rect.left > 0) {
                    deltaX = -rect.left;
                } else if (rect.right < viewWidth) {
                    // Example: view width 500, mapped left -100 and right 400, so the width is not
                    // smaller than the view, left is not positive, and deltaX = 500 - 400 = 100
                    // closes the gap at the right.
                    deltaX = viewWidth - rect.right;
                }
            }

            // The shift goes into the user matrix, so the base fit stays unchanged.
            postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void init() {
        interpolator = new DecelerateInterpolator();
        animationState = stateHidden;
        // MATRIX scale type makes ImageView use the matrix given to setImageMatrix instead of its
        // own scaling.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected float getValue(final Matrix matrix, final int whichValue) {
        // Reads into the shared matrixValues array, so each call overwrites the values of the
        // previous one.
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /** Returns the horizontal spatial unit on which a pixel should be drawn. */
    protected float getMatrixScaleX(final Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    /** Returns the scale value of the user matrix only. */
    public float getScale() {
        // Taking sqrt(MSCALE_X² + MSKEW_Y²) gives the scale even under rotation: scale 2 turned 90
        // degrees has MSCALE_X 0 and MSKEW_Y 2, which gives 2.
        return (float) Math.sqrt((float) Math.pow(getValue(userMatrix, Matrix.MSCALE_X), 2) +
                (float) Math.pow(getValue(userMatrix, Matrix.MSKEW_Y), 2));
    }

    /** Returns the scale value of the base matrix only. */
    public float getBaseMatrixScale() {
        return (float) Math.sqrt((float) Math.pow(getValue(baseMatrix, Matrix.MSCALE_X), 2) +
                (float) Math.pow(getValue(baseMatrix, Matrix.MSKEW_Y), 2));
    }

    public boolean isZoomedOut() {
        return getScale() < minScale;
    }

    public Bitmap getOriginBitmap() {
        if (this.imageHolder != null && this.imageHolder.getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) this.imageHolder.getDrawable()).getBitmap();
        } else {
            return null;
        }
    }

    public void recycleOrigin() {
        // Requires imageHolder to hold a BitmapDrawable; the bitmap is read before recycle3 is
        // called on the holder and is recycled afterwards.
        Bitmap bitmap = ((BitmapDrawable) imageHolder.getDrawable()).getBitmap();
        imageHolder.recycle3();
        bitmap.recycle();
    }

    /**
     * Setup the base matrix so that the image is centered and scaled properly.
     */
    protected void configureMatrix(final RotateBitmap bitmap, final Matrix matrix,
            final boolean fitToScreen) {
        // A cropped image still runs computeFitMatrix with a null matrix only to update fitScale,
        // which getCropScale needs. The crop values then go into baseMatrix itself, not into the
        // matrix passed in.
        if (lastCropMatrix == null) {
            computeFitMatrix(bitmap, matrix, fitToScreen);
        } else {//说明是裁剪的Bitmap，所以做特殊处理
            computeFitMatrix(bitmap, null, fitToScreen);
            baseMatrix.reset();
            baseMatrix.setValues(lastCropMatrix);
        }
    }

    protected void computeFitMatrix(final RotateBitmap bitmap, final Matrix matrix,
            final boolean fitToScreen) {
        final Configuration configuration = getContext().getResources().getConfiguration();
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float w = bitmap.getDisplayWidth();
        final float h = bitmap.getDisplayHeight();
        // In portrait the caller's fitToScreen is ignored: fit is true only when the image is
        // taller relative to its width than the screen. On a 1080x1920 screen (ratio 1.78), a
        // 1000x3000 image (ratio 3) fills the view, while a square image is contained.
        boolean fit = fitToScreen;
        if (matrix != null) {
            matrix.reset();
        }
        // 竖屏时依据图片与屏幕的高宽比决定是否铺满
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fit = false;
            float screenRatio = (float) DisplayUtils.getScreenHeight() / DisplayUtils.getScreenWidth();
            float imageRatio = (float) bitmap.getDisplayHeight() / bitmap.getDisplayWidth();
            if(imageRatio > screenRatio) {// 如果图片的宽高比大于屏幕的宽高比，则让图片是满屏的，否则让图片是全屏的
                fit = true;
            }
        }
        float scale = computeFitScale(viewWidth, viewHeight, w, h, fit);
        float deltaY = (viewHeight - (h * scale)) / 2;
        if(bitmapBaseBottomMargin > 0) {
            // The integer-cast shift moves the image by half the height beyond a square, less the
            // margin: in a 1080x1920 view with margin 200, deltaY grows by 420 - 200 = 220.
            deltaY += (int) (viewHeight - viewWidth) / 2 - bitmapBaseBottomMargin;
        }
        
        if (this.cropScale != 0) {// 说明裁剪了
            float cropScaleOriginal = this.cropScale;
            if (cropScale >= viewWidth) {
            }
            // In portrait the cropped branch recomputes the scale without the 3x cap of
            // computeFitScale; deltaY is 0 when the scaled height fills the view, otherwise the
            // image is centered vertically.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                float scaleWidth = (float) (viewWidth / w);
                float scaleHeight = (float) (viewHeight / h);
                if (fit) {
                    scale = (float) Math.max(scaleWidth, scaleHeight);
                } else {
                    scale = (float) Math.min(scaleWidth, scaleHeight);
                }
            }
            if (scale * h >= viewHeight) {// 这个说明高度走满
                deltaY = 0;
            } else {
                deltaY = (viewHeight - (h * scale)) / 2;
            }
            
            // 从文件读入且高度未走满时垂直居中
            if (fromFile&&deltaY != 0) {
                deltaY=(viewHeight - (h * scale)) / 2;
            }
        }
        // Stored even when matrix is null, because configureMatrix relies on that call for this
        // value.
        this.fitScale = scale;
        if (matrix != null) {
            // The holder's own matrix comes first, then the uniform scale, then horizontal
            // centering and the computed vertical offset.
            matrix.postConcat(bitmap.getMatrix());
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - (w * scale)) / 2F, deltaY);
        }
    }

    protected float computeFitScale(final float viewWidth, final float viewHeight, final float w,
            final float h, final boolean fitToScreen) {
        // Each axis is capped at 3 so small images are not enlarged further. View 1080x1920 and
        // image 540x480 give scaleX 2 and scaleY min(4, 3) = 3: filling returns 3, containing
        // returns 2.
        final float scaleX = Math.min(viewWidth / w, 3.0f);
        final float scaleY = Math.min(viewHeight / h, 3.0f);

        if (fitToScreen) {// 如果fitToScreen是true，就把当前尺寸尽量变成最大尺寸
            return Math.max(scaleX, scaleY);
        } else {// 只要能按原比例显示出来就可以了
            return Math.min(scaleX, scaleY);
        }
    }

    public Matrix getImageViewMatrix() {
        /*
         * The final matrix is computed as the concatentation of the base matrix
         * and the user matrix.
         */

        drawMatrix.set(baseMatrix);
        // postConcat applies the user matrix after the base, so zoom and pan work in view pixels
        // on top of the fit.
        drawMatrix.postConcat(userMatrix);
        float[] f = new float[9];
        float[] f2= new float[9];
        baseMatrix.getValues(f);
        userMatrix.getValues(f2);
        return drawMatrix;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Entry state machine. stateLoaded without an originalRect skips straight to stateHidden;
        // with one it fires onEnterStart, starts the clock and only requests a redraw, drawing
        // nothing this frame. stateShown draws the transition, which sets stateHidden when it
        // ends.
        if(enterAnimating){//刚开始的入场动画
            Log.v(TAG, "enterAnimation:" + animationState);
            
            switch (animationState) {
                case stateLoaded:
                    if (originalRect == null) {
                        // enterAnimating stays true here, so the next draw reaches stateHidden and
                        // fires onEnterEnd even though onEnterStart was never called.
                        animationState = stateHidden;
                        super.onDraw(canvas);
                        return;
                    }
                    if (listener != null) {
                        listener.onEnterStart();
                    }
                    animationStartTime = SystemClock.uptimeMillis();
                    animationState = stateShown;
                    invalidate();
                    return;
                    
                case stateShown:
                    this.drawTransition(canvas, true);
                    return;
                    
                case stateHidden:
                    enterAnimating = false;
                    if (listener != null) {
                        listener.onEnterEnd();
                    }
                // After stateHidden the switch falls into default and ends, so drawing carries on
                // normally below.
                default:
                    break;
            }
        }
        
        if(exitAnimating){
            if(fromFile){
            }
            Log.v(TAG, "exitAnimation:" + animationState);
            switch (animationState) {
                // Unlike the entry, the starting frame of the exit also draws the image normally,
                // so the view does not flash empty before the transition begins.
                case stateLoaded:
                    if (originalRect == null) {
                        animationState = stateHidden;
                        super.onDraw(canvas);
                        return;
                    }
                    if (listener != null) {
                        listener.onExitStart();
                    }
                    animationStartTime = SystemClock.uptimeMillis();
                    animationState = stateShown;
                    super.onDraw(canvas);
                    invalidate();
                    return;
                case stateShown:
                    drawTransition(canvas, false);
                    return;
                case stateHidden:
                    // Ends without drawing the image, and since exitAnimating is not cleared in
                    // this class, every later draw fires onExitEnd again and draws nothing.
                    if (listener != null) {
                        listener.onExitEnd();
                    }
                    return;
                default:
                    break;
            }
        }
      
        // Frame playback for file images: loadState 0 with playing starts decoding, 1 keeps
        // redrawing until the thread finishes, 2 with MODE_DECODING shows frames.
        if(this.fromFile){
            if (loadState == 0 && playing) {
                startDecoding();
                invalidate();
            } else if (loadState == 1) {
                // 读图
                invalidate();
            } else if (loadState == 2) {
                if (imageKind == MODE_DECODING) {// 要播放
                    if (playing) {
                        long current = System.currentTimeMillis();
                        synchronized (lock) {
                            long nextTime = decoder.getDelay(frameIndex);
                            // At most one frame advances per draw, and the start time moves by the
                            // delay rather than to now, so lateness is carried over. Delay 100,
                            // start 1000, draw at 1150: the frame advances and the start becomes
                            // 1100, so the next frame is due after 1200.
                            if (frameStartTime + nextTime < current) {
                                frameStartTime += nextTime;
                                advanceFrame();
                            }
                            // A frame is shown only when present and not recycled, because
                            // recycle can release bitmaps while drawing goes on.
                            if (decoder.getFrame(frameIndex) != null &&
                                    !decoder.getFrame(frameIndex).isRecycled()) {
                                setImageBitmap(decoder.getFrame(frameIndex));
                            }
                            // Requesting the next draw keeps playback going; the paused branch
                            // below does not, so it settles after one draw.
                            invalidate();
                        }
                    } else {// 要暂停
                        synchronized (lock) {
                            if (decoder != null) {
                                if (decoder.getFrame(frameIndex) != null &&
                                        !decoder.getFrame(frameIndex).isRecycled()) {
                                    setImageBitmap(decoder.getFrame(frameIndex));// 显示frameIndex帧
                                }
                            }
                        }
                        
                    }
                }
            }
        }
       
        // Turns on anti-aliasing and bitmap filtering so the scaled image draws smoothly.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
       
      
        super.onDraw(canvas);
    
    }

    /**
     * Draw the image along the transition progress and request the next frame
     * with invalidate().
     */
    private void drawTransition(final Canvas canvas, final boolean isIn) {
        // Progress is elapsed time over 300 ms, clamped to 1 and eased with deceleration. For the
        // entry it is reversed, so 1 means the image sits at originalRect and 0 means its laid-out
        // place.
        float progress = (SystemClock.uptimeMillis() - animationStartTime) /
                (float) animationDuration;
        if (progress >= 1) {
            animationState = stateHidden;
        }
        progress = Math.min(progress, 1);
        progress = interpolator.getInterpolation(progress);
        if (isIn) {
            progress = 1 - progress;
        }

        final RectF r = getBitmapRectf();
        final int center[] = new int[2];
        getLocationOnScreen(center);

        final float fromHeight = this.originalRect[3] - this.originalRect[1];
        // When the start rectangle's height equals QuarorixInImageLoader.defaultLargeSize, the
        // image is scaled uniformly by the width ratio and clipped at the bottom instead of being
        // stretched on each axis.
        final boolean bFullBm = (fromHeight == QuarorixInImageLoader.defaultLargeSize);

        // The image rectangle is moved to screen coordinates by the view's screen position,
        // matching the screen coordinates of originalRect, which is read as left, top, right,
        // bottom.
        RectF dest = new RectF(r.left + center[0], r.top + center[1], r.right + center[0], r.bottom
                + center[1]);
        final int bmWidth = (int) (dest.right - dest.left);
        final int bmHeight = (int) (dest.bottom - dest.top);
        // Ratio of start width to shown width: a start rectangle 200 wide over an image shown 1000
        // wide gives 0.2, so at progress 0.5 the canvas scale is 1 - 0.8 * 0.5 = 0.6.
        final float scaleX = (this.originalRect[2] - this.originalRect[0]) / (float) bmWidth;
        final float scaleY = (this.originalRect[3] - this.originalRect[1]) / (float) bmHeight;
        canvas.save();
        if (bFullBm) {// 垂直缩放
            // Moves the scaled image's top-left toward the start rectangle's corner in proportion
            // to progress; the screen offset is subtracted because the canvas is in view
            // coordinates.
            canvas.translate(((this.originalRect[0] - center[0]) - ((dest.left - center[0]) *
                    scaleX)) * progress,
                    ((this.originalRect[1] - center[1]) - ((dest.top - center[1]) * scaleX)) *
                            progress);
            canvas.scale(1 - (1 - scaleX) * progress, 1 - (1 - scaleX) * progress);
            // The clipped height shrinks as progress grows, by up to the shown height minus width
            // / scaleX.
            canvas.clipRect(dest.left - center[0], dest.top - center[1], dest.right - center[0],
                    dest.bottom - center[1] - (progress * (dest.bottom - dest.top - (dest.right - dest.left) / scaleX)));
        } else {// 等比缩放
            canvas.translate(((this.originalRect[0] - center[0]) - ((dest.left - center[0]) *
                    scaleX)) * progress,
                    ((this.originalRect[1] - center[1]) - ((dest.top - center[1]) * scaleY)) *
                            progress);
            canvas.scale(1 - (1 - scaleX) * progress, 1 - (1 - scaleY) * progress);
        }

        if (this.imageHolder.getDrawable() != null) {
            Bitmap originB = this.imageHolder.getBitmap3();
            if (originB != null && !originB.isRecycled()) {
                // Draws the bitmap from getBitmap3 directly instead of calling ImageView's
                // drawing, and skips it once recycled.
                canvas.drawBitmap(originB,
                        null,
                        getBitmapRectf(),
                        null);
            }
        }

        canvas.restore();
        // Keeps the transition running; after progress reaches 1 the next onDraw sees stateHidden.
        invalidate();

    }

    /**
     * 计算图片所在矩阵区域，包括图片相对ImageViewTouch的偏移
     */
    public final RectF getBitmapRectf() {
        // With no drawable an empty rectangle is mapped, which gives a zero-size rectangle at the
        // matrix's translation.
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, 0, 0);
        if (imageHolder.getDrawable() != null) {
            rect.set(0, 0, imageHolder.getDisplayWidth(), imageHolder.getDisplayHeight());
        }
        m.mapRect(rect);
        return rect;
    }

    /**
     * 最大缩放倍数至少为4倍
     */
    protected float getMaxScale() {
        if (imageHolder.getDrawable() == null) {
            return 1F;
        }

        // Four times the larger image-to-view ratio, but never under 4. A 4000x3000 image in a
        // 1000x2000 view gives max(4, 1.5) * 4 = 16; a 500x500 image in a 1000x1000 view gives 2,
        // raised to 4. Before layout the -1 sizes make the ratio negative, which also gives 4.
        float max = 4f;
        float maxM = (float) Math.max((float) imageHolder.getDisplayWidth() / viewWidth,
                (float) imageHolder.getDisplayHeight() / viewHeight) * max;

        return (float) Math.max(maxM, 4);

    }

    protected float getCropScale() {// 裁剪后的比例
        if (lastCropMatrix != null) {
            // Equals fitScale divided by the crop scale: fitScale 0.5 and crop MSCALE_X 0.25 give
            // 2.
            return 1F / (lastCropMatrix[Matrix.MSCALE_X] / this.fitScale);
        }
        return 1F;

    }

    /**
     * Only the upper limit is enforced here. The change is relative to the current user scale:
     * going from 2 to 3 posts a 1.5 scale about the point, then the image is recentered.
     */
    public void zoomAt(float scale, final float centerX, final float centerY) {
        if (scale > maxScale) {
            scale = maxScale;
        }
        final float ratio = scale / getScale();

        userMatrix.postScale(ratio, ratio, centerX, centerY);

        float[] f = new float[9];
        userMatrix.getValues(f);
        setImageMatrix(getImageViewMatrix());
        centerImage(true, true);
    }
    
    /** 在某个位置开始放大，放大到最大缩放比例的三分之一 / 放大动画结束后有回调 **/
    public void zoomIn(float x, float y, final ZoomEndListener zoomEndListener) {
        // With the usual minimum maxScale of 4 the target is about 1.33.
        float targetScale = this.maxScale / 3f;
        animateZoom(targetScale, x, y, 300, zoomEndListener);
    }

    /**
     * Steps are posted again until the duration has passed, each computed from the start time, so
     * late steps catch up instead of drifting: from 1 to 2 over 300 ms, a step at 150 ms asks for
     * 1.5. The listener is called only after the final step.
     */
    protected void animateZoom(final float targetScale, final float x, final float y, final float duration, final ZoomEndListener zoomEndListener) {
        final float incrementPerMs = (targetScale - getScale()) / duration;
        final float originalScale = getScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            private float lastFraction = 0;

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(duration, now - startTime);
                float target = originalScale + (incrementPerMs * currentMs);
                // The last argument is the part of the zoom fraction, relative to targetScale,
                // added since the previous frame; zoomBy uses it to move the touch point toward
                // the view center in proportion.
                float fraction = incrementPerMs * currentMs / targetScale;
                // Over the whole animation these parts add up to (target - start) / target;
                // zooming from 1 to 2 moves the touch point half the way to the center.
                zoomBy(target, x, y, fraction - lastFraction);
                lastFraction = fraction;
                
                if (currentMs < duration) {
                    handler.post(this);
                } else {
                    if (zoomEndListener != null) {
                        zoomEndListener.onZoomEnd();
                    }
                }
            }

        });
    }

    /**
     * Same timing as animateZoom, but each step only calls zoomAt about the given point, with no
     * panning toward the center and no callback.
     */
    protected void animateZoomTo(final float targetScale, final float x, final float y,
            final float duration) {
        final float incrementPerMs = (targetScale - getScale()) / duration;
        final float originalScale = getScale();
        final long startTime = System.currentTimeMillis();

        handler.post(new Runnable() {

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(duration, now - startTime);
                float target = originalScale + (incrementPerMs * currentMs);
                zoomAt(target, x, y);
                if (currentMs < duration) {
                    handler.post(this);
                }
            }

        });
    }


    /**
     * ratio is the absolute user scale to reach, not a factor, animated about the view center over
     * 300 ms.
     */
    public void zoomToCenter(final float ratio) {
        float targetScale = ratio;
        final float width = getWidth();
        final float height = getHeight();
        animateZoomTo(targetScale, width / 2, height / 2, animationDuration);
    }

    /**
     * Pans first by ratio times the offset from the touch point to the center, then zooms about
     * the center: a 1000-wide view, touch x 300 and ratio 0.1 give deltaX = (500 - 300) * 0.1 =
     * 20.
     */
    public void zoomBy(float targetScale, float touchX, float touchY, float ratio) {
        final float offsetX = getWidth() / 2F;
        final float offsetY = getHeight() / 2F;
        final float deltaX = (offsetX - touchX) * ratio;
        final float deltaY = (offsetY - touchY) * ratio;
        translateImage(deltaX, deltaY);
        zoomAt(targetScale, offsetX, offsetY);
    }

    /**
     * Factor per step for zoomInStep and zoomOutStep.
     */
    static final float ZOOM_STEP = 1.25f;

    public void zoomInStep() {
        scaleCenter(ZOOM_STEP);
    }

    public void zoomOutStep() {
        shrinkCenter(ZOOM_STEP);
    }

    /**
     * 以视图中心放大
     */
    protected void scaleCenter(final float d) {
        // The check comes before scaling, so one step can pass the limit: a scale of 3.5 with a
        // maximum of 4 becomes 4.375.
        if (getScale() >= maxScale) {
            return;
        }
        if (imageHolder.getDrawable() == null) {
            return;
        }

        final float cx = getWidth() / 2.0f;
        final float cy = getHeight() / 2.0f;

        userMatrix.postScale(d, d, cx, cy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * 以视图中心缩小，缩放不低于1
     */
    protected void shrinkCenter(final float d) {
        if (imageHolder.getDrawable() == null) {
            return;
        }

        final float cx = getWidth() / 2.0f;
        final float cy = getHeight() / 2.0f;

        // The step is tried on a copy first; if the result would drop below 1 (1.1 / 1.25 = 0.88)
        // the user matrix is set to scale 1 about the center instead, which also drops any pan.
        Matrix m = new Matrix(userMatrix);
        m.postScale(1.0f / d, 1.0f / d, cx, cy);
        if (getMatrixScaleX(m) < 1.0F) {
            userMatrix.setScale(1.0f, 1.0f, cx, cy);
        } else {
            userMatrix.postScale(1.0f / d, 1.0f / d, cx, cy);
        }

        setImageMatrix(getImageViewMatrix());
        centerImage(true, true);
    }

    protected void postTranslate(final float deltaX, final float deltaY) {
        // Changes only the user matrix; callers still have to apply it with setImageMatrix.
        userMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Translates the user matrix and applies the result immediately.
     */
    protected void translateImage(final float deltaX, final float deltaY) {
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    public Drawable getBitmap() {
        // Returns the drawable, whatever its type, not a Bitmap.
        return imageHolder != null ? imageHolder.getDrawable() : null;
    }

    /** 设置原图的位置，由上一个视图发起调用 **/
    public void setOriginalRect(int[] originalRect) {
        // Only the reference is kept; drawTransition reads it as left, top, right, bottom in
        // screen coordinates on every frame.
        this.originalRect = originalRect;
    }

    /** 开始入场动画 **/
    public void startEnterAnimation(boolean startAnimatio) {
        if (startAnimatio) {
            enterAnimating = true;
            animationState = stateLoaded;
            invalidate();
        }
    }

    /** 开始出场动画 **/
    public void startExitAnimation() {
        // onDraw checks the entry flag first, so an entry still in progress runs before the exit
        // states are handled.
        exitAnimating = true;
        animationState = stateLoaded;
        invalidate();
    }

    /**
     * 设置监听器
     */
    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }


    /**
     * 获取被裁剪的Bitmap数据，相当于该图被加工了一次以后的Bitmap
     */
    public Bitmap getCropBitmap(boolean needBlackField) {
        if (this.imageHolder != null && this.imageHolder.getDrawable() instanceof BitmapDrawable) {
            if (this.isZoomedOut()) {
                return null;
            }
            // editWidth and editHeight must be positive, since createBitmap throws for zero or
            // negative sizes.
            Bitmap interceptedBitmap = Bitmap
                    .createBitmap(editWidth, editHeight, Bitmap.Config.ARGB_8888);
            Canvas interceptCanvas = new Canvas(interceptedBitmap);
            interceptCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Bitmap temp = ((BitmapDrawable) this.imageHolder.getDrawable()).getBitmap();

            Matrix canvasTranslateMatrix = new Matrix();
            float[] transformValues = new float[9];
            getImageViewMatrix().getValues(transformValues);
            float dx = transformValues[2];
            float dy = transformValues[5];
            float wrScale = editWidth * 1.0F / this.getWidth();
            float hrScale = editHeight * 1.0F / this.getHeight();
            // Together these steps render what the view shows, scaled by wrScale and hrScale: for
            // a matrix without rotation, x goes to wrScale * (s * x + dx). With a 1080-wide view
            // and editWidth 540, a pixel shown at x 200 lands at 100.
            canvasTranslateMatrix.postScale(wrScale, hrScale);
            canvasTranslateMatrix.postConcat(getImageViewMatrix());
            canvasTranslateMatrix.postTranslate(-dx, -dy);
            canvasTranslateMatrix.postTranslate(dx * wrScale, dy * hrScale);

            interceptCanvas.drawBitmap(temp, canvasTranslateMatrix, null);

            return interceptedBitmap;
            
        } else {
            return null;
        }
    }

    /**
     * 返回在屏幕上显示的Bitmap
     */
    public Bitmap getDisplayCropBitmap() {
        if (this.imageHolder != null && this.imageHolder.getDrawable() instanceof BitmapDrawable) {
            if (this.isZoomedOut()) {
                return null;
            }
            
            Bitmap temp = ((BitmapDrawable) this.imageHolder.getDrawable()).getBitmap();
            
            // Uses the view's own matrix on a view-sized bitmap, so the result matches the image
            // pixels on screen; areas the image does not cover stay transparent.
            Matrix canvasTranslateMatrix = this.getImageViewMatrix(); 
            
            Bitmap b = Bitmap
                    .createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas interceptCanvas = new Canvas(b);
            interceptCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            interceptCanvas.drawBitmap(temp, canvasTranslateMatrix, null);
            return b;
        } else {
            return null;
        }
    }

    /** 缩放动画结束的回调 **/
    public static interface ZoomEndListener {
        /**
         * Called once, after the final step of animateZoom.
         */
        void onZoomEnd();
    }


}
