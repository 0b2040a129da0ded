/*
 * Shows a panel of tools with a horizontal font list and a horizontal background list, switched by
 * tab views. onCreateView registers with the event bus, inflates and binds the layout, and sets up
 * both lists. It then sends two requests through RequestManager and selects the text tab. Replies
 * arrive on fontHandler and panelBgHandler as message code 501; the models are mapped and shown
 * through adapters that post back to fontHandler, which forwards item strings to the
 * FixedToolsListener. onDestroyView unregisters and unbinds, so late replies find null views and
 * are dropped.
 */
package com.talberen.layerpanel.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.FontListAdapter;
import com.evvotec.zeroandroid.adapters.PanelBgAdapter;
import com.evvotec.zeroandroid.datas.ModelMapper;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.datas.model.ThemePanelModel;
import com.evvotec.zeroandroid.datas.model.TypeFaceInfo;
import com.evvotec.zeroandroid.datas.model.TypeFaceModel;

import java.util.ArrayList;
import java.util.List;

public class FixedToolsFragment extends Fragment implements EventBusHelper.EventBusListener {

    public View rootView;
    @Bind(R.id.ll_text_bg)
    LinearLayout layoutBg;
    @Bind(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.recyclerView1)
    RecyclerView mRecyclerView1;
    @Bind(R.id.layout_textfonts)
    LinearLayout layoutFonts;
    @Bind(R.id.textPanel)
    TextView textPanel;
    @Bind(R.id.bgPanel)
    TextView bgPanel;
    /**
     * This listener receives the item strings that fontHandler takes from adapter messages.
     */
    private FixedToolsListener callback;

    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment. It handles
     * font replies and the item messages from both adapters.
     */
    private Handler fontHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    // A reply can land after onDestroyView has unbound the views, and skipping it
                    // here avoids using a null list.
                    if (mRecyclerView1 == null) {
                        break;
                    }
                    TypeFaceModel model = (TypeFaceModel) msg.obj;
                    showFonts(model.data);
                    break;
                case 274:
                    // String.valueOf turns a null msg.obj into the text "null" rather than
                    // failing.
                    callback.onItemSelected(String.valueOf(msg.obj));
                    break;
                case 275:
                    if (callback != null) {
                        callback.onItemApplied(String.valueOf(msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * This handler handles only the background request reply.
     */
    private Handler panelBgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    // This check is for the same late-reply case as in fontHandler.
                    if (mRecyclerView == null) {
                        break;
                    }
                    ThemePanelModel model = (ThemePanelModel) msg.obj;
                    showPanelBgs(model.data.panel_bg_list);
                    break;
                default:
                    break;
            }
        }
    };

    public FixedToolsFragment() {
        // Required empty public constructor
    }

    /**
     * textPanel and bgPanel each show their own layout and mark their tab as selected. imagePanel
     * hides both layouts but leaves the selected state unchanged.
     */
    @OnClick({R.id.textPanel, R.id.bgPanel, R.id.imagePanel})
    void showTools(TextView view) {
        switch (view.getId()) {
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
            case R.id.imagePanel:
                layoutFonts.setVisibility(View.GONE);
                layoutBg.setVisibility(View.GONE);
                break;
        }
    }

    public void setCallback(FixedToolsListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listener is registered before inflating and stays active until onDestroyView
        // unregisters it.
        registerEventBus();
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding must run before initRecyclerViews, which dereferences the bound fields.
        ButterKnife.bind(this, rootView);
        initRecyclerViews();
        initExtras();

        return rootView;
    }

    private void initExtras() {


    }

    private void initRecyclerViews() {
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView1.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager1);
        // Both replies arrive later, on the handlers, not during this call.
        requestFonts(1);
        requestPanelBgs(1);
        // performClick goes through the bound listener, so the panel opens with the font layout
        // visible and textPanel selected.
        textPanel.performClick();
    }

    private void showPanelBgs(List<DPanelBgInfo> details) {
        // The fixed placeholder comes first, so adapter positions are one ahead of the mapped
        // list. For example, 3 mapped backgrounds give 4 items, and position 1 is the first mapped
        // entry.
        List<DPanelBgInfo> beans = ModelMapper.getInstance().mapPanelBgs(details);
        ArrayList<DPanelBgInfo> data1 = new ArrayList<>();
        // placeholder entry shown first in the background list
        DPanelBgInfo x = new DPanelBgInfo();
        x.setZero_panel_bg_preview("http://cdn.example/loading.png");
        x.setBg_image_for_ios("http://cdn.example/loading.png");
        data1.add(x);
        data1.addAll(beans);
        // The adapter receives fontHandler rather than panelBgHandler, so any messages it posts go
        // through fontHandler's cases.
        PanelBgAdapter typeFaceAdapter = new PanelBgAdapter(getActivity(), data1, fontHandler);
        mRecyclerView.setAdapter(typeFaceAdapter);
    }

    private void registerEventBus() {
        //关注事件总线
        EventBusHelper.getInstance().addListener(this);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消事件监听，注销fragment
        EventBusHelper.getInstance().unregister(this);

        //解除触发器与view的绑定
        ButterKnife.unbind(this);
    }

    /**
     * The method is public and not final, so a subclass can supply another layout as long as it
     * has the same view ids.
     */
    public int getLayoutId() {
        return R.layout.fragment_fixed_sample_tools_panel;
    }

    @Override
    public void onEventAsync(EventBusModel busModel) {

    }

    private void requestFonts(int style) {
        // Code 209 and the handler tell RequestManager where to deliver the reply. No extra string
        // arguments are sent.
        RequestManager.getInstance().request(getActivity(), fontHandler, 209, style, new String[0], null);
    }

    private void requestPanelBgs(int id) {
        RequestManager.getInstance().request(getActivity(), panelBgHandler, 213, id, new String[0], null);
    }

    private void showFonts(ArrayList<TypeFaceInfo> typeFace) {
        // The list is made visible only once its adapter is attached.
        ArrayList<DFontInfo> data = ModelMapper.getInstance().mapFonts(typeFace);
        FontListAdapter typeFaceAdapter = new FontListAdapter(mRecyclerView1, getActivity(), data, fontHandler);
        mRecyclerView1.setAdapter(typeFaceAdapter);
        mRecyclerView1.setVisibility(View.VISIBLE);

    }

}
