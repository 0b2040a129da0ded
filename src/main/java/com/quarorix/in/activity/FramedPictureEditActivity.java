/*
 * Lets the user lay out one, four or nine selected gallery images inside a picture frame, choose a
 * frame model and confirm an upload. onCreate checks the images passed in the intent, creates an
 * ImageComposer presenter and attaches this activity as its view, and the presenter then drives
 * the screen through the FPView callbacks (showItems, showModels, showModel, showProgress,
 * showLoading and hideLoading). The image grid and the model strip are sized from the screen width
 * scaled against a 722-unit-wide design. After items are shown or an edited image comes back, the
 * images in on-screen order are copied into the current product when it is a FramedPictureConfig.
 * A "com.quarorix.in.pay" broadcast closes the screen, and while it is resumed a hint label cycles
 * between tap and long-press tips for multi-image layouts.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.FPContract;
import com.quarorix.in.controller.ImageComposer;
import com.quarorix.in.entity.FPModel;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.pull2refresh.drag.DragItemTouchCallback;
import com.quarorix.in.b.FramedPictureConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.FramedPictureContentAdapter;
import com.quarorix.in.view.ModelsAdapter;

import java.util.ArrayList;
import java.util.List;

public class FramedPictureEditActivity extends QuarorixInBaseActivity implements FPContract.FPView{

    /**
     * The two hint texts swap in dragTips at each repeat of the fade animation.
     */
    private static final String tapHint = "点按图片可进行剪裁编辑";
    private static final String longPressHint = "长按图片可拖动调整顺序";

    /**
     * This is both the delay before the first hint cycle after onResume and the interval at which
     * the runnable reposts itself.
     */
    private static final int DRAG_TIPS_DELAY_MS  = 7000;
    private FPContract.FPPresenter presenter;
    private FPModel currentModel;
    private ViewGroup framedPictureContainer;
    private ImageView framedPictureCover;
    private TextView dragTips;
    private RecyclerView framedPicture;
    private RecyclerView modelsPicker;
    private TextView nextText;
    /**
     * Set to true only after the presenter is attached, and reported through isActive; it stays
     * false when onCreate exits early on an invalid selection.
     */
    private boolean ready;
    /**
     * Created lazily on the first showModel and then reused; later models only replace its
     * frameImage.
     */
    private CalendarCellState.CalendarCellStateItem frameParams;
    private ProgressDialog progressDialog;
    private Runnable dragTipRunnable;
    /**
     * Decides which text the next animation repeat writes. It starts true, so the first swap
     * writes tapHint.
     */
    private boolean showingTapHint = true;
    /**
     * True only for the 2- or 3-column grids, that is four or nine images; dragTipRunnable uses it
     * to decide whether to keep cycling or to hide the hint.
     */
    private boolean multiImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lofterin_framed_picture_edit);
        // initViews must run before adjustLayout, because adjustLayout reads the view fields it
        // fills.
        initViews();
        adjustLayout();
        // Returns null after calling finish when the extra is missing or has an unsupported count.
        ArrayList<QuarorixGalleryItem> items = getSelectedItems();
        if (items == null) {
            // The receiver is never registered on this path, so onDestroy must not unregister it.
            finishReceiver = null;
            return;
        }
        // The presenter is resumed and attached before onItemsChanged, so it already holds this
        // view when it handles the items.
        presenter = new ImageComposer();
        presenter.resume();
        presenter.attachView(this);
        ready = true;
        presenter.onItemsChanged(items);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quarorix.in.pay");
        this.registerReceiver(finishReceiver, filter);
        ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();
        // The page-view event is tracked only when a current product exists, because its key is
        // sent with the event.
        if (config != null){
            ActivityUtils.trackEvent("inpin_imgreview_uv_photoframe", null, config.getKey(), false);
        }
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused by later showLoading calls.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this, "框画合成中…");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back inside the dialog is forwarded to the activity. Returning false leaves
                    // the key unconsumed by this listener.
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        FramedPictureEditActivity.this.onBackPressed();
                    }
                    return false;
                }
            });
        }
        // Prevents a second show() on a dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    private ArrayList<QuarorixGalleryItem> getSelectedItems(){
        ArrayList<QuarorixGalleryItem> items = (ArrayList<QuarorixGalleryItem>) getIntent().getSerializableExtra("selGalleryItems");
        // Only 1, 4 or 9 images are accepted, the three counts showItems has grid layouts for. For
        // example, three images finish the activity and return null.
        if (items == null || (items.size() != 1 && items.size() != 4 && items.size() != 9)){
            finish();
            return null;
        }
        int len = items.size();
        // Each item is stamped with its starting index as extraNum. onActivityResult matches an
        // edited image back to its slot by this number, so the match still holds after drag
        // reordering.
        for (int i = 0; i < len; i++) {
            items.get(i).setExtraNum(i);
        }
        return items;
    }

    private void initViews(){
        framedPictureContainer = (ViewGroup) findViewById(R.id.framed_picture_container);
        framedPictureCover = (ImageView) findViewById(R.id.framed_picture_cover);
        dragTips = (TextView) findViewById(R.id.drag_tips);
        framedPicture = (RecyclerView) findViewById(R.id.framed_picture);
        // Turning off clipping lets the images draw into the RecyclerView's padding and beyond
        // their own cells.
        framedPicture.setClipToPadding(false);
        framedPicture.setClipChildren(false);
        modelsPicker = (RecyclerView) findViewById(R.id.models_picker);
        nextText = (TextView) findViewById(R.id.next_txt);
        nextText.setTextColor(getResources().getColor(R.color.lofterin_upload_text_color));
        nextText.setTextAppearance(this, R.style.upload_text_style);
        nextText.setText("上传");
        nextText.setVisibility(View.VISIBLE);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FramedPictureContentAdapter adapter = (FramedPictureContentAdapter) framedPicture.getAdapter();
                ActivityUtils.trackEvent("inpin_imgreview_uploadclick_photoframe", null, adapter.getItemCount() + "pic", false);
                // The first tap only marks cropping as started and asks for confirmation. Once
                // cropStarted is set, later taps call loadModel directly with the current model
                // and skip the popup.
                if (adapter.isCropStarted()) {
                    presenter.loadModel(currentModel);
                }else{
                    adapter.setCropStarted(true);
                    String defContent;
                    // A single image cannot be reordered, so its message leaves out the long-press
                    // drag hint.
                    if (adapter.getItemCount() == 1) {
                        defContent = "你的框画将会按照预览样式印制，\n点按图片可以进行裁剪编辑。";
                    }else{
                        defContent = "你的框画将会按照预览样式印制，\n点按图片可以进行编辑，长按图片后可已\n拖动调整图片顺序。";
                    }
                    final ConfirmPopupWindow confirmPopupWindow = new ConfirmPopupWindow(FramedPictureEditActivity.this, "确认上传吗？", defContent, "返回编辑", "确定上传");
                    confirmPopupWindow.showWithListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmPopupWindow.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmPopupWindow.dismiss();
                            presenter.loadModel(currentModel);
                        }
                    });
                }
            }
        });
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FramedPictureEditActivity.this.onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.nav_bar_title)).setText("预览和编辑");

        // The animation fades from opaque to transparent in 2000 ms and then runs once more in
        // reverse, so each cycle lasts 4000 ms and ends fully visible. The text is swapped at the
        // repeat point, when the label is invisible.
        final AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (showingTapHint){
                    showingTapHint = false;
                    dragTips.setText(tapHint);
                }else{
                    showingTapHint = true;
                    dragTips.setText(longPressHint);
                }
            }
        });
        animation.setRepeatCount(1);
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        dragTipRunnable = new Runnable() {
            @Override
            public void run() {
                if (multiImage) {
                    dragTips.clearAnimation();
                    dragTips.startAnimation(animation);
                    // Removing pending posts before reposting keeps only one copy of the runnable
                    // queued. With a 4000 ms animation and a 7000 ms interval, the label rests for
                    // about 3000 ms between cycles.
                    dragTips.removeCallbacks(this);
                    dragTips.postDelayed(this, DRAG_TIPS_DELAY_MS);
                }else {
                    // For a single image the hint is hidden and the runnable does not reschedule,
                    // so the chain ends.
                    dragTips.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    private void adjustLayout(){
        // sizes are scaled from a design that is 722 units wide
        int screenWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(14.0f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) framedPictureContainer.getLayoutParams();
        params.width = screenWidth;
        // The frame container is kept square, as tall as it is wide.
        params.height = screenWidth;
        params.topMargin = (int) (screenWidth * 44.0f / 722.0f);
        framedPictureContainer.setLayoutParams(params);
        RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) dragTips.getLayoutParams();
        tipParams.topMargin = (int) (screenWidth * 60.0f / 722.0f);
        dragTips.setLayoutParams(tipParams);
        int containerPadding = (int) (screenWidth * 30.0f / 722.0f);
        RelativeLayout modelsPickerContainer = (RelativeLayout) findViewById(R.id.models_picker_container);
        params = (RelativeLayout.LayoutParams) modelsPickerContainer.getLayoutParams();
        params.height = (int) (screenWidth * 256.0f / 722.0f);
        modelsPickerContainer.setLayoutParams(params);
        modelsPickerContainer.setPadding(0, containerPadding, 0, containerPadding);
    }

    @Override
    public void showModel(FPModel model) {
        // The model is stored even when null or when there is no adapter yet. The upload path
        // passes this field to loadModel.
        this.currentModel = model;
        // Before showItems has set an adapter, the model is only remembered; showItems later
        // applies its cover and frame images.
        if (model != null && framedPicture.getAdapter() != null) {
            FramedPictureContentAdapter adapter = (FramedPictureContentAdapter) framedPicture.getAdapter();
            if (frameParams == null){
                frameParams = new CalendarCellState.CalendarCellStateItem(framedPicture);
                frameParams.coverView = framedPictureCover;
                frameParams.scaleType = ImageView.ScaleType.FIT_XY;
            }
            frameParams.frameImage = model.getFrameImage();
            adapter.loadImage(frameParams);
            adapter.setCoverUrl(model.getCoverImage());
            adapter.setBackgroundUrl(model.getIndicatorImage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the hint cycle after a delay each time the screen resumes; the runnable keeps
        // itself going from then on.
        dragTips.postDelayed(dragTipRunnable, DRAG_TIPS_DELAY_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback on pause breaks the self-reposting chain, so no hint animation
        // runs while the screen is paused.
        dragTips.removeCallbacks(dragTipRunnable);
    }

    @Override
    public Context getContext() {
        return FramedPictureEditActivity.this;
    }

    @Override
    public void showItems(List<FramedPictureContentAdapter.ContentItem> items) {
        // The design values are in 722-unit space. For nine images at width 1038, padding 127
        // gives 182 px, each cell is (1038-364)/3 = 224 px and the divider 5 gives 7 px. For four
        // images the padding is 171 px, cells are 348 px and the divider is 21 px.
        final int screenWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(14.0f);
        GridLayoutManager layoutManager = null;
        int padding = 0;
        int divide = 0;
        int columnCount = 0;
        // The cases match the three counts getSelectedItems accepts.
        switch (items.size()) {
            case 1:
                divide = 0;
                padding = 193;
                columnCount = 1;
                layoutManager = new GridLayoutManager(FramedPictureEditActivity.this, 1);
                break;
            case 4:
                padding = 119;
                divide = 15;
                columnCount = 2;
                layoutManager = new GridLayoutManager(FramedPictureEditActivity.this, 2);
                break;
            case 9:
                padding = 127;
                divide = 5;
                columnCount = 3;
                layoutManager = new GridLayoutManager(FramedPictureEditActivity.this, 3);
                break;
        }
        multiImage = columnCount > 1;
        dragTips.setVisibility(multiImage ? View.VISIBLE : View.INVISIBLE);
        int paddingPx = (int) (screenWidth * padding * 1.0f / 722);
        int itemSizePx = (screenWidth - 2 * paddingPx) / columnCount;
        int divideSizePx = (int) (screenWidth * divide * 1.0f / 722);
        framedPicture.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        if (layoutManager != null) {
            framedPicture.setLayoutManager(layoutManager);
        }
        FramedPictureContentAdapter adapter;
        // The adapter is created once; later calls replace its items so the same RecyclerView
        // instance is reused.
        if (framedPicture.getAdapter() == null) {
            adapter = new FramedPictureContentAdapter(this, items);
            framedPicture.setAdapter(adapter);
        }else{
            adapter = (FramedPictureContentAdapter) framedPicture.getAdapter();
            adapter.setItems(items);
        }
        adapter.setEventListener(adapterListener);
        if (currentModel != null) {
            adapter.setCoverUrl(currentModel.getCoverImage());
            // Here the background is the model's frame image, while showModel sets the background
            // from the indicator image.
            adapter.setBackgroundUrl(currentModel.getFrameImage());
        }
        adapter.setItemSize(itemSizePx);
        adapter.setItemPadding(divideSizePx);
        // Drag reordering is enabled only when there is more than one image; content_image_layout
        // is the view passed to the adapter's drag helper.
        if (items.size() > 1){
            ItemTouchHelper.Callback callback = new DragItemTouchCallback(adapter);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(framedPicture);
            adapter.setDragHelper(helper, R.id.content_image_layout, true);
        }
        // Pushes the images in the new layout order into the product configuration.
        syncSelectedToModel();
    }

    @Override
    public void showModels(List<FPModel> models) {
        List<ModelsAdapter.ModelItem> items = new ArrayList<>();
        // Each model is wrapped in a ModelItem for the horizontal picker.
        for (FPModel model : models){
            items.add(new ModelsAdapter.ModelItem(model));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        modelsPicker.setLayoutManager(layoutManager);
        ModelsAdapter modelsAdapter;
        if (modelsPicker.getAdapter() == null){
            modelsAdapter = new ModelsAdapter(this, items);
            // Each model tile is 196/722 of the usable width, for example 281 px at width 1038.
            modelsAdapter.setItemWidth((int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(14.0f)) * 196.0f / 722.0f));
            modelsPicker.setAdapter(modelsAdapter);
        }else{
            modelsAdapter = (ModelsAdapter) modelsPicker.getAdapter();
            modelsAdapter.setItems(items);
        }
        modelsAdapter.setOnModelClickListener(new ModelsAdapter.OnModelClickListener() {
            @Override
            public boolean onModelClick(int index, ModelsAdapter.ModelItem item) {
                // A tap on a model only forwards its index to the presenter, which decides what to
                // show next.
                presenter.selectItem(index);
                return false;
            }
        });
    }

    @Override
    public void setState(FPContract.FPState state) {
    }

    @Override
    public void showProgress(int progress) {
        // The value is passed as the index of the model tile to highlight. The check skips it when
        // showModels has not yet set an adapter.
        ModelsAdapter adapter = (ModelsAdapter) modelsPicker.getAdapter();
        if (adapter != null){
            adapter.highlightItem(progress);
        }
    }

    @Override
    public boolean isActive() {
        // The presenter learns through this whether the view finished setting up.
        return ready;
    }

    @Override
    public void finish() {
        // The loading dialog is dismissed before the window goes away.
        hideLoading();
        super.finish();
        // The presenter is null when onCreate finished early because of an invalid selection, so
        // it is detached only when it exists.
        if (presenter != null) {
            presenter.detachView(this);
        }
    }

    /**
     * The upload button is disabled while an image is being dragged, so loadModel cannot start in
     * the middle of a reorder.
     */
    private FramedPictureContentAdapter.DragListener adapterListener = new FramedPictureContentAdapter.DragListener() {
        @Override
        public void onDragStart() {
            if (nextText != null){
                nextText.setEnabled(false);
            }
        }

        @Override
        public void onDragEnd() {
            if (nextText != null) {
                nextText.setEnabled(true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 0 returns an edited image in the "galleryItem" extra.
            case 0:{
                if (resultCode == RESULT_OK && data != null && framedPicture.getAdapter() != null){
                    QuarorixGalleryItem item = (QuarorixGalleryItem) data.getSerializableExtra("galleryItem");
                    FramedPictureContentAdapter adapter = (FramedPictureContentAdapter) framedPicture.getAdapter();
                    int count = adapter.getItemCount();
                    // An extraNum beyond the current item count is ignored. Otherwise the slot is
                    // found by extraNum rather than by position, because dragging may have moved
                    // the image.
                    if(item.getExtraNum() < adapter.getItemCount()) {
                        for (int i = 0; i < count; i++) {
                            FramedPictureContentAdapter.ContentItem contentItem = (FramedPictureContentAdapter.ContentItem) adapter.getItem(i);
                            if (contentItem.getData().getExtraNum() == item.getExtraNum()) {
                                contentItem.setData(item);
                                // Marks the slot so the adapter reloads its image rather than
                                // keeping the old one.
                                contentItem.setNeedsReload(true);
                                break;
                            }
                        }
                        // After the swap the whole list is refreshed and the new image set is
                        // written to the product.
                        adapter.notifyDataSetChanged();
                        syncSelectedToModel();
                    }
                }
            } break;
        }
    }

    /**
     * The adapter must already be set, as it is after showItems and as onActivityResult checks.
     * Items with null data are skipped, and the list keeps the adapter's current order, which
     * reflects any drags.
     */
    public void syncSelectedToModel(){
        FramedPictureContentAdapter adapter = (FramedPictureContentAdapter) framedPicture.getAdapter();
        int count = adapter.getItemCount();
        List<QuarorixGalleryItem> seledItems = new ArrayList<QuarorixGalleryItem>();
        for (int i = 0; i < count; i++){
            FramedPictureContentAdapter.ContentItem item = (FramedPictureContentAdapter.ContentItem) adapter.getItem(i);
            if (item.getData() != null){
                seledItems.add(item.getData());
            }
        }
        ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();
        // Only a FramedPictureConfig receives the images; any other product type is left
        // unchanged.
        if (config != null && config instanceof FramedPictureConfig){
            ((FramedPictureConfig) config).setImages(seledItems);
        }
    }

    @Override
    public void showImage(Bitmap bitmap) {

    }

    /**
     * The "com.quarorix.in.pay" broadcast closes this screen with no exit animation.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FramedPictureEditActivity.this.finish();
            FramedPictureEditActivity.this.overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the early-exit path in onCreate, and clearing the field after
        // unregistering keeps a second pass from unregistering again.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }
}
