/*
 * Shows a single pager page holding a four-column font grid that fills itself from the server.
 * instantiateItem inflates the page, configures the RecyclerView and starts a POST for the
 * typeface list. When the response code is 200, UpDataUI converts the list through DataUtils and
 * installs a new FontsDownloadRecyclerAdapter, passing it the Handler given to the constructor.
 * The RecyclerView is shared through a field, so the result always lands in the page inflated most
 * recently.
 */
package com.evvotec.zeroandroid.adapters;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.DataUtils;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.TypeFaceInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.samplepanel.FontsDownloadRecyclerAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class FontPager extends PagerAdapter {
    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * Set by instantiateItem and read later by UpDataUI from the network callback.
     */
    RecyclerView mRecyclerView;
    private Handler toolsHandler;


    /**
     * Builds a fresh adapter on every successful load and only then makes the list visible.
     */
    private void UpDataUI(ArrayList<TypeFaceInfo> typeFaceInfos) {
        ArrayList<DFontInfo> dFontInfoList = DataUtils.getInstance().getDFontInfos(typeFaceInfos);
        FontsDownloadRecyclerAdapter mAdapter = new FontsDownloadRecyclerAdapter(mRecyclerView, mContext, dFontInfoList, toolsHandler);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    public FontPager(Activity context, Handler mHandler) {
        this.mContext = context;
        mInflater = LayoutInflater
                .from(context);
        this.toolsHandler = mHandler;
    }

    /**
     * Tagging the request with this pager lets OkGo cancel it by tag. Any code other than 200
     * leaves the list unset and hidden.
     */
    private void loadFontsData(final int index) {
        ((PostRequest) OkGo.post(ApiHelper.getInstance().getUrl("Font/getTypeface")).
                tag(this)).
                execute(new JsonCallback<SuperModel<ArrayList<TypeFaceInfo>>>() {
                    @Override
                    public void onSuccess(SuperModel<ArrayList<TypeFaceInfo>> model, Call call, Response response) {
                        if (model.code == 200) {
                            UpDataUI(model.data);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }

    @Override
    public int getCount() {
        // Exactly one page.
        return 1;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View jView = mInflater.inflate(R.layout.item_pager_fonts, null);
        mRecyclerView = (RecyclerView) jView.findViewById(R.id.recyclerView);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 4);
        linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        loadFontsData(1);
        // -1 for both width and height is MATCH_PARENT, so the page fills the container.
        container.addView(jView, -1, -1);
        return jView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
