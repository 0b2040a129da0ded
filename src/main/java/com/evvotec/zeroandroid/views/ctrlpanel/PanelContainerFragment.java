/*
 * Builds an editing panel sized to 90% of screen width and 70% of screen height, fills it with
 * draggable image and text frames, and sends styling, image loading and saving to whichever frame
 * the user last clicked. initViews computes the size and shared offsets, then, for panel type 0,
 * adds one image frame and one text frame. Later frames are added or removed as event-bus events
 * are forwarded through messageHandler. Click listeners on each frame store the active image or
 * text view and shadow, which the setters, loadImage and setShadowAlpha then act on. saveImage
 * draws the whole panel into a bitmap and hands it to SaveImageTask.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.CustomPanelConfigModel;
import com.evvotec.zeroandroid.imp.OnSaveListener;
import com.evvotec.zeroandroid.fragments.BaseFragment;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.utils.SaveImageTask;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class PanelContainerFragment extends BaseFragment implements ImageLightCallback, PanelCallback, PanelController {

    public static final int REQUEST_PANEL = 256;
    public static final int REQUEST_PANEL_IMAGE = 257;
    public static final int REQUEST_PANEL_TEXT = 258;

    @BindView(R.id.panel_layout)
    FrameLayout rootLayout;
    /**
     * Side length in pixels of a new image frame, also used as the width of a new text frame.
     */
    int defaultImageHeight;

    /**
     * Height of a new text frame; text clicks also use half of it as the scroll target.
     */
    int defaultTextHeight;
    /**
     * Largest upward shift, in pixels, that scrollTextPanel applies to the panel.
     */
    int maxToolsHeight;
    /**
     * Left margin that centres a default-size frame horizontally in the panel.
     */
    int leftOffset;
    /**
     * Last y offset scrollTextPanel animated to; a request equal to it is skipped.
     */
    int currentOffset;
    CustomPanelConfigModel panelConfig;
    /**
     * The same array instance is given to every drag view as its bounds.
     */
    private int[] panelSize;
    private String imagePath;
    private String[] labels;

    /**
     * Set by a text frame's click listener; the text setters below act on it, so a text frame must
     * have been clicked first.
     */
    public TextView activeTextView;
    /**
     * Set by an image frame's click listener; loadImage puts the loaded bitmap into it.
     */
    public DragGestureImageView activeImageView;
    private Object pendingTag;
    /**
     * Tag of the last clicked TextView, used by getActiveTextView to find it again.
     */
    private Object selectedTag;
    /**
     * Shadow overlay of the last clicked image frame, whose alpha setShadowAlpha controls.
     */
    public View shadowView;

    /**
     * The config travels in the arguments bundle under the key initViews reads, so it is kept when
     * the fragment is recreated.
     */
    public static PanelContainerFragment newInstance(CustomPanelConfigModel panelConfig) {
        PanelContainerFragment fragment = new PanelContainerFragment();
        Bundle b = new Bundle();
        b.putSerializable("panelconfig", panelConfig);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initViews() {
        defaultImageHeight = getResources().getDimensionPixelOffset(R.dimen.default_image_panel_height);
        defaultImageHeight = getResources().getDimensionPixelOffset(R.dimen.default_image_panel_height);
        defaultTextHeight = getResources().getDimensionPixelOffset(R.dimen.default_text_panel_heigth);
        maxToolsHeight = getResources().getDimensionPixelOffset(R.dimen.toolspanel_max_height);
        Logger.log("defaultWidht" + defaultImageHeight+"defaultTexhHeight"+defaultTextHeight);
        // Example: on a 1080x1920 screen the panel is 972x1344 with a top margin of 972/18 = 54;
        // with a 600 px image frame, leftOffset is (972-600)/2 = 186.
        int[] screenSize = DensityUtils.getScreenSize(activity);
        int mPanelWidth = (int) (screenSize[0] * .9f);
        int mPanelHeight = (int) (screenSize[1] * 0.7f);
        PreferenceUtils.put("PanelW", mPanelWidth);
        PreferenceUtils.put("PanelH", mPanelHeight);
        panelSize = new int[]{mPanelWidth, mPanelHeight};
        leftOffset = ((mPanelWidth - defaultImageHeight) / 2);
        FrameLayout.LayoutParams rootLayoutParm = new FrameLayout.LayoutParams(mPanelWidth, mPanelHeight);
        rootLayoutParm.topMargin = mPanelWidth / 18;
        rootLayoutParm.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.setLayoutParams(rootLayoutParm);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.brown_200));
        panelConfig = (CustomPanelConfigModel) getArguments().getSerializable("panelconfig");
        // Only type 0 gets default content; any other type starts with an empty panel.
        int panelType = panelConfig.getPanelType();
        switch (panelType) {
            case 0://动态初始化
                addImagePanel(rootLayout, activity, createImageParams(), true);
                addTextPanel(rootLayout, activity, createTextParams(), true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void initData() {

    }


    /**
     * Only direct TouchFrameLayout children are switched; saveImage turns preview on before
     * drawing.
     */
    public void setPreview(boolean isPreview) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View childView = rootLayout.getChildAt(i);
            if (childView instanceof TouchFrameLayout) {
                ((TouchFrameLayout) childView).setIsPreview(isPreview);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_panel_container;
    }

    /**
     * Builds a frame holding a rotatable drag image with a default picture, a hidden shadow
     * overlay and a delete button. With withTouch, the image is inset by the createTouchParams
     * margins and may drag. Clicking it makes this frame's image and shadow the active ones and
     * posts event type 4118 with no model.
     */
    private void addImagePanel(FrameLayout layout, Context context, FrameLayout.LayoutParams imageParm, boolean withTouch) {
        final TouchFrameLayout touchFrame = new TouchFrameLayout(context);
        touchFrame.setTag(createTag("touchImageFrameLayout"));
        touchFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

        final DragGestureImageView dragView = new DragGestureImageView(activity, touchFrame);
        dragView.getGestureController().getSettings().setRotationEnabled(true);
        dragView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));//默认图片
        dragView.setPerentWH(panelSize);
        if (withTouch) {
            touchFrame.setDragGestureImageView(dragView, createTouchParams());
        } else {
            touchFrame.setDragGestureImageView(dragView);
        }

        View shadowView = new View(activity);
        shadowView.setBackgroundColor(getResources().getColor(R.color.grey_500));
        // Alpha 0 keeps the shadow invisible until setShadowAlpha changes it.
        shadowView.setAlpha(0);
        touchFrame.setShadowView(shadowView, createTouchParams());
        touchFrame.addDeleteButton();
        touchFrame.reset();
        dragView.setCanDrag(withTouch);
        layout.addView(touchFrame, imageParm);

        dragView.setTouchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeImageView = touchFrame.getDragGestureImageView();
                PanelContainerFragment.this.shadowView = touchFrame.getShadowView();
                EventBusHelper.getInstance().post(4118, null, null);
            }
        });

    }

    /**
     * Example: with 2 children and a millis value of 5000, the tag is
     * touchImageFrameLayout5002TouchFrameLayout, because the count and time are added before being
     * appended.
     */
    private Object createTag(String tag) {
        // Uniqueness comes from the tag argument, child count plus current time.
        return tag + (rootLayout.getChildCount() + System.currentTimeMillis()) + "TouchFrameLayout";

    }


    /**
     * Builds a frame holding a draggable text layout with a 22 sp TextView and a delete button,
     * inset by the handle margins when canTouch is set. Clicking the text scrolls the panel,
     * remembers the TextView's tag and instance as active, and posts event type 4119.
     */
    private void addTextPanel(FrameLayout layout, Context context, FrameLayout.LayoutParams textParm, boolean canTouch) {
        final TouchFrameLayout touchFrame = new TouchFrameLayout(context);
        touchFrame.setTag(createTag("touchTextFrameLayout"));
        touchFrame.setBackgroundColor(getResources().getColor(R.color.transparent));

        final DragTextLayout textHandleLayout = new DragTextLayout(activity, touchFrame);
        textHandleLayout.setPerentWH(panelSize);
        final TextView contentTextView = new TextView(activity);
        contentTextView.setTextSize(22);
        contentTextView.setTag(createTag("textView"));
        String str = "我是文本";
        contentTextView.setText(str + getString(R.string.app_string_share));
        textHandleLayout.setTextView(contentTextView);
        if (canTouch) {
            touchFrame.addView(textHandleLayout, createTouchParams());
        } else {
            touchFrame.addView(textHandleLayout);
        }
        touchFrame.addDeleteButton();
        layout.addView(touchFrame, textParm);
        textHandleLayout.setTouchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a frame at y=500 with a 200 px text height gives 100-500 = -400, so the
                // panel moves up 400 px, limited by maxToolsHeight, which puts the frame top 100
                // px into the panel's parent.
                scrollTextPanel(rootLayout, (int) (defaultTextHeight / 2 - touchFrame.getY()));
                selectedTag = textHandleLayout.getTextView().getTag();
                activeTextView = textHandleLayout.getTextView();
                EventBusHelper.getInstance().post(4119, null, null);
            }
        });

    }

    /**
     * Forwards each event's type and model as a Message, so panels are changed on messageHandler's
     * thread rather than the thread that delivered the event.
     */
    @Override
    public void onEventAsync(EventBusModel event) {
        int what = event.getType();
        messageHandler.sendMessage(messageHandler.obtainMessage(what, event.getModel()));
    }

    // Adds or removes panels on messages posted from other threads
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4131:
                    addTextPanel((FrameLayout) rootLayout, activity, createTextParams(), true);
                    break;
                case 4129:
                    addImagePanel(rootLayout, activity, createImageParams(), true);
                    break;
                case 4128:
                    // The message object is matched as a view tag, so a remove event must carry a
                    // tag equal to the one createTag gave the frame.
                    rootLayout.removeView(rootView.findViewWithTag(msg.obj));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Square frame of defaultImageHeight, centred by leftOffset, 30 px from the top.
     */
    private FrameLayout.LayoutParams createImageParams() {
        FrameLayout.LayoutParams imageParm = new FrameLayout.LayoutParams(defaultImageHeight, defaultImageHeight);
        imageParm.leftMargin = leftOffset;
        imageParm.topMargin = 30;
        return imageParm;
    }

    /**
     * Fills the frame minus three fifths of the touch_handle dimension on every side; the integer
     * division happens first, so a 52 px handle gives 52/5*3 = 30 px.
     */
    public FrameLayout.LayoutParams createTouchParams() {
        int handleWidth = getResources().getDimensionPixelOffset(R.dimen.touch_handle) / 5 * 3;//处理图片的边宽
        FrameLayout.LayoutParams imageParm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageParm.leftMargin = handleWidth;
        imageParm.topMargin = handleWidth;
        imageParm.bottomMargin = handleWidth;
        imageParm.rightMargin = handleWidth;
        return imageParm;
    }

    /**
     * Same width and left offset as an image frame, placed 1.2 image heights down so it starts
     * below a default image frame; for example, 600 px gives a top margin of 720.
     */
    public FrameLayout.LayoutParams createTextParams() {
        FrameLayout.LayoutParams textParm = new FrameLayout.LayoutParams(defaultImageHeight, defaultTextHeight);
        textParm.topMargin = (int) (defaultImageHeight * 1.2);
        textParm.leftMargin = leftOffset;
        return textParm;

    }


    /**
     * Animates the view's y over 300 ms; offsets below -maxToolsHeight are clamped to it, so the
     * view never moves up by more than maxToolsHeight. The check against currentOffset happens
     * before clamping, and currentOffset stores the clamped value.
     */
    private void scrollTextPanel(View view, int offset) {
        Logger.log("增加文本点击" + offset);

        if (offset != currentOffset) {
            if (offset < -maxToolsHeight) {
                offset = -maxToolsHeight;
            }
            // The animation always starts from y=0, not from the current position.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "y", 0, offset);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(300);
            animator.start();
            currentOffset = offset;
        }
    }

    @Override
    public void setTextColor(int color) {
        activeTextView.setTextColor(color);
    }

    @Override
    public void setTextSize(float size) {
        Logger.log("textsize:" + size);
        activeTextView.setTextSize(size);
    }

    @Override
    public void setTextTypeface(Typeface font) {
        activeTextView.setTypeface(font);
    }

    @Override
    public void setTextGravity(int position) {
        activeTextView.setGravity(position);
    }

    @Override
    public void setText(String content) {
        activeTextView.setText(content);
    }

    /**
     * Finds the TextView by the remembered tag among rootLayout's descendants rather than
     * returning activeTextView.
     */
    public TextView getActiveTextView() {
        return (TextView) rootLayout.findViewWithTag(selectedTag);
    }

    public void onResultCallback(boolean result, int code) {
        Logger.log("回调:" + result + code);
    }

    /**
     * Does nothing until an image frame has been clicked.
     */
    @Override
    public void setShadowAlpha(float alpha) {
        if (shadowView != null) {
            shadowView.setAlpha(alpha);
        }
    }

    public void loadImage(String path) {
        imagePath = path;
        if (activeImageView != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .cacheInMemory()
                    .imageScaleType(ImageScaleType.NONE)
                    .build();
            // Both loader caches are emptied first, so the file is decoded again even if the same
            // path was loaded before.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().loadImage("file://" + imagePath, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Logger.log("为什么么有加载:" + imageUri + loadedImage.getByteCount());
                    // activeImageView is read when loading completes, so if another image frame
                    // was clicked meanwhile, that frame receives the bitmap.
                    activeImageView.setImageBitmap(loadedImage);
                    activeImageView.invalidate();

                }
            });
        } else {
            ToastUtils.showToast((Context) activity,"请先选择图片控件");
        }


    }

    /**
     * Offset 0 returns the panel to its unshifted position unless currentOffset is already 0.
     */
    @Override
    public void resetPanelPosition() {
        scrollTextPanel(rootLayout, 0);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    /**
     * Preview mode is switched on for every frame before drawing. The panel is drawn at its
     * current size into an RGB_565 bitmap, which has no alpha channel, and SaveImageTask writes it
     * to the file's absolute path and reports through saveCallback.
     */
    public void saveImage(File file, OnSaveListener saveCallback) {
        setPreview(true);
        Bitmap viewBitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(viewBitmap);
        rootLayout.draw(canvas);
        if (viewBitmap != null) {
            try {
                SaveImageTask task = new SaveImageTask(getActivity(), viewBitmap, file.getAbsolutePath(), true);
                task.setSaveListener(saveCallback);
                task.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
