/*
 * Drives a text-editing panel with three tabs (font, size, background) for LongTextActivity.
 * initLayout binds the tab buttons, the size seek bar, a six-column background grid loaded from
 * DbManager and a font pager, then selects the font tab and requests the font list from the
 * server. The grid and pager adapters share mHandler. Message 274 sets the typeface on the host
 * activity. Message 275 shows a toast tinted with arg1 and forwards obj as event 273. Size changes
 * go straight out as event 265 through EventBusUtils.
 */
package com.evvotec.zeroandroid.fragments;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.FontPager;
import com.evvotec.zeroandroid.base.BaseFragment;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusUtils;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.datas.model.TypeFaceInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.text.TextBgAdapter;
import com.evvotec.zeroandroid.views.CircleIndicator;
import com.evvotec.zeroandroid.views.ZeroSeekBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 说明：文本编辑编辑界面
 */
public class CtrlPanelFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tab headers; clicking one shows its matching control panel below.
     */
    private RelativeLayout textFont;
    private RelativeLayout textSize;
    private RelativeLayout textBg;

    private LinearLayout textFontCtrl;
    private RelativeLayout textSizeCtrl;
    private LinearLayout textBgCtrl;

    /**
     * Underline views under the three tabs; onClick keeps exactly one of them visible.
     */
    private View bottom0;
    private View bottom1;
    private View bottom2;
    private RecyclerView mRecyclerView2;

    ViewPager mViewPager;
    CircleIndicator mCircleIndicator;

    /**
     * Created without a Looper, so it uses the thread that builds the fragment. It receives
     * messages from TextBgAdapter and FontPager.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Casts the host to LongTextActivity, so this message only works when the panel
                // sits in that activity. The obj is passed through String.valueOf, so a null obj
                // becomes the text "null".
                case 274:
                    ((LongTextActivity) getActivity()).setTypeface(String.valueOf(msg.obj));
                    break;
                case 275:
                    // The toast's own view is recolored with arg1, giving a preview of the tapped
                    // background color.
                    Toast toast = Toast.makeText(mActivity, "背景", Toast.LENGTH_SHORT);
                    View view = toast.getView();
                    view.setBackgroundColor(msg.arg1);
                    toast.show();
                    // Forwards the message object as event 273 with an empty string argument.
                    EventBusUtils.getInstance().postEventBus(273, msg.obj, "");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.layout_tools_action;
    }

    @Override
    protected void initLayout() {


        textFont = (RelativeLayout) getViewById(rootView, R.id.rl_text_font);
        textSize = (RelativeLayout) getViewById(rootView, R.id.rl_text_size);
        textBg = (RelativeLayout) getViewById(rootView, R.id.rl_text_bg);
        textFont.setOnClickListener(this);
        textSize.setOnClickListener(this);
        textBg.setOnClickListener(this);

        textFontCtrl = (LinearLayout) getViewById(rootView, R.id.ll_text_font);
        textSizeCtrl = (RelativeLayout) getViewById(rootView, R.id.ll_text_size);
        textBgCtrl = (LinearLayout) getViewById(rootView, R.id.ll_text_bg);
        textFontCtrl.setOnClickListener(this);
        textSizeCtrl.setOnClickListener(this);
        textBgCtrl.setOnClickListener(this);

        bottom0 = getViewById(rootView, R.id.bottom_line_0);
        bottom1 = getViewById(rootView, R.id.bottom_line_1);
        bottom2 = getViewById(rootView, R.id.bottom_line_2);

        mRecyclerView2 = (RecyclerView) getViewById(rootView, R.id.recyclerView2);

        mViewPager = (ViewPager) getViewById(rootView, R.id.pager_panel);
        mCircleIndicator = (CircleIndicator) getViewById(rootView, R.id.indicator_default);

        final ZeroSeekBar seekBar = (ZeroSeekBar) getViewById(rootView, R.id.sb_textsize);
        // Starts at the midpoint, for example 50 when max is 100. This runs before the listener is
        // set, so no 265 event is posted on startup.
        seekBar.setProgress(seekBar.getMax() / 2);
        // Every progress change, whether from the user or from setProgress, posts event 265 with a
        // null object and the progress as a string.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                //进度变化时的回调
                EventBusUtils.getInstance().postEventBus(265, null, progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //开始触摸的回调
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //停止触摸的回调
            }
        });
        getViewById(rootView, R.id.iv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting to the midpoint goes through the listener above, so it also posts
                // event 265 with the midpoint value.
                seekBar.setProgress(seekBar.getMax() / 2);

            }
        });


        //初始化数据第二部分
        GridLayoutManager linearLayoutManager2 = new GridLayoutManager(mActivity, 6);
        // Six columns per row, scrolling vertically.
        linearLayoutManager2.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView2.setLayoutManager(linearLayoutManager2);
        // Background entries come from the local database. The handler is passed along so the
        // adapter can post messages back to this fragment.
        List<DPanelBgInfo> bglist = DbManager.getInstance().getAllPanelBg();
        TextBgAdapter mAdapter2 = new TextBgAdapter(mActivity, bglist,
                mHandler);
        mRecyclerView2.setAdapter(mAdapter2);
        mRecyclerView2.setVisibility(View.VISIBLE);

        FontPager fontPager = new FontPager(getActivity(), mHandler);
        mViewPager.setAdapter(fontPager);
        mCircleIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // The off-screen limit equals the page count, so every font page stays built while
        // swiping.
        mViewPager.setOffscreenPageLimit(fontPager.getCount());

        mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs the font branch of onClick, so the panel opens on the font tab with its underline
        // shown.
        textFont.performClick();
        loadData(1);
    }

    @Override
    protected void initLogic() {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_text_font:
                textFontCtrl.setVisibility(View.VISIBLE);
                textSizeCtrl.setVisibility(View.GONE);
                textBgCtrl.setVisibility(View.GONE);

                bottom0.setVisibility(View.VISIBLE);
                bottom1.setVisibility(View.GONE);
                bottom2.setVisibility(View.GONE);
                break;
            case R.id.rl_text_size:
                textFontCtrl.setVisibility(View.GONE);
                textSizeCtrl.setVisibility(View.VISIBLE);
                textBgCtrl.setVisibility(View.GONE);

                bottom0.setVisibility(View.GONE);
                bottom1.setVisibility(View.VISIBLE);
                bottom2.setVisibility(View.GONE);
                break;
            case R.id.rl_text_bg:
                textFontCtrl.setVisibility(View.GONE);
                textSizeCtrl.setVisibility(View.GONE);
                textBgCtrl.setVisibility(View.GONE);

                bottom0.setVisibility(View.GONE);
                bottom1.setVisibility(View.GONE);
                bottom2.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * 加载服务器中的字体列表
     *
     * @param type 类型
     */
    private void loadData(final int type) {

        ApiHelper apiHelper = ApiHelper.getInstance();
        // The URL comes from ApiHelper and the request is tagged with this fragment, which lets
        // OkGo requests be cancelled by that tag.
        PostRequest postRequest = OkGo.post(apiHelper.getUrl("Font/getTypeface"));
        postRequest.tag(this).execute(new JsonCallback<SuperModel<ArrayList<TypeFaceInfo>>>() {

            @Override
            public void onSuccess(SuperModel<ArrayList<TypeFaceInfo>> model, Call call, Response response) {
                // Only response code 200 reaches UpDataUI; any other code is dropped silently.
                if (model.code == 200) {
                    UpDataUI(model.data);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Errors are left to JsonCallback's own handling.
                super.onError(call, response, e);
            }

        });
    }

    private void UpDataUI(ArrayList<TypeFaceInfo> data) {

    }
}
