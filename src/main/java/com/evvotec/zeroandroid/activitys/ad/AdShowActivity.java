/*
 * Shows a swipeable set of ads fetched through RequestManager, with a "current/total" page label.
 * initView hides the share action and starts the request, passing the activity's handler. When a
 * message with what 501 arrives, its payload is treated as a ZeroAdModel and handed to showAds.
 * showAds builds the pager adapter from the model's ad list and keeps the label in step with page
 * changes.
 */
package com.evvotec.zeroandroid.activitys.ad;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapter.AdPagerAdapter;
import com.evvotec.zeroandroid.base.MainBaseActivity;
import com.evvotec.zeroandroid.datas.RequestManager;
import com.evvotec.zeroandroid.datas.model.ZeroAdModel;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.List;

public class AdShowActivity extends MainBaseActivity {
    AdPagerAdapter adapter;

    @Bind(R.id.view_pager)
    JazzyViewPager viewPager;
    @Bind(R.id.tv_page_indicator)
    TextView pageIndicator;
    @Bind(R.id.share)
    TextView shareActon;

    @OnClick(R.id.iv_back)
    void finishActivity() {
        finish();
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity, the main
     * thread, where showAds may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 501:
                    // Assumes every 501 message carries a ZeroAdModel; messages with any other
                    // what code are ignored.
                    ZeroAdModel model = (ZeroAdModel) msg.obj;
                    showAds(model);
                    break;
                default:
                    break;
            }
        }
    };

    private void showAds(ZeroAdModel model) {
        // model.data must be non-null here, or this dereference throws.
        List<ZeroAdModel.ZeroAdBox> ads = model.data.zeroAdList;
        adapter = new AdPagerAdapter(viewPager, currentActivity, ads);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(3);
        // Page 0 is selected first, so the label starts at "1/N", e.g. "1/5" for five ads.
        pageIndicator.setText(1 + "/" + adapter.getCount());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // position is zero-based, so selecting the third of five pages shows "3/5".
                pageIndicator.setText((position + 1) + "/" + adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ad_show;
    }

    @Override
    protected void initView() {
        shareActon.setVisibility(View.GONE);
        // handler is passed so the result comes back as a message; the ads appear only when a
        // what-501 message reaches handleMessage.
        RequestManager.getInstance().request(currentActivity, handler, 226, 0, new String[]{"v1"},
                null);
    }

    @Override
    protected void initData() {

    }
}
