/*
 * Screen that fetches every ad with an OkGo POST and pages through them in a JazzyViewPager. With
 * response code 200 it builds an AdPageAdapter and keeps a "current/total" label in step with the
 * selected page. Any other code or a request error only shows a toast, and the back button closes
 * the screen.
 */
package com.evvotec.zeroandroid.ui.ad;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.bean.ZeroAdInfoModel;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;
import com.lzy.okgo.OkGo;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class AdShowActivity extends BaseActivity {
    @BindView(R.id.view_pager)
    JazzyViewPager viewPager;
    AdPageAdapter adapter;
    @BindView(R.id.share)
    TextView shareActon;
    @BindView(R.id.tv_page_indicator)
    TextView pageIndicator;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_ad_show;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        shareActon.setVisibility(View.GONE);
        // The URL is absolute, so getUrl passes it through HostSetting.rebase rather than
        // prefixing HOST_ZERO; tag(this) attaches this activity to the request as its OkGo tag.
        OkGo.post(ApiHelper.getInstance().getUrl("http://ad.app-backend.example/index.php/AdSystem/ZeroAd/getAllZeroAd"))
                .tag(this)
                .execute(new JsonCallback<SuperModel<ZeroAdInfoModel>>() {
                    @Override
                    public void onSuccess(SuperModel<ZeroAdInfoModel> model, Call call, Response response) {
                        // Only code 200 builds the pager; other codes and request errors show the
                        // same toast.
                        if (model.code == 200) {
                            loadPage(model.data);
                        } else {
                            Toast.makeText(mActivity, "数据错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(mActivity, "数据错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void loadPage(ZeroAdInfoModel zeroAdModel) {
        List<ZeroAdInfoModel.ZeroAdBox> zeroAdInfos = zeroAdModel.zeroAdList;
        adapter = new AdPageAdapter(viewPager, mActivity, zeroAdInfos);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one built.
        viewPager.setOffscreenPageLimit(3);
        // The change listener is attached after setCurrentItem(0), so the first label is written
        // here directly.
        pageIndicator.setText("1" + "/" + adapter.getCount());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions start at zero, so position 2 of 5 pages shows "3/5".
                pageIndicator.setText((position + 1) + "/" + adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick(R.id.back)
    void finishActivity() {
        finish();
    }
}
