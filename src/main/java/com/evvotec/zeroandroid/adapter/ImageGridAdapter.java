/*
 * Binds each DImageInfo of a QuickAdapter grid to its image and a select mark. The selection is a
 * list of image paths held by the adapter; setEditMode shows or hides the marks, clears the list
 * and redraws. Every change posts EventBusTag.ADDDEL so listeners can read getSelectedPaths.
 */
package com.evvotec.zeroandroid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusTag;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a local album (LocalImageActivity). In edit mode a tap selects or unselects a
 * picture by its path and posts event 257 (EventBusTag.ADDDEL), so the screen shows the count.
 */
public class ImageGridAdapter extends QuickAdapter<DImageInfo> {
    private boolean editMode = false;
    private ArrayList<String> selectedPaths = new ArrayList<>();

    public ImageGridAdapter(Activity context, int layoutResId, List<DImageInfo> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected void convert(BaseAdapterHelper helper, DImageInfo item) {
        final String path = item.getLocalImagePath();
        ImageLoadHelper.getInstance().LoadImageFileSize(context, path, R.drawable.ic_image_loading,
                (ImageView) helper.getView(R.id.iv_image));
        final View check = helper.getView(R.id.btn_del);
        // INVISIBLE rather than GONE keeps the mark's space, so cells keep the same layout in both
        // modes.
        check.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
        check.setSelected(selectedPaths.contains(path));
        // Outside edit mode the listener is cleared, because a recycled view may still hold one
        // from edit mode.
        helper.getView().setOnClickListener(!editMode ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the path was not selected, so one tap toggles it;
                // equal paths share a single selection.
                if (!selectedPaths.remove(path)) {
                    selectedPaths.add(path);
                }
                check.setSelected(selectedPaths.contains(path));
                EventBusHelper.getInstance().post(EventBusTag.ADDDEL, null, null);
            }
        });
    }

    /** Entering or leaving edit mode starts with nothing selected. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A new list rather than clear, so a list a caller got earlier keeps its old entries.
        selectedPaths = new ArrayList<>();
        EventBusHelper.getInstance().post(EventBusTag.ADDDEL, null, null);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }
}
