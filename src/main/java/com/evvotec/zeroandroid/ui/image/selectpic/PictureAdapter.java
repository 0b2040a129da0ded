/*
 * BaseAdapter for a grid of thumbnails over a list of strings it holds by reference. getView
 * reuses or inflates an ImageView. It then has Glide load the string as a web address when it
 * starts with "http", and as a local file otherwise.
 */
package com.evvotec.zeroandroid.ui.image.selectpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evvotec.zeroandroid.R;

import java.io.File;
import java.util.List;

/**
 * The pickers' grid: one thumbnail per picture, from a local path or a web address.
 */
public class PictureAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is held, not copied, so changes the caller makes show after
     * notifyDataSetChanged.
     */
    private final List<String> pictures;

    public PictureAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of item_select_picture to be an ImageView. Recycled views are
        // reused, and Glide replaces their earlier load.
        ImageView imageView = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_select_picture, parent, false));
        String picture = pictures.get(position);
        // "https" addresses match this prefix as well.
        if (picture.startsWith("http")) {
            Glide.with(context).load(picture).placeholder(R.drawable.white_radius).into(imageView);
        } else {
            Glide.with(context).load(new File(picture)).placeholder(R.drawable.white_radius).into(imageView);
        }
        return imageView;
    }
}
