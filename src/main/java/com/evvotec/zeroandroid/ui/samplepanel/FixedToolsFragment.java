/*
 * Shows a tools panel with two horizontal lists, one of fonts and one of panel backgrounds, each
 * filled from a POST request to the app API. initLayout sets up both RecyclerViews, starts both
 * requests and selects the text tab. The responses are converted through DataUtils and given to
 * FontsDownloadRecyclerAdapter and TextBgAdapter. Both adapters report taps back through mHandler,
 * which passes the chosen font or background on to the FragmentInterface set by the owner.
 * showTools switches which list container is visible and which tab label is selected.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talberen.layerpanel.fragments.FragmentInterface;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.datas.DataUtils;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.datas.model.ThemePanelInfo;
import com.evvotec.zeroandroid.datas.model.TypeFaceInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.text.TextBgAdapter;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FixedToolsFragment extends BaseFragment{


    @BindView(R.id.ll_text_bg)
    LinearLayout layoutBg;

    /**
     * By the code below, mRecyclerView shows backgrounds and mRecyclerView1 shows fonts.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerView1)
    RecyclerView mRecyclerView1;
    @BindView(R.id.layout_textfonts)
    LinearLayout layoutFonts;
    @BindView(R.id.textPanel)
    TextView textPanel;
    @BindView(R.id.bgPanel)
    TextView bgPanel;

    public View rootView;

    @OnClick({R.id.imagePanel, R.id.textPanel,R.id.bgPanel})
    void showTools(TextView textView){
        switch (textView.getId()){
            case R.id.imagePanel:
                layoutFonts.setVisibility(View.GONE);
                layoutBg.setVisibility(View.GONE);
                break;
            case R.id.textPanel:
                layoutFonts.setVisibility(View.VISIBLE);
                layoutBg.setVisibility(View.GONE);
                textPanel.setSelected(true);
                bgPanel.setSelected(false);
                break;
            case R.id.bgPanel:
                layoutFonts.setVisibility(View.GONE);
                layoutBg.setVisibility(View.VISIBLE);
                textPanel.setSelected(false);
                bgPanel.setSelected(true);
                break;
        }
    }

    private FragmentInterface mFragmentInterface;

    /**
     * Receives the font and background choices that mHandler passes on.
     */
    public void setFragmentInterface(FragmentInterface fragmentInterface) {
        mFragmentInterface = fragmentInterface;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_fixed_sample_tools_panel;
    }

    @Override
    protected void initLayout() {
        // Each RecyclerView gets its own LayoutManager, because RecyclerView does not let one
        // LayoutManager be attached to two views.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView1.setLayoutManager(linearLayoutManager);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager2);
        // Both requests return at once, and each list stays empty until its callback installs an
        // adapter.
        loadFontsData(1);
        loadBgData(1);
        // performClick runs showTools through the bound listener, so the panel opens on the font
        // list with textPanel selected.
        textPanel.performClick();
    }

    @Override
    protected void initLogic() {

    }

    public void loadFontsData(int page) {
        // The request is tagged with this fragment so it can be grouped for cancellation by tag.
        // Any response code other than 200 is ignored, and the font list stays as it was.
        OkGo.<SuperModel<ArrayList<TypeFaceInfo>>>post(ApiHelper.getInstance().getUrl("Font/getTypeface"))//
                .tag(this)//
                .execute(new JsonCallback<SuperModel<ArrayList<TypeFaceInfo>>>() {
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

    /**
     * 获取背景列表
     */
    private void loadBgData(int page) {
        // Asks for the given page with up to 30 entries per page; only code 200 updates the list.
        OkGo.<SuperModel<ThemePanelInfo>>post(ApiHelper.getInstance().getUrl("Theme/getThemePanelBg"))//
                .tag(this)//
                .params("androidbg", "android")
                .params("page_current", page)
                .params("page_size", 30)
                .execute(new JsonCallback<SuperModel<ThemePanelInfo>>() {
                    @Override
                    public void onSuccess(SuperModel<ThemePanelInfo> model, Call call, Response response) {
                        if (model.code == 200)
                            upDataUI(model.data.panel_bg_list);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                    }
                });
    }



    /**
     * Places one fixed placeholder entry at index 0, ahead of the converted server entries, so
     * position 0 of the background adapter is always that entry.
     */
    private void upDataUI(List<DPanelBgInfo> panel_bg_list) {
        List<DPanelBgInfo> bglist = DataUtils.getInstance().getDPanelBgInfos(panel_bg_list);
        ArrayList<DPanelBgInfo> list = new ArrayList<>();
        DPanelBgInfo dPanelBgInfo = new DPanelBgInfo();
        dPanelBgInfo.setZero_panel_bg_preview("http://cdn.example/loading.png");
        dPanelBgInfo.setBg_image_for_ios("http://cdn.example/loading.png");
        list.add(dPanelBgInfo);
        list.addAll(bglist);
        try {
            // If building the adapter throws, the error is logged and the previous adapter stays
            // in place.
            TextBgAdapter mAdapter2 =new TextBgAdapter(mActivity, list,mHandler);
            mRecyclerView.setAdapter(mAdapter2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void UpDataUI(ArrayList<TypeFaceInfo> typeFaceInfos) {
        ArrayList<DFontInfo> dFontInfoList = DataUtils.getInstance().getDFontInfos(typeFaceInfos);
        // unbind sets this field to null, so a response that arrives after the view is gone
        // returns here, after the conversion above has already run.
        if (mRecyclerView1 == null) {
            return;
        }
        FontsDownloadRecyclerAdapter mAdapter = new FontsDownloadRecyclerAdapter(mRecyclerView1, getActivity(), dFontInfoList, mHandler);
        mRecyclerView1.setAdapter(mAdapter);
        mRecyclerView1.setVisibility(View.VISIBLE);
    }

    /**
     * The Handler is created without a Looper argument, so it delivers on the thread that
     * constructed the fragment. msg.obj goes through String.valueOf, so a null payload arrives as
     * the text "null".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // change typeface
                case 274:
                    mFragmentInterface.setTypeface(String.valueOf(msg.obj));
                    break;
                // set overlap background
                case 275:
                    if (mFragmentInterface != null) {
                        mFragmentInterface.setOverlapBg(String.valueOf(msg.obj));
                    }
                    break;
            }
        }
    };
}
