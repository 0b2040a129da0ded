/*
 * Shows one category of pictures as a single-page pager. The adapter holds the category and hands
 * it to each new CategoryPageFragment through the fragment's arguments. The fragment reads the
 * album id back from those arguments and sends a tapped picture to the preview screen together
 * with the current image list. It routes the add action to the hosting CategoryImageActivity's
 * camera or gallery, relying on AlbumFragment's images, rootView and initLayout.
 */
package com.evvotec.zeroandroid.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.image.AddZeroImageActivity;
import com.evvotec.zeroandroid.activitys.image.CategoryImageActivity;
import com.evvotec.zeroandroid.datas.model.PicCategoryInfo;
import com.evvotec.zeroandroid.fragments.AlbumFragment;
import com.evvotec.zeroandroid.utils.ActionDialogHelper;

import java.util.ArrayList;

/**
 * The page of CategoryImageActivity: the category's pictures (Album/getAlbumDetail with the
 * category's id), titled with its name. A tapped picture opens the preview (AddZeroImageActivity);
 * the add button offers the screen's camera and gallery.
 */
public class PicCategoryPagerAdapter extends FragmentPagerAdapter {
    private final PicCategoryInfo mCategory;

    public PicCategoryPagerAdapter(Activity context, FragmentManager fm, PicCategoryInfo category) {
        super(fm);
        this.mCategory = category;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the same category, whatever the position; with one
        // page, position is always 0.
        return CategoryPageFragment.newInstance(mCategory);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The category's content field serves as the tab title.
        return mCategory.content;
    }

    /** The category's pictures: an album page whose add button offers the screen's camera and gallery. */
    public static class CategoryPageFragment extends AlbumFragment {

        /**
         * The category travels in the arguments Bundle under "PicCategoryInfo" rather than in a
         * field, so a fragment the system re-creates still has it; albumId reads it back under the
         * same key.
         */
        public static CategoryPageFragment newInstance(PicCategoryInfo category) {
            CategoryPageFragment fragment = new CategoryPageFragment();
            Bundle args = new Bundle();
            args.putSerializable("PicCategoryInfo", category);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void initLayout() {
            // The parent's setup runs first, and the listener set afterwards is the one that
            // stays, since a GridView keeps only its last item-click listener.
            super.initLayout();
            ((GridView) getViewById(rootView, R.id.gv_album_images)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, AddZeroImageActivity.class);
                    // The list is copied into a new ArrayList for the extra, so the preview gets a
                    // snapshot. Position indexes into it, and the same entry's image_id is sent as
                    // a string; tapping the third picture sends position 2 and
                    // images.get(2).image_id.
                    intent.putExtra("imagelist", new ArrayList<>(images));
                    intent.putExtra("position", position);
                    intent.putExtra("album_id", albumId());
                    intent.putExtra("image_id", String.valueOf(images.get(position).image_id));
                    startActivity(intent);
                }
            });
        }

        @Override
        protected String albumId() {
            return ((PicCategoryInfo) getArguments().getSerializable("PicCategoryInfo")).id;
        }

        @Override
        protected void addImage() {
            ActionDialogHelper.getInstance().createActionDialog(mActivity, new ActionDialogHelper.OnActionItemSelectedListener() {
                @Override
                public void onActionItemSelected(int pos, String item) {
                    // Index 0 is the first label, the camera; any other index, here only 1, opens
                    // the gallery. Both branches cast mActivity, so the host must be
                    // CategoryImageActivity or a ClassCastException is thrown.
                    if (pos == 0) {
                        ((CategoryImageActivity) mActivity).takePhoto();
                    } else {
                        ((CategoryImageActivity) mActivity).openSelector();
                    }
                }
            }, getString(R.string.card_action_photo), getString(R.string.card_action_gallery));
        }
    }
}
