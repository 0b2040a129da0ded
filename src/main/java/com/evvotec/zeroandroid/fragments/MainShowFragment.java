/*
 * Shows one main-panel card built from a serialized MainPanelModel and opens a matching screen
 * when its title is tapped. newInstance stores the model in the arguments under "test". initData
 * sizes the card from saved preferences, reads the model back into panelModel and fills in the
 * image and title. typeGoto relies on panelModel, so a tap works only after initData has run.
 */
package com.evvotec.zeroandroid.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.fixedpanel.FixedPanelActivity;
import com.evvotec.zeroandroid.activitys.longtext.LongTextActivity;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.CustomPanelConfigModel;
import com.evvotec.zeroandroid.datas.model.MainPanelModel;
import com.evvotec.zeroandroid.utils.PreferenceUtils;

/**
 * 主面板显示fragment
 * 该Fragment主要功能：
 * 1.根据序列化的对象来初始化 主显示面板的 Fragment
 */


public class MainShowFragment extends BaseFragment {
    //Fragment对应的Model
    private MainPanelModel panelModel;

    @Bind(R.id.card_view)
    FrameLayout cardView;
    @Bind(R.id.textview)
    TextView test;
    @Bind(R.id.iv_show_image)
    ImageView mImageView;
    /**
     * Holds the intent from the latest tap; each typeGoto call replaces it.
     */
    Intent intent;


    /**
     * 主显示面板整体跳转
     **/
    @OnClick(R.id.textview)
    void typeGoto() {
        // Page indexes 0 and 1 both open FixedPanelActivity, passing a CustomPanelConfigModel
        // built from the page type under "panelconfig". Index 2 opens LongTextActivity with no
        // extras.
        switch (panelModel.getPageIndex()) {
            case 0:
                intent = new Intent(activity, FixedPanelActivity.class);
                intent.putExtra("panelconfig", new CustomPanelConfigModel(panelModel.getPageType()));
                break;
            case 1:
                intent = new Intent(activity, FixedPanelActivity.class);
                intent.putExtra("panelconfig", new CustomPanelConfigModel(panelModel.getPageType()));
                break;
            case 2:
                intent = new Intent(activity, LongTextActivity.class);
                break;
        }
        startActivity(intent);
    }

    public static MainShowFragment newInstance(MainPanelModel str) {
        MainShowFragment fragment = new MainShowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("test", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_panel;
    }

    @Override
    protected void initData() {
        //初始化编辑卡片的大小
        int cardHeight = PreferenceUtils.getInt("main_card_h", -1);
        // Both sizes fall back to -1, which as a layout size equals MATCH_PARENT, so a size that
        // was never saved fills the parent in that direction.
        int cardWidth = PreferenceUtils.getInt("main_card_w", -1);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(cardWidth, cardHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        cardView.setLayoutParams(lp);
        // Reads back the model that newInstance stored under the same "test" key.
        panelModel = (MainPanelModel) getArguments().getSerializable("test");
        mImageView.setImageResource(panelModel.getPageShowImageRes());
        test.setText(panelModel.getPageName());
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onEventAsync(EventBusModel eventBusModel) {

    }
}
