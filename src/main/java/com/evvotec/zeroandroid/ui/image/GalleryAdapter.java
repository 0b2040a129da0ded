/*
 * RecyclerView adapter showing thumbnails for a list of FrontCoverInfo items. Tapping a thumbnail
 * sends that item to the owning screen as a Handler message with code 274. The list passed to the
 * constructor is kept by reference, not copied. Views are looked up once per holder in
 * onCreateViewHolder and filled on every bind.
 */
package com.evvotec.zeroandroid.ui.image;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.FrontCoverInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.socks.library.KLog;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    List<FrontCoverInfo> frontCoverInfos;
    private Context context;
    /**
     * Set to the tapped position on each click.
     */
    private int selectorPostion;
    private Handler handler;

    public GalleryAdapter(Context context, List<FrontCoverInfo> data, Handler mHandler) {
        mInflater = LayoutInflater.from(context);
        frontCoverInfos = data;
        this.context = context;
        handler = mHandler;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView mImg;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }

    @Override
    public int getItemCount() {
        // The item count comes straight from the shared list, so it follows whatever that list
        // holds at layout time.
        return frontCoverInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                         int i) {
        View view = mInflater.inflate(
                R.layout.item_front_cover_layout, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.layout = (RelativeLayout) view.findViewById(R.id.rl_bglayout);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.iv_image);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder,
                                 final int i) {
        String url = frontCoverInfos.get(i).front_cover_url;
        // The thumbnail URL is the cover URL with the suffix returned by getDifQuality(3)
        // appended. A null front_cover_url would become the text "null" followed by that suffix.
        String urlthum = url + ImageLoadHelper.getDifQuality(3);
        ImageLoadHelper.getInstance().
                loadImage(context, viewHolder.mImg, urlthum, R.drawable.ic_default_s);

        KLog.e("是否选中：" + i);

        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows. The captured index i is the position at bind time.
        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectorPostion = i;
                // The message's obj is the FrontCoverInfo at that position, taken from the list
                // when the tap happens.
                handler.sendMessage(handler.obtainMessage(274, frontCoverInfos.get(i)));

            }

        });
    }
}
