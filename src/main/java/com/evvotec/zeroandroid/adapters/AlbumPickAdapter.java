/*
 * Lists albums as selectable text items in a RecyclerView, where index 0 is a placeholder entry
 * for creating an album. Tapping that entry asks the hosting activity, PreviewActivity or
 * LongTextPreviewActivity, to show its album dialog. Tapping any other item highlights it and
 * sends the album to the handler with what 274.
 */
package com.evvotec.zeroandroid.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.ui.image.PreviewActivity;
import com.evvotec.zeroandroid.ui.longtext.LongTextPreviewActivity;

import java.util.List;

/**
 * The albums a picture can be saved to, in a row. The first entry (a blank album) opens the
 * new-album dialog; a tap on another one marks it and sends it to the handler as message 274.
 */
public class AlbumPickAdapter extends RecyclerView.Adapter<AlbumPickAdapter.ViewHolder> {
    private final Context context;
    private List<DLocalAlbumInfo> data;
    private final Handler handler;
    /**
     * Starts at 1, the first real album, since 0 is the create entry; when the list holds only the
     * create entry, nothing is highlighted.
     */
    private int selected = 1;

    public AlbumPickAdapter(Context context, List<DLocalAlbumInfo> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.handler = handler;
    }

    public void setData(List<DLocalAlbumInfo> data) {
        this.data = data;
        selected = 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DLocalAlbumInfo album = data.get(position);
        // The entry at 0 shows the new-album string, whatever its album's title is.
        holder.title.setText(position == 0 ? context.getString(R.string.card_new_album) : album.getTitle());
        holder.title.setSelected(position == selected);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current adapter position rather than the bound one, since items can
                // move after binding.
                int position = holder.getAdapterPosition();
                if (position == 0) {
                    // Any other host context leaves a tap on the create entry without effect.
                    if (context instanceof PreviewActivity) {
                        ((PreviewActivity) context).showEditAlbumDialog();
                    } else if (context instanceof LongTextPreviewActivity) {
                        ((LongTextPreviewActivity) context).showEditDialog();
                    }
                } else {
                    selected = position;
                    notifyDataSetChanged();
                    // The message's obj is the album, and it is delivered on the handler's own
                    // thread.
                    handler.sendMessage(handler.obtainMessage(274, album));
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view;
        }
    }
}
