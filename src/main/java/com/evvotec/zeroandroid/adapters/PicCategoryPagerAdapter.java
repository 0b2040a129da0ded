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
import com.evvotec.zeroandroid.ui.image.selectpic.PictureAdapter;
import com.evvotec.zeroandroid.activitys.image.AddZeroImageActivity;
import com.evvotec.zeroandroid.activitys.image.CategoryImageActivity;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.datas.bean.AlbumDetailData;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.datas.model.PicCategoryInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.utils.ActionDialogHelper;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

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
        return CategoryPageFragment.newInstance(mCategory);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategory.content;
    }

    public static class CategoryPageFragment extends BaseFragment {
        private PicCategoryInfo category;
        private ArrayList<ImageInfo> images = new ArrayList<>();

        public static CategoryPageFragment newInstance(PicCategoryInfo category) {
            CategoryPageFragment fragment = new CategoryPageFragment();
            Bundle args = new Bundle();
            args.putSerializable("PicCategoryInfo", category);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected int getContentView() {
            return R.layout.fragment_album;
        }

        @Override
        protected void initLayout() {
            category = (PicCategoryInfo) getArguments().getSerializable("PicCategoryInfo");
            ((GridView) getViewById(rootView, R.id.gv_album_images)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, AddZeroImageActivity.class);
                    intent.putExtra("imagelist", images);
                    intent.putExtra("position", position);
                    intent.putExtra("album_id", category.id);
                    intent.putExtra("image_id", String.valueOf(images.get(position).image_id));
                    startActivity(intent);
                }
            });
            getViewById(rootView, R.id.tv_add_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionDialogHelper.getInstance().createActionDialog(mActivity, new ActionDialogHelper.OnActionItemSelectedListener() {
                        @Override
                        public void onActionItemSelected(int pos, String item) {
                            if (pos == 0) {
                                ((CategoryImageActivity) mActivity).takePhoto();
                            } else {
                                ((CategoryImageActivity) mActivity).openSelector();
                            }
                        }
                    }, getString(R.string.card_action_photo), getString(R.string.card_action_gallery));
                }
            });
        }

        @Override
        protected void initLogic() {
            OkGo.<SuperModel<AlbumDetailData>>post(ApiHelper.getInstance().getUrl("Album/getAlbumDetail"))
                    .tag(this)
                    .params("album_id", category.id)
                    .params("page_current", 1)
                    .params("page_size", 30)
                    .execute(new JsonCallback<SuperModel<AlbumDetailData>>() {
                        @Override
                        public void onSuccess(SuperModel<AlbumDetailData> model, Call call, Response response) {
                            if (model.code == 200 && model.data.album_image_list != null && rootView != null) {
                                images = new ArrayList<>(model.data.album_image_list);
                                List<String> urls = new ArrayList<>();
                                for (ImageInfo image : images) {
                                    urls.add(image.image_url);
                                }
                                ((GridView) getViewById(rootView, R.id.gv_album_images)).setAdapter(new PictureAdapter(mActivity, urls));
                            }
                        }
                    });
        }
    }
}
