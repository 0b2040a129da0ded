/*
 * Runs the photo-book cover editor as a passive view driven by one application-wide controller,
 * which getPresenter looks up on every call. onCreate reads the product type and id from the
 * launching intent and gives the intent to the controller. It then builds the views and wires the
 * buttons to listeners that the controller supplies. While attached between onResume and onPause,
 * the controller pushes templates, bitmaps, titles and thumbnail refreshes into the view, and
 * successful activity results come back to it through takePendingResult. A horizontal strip lists
 * the templates and highlights the controller's current index, and a hint bar slides in when a
 * title is truncated.
 */
package com.quarorix.in.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.controller.PhbookCoverController;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.slideview.ImageViewTouch;
import com.quarorix.in.util2.DisplayUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;
import com.quarorix.in.view.PhBookCoverView;

public class PhbookCoverActivity extends QuarorixInBaseActivity implements PhbookCoverController.CoverEditorView {

    /**
     * Spacing in dp, converted to pixels for the thumbnail margins: the full value above and below
     * each cell, and half on each side between neighbours, so adjacent cells end up one full
     * spacing apart.
     */
    public static final int DEFAULT_SPACING = 15;
    private long productId;
    private int productType;

    /**
     * Returned by isActive; it becomes true only after onResume has attached this view to the
     * controller.
     */
    private boolean resumed;
    /**
     * Holds the latest successful activity result until takePendingResult hands it out once.
     */
    private Intent pendingResultIntent;

    private TextView navBarTitle, backIcon, nextText;
    private PhBookCoverView coverView;
    private RecyclerView coversPicker;
    private TextView replacePhotoButton;
    private TextView addTitlesButton;
    private View clipHintLayout;
    private View clipHintClose;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    /**
     * The Handler is bound to the thread that builds the activity, so hideRunnable runs there; any
     * pending run is removed before the bar is shown again, so an earlier timer cannot cut a new
     * display short.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAnimator.start();
        }
    };
    
    private ProgressDialog loadingDialog;
    private PhbookCoverController.CoverCallback presenter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Falls back to type 4 and id 0 when the launching intent lacks these extras.
        productType = getIntent().getIntExtra("productType", 4);
        productId = getIntent().getLongExtra("productId", 0);
        // Runs before initViews, so the controller has the intent before it is asked for the
        // current template below.
        getPresenter().onNewIntent(getIntent());

        setContentView(R.layout.lofterin_photobook_cover);
        initViews();
        bindListeners();
        
        IntentFilter pay = new IntentFilter("com.quarorix.in.pay");
        // Registered here and unregistered in onDestroy, which also nulls the field so the
        // receiver is unregistered at most once.
        registerReceiver(payReceiver, pay);
    }

    public PhbookCoverController getPresenter() {
        // Not cached: each call resolves the controller held by the application object, which
        // outlives this activity.
        return QuarorixInApplication.getInstance().getController().getPageController();
    }

    private void initViews() {
    	loadingDialog = new ProgressDialog(this, null);
        clipHintLayout = findViewById(R.id.clip_hint_layout);
        clipHintClose = findViewById(R.id.clip_hint_close);
        navBarTitle = (TextView) findViewById(R.id.nav_bar_title);
        navBarTitle.setText("编辑封面");
        backIcon = (TextView) findViewById(R.id.back_icon);
        nextText = (TextView) findViewById(R.id.next_txt);
        nextText.setText("确认");
        nextText.setVisibility(View.VISIBLE);
        // Without the replacePhbookCover extra, both buttons get other labels and the back button
        // loses its drawables; with the extra, the labels set just above remain.
        if (!getIntent().hasExtra("replacePhbookCover")) {
            backIcon.setText("放弃");
            backIcon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nextText.setText("完成");
        }
        

        coverView = (PhBookCoverView) findViewById(R.id.cover_view);
        coversPicker = (RecyclerView) findViewById(R.id.covers_picker);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        coversPicker.setLayoutManager(llm);
        // The strip scrolls sideways, one template thumbnail per cell.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        coversPicker.setLayoutManager(llm);

        ThumbNailAdapter adapter = new ThumbNailAdapter();
        coversPicker.setAdapter(adapter);
        
        replacePhotoButton = (TextView) findViewById(R.id.replace_photo);
        addTitlesButton = (TextView) findViewById(R.id.add_titles);

        // Shows the controller's current template at once, before any showTemplate callback
        // arrives.
        coverView.applyTemplate(getPresenter().getCurrentTemplate());

        // The hint bar starts 30 dp above its rest position; showAnimator moves it to 0,
        // hideAnimator moves it back to -30 dp, each over 500 ms.
        clipHintLayout.setTranslationY(DisplayUtils.dpToPx(- 30));
        showAnimator = ObjectAnimator.ofFloat(clipHintLayout, "translationY", 0);
        hideAnimator = ObjectAnimator.ofFloat(clipHintLayout, "translationY", DisplayUtils.dpToPx(- 30));
        showAnimator.setDuration(500);
        hideAnimator.setDuration(500);
    }

    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        replacePhotoButton.setOnClickListener(getPresenter().getChooseImageListener());

        addTitlesButton.setOnClickListener(getPresenter().getAddTitleListener());

        nextText.setOnClickListener(getPresenter().getConfirmListener());
        coverView.setTitleClickListener(getPresenter().getAddTitleListener());

        clipHintClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Stops both animations, snaps the bar to its shown position, drops the scheduled
                // hide, then slides the bar away at once.
                showAnimator.cancel();
                hideAnimator.cancel();
                showAnimator.end();
                handler.removeCallbacks(hideRunnable);
                hideAnimator.start();
			}
		});
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isActive() {
        return resumed;
    }

    @Override
    public void setState(PhbookCoverController.CoverCallback p) {
        presenter = p;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller reads any pending result through takePendingResult here, after
        // onActivityResult has stored it; resumed is set only afterwards.
        getPresenter().attachView(this);
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached while paused, so the controller does not drive this activity's views while it
        // is off screen.
        getPresenter().detachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int getRequestType() {
        return productType;
    }

    @Override
    public String getButtonLabel() {
        // Gives the product id as a decimal string, for example 123 becomes "123", or "0" when the
        // extra was absent.
        return String.valueOf(productId);
    }

    @Override
    public void showTemplate(PhbcTemplate verticalTemplate) {
        coverView.applyTemplate(verticalTemplate);
    }

    /**
     * Re-applies only the titles and lays them out again; showTemplate replaces the whole template
     * instead.
     */
    @Override
    public void refreshPreview(PhbcTemplate verticalTemplate) {
        coverView.applyTitles(verticalTemplate);
        coverView.requestTitlesLayout();
    }

    /**
     * Returns a copy and clears the field, so each result is handed out at most once; null when
     * nothing is pending.
     */
    @Override
    public Intent takePendingResult() {
        Intent intent = null;
        if (pendingResultIntent != null) {
            intent = new Intent(pendingResultIntent);
            pendingResultIntent = null;
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped; the request and result codes are added as
        // extras so the stored intent carries them on its own.
        if (resultCode == Activity.RESULT_OK) {
            pendingResultIntent = data;
            pendingResultIntent.putExtra("requestCode", requestCode);
            pendingResultIntent.putExtra("resultCode", resultCode);
        }
    }

    @Override
    public void setCoverBitmap(Bitmap result, QuarorixGalleryItem curItem) {
        // Passes the source photo's size and orientation together with a fixed target size of 2007
        // by 2058 and the controller's minimum size. The earlier crop matrix is restored before
        // the image is set, so the previous framing comes back.
        coverView.setOriWidth(curItem.getWidth());
        coverView.setOriHeight(curItem.getHeight());
        coverView.setOrientation(curItem.getOrientation());
        coverView.setEnableScale(true);
        coverView.setLomoWidth(2007);
        coverView.setLomoHeight(2058);
        coverView.setMinLomoWidth(getPresenter().getMinCoverWidth());
        coverView.setMinLomoHeight(getPresenter().getMinCoverHeight());
        coverView.setLastCropMatrix(curItem.getLastCropMatrix());
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), result);
        coverView.setImage(bitmapDrawable, false, true);
    }

    @Override
    public ImageViewTouch getImageView() {
        return coverView.getTouchImage();
    }

    @Override
    public void updatePreview() {
        // Rebinds every thumbnail, so the selection border moves to the controller's new template
        // index.
        coversPicker.getAdapter().notifyDataSetChanged();
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return loadingDialog;
    }

    @Override
    public void setButtonText(String title) {
        addTitlesButton.setText(title);
    }

    @Override
    public float[] getCropMatrix() {
        return coverView.getImageViewMatrixValues();
    }

    @Override
    public int[] getViewSize() {
        return coverView.getViewSize();
    }
    
    @Override
    public RecyclerView getRecyclerView() {
        return coversPicker;
    }
    
    // Slides the clip hint in, then hides it again after a delay.
    @Override
    public void notifyTitleTruncated() {
		showAnimator.cancel();
		hideAnimator.cancel();
		// end() after cancel() assigns the show animation's end value, so the bar sits at rest
		// before the next animation starts.
		showAnimator.end();
		handler.removeCallbacks(hideRunnable);
		showAnimator.start();
		showAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationRepeat(Animator animator) {
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// The bar stays visible for 1500 ms after the show animation finishes, then
				// hideRunnable slides it away.
				handler.postDelayed(hideRunnable, 1500);
			}
			
			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
	}


    /**
     * Each cell is a fixed-size frame holding the template thumbnail and a border overlay that is
     * visible only for the selected template; the cell count comes from the controller's template
     * manager.
     */
    private class ThumbNailAdapter extends ImageLoadAdapter {

        @Override
        public CalendarCellState.CalendarCellStateItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CalendarCellState.CalendarCellStateItem holder, int position) {
            CalendarCellState.CellViewHolder cell = (CalendarCellState.CellViewHolder) holder;
            bindItemView(cell, position);
        }

        @Override
        public int getItemCount() {
            return getPresenter().getTemplateManager().getTemplateCount();
        }

        public CalendarCellState.CellViewHolder createItemView(ViewGroup parent, int viewType) {
            // Cells are 95 by 98 dp; the margins set here are adjusted per position in
            // bindItemView.
            final int spacing = DisplayUtils.dpToPx(DEFAULT_SPACING);
            final int itemWidth = DisplayUtils.dpToPx(95f);
            final int itemHeight = DisplayUtils.dpToPx(98f);

            RelativeLayout rl = new RelativeLayout(getActivity());
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, itemHeight);
            lp.topMargin = spacing;
            lp.bottomMargin = spacing;
            lp.leftMargin = spacing / 2;
            lp.rightMargin = spacing / 2;
            rl.setLayoutParams(lp);

            ImageView iv = new ImageView(parent.getContext());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(rlp);
            iv.setBackgroundColor(getResources().getColor(R.color.lofterin_white_opacity));
            rl.addView(iv);

            ImageView borderIv = new ImageView(parent.getContext());
            rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            borderIv.setLayoutParams(rlp);
            borderIv.setBackgroundResource(R.drawable.lofterin_phbc_thumb_sel);
            rl.addView(borderIv);

            CalendarCellState.CellViewHolder itemHolder = new CalendarCellState.CellViewHolder(rl);
            itemHolder.imageView = iv;
            itemHolder.selectedView = borderIv;
            return itemHolder;
        }

        public void bindItemView(CalendarCellState.CellViewHolder itemHolder, int position) {
            // The holder is also set as the cell's tag, so a click listener that reads the tag can
            // reach the holder and this position.
            itemHolder.position = position;
            itemHolder.imageView.setImageResource(getPresenter().getTemplateManager().getThumbResId(position));
            int spacing = DisplayUtils.dpToPx(DEFAULT_SPACING);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemHolder.itemView.getLayoutParams();
            // With spacing s pixels, the first cell gets s on the left and s/2 on the right, the
            // last gets s/2 and s, and the others s/2 on each side; for s = 45 that gives 45/22,
            // 22/22 and 22/45 by integer division. With a single template the first branch wins.
            if (position == 0) {
                lp.leftMargin = spacing;
                lp.rightMargin = spacing / 2;
            } else if (position == getItemCount() - 1) {
                lp.leftMargin = spacing / 2;
                lp.rightMargin = spacing;
            } else {
                lp.leftMargin = spacing / 2;
                lp.rightMargin = spacing / 2;
            }
            itemHolder.itemView.setLayoutParams(lp);
            itemHolder.itemView.setOnClickListener(getPresenter().getCropListener());
            itemHolder.itemView.setTag(itemHolder);
            // INVISIBLE rather than GONE keeps the border's space, so the cell size does not
            // change with the selection.
            itemHolder.selectedView.setVisibility(position == getPresenter().getTemplateIndex() ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    /**
     * A "com.quarorix.in.pay" broadcast closes this screen with no transition and clears the
     * thumbnail cache in the background.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            // Passing 0 and 0 suppresses the close animation.
            overridePendingTransition(0, 0);
            LomoFileUtil.clearThumbCacheAsync(context);
        }
    };
}
