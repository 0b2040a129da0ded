/*
 * Binds local images to a RecyclerView, inflating the caller's item layout and loading each image
 * file into its iv_image view. Data and spacing are set after construction, and each setter
 * refreshes the whole list.
 */
package com.evvotec.zeroandroid.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a local album, each in the given item layout with the given spacing around it.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.Holder> {
    private final Activity mActivity;
    private final int mLayoutResId;
    /**
     * Empty until setData is called, so a new adapter shows no items.
     */
    private List<DImageInfo> mData = new ArrayList<>();
    private int mItemSpacing;

    public ImageListAdapter(Activity activity, int layoutResId) {
        mActivity = activity;
        mLayoutResId = layoutResId;
    }

    public void setItemSpacing(int itemSpacing) {
        mItemSpacing = itemSpacing;
        notifyDataSetChanged();
    }

    /**
     * The given list is kept by reference; later changes to it show only after another notify.
     */
    public void setData(List<DImageInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mActivity).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Half the spacing goes on every side: with 20 px, each item gets 10 px, neighbours end up
        // 20 px apart and the outer edges get 10 px.
        holder.itemView.setPadding(mItemSpacing / 2, mItemSpacing / 2, mItemSpacing / 2, mItemSpacing / 2);
        ImageLoadHelper.getInstance().loadImage(mActivity, holder.image,
                new File(mData.get(position).getLocalImagePath()), R.drawable.ic_image_loading);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View itemView) {
            super(itemView);
            // Every item layout passed in must contain iv_image.
            image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
