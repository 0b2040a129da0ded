/*
 * Drives the album picker screens: it restores its mode from a Bundle, loads content for the
 * attached view in one of four load modes, and reacts to scrolling, item taps and bar buttons.
 * Views attach and detach through the parent controller's hooks; bindAlbumView stores the view's
 * hash in currentPosition, and every listener looks the view up again by that hash and does
 * nothing when none is found. Selection state lives in one GallerySelectionStore, while single or
 * multi-select is kept per pick index of the current product config, so restoreState must run
 * before the listeners are used. In single-select a tap adds or removes items and Next launches
 * the product's picker activity; in multi-select a tap returns one replacement item and finishes
 * the activity.
 */
package com.quarorix.in.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryImage;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.store.GallerySelectionStore;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.picker.AlbumActivity;
import com.quarorix.in.picker.AlbumFragment;
import com.quarorix.in.picker.AlbumTask;
import com.quarorix.in.picker.FolderAdapter;
import com.quarorix.in.picker.GalleryImageAdapter;
import com.quarorix.in.picker.RemoteAlbumFragment;
import com.quarorix.in.sdk.CustomAlbumProvider;
import com.quarorix.in.sdk.DefaultAlbumProvider;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.AppInstallUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for Album
 */
public class AlbumController extends MultiViewController {

    public static final String TAG = "AlbumController";

    /**
     * Bundle key for the select mode; its int is stored in the slot for the current pick index,
     * where 0 means single-select and 1 multi-select.
     */
    public static final String KEY_MODE = "mode";

    /**
     * Result extra carrying the item chosen to replace another in multi-select mode.
     */
    public static final String KEY_CHANGE_GALLERY_ITEM = "changeGalleryItem";

    /**
     * Serializable extra naming the item being replaced; restoreState reads it and the tap handler
     * passes it to replaceItem.
     */
    public static final String KEY_REMOVE_GALLERY_ITEM = "removeGalleryItem";

    /**
     * Extra with items that cannot be picked; taps on them are ignored in multi-select, and the
     * list is forwarded when a bucket is opened.
     */
    public static final String KEY_BAN_GALLERY_ITEMS = "banGalleryItems";

    /**
     * Extra with the selected items handed to the next picker activity.
     */
    public static final String KEY_SEL_GALLERY_ITEMS = "selGalleryItems";

    /**
     * Boolean extra; when true and the view has a bottom bar, the bottom bar carries the actions
     * instead of the top bar.
     */
    public static final String KEY_ENABLE_SUB_UI = "enableSubUi";

    /**
     * Int extra holding one of the Config.LOAD_* values.
     */
    public static final String KEY_LOAD_CMD = "loadCmd";

    public static final String KEY_GALLERY_BUCKET = "galleryBucket";

    /**
     * Optional int extra; restoreState falls back to 1 (ORDER_DESC) when it is absent.
     */
    public static final String KEY_TIME_ORDER = "timeOrder";

    /**
     * MODE_SELECT and MODE_CHANGE equal the values isSingleSelect and isMultiSelect test for.
     */
    public static final int MODE_SELECT = 0;

    public static final int MODE_CHANGE = 1;

    /**
     * Select mode per pick index, chosen by getPickerConfig().getPickIndex(), so that index must
     * be 0 or 1 or the access throws ArrayIndexOutOfBoundsException. A value of 0 means
     * single-select and 1 multi-select; any other value matches neither, and the tap handler then
     * does nothing.
     */
    private Integer[] selectionCounts = new Integer[2];

    /**
     * Mode flags filled by restoreState; loadCmd decides what bindAlbumView loads and which
     * adapter the scroll listener drives.
     */
    private Config config = new Config();

    /**
     * Selection, banned items and bucket state shared by all views this controller binds.
     */
    private GallerySelectionStore selection = new GallerySelectionStore();

    /**
     * Item being replaced in multi-select, restored from KEY_REMOVE_GALLERY_ITEM; null when that
     * extra is absent.
     */
    private QuarorixGalleryItem removedItem;

    /**
     * Pauses image binding while a list flings and resumes it once scrolling settles.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView v, int state) {

            AlbumView vf = (AlbumView) findViewByHash(currentPosition);
            if (vf == null) return;

            // Only SCROLL_STATE_SETTLING reaches the else branch, so binding pauses just during a
            // fling. Album and category modes show images through getAdapter, folder and bucket
            // modes through getFolderAdapter.
            if (state == RecyclerView.SCROLL_STATE_IDLE || RecyclerView.SCROLL_STATE_DRAGGING == state) {
                // idle or dragging: resume binding of the visible holders
                if (isAlbumMode() || isCategoryMode()) {
                    vf.getAdapter().setScrolling(false);
                    vf.getAdapter().bindVisibleHolders(v);
                } else if (isPreviewMode() || isSelectMode()) {
                    vf.getFolderAdapter().setScrolling(false);
                    vf.getFolderAdapter().bindVisibleHolders(v);
                }
            } else {
                if (isAlbumMode() || isCategoryMode()) {
                    vf.getAdapter().setScrolling(true);
                } else if (isPreviewMode() || isSelectMode()) {
                    vf.getFolderAdapter().setScrolling(true);
                }
            }

        }

        public void onScrolled(RecyclerView v, int dx, int dy) {
            super.onScrolled(v, dx, dy);

        }
    };

    /**
     * Handles a tap on an image cell; the holder comes from the view tag and its item runs through
     * the selection rules of the current select mode.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlbumView vf = (AlbumView) findViewByHash(currentPosition);
            if (vf != null) {
                final GalleryImageAdapter.ImageViewHolder holder = (GalleryImageAdapter.ImageViewHolder) v.getTag();
                final QuarorixGalleryItem item = (QuarorixGalleryItem) holder.item;
                // A holder without an item shows a toast and changes nothing.
                if (item == null) {
                    ActivityUtils.showToastWithIcon(vf.getActivity(), "获取不到图片数据", false);
                    return;
                }
                final ProductConfig productConfig = getPickerConfig();
                if (isSingleSelect()) {
                    // Single-select: a tap on a selected item deselects it; any other item must
                    // pass the checks below.
                    if (getSelection().getSelItems().contains(item)) {
                        getSelection().getSelItems().remove(item);
                    } else {
                        // In category mode, a tap on an item whose image is not cached is ignored
                        // when the item is acceptable or the picker has a low-res check; this
                        // early return also skips the row refresh below.
                        if (isCategoryMode() && !galleryManager.isImageCached(item.getFilePath(), 0, 0) && (productConfig.isAcceptable(item) || productConfig.getCurrentPicker().hasLowResCheck())) {
                            return;
                        }
                        // Replace mode keeps one item: an acceptable tap replaces the whole
                        // selection and goes straight to the Next step.
                        if (productConfig.getCurrentPicker().isReplaceMode()) {
                            if (productConfig.isAcceptable(item)) {
                                // Rows of the items selected so far are refreshed by image id
                                // before the list is cleared.
                                markSelectedItems(vf);
                                getSelection().getSelItems().clear();
                                getSelection().getSelItems().add(item);
                                // Passing null works because nextClickListener never reads its
                                // view argument.
                                nextClickListener.onClick(null);
                            } else {
                                if (productConfig.getCurrentPicker().hasLowResCheck()) {
                                    // The low-res dialog defers selection to its confirm button;
                                    // the runnable repeats the replace, refresh and Next steps,
                                    // and the return skips the refresh below since nothing has
                                    // changed yet.
                                    showLowResDialog(vf, productConfig, new Runnable() {
                                        @Override
                                        public void run() {
                                            getSelection().getSelItems().clear();
                                            getSelection().getSelItems().add(item);
                                            vf.getAdapter().notifyItemChanged(holder.position);
                                            updateBottomBar(vf, productConfig);
                                            nextClickListener.onClick(null);
                                        }
                                    });
                                    return;
                                } else {
                                    showUnusableDialog(vf, productConfig);
                                }
                            }
                        } else if (!productConfig.getCurrentPicker().isReplaceMode()) {
                            // Non-replace mode: once the list holds getMaxCount items, further
                            // taps show the max-count dialog instead of adding; with a max of 3
                            // and 3 selected, the fourth tap is refused.
                            if (getSelection().getSelItems().size() >= productConfig.getCurrentPicker().getMaxCount()) {
                                showMaxCountDialog(vf, productConfig);
                            } else if (productConfig.isAcceptable(item)) {
                                getSelection().getSelItems().add(item);
                            } else {
                                // Without a low-res check an unacceptable item is refused; with
                                // one, the dialog's confirm adds it and refreshes the row and bar
                                // itself, while this tap still falls through to the refresh below.
                                if (!productConfig.getCurrentPicker().hasLowResCheck()) {
                                    showUnusableDialog(vf, productConfig);
                                } else {
                                    showLowResDialog(vf, productConfig, new Runnable() {
                                        @Override
                                        public void run() {
                                            getSelection().getSelItems().add(item);
                                            vf.getAdapter().notifyItemChanged(holder.position);
                                            updateBottomBar(vf, productConfig);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    // Redraws the tapped row so its selected mark follows the list.
                    vf.getAdapter().notifyItemChanged(holder.position);

                    // update counter on img clicked
                    updateBottomBar(vf, productConfig);

                } else if (isMultiSelect()) {
                    // Multi-select: a tap picks the replacement item; banned items are ignored
                    // without any message.
                    if (getSelection().containsBanItem(item)) return;
                    if (productConfig.isAcceptable(item)) {
                        // The store records the new item and maps removedItem to it, then the
                        // activity finishes with the item as its result.
                        getSelection().setChangeItem(item);
                        // record which item replaces the removed one
                        getSelection().replaceItem(removedItem, item);
                        returnChangedItem(vf, item);
                    } else {
                        if (!productConfig.getCurrentPicker().hasLowResCheck()) {
                            showUnusableDialog(vf, productConfig);
                        } else {
                            // On low-res confirm the same three steps run; cancel leaves the
                            // activity open.
                            showLowResDialog(vf, productConfig, new Runnable() {
                                @Override
                                public void run() {
                                    getSelection().setChangeItem(item);
                                    // record which item replaces the removed one
                                    getSelection().replaceItem(removedItem, item);
                                    returnChangedItem(vf, item);
                                }
                            });

                        }
                    }

                }
            }
        }

        // Refreshes the row of each currently selected item by image id; does nothing for a null
        // or empty list.
        private void markSelectedItems(final AlbumView vf) {
            List<QuarorixGalleryItem> selList = getSelection().getSelItems();
            if (selList == null || selList.size() == 0) return;
            for (int i = 0; i < selList.size(); i++) {
                vf.getAdapter().refreshItem(selList.get(i).getImgId());
            }
        }
    };

    /**
     * Handles the Next button, and also serves as the close action in multi-select.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final AlbumView vf = (AlbumView) findViewByHash(currentPosition);
            if (vf != null) {
                ProductConfig productConfig = getPickerConfig();
                // In multi-select this closes the screen with RESULT_CANCELED and no data.
                if (isMultiSelect()) {
                    vf.getActivity().setResult(Activity.RESULT_CANCELED);
                    vf.getActivity().finish();
                } else {

                    // 统计“下一步”按钮的点击
                    ActivityUtils.trackEvent("inpin_album_nextclick");
                    // A max count other than Integer.MAX_VALUE is also the required count: with a
                    // max of 3 and 2 selected, the min-count dialog shows and nothing launches;
                    // with 3 it proceeds. Integer.MAX_VALUE lifts the requirement.
                    if (productConfig.getCurrentPicker().getMaxCount() != Integer.MAX_VALUE && getSelection().getSelItems().size() < productConfig.getCurrentPicker().getMaxCount()) {
                        showMinCountDialog(vf, productConfig);
                    } else {
                        if (vf.getLoadingDialog() != null) {
                            vf.getLoadingDialog().show();
                        }

                        // download remote gallery items first
                        if (getPickerConfig().getPickIndex() == 0) {
                            // A copy, so appending slot 1 leaves the selection list itself
                            // unchanged.
                            List<QuarorixGalleryItem> itemList = new ArrayList<QuarorixGalleryItem>(getSelection().getSelItems());
                            if (getSelection().getSelItemsAt(1) != null && getSelection().getSelItemsAt(1).size() > 0) {
                                itemList.addAll(getSelection().getSelItemsAt(1));
                            }
                            AppInstallUtils.downloadImages(itemList);
                        } else if (getPickerConfig().getPickIndex() == 1) {
                            for (QuarorixGalleryItem item : getSelection().getSelItems()) {
                                if (item.getFilePath().startsWith("http"))
                                    AppInstallUtils.downloadImage(item);
                            }
                        }

                        // The product's picker activity gets the incoming extras plus the selected
                        // list; the cast needs getSelItems to return an ArrayList, and the pick
                        // index serves as the request code.
                        Intent intent = new Intent(vf.getActivity(), productConfig.getCurrentPicker().getActivityClass());
                        intent.putExtras(vf.getActivity().getIntent().getExtras());
                        intent.putExtra(KEY_SEL_GALLERY_ITEMS, (ArrayList<QuarorixGalleryItem>) getSelection().getSelItems());
                        vf.getActivity().startActivityForResult(intent, getPickerConfig().getPickIndex());
                        // The loading dialog is cancelled as soon as the launch call returns.
                        if (vf.getLoadingDialog() != null) {
                            vf.getLoadingDialog().cancel();
                        }
                    }
                }
            }
        }
    };

    /**
     * Delegates cancel to the view; updateBottomBar sets it as the primary action in multi-select.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final AlbumView vf = (AlbumView) findViewByHash(currentPosition);
            if (vf != null) {
                vf.onCancel();
            }
        }
    };

    /**
     * Opens the tapped bucket, read from the view's tag, in a new AlbumActivity.
     */
    private View.OnClickListener bucketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final AlbumView vf = (AlbumView) findViewByHash(currentPosition);
            if (vf != null) {
                QuarorixGalleryBucket bucket = (QuarorixGalleryBucket) v.getTag();
                Intent intent = new Intent(vf.getActivity(), AlbumActivity.class);
                // The fragment arguments are copied, then sub UI is forced on and the current load
                // command, bucket and banned items are added; the request code is always 0.
                intent.putExtras(vf.getArguments());
                intent.putExtra(KEY_ENABLE_SUB_UI, true);
                intent.putExtra(KEY_LOAD_CMD, config.loadCmd);
                intent.putExtra(KEY_GALLERY_BUCKET, bucket);
                intent.putExtra(AlbumController.KEY_BAN_GALLERY_ITEMS, (ArrayList<QuarorixGalleryItem>) getSelection().getBanItems());
                vf.getActivity().startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Debug helper, attached only by updateBottomBar on debug builds, that selects every
     * acceptable image in the local album up to the max count.
     */
    private View.OnClickListener testClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlbumView vf = (AlbumView) findViewByHash(currentPosition);
            if (vf != null) {
                // Runs only in single-select with LOAD_ALBUM and a picker other than
                // RemoteAlbumFragment; otherwise it just shows a toast.
                if (isSingleSelect() && config.loadCmd == Config.LOAD_ALBUM && ! vf.getPickerClassName().equals(RemoteAlbumFragment.class.getName())) {
                    ProductConfig productConfig = getPickerConfig();
                    // test only works in local album
                    ActivityUtils.showToastWithIcon(vf.getActivity(), "select every photo.", false);
                    for (QuarorixGalleryImage img : vf.getAdapter().getData()) {
                        for (QuarorixGalleryItem item : img.getImsList()) {
                            // The count is checked per item, so the loop keeps scanning but adds
                            // nothing once the max is reached; items already selected are skipped.
                            if (getSelection().getSelItems().size() < productConfig.getCurrentPicker().getMaxCount()) {
                                if (productConfig.isAcceptable(item)) {
                                    if (!getSelection().containsSelItem(item)) {
                                        getSelection().getSelItems().add(item);
                                    }
                                }
                            }
                        }
                    }
                    // Redraws all rows since any number of items may have changed.
                    vf.getAdapter().notifyDataSetChanged();
                    // update bottom bar
                    updateBottomBar(vf, productConfig);
                } else {
                    ActivityUtils.showToastWithIcon(vf.getActivity(), "test only works in local album!", false);
                }
            }
        }
    };

    /**
     * Source of categories, buckets and paged items; null until ensureProvider runs, which must
     * happen before category or bucket loading.
     */
    private CustomAlbumProvider provider;

    /**
     * Hash of the bound view as given by hashOf, used by every listener to find it; reset to 0 on
     * detach.
     */
    private int currentPosition;

    /**
     * Image cache, queried in category mode to tell whether an item's image is already cached.
     */
    private QuarorixInImageLoader galleryManager;

    /**
     * The per-view state is the callback built by createCallback.
     */
    @Override
    protected Object buildState(ViewCallback view) {
        return createCallback((AlbumView) view);
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return super.onNewIntent(intent);
    }

    /**
     * Custom Hook: When view is about to detached
     */
    @Override
    protected void onViewDetached(ViewCallback view) {
        unbindAlbumView((AlbumView) view);
    }

    /**
     * Custom Hook: when new view is attached to controller
     */
    @Override
    protected void onViewAttached(ViewCallback view) {
        bindAlbumView((AlbumView) view);
    }

    /**
     * Both slots start at 0, so single-select applies until setSelectionCount or restoreState
     * changes one.
     */
    public AlbumController() {
        // two selection slots
        for (int i = 0; i < 2; i++) selectionCounts[i] = 0;
        galleryManager = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
    }

    /**
     * Stores the mode for the current product's pick index only; the other slot keeps its value.
     */
    public void setSelectionCount(int count) {
        selectionCounts[getPickerConfig().getPickIndex()] = count;
    }

    /**
     * Both predicates read the slot for the current pick index, so a change of product in the
     * application can switch the mode without touching this controller.
     */
    public boolean isSingleSelect() {
        return selectionCounts[getPickerConfig().getPickIndex()] == 0;
    }

    public boolean isMultiSelect() {
        return selectionCounts[getPickerConfig().getPickIndex()] == 1;
    }

    public int getSelectionCount() {
        return selectionCounts[getPickerConfig().getPickIndex()];
    }

    /**
     * Finishes the activity with RESULT_OK and the chosen item under KEY_CHANGE_GALLERY_ITEM; an
     * item with an http path is first passed to downloadImage.
     */
    private void returnChangedItem(final AlbumView vf, QuarorixGalleryItem changedItem) {
        // download remote gallery item first
        if (changedItem.getFilePath().startsWith("http"))
            AppInstallUtils.downloadImage(changedItem);

        Intent intent = new Intent();
        intent.putExtra(KEY_CHANGE_GALLERY_ITEM, changedItem);
        vf.getActivity().setResult(Activity.RESULT_OK, intent);
        vf.getActivity().finish();
    }

    /**
     * Return selection store reference
     */
    public GallerySelectionStore getSelection() {
        return selection;
    }

    /**
     * Null until ensureProvider runs.
     */
    public CustomAlbumProvider getProvider() {
        return provider;
    }

    // whether the host app supplies its own album provider
    public boolean hasCustomProvider() {
        return QuarorixInApplication.getInstance().getAlbumProvider() != null;
    }

    /**
     * The getters return the same listener instances each time, so all views share them and each
     * acts on the view at currentPosition.
     */
    public View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    public View.OnClickListener getNextClickListener() {
        return nextClickListener;
    }

    public View.OnClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public View.OnClickListener getBucketClickListener() {
        return bucketClickListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * One-button dialog with the product's required-count text; its button only dismisses it.
     */
    private void showMinCountDialog(final AlbumView vf, final ProductConfig productConfig) {
        final ConfirmPopupWindow dialog = new ConfirmPopupWindow(vf.getActivity(), null, productConfig.getRequiredText(), "确定", null);
        dialog.showWithListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, null);
    }

    /**
     * Refreshes only the count text, in the top bar and in the bottom bar when present; outside
     * single-select nothing changes.
     */
    private void updateCounter(final AlbumView vf, final ProductConfig productConfig) {
        if (isSingleSelect()) {
            vf.setCountText(productConfig.getPickHint(getSelection().getSelItems().size()));
            if (vf.getBottomBar() != null)
                vf.getBottomBar().setCountText(productConfig.getPickHint(getSelection().getSelItems().size()));
        }
    }

    /**
     * Lays out the bars for the mode: with sub UI and a bottom bar, the top bar hides and the
     * bottom bar carries the labels and Next or Cancel; without sub UI the top bar carries them.
     * With sub UI on but no bottom bar no branch matches and only the debug hook is set.
     */
    public void updateBottomBar(final AlbumView vf, final ProductConfig productConfig) {
        // single select && enable sub_ui;
        if (isSingleSelect() && config.enableSubUi && vf.getBottomBar() != null) {
            vf.setBarVisibility(View.GONE);
            vf.getBottomBar().setVisibility(View.VISIBLE);
            vf.getBottomBar().setLeftText("返回");
            vf.getBottomBar().setCountText(productConfig.getPickHint(getSelection().getSelItems().size()));
            vf.getBottomBar().setActionText("下一步");
            vf.getBottomBar().setPrimaryClickListener(nextClickListener);

            // With crop enabled, Next stays hidden until at least one item is selected.
            if (productConfig.isCropEnabled() && getSelection().getSelItems().size() == 0) {
                vf.getBottomBar().setActionVisibility(View.GONE);
            } else {
                vf.getBottomBar().setActionVisibility(View.VISIBLE);
            }
        } else if (isSingleSelect() && !config.enableSubUi) {
            // single select && disable sub_ui
            vf.setBarVisibility(View.VISIBLE);
            vf.setLeftVisibility(View.VISIBLE);
            vf.setLeftText("相册");
            vf.setCountText(productConfig.getPickHint(getSelection().getSelItems().size()));
            vf.setActionText("下一步");
            vf.setPrimaryClickListener(nextClickListener);

            if (productConfig.isCropEnabled() && getSelection().getSelItems().size() == 0) {
                vf.setActionVisibility(View.GONE);
            } else {
                vf.setActionVisibility(View.VISIBLE);
            }
        } else if (isMultiSelect() && config.enableSubUi && vf.getBottomBar() != null) {
            vf.setBarVisibility(View.GONE);
            // In multi-select the bottom bar is made INVISIBLE rather than GONE, so it keeps its
            // space while its label and Cancel action are still set.
            vf.getBottomBar().setVisibility(View.INVISIBLE);
            vf.getBottomBar().setCountText(productConfig.getReplaceLabel());
            vf.getBottomBar().setActionText("取消");
            vf.getBottomBar().setPrimaryClickListener(cancelClickListener);
            vf.getBottomBar().setActionVisibility(View.VISIBLE);
        } else if (isMultiSelect() && !config.enableSubUi) {
            vf.setBarVisibility(View.VISIBLE);
            vf.setLeftVisibility(View.VISIBLE);
            vf.setLeftText("相册");
            vf.setCountText(productConfig.getReplaceLabel());
            vf.setActionText("取消");
            vf.setPrimaryClickListener(cancelClickListener);
            vf.setActionVisibility(View.VISIBLE);
        }
        // Debug builds get the select-all test listener as the secondary action on both bars.
        if (isDebugBuild(vf.getActivity())) {
            vf.setSecondaryClickListener(testClickListener);
            if (vf.getBottomBar() != null) {
                vf.getBottomBar().setSecondaryClickListener(testClickListener);
            }
        }

    }

    /**
     * Reads the BUILD_TYPE meta-data; a missing value gives false because equals is called on the
     * literal.
     */
    private boolean isDebugBuild(Context context) {
        String BUILD_TYPE = (String) AppInstallUtils.getMetaData(context, "BUILD_TYPE");
        return "debug".equals(BUILD_TYPE);

    }

    /**
     * Shown when a tap would exceed the max count; its button only dismisses it.
     */
    private void showMaxCountDialog(final AlbumView vf, final ProductConfig productConfig) {
        final ConfirmPopupWindow dialog = new ConfirmPopupWindow(vf.getActivity(), null, productConfig.getSelectedText(), "确定", null);
        dialog.showWithListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, null);
    }

    /**
     * Dialog for an item the product rejects with no low-res override; confirming dismisses it and
     * logs an event.
     */
    private void showUnusableDialog(final AlbumView vf, final ProductConfig productConfig) {
        final ConfirmPopupWindow dialog = new ConfirmPopupWindow(vf.getActivity(), productConfig.getTitle(), productConfig.getSubtitle(), "知道了", null);
        dialog.showWithListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ActivityUtils.trackEvent("inpin_album_unusableImgDialogConfirmclick");
            }
        }, null);
    }

    /**
     * Confirm runs action when it is not null, logs an event and dismisses; cancel dismisses
     * without running it.
     */
    private void showLowResDialog(final AlbumView vf, final ProductConfig productConfig, final Runnable action) {
        final ConfirmPopupWindow dialog = new ConfirmPopupWindow(vf.getActivity(), productConfig.getTitle(), productConfig.getSubtitle(), "确定", "取消");
        dialog.showWithListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null)
                    action.run();
                ActivityUtils.trackEvent("inpin_album_LowResImgDialogConfirmclick");
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Create a callback for view of {@link AlbumFragment}
     */
    protected AlbumCallback createCallback(final AlbumView view) {
        // AlbumCallback declares no methods, so views receive an empty object.
        final AlbumCallback callback = new AlbumCallback() {
        };
        return callback;
    }

    /**
     * KEY_MODE, KEY_ENABLE_SUB_UI and KEY_LOAD_CMD are required; a null bundle or a missing key
     * throws, so the method never returns false.
     */
    public boolean restoreState(final Bundle savedState, boolean clear) {
        if (savedState == null ||
                !savedState.containsKey(KEY_MODE) ||
                !savedState.containsKey(KEY_ENABLE_SUB_UI) ||
                !savedState.containsKey(KEY_LOAD_CMD))
            throw new IllegalArgumentException("missing necessary parameters!");

        // The mode goes into the slot of the current pick index, so the current product must be
        // set before this call.
        setSelectionCount(savedState.getInt(KEY_MODE, 0));
        config.enableSubUi = savedState.getBoolean(KEY_ENABLE_SUB_UI, false);
        config.loadCmd = savedState.getInt(KEY_LOAD_CMD);
        // A missing time order defaults to 1, which is ORDER_DESC, not the field default
        // ORDER_ASC.
        config.timeOrder = savedState.getInt(KEY_TIME_ORDER, 1);
        // Writes the updated config back into the same bundle under uiConfig.
        savedState.putParcelable("uiConfig", config);
        removedItem = (QuarorixGalleryItem) savedState.getSerializable(KEY_REMOVE_GALLERY_ITEM);
        // The store is re-initialised from the bundle only when clear is true; otherwise earlier
        // selections stay.
        if (clear)
            getSelection().init(savedState);
        return true;
    }

    public void reloadData() {
        getSelection().clearAll();
    }

    public void removeSelectionAt(int index) {
        getSelection().clearSlot(index);
    }


    /**
     * Makes view the one the listeners act on. An already active view only gets its counter
     * refreshed; a view being opened loads data for the load command and then lays out its bars.
     */
    protected void bindAlbumView(final AlbumView view) {

        currentPosition = hashOf(view);

        if (view.isActive())
            updateCounter(view, getPickerConfig());
        else { // open

            // just check loading cmd
            switch (config.loadCmd) {
                case Config.LOAD_ALBUM:
                    // The store must hold a bucket here, otherwise loadLocalAlbum throws.
                    loadLocalAlbum(getSelection().getBucket(), view);
                    break;

                case Config.LOAD_CATEGORY:
                    // Providers without category support are queried with a null bucket; this is a
                    // fresh load, not an append.
                    loadAlbumItems(provider.supportCategory() ? getSelection().getBucket() : null, view, false);
                    break;

                case Config.LOAD_FOLDERS:
                    loadImageFolders(view);
                    break;

                case Config.LOAD_BUCKETS:
                    loadBuckets(view);
                    break;

                default:
                    break;
            }
            updateBottomBar(view, getPickerConfig());
        }
    }

    protected void unbindAlbumView(final AlbumView view) {
        currentPosition = 0;
    }


    /**
     * Picks the application's provider, or DefaultAlbumProvider when it has none, only on the
     * first call, and calls reset on it every time.
     */
    public void ensureProvider() {
        if (provider == null) {
            provider = QuarorixInApplication.getInstance().getAlbumProvider();
            if (provider == null) {
                provider = new DefaultAlbumProvider();
            }
        }
        provider.reset();
    }

    /**
     * Query all images from local albums
     */
    private void loadLocalAlbum(final QuarorixGalleryBucket bucket, final AlbumView vf) {
        // The query runs in the background with the configured time order.
        if (bucket == null) {
            throw new IllegalArgumentException("loadLocalAlbum: null");
        }

        // The task takes the view's loading dialog; onPostExecute puts the list into the image
        // adapter and leaves the adapter unchanged when the query returns null.
        final AlbumTask task = new AlbumTask(vf.getLoadingDialog()) {
            @Override
            protected Object doInBackground() {
                return getSelection().loadItems(bucket, config.timeOrder);
            }

            @Override
            protected void onPostExecute(Object result) {
                ArrayList<QuarorixGalleryImage> imsList = (ArrayList<QuarorixGalleryImage>) result;
                if (imsList != null) {
                    vf.getAdapter().setData(imsList, true);
                }
                super.onPostExecute(imsList);
            }
        };
        task.execute();
    }

    /**
     * Query images from the album provider
     */
    public void loadAlbumItems(final QuarorixGalleryBucket bucket, final AlbumView vf, final boolean append) {
        // A fresh load clears the provider's last index so paging starts over, and uses the view's
        // loading dialog when a view is given; an append keeps the index and shows no dialog.
        ProgressDialog dialog = null;
        if (!append) {
            getProvider().setLastIndex(null);
            if (vf != null)  // need show
                dialog = vf.getLoadingDialog();
        }
        final AlbumTask task = new AlbumTask(dialog) {
            @Override
            protected Object doInBackground() {
                return getProvider().getItem(getProvider().getLastIndex(), bucket);
            }

            @Override
            protected void onPostExecute(Object result) {
                ArrayList<QuarorixGalleryImage> imsList = (ArrayList<QuarorixGalleryImage>) result;
                AlbumView v = vf;
                // With no view passed, the bound one is looked up; if none is found the result is
                // dropped and super.onPostExecute is not called.
                if (v == null)
                    v = (AlbumView) findViewByHash(currentPosition);
                if (v != null) {
                    if (!append) {
                        // A fresh load maps the result to a load state: null gives -1, an empty
                        // list 0 and data 1, and only data replaces the adapter's contents.
                        if (imsList == null) { // err
                            v.setLoadState(-1);
                        } else if (imsList.size() == 0) {  // empty data
                            v.setLoadState(0);
                        } else { // data ready
                            v.setLoadState(1);
                            v.getAdapter().setData(imsList, true);
                        }
                    } else {
                        // An append adds the page and tells the adapter more pages follow while
                        // the provider is not at its end.
                        v.getAdapter().addData(imsList, true, !getProvider().isEnd());
                    }
                    super.onPostExecute(imsList);
                }
            }
        };
        task.execute();
    }

    /**
     * Search all gallery images , grouped by bucket
     */
    private void loadImageFolders(final AlbumView view) {
        // Fills the folder adapter with buckets from the selection store, via a background task
        // that uses the view's loading dialog.
        final AlbumTask task = new AlbumTask(view.getLoadingDialog()) {
            protected Object doInBackground() {
                return getSelection().loadBuckets();
            }

            @Override
            protected void onPostExecute(Object result) {
                view.getFolderAdapter().setItems((ArrayList) result);
                super.onPostExecute(result);
            }
        };
        task.execute();
    }


    /**
     * Same as loadImageFolders but takes buckets from the provider, so ensureProvider must have
     * run.
     */
    private void loadBuckets(final AlbumView view) {
        final AlbumTask task = new AlbumTask(view.getLoadingDialog()) {
            @Override
            protected Object doInBackground() {
                return getProvider().getBucket();
            }

            @Override
            protected void onPostExecute(Object result) {
                view.getFolderAdapter().setItems((ArrayList) result);
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    /**
     * isAlbumMode and isCategoryMode select the image list; isPreviewMode matches LOAD_FOLDERS and
     * isSelectMode LOAD_BUCKETS, both shown as folder lists.
     */
    public boolean isAlbumMode() {
        return config.loadCmd == Config.LOAD_ALBUM;
    }

    public boolean isCategoryMode() {
        return config.loadCmd == Config.LOAD_CATEGORY;
    }

    public boolean isPreviewMode() {
        return config.loadCmd == Config.LOAD_FOLDERS;
    }

    public boolean isSelectMode() {
        return config.loadCmd == Config.LOAD_BUCKETS;
    }

    /**
     * Read from the application on every call, so each pick-index lookup follows the current
     * product.
     */
    public ProductConfig getPickerConfig() {
        return QuarorixInApplication.getInstance().getCurrentProduct();
    }


    /**
     * Callback handed to album views
     */
    public interface AlbumCallback {
    }


    /**
     * Contract the album fragment implements; setLoadState receives -1 for an error, 0 for empty
     * and 1 for loaded data from loadAlbumItems.
     */
    public interface AlbumView extends ViewCallback<AlbumCallback> {
        public Activity getActivity();

        public Bundle getArguments();

        public Config getConfig();

        public void applyConfig(Config config);

        public GalleryImageAdapter getAdapter();

        public FolderAdapter getFolderAdapter();

        public ProgressDialog getLoadingDialog();

        public RecyclerView getRecyclerView();

        public AlbumFragment.BottomBar getBottomBar();

        public void setPrimaryClickListener(View.OnClickListener l);

        public void setSecondaryClickListener(View.OnClickListener l);

        public void setBarVisibility(int visibility);

        public void setLeftVisibility(int visibility);

        public void setActionVisibility(int visibility);

        public void setLeftText(String text);

        public void setCountText(String text);

        public void setActionText(String text);

        public void onCancel();

        public void setLoadState(int sta);

        public String getPickerClassName();
    }


    /**
     * Mode flags that can travel in a Parcel; restoreState fills the controller's instance and
     * stores it in the bundle.
     */
    public static class Config implements Parcelable, Cloneable {

        /**
         * Load commands 0 to 3 in the order LOAD_ALBUM, LOAD_CATEGORY, LOAD_FOLDERS, LOAD_BUCKETS;
         * bindAlbumView loads nothing for any other value.
         */
        public static final int LOAD_ALBUM = 0;

        public static final int LOAD_CATEGORY = LOAD_ALBUM + 1;

        public static final int LOAD_FOLDERS = LOAD_CATEGORY + 1;

        public static final int LOAD_BUCKETS = LOAD_FOLDERS + 1;

        /**
         * ORDER_DESC is 1, the default restoreState uses.
         */
        public static final int ORDER_ASC = 0;

        public static final int ORDER_DESC = ORDER_ASC + 1;

        private boolean enableSubUi;

        private int loadCmd;

        private int timeOrder = ORDER_ASC;

        public Config() {

        }

        public boolean isEnableSubUi() {
            return enableSubUi;
        }

        public void setEnableSubUi(boolean enableSubUi) {
            this.enableSubUi = enableSubUi;
        }

        public int getLoadCmd() {
            return loadCmd;
        }

        public void setLoadCmd(int loadCmd) {
            this.loadCmd = loadCmd;
        }

        public int getTimeOrder() {
            return timeOrder;
        }

        public void setTimeOrder(int tmo) {
            this.timeOrder = tmo;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return cloneConfig();
        }

        /**
         * Field-by-field copy from Object.clone; every field is a primitive, so the copy shares
         * nothing. Returns null if clone throws.
         */
        protected Config cloneConfig() {
            Config config = null;
            try {
                config = (Config) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return config;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the sub UI flag as one byte, then load command and time order; readFromParcel
            // must read them in this same order.
            dest.writeByte(enableSubUi ? (byte) 1 : 0);
            dest.writeInt(loadCmd);
            dest.writeInt(timeOrder);
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public Config[] newArray(int size) {
                return newConfigArray(size);
            }

            public Config readFromParcel(Parcel source) {
                Config config = new Config();

                // Any positive byte reads as true, matching the 1 written for true.
                config.enableSubUi = source.readByte() > 0;

                config.loadCmd = source.readInt();

                config.timeOrder = source.readInt();

                return config;
            }

            public Config[] newConfigArray(int size) {
                return new Config[size];
            }
        };

    }

}
