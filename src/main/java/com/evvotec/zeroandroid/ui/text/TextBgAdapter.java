/*
 * Shows a list of panel background previews and reports a tap to the owning screen through the
 * Handler it was given. Each row loads the preview URL of its DPanelBgInfo into an image view. A
 * tap records the position, rebinds every row and sends a message with what 275 and the item's
 * getBg_image_for_ios value as its object.
 */
package com.evvotec.zeroandroid.ui.text;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;

import java.util.List;

public class TextBgAdapter extends RecyclerView.Adapter<TextBgAdapter.ViewHolder>{

    /**
     * Held by reference, not copied, so changes the caller makes to the list appear here after a
     * notify.
     */
    List<DPanelBgInfo> mDPanelBgInfos;
    private LayoutInflater mInflater;

    private Handler handler;
    private int selectorPostion;
    private Context mContext;

    public TextBgAdapter(Context context , List<DPanelBgInfo> data, Handler mHandler){
        mInflater = LayoutInflater.from(context);
        mDPanelBgInfos = data;
        handler = mHandler;
        mContext = context;
    }
    @Override
    public int getItemCount() {
        return mDPanelBgInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       View view = mInflater.inflate(R.layout.item_textbg_list_smail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The image view is looked up once per holder, so binding does not search the view tree
        // again.
        viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_bg);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The row shows the preview URL, while a tap sends a different field of the same item.
        String imageUrl =  mDPanelBgInfos.get(position).getZero_panel_bg_preview();
        ImageLoadHelper.getInstance().loadImageAndSave(mContext, viewHolder.imageView, imageUrl,  R.drawable.white_radius);
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position stays correct because notifyDataSetChanged rebinds every
                // row and replaces each listener.
                selectorPostion = position;
                notifyDataSetChanged();
                // The receiver has to match what 275 and cast obj to the type that
                // getBg_image_for_ios returns.
                handler.sendMessage(handler.obtainMessage(275, mDPanelBgInfos.get(position).getBg_image_for_ios()));
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView  imageView;
        public ViewHolder(View arg0) {
            super(arg0);
        }

    }
}
