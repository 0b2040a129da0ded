/*
 * Shows one panel choice as a card with an image and a name, taken from the MainPanelModel that
 * newInstance stores in the fragment arguments and initLayout reads back. Tapping the card asks
 * the host MainActivity for storage permission. For page indexes 0 and 1 it then opens
 * FixedPanelActivity with a CustomPanelConfigModel built from the model's type, and for index 2 it
 * opens LongTextActivity. The click handler reads the model field, so initLayout must have run
 * before any tap.
 */
package com.evvotec.zeroandroid.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.datas.model.MainPanelModel;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.CustomPanelConfigModel;
import com.evvotec.zeroandroid.ui.samplepanel.FixedPanelActivity;

public class MainShowFragment extends BaseFragment {


    @BindView(R.id.iv_show_image)
    ImageView mImageView;
    @BindView(R.id.textview)
    TextView test;
    private MainPanelModel mMainPanelModel;
    @BindView(R.id.card_view)
    FrameLayout cardView;
    /**
     * Each click overwrites this Intent in the switch before starting it.
     */
    Intent intent;


    @OnClick(R.id.card_view)
    void typeGoto() {
        ((MainActivity) mActivity).requestSDPermission();
        // The host must be a MainActivity for the cast above to work. The permission request is
        // not awaited, so the launch follows straight after it. Indexes 0 and 1 differ only in the
        // type carried in the "panelconfig" extra, which FixedPanelActivity reads in init.
        switch (mMainPanelModel.getPageIndex()) {
            case 0:
                intent = new Intent(mActivity, FixedPanelActivity.class);
                intent.putExtra("panelconfig", new CustomPanelConfigModel(mMainPanelModel.getPageType()));
                break;
            case 1:
                intent = new Intent(mActivity, FixedPanelActivity.class);
                intent.putExtra("panelconfig", new CustomPanelConfigModel(mMainPanelModel.getPageType()));
                break;
            case 2:
                intent = new Intent(mActivity, LongTextActivity.class);
                break;
        }
        startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_panel;
    }

    public static MainShowFragment newInstance(MainPanelModel index) {
        MainShowFragment mPanelFragment = new MainShowFragment();
        Bundle bundle = new Bundle();
        // The model is stored under the "test" key, which initLayout reads back, so MainPanelModel
        // must be Serializable.
        bundle.putSerializable("test", index);
        mPanelFragment.setArguments(bundle);
        return mPanelFragment;
    }

    @Override
    protected void initLayout() {
        // Restores the model passed to newInstance and fills the bound image and name views from
        // it.
        mMainPanelModel = (MainPanelModel) getArguments().getSerializable("test");
        mImageView.setImageResource(mMainPanelModel.getPageShowImageRes());
        test.setText(mMainPanelModel.getPageName());
    }

    @Override
    protected void initLogic() {

    }
}
