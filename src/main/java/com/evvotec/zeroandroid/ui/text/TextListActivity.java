/*
 * Lists the texts of one category in pages fetched from a server, with pull-to-refresh and loading
 * of further pages when the list is scrolled to its end. Tapping selects a single row and unlocks
 * an OK button that opens an editor with that row's text. Network callbacks post to a Handler: 501
 * carries a loaded page, 502 ends the refresh spinner after a failure, and MSG_LOAD_NEXT asks for
 * the next page. currentPage tells onDataLoaded whether to replace the adapter data (1) or append
 * to it (2). Selection is kept in selectedPosition, hasSelection and isAnimating, which the fade
 * animations set when they end and which any scroll clears.
 */
package com.evvotec.zeroandroid.ui.text;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.custompanel.CustomPanelActivity;
import com.evvotec.zeroandroid.adapters.TextListAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.bean.TextListData;
import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.TextListInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.FixedPanelActivity;
import com.evvotec.zeroandroid.utils.Remember;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.evvotec.zeroandroid.views.LoadingFooter;
import com.lzy.okgo.OkGo;
import com.socks.library.KLog;
import com.twotoasters.jazzylistview.JazzyListView;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TextListActivity extends BaseActivity
        implements View.OnClickListener
{
    /**
     * Sent by the scroll listener and handled by calling loadNextPage on the handler's thread.
     */
    private static final int MSG_LOAD_NEXT = 258;
    private SwipeRefreshLayout refreshLayout;
    private JazzyListView listView;
    private TextListAdapter adapter;
    private RelativeLayout bottomLayout;
    /**
     * init overwrites this with the "fid" extra, which is null when the launching intent lacks it.
     */
    private String categoryId = "1";
    private TextView okButton;
    private LoadingFooter footerView;
    /**
     * -1 means no row is selected; otherwise it holds the adapter position of the shifted row.
     */
    private int selectedPosition = -1;
    /**
     * A mode flag rather than a page number: 1 after a refresh, 2 for any later page; the real
     * page requested is nextPage.
     */
    private int currentPage;
    private int nextPage;
    /**
     * Holds the page info of the most recent response; its page_next gives the page to fetch next,
     * with -1 meaning there are no more.
     */
    private PageInfo pageInfo;
    /**
     * The previous getScrollOffset result, compared against the current one to tell the scroll
     * direction.
     */
    private int lastScrollOffset = 0;
    /**
     * How far a selected row is pushed right, 24 dp converted to pixels in initView.
     */
    private float slideDistance;
    private boolean hasSelection = false;
    private boolean isScrolling = false;
    /**
     * While true, selectPosition ignores taps so that overlapping selection animations cannot
     * start.
     */
    private boolean isAnimating = false;
    /**
     * Row heights by adapter position, recorded whenever a row is the first visible one;
     * getScrollOffset sums them.
     */
    private Dictionary<Integer, Integer> positionHeights = new Hashtable<>();
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // page_info is stored before onDataLoaded runs, so a later loadNextPage sees this
                // page's page_next.
                case 501:
                    TextListData model = (TextListData)msg.obj;
                    TextListActivity.this.pageInfo = model.page_info;
                    TextListActivity.this.onDataLoaded(model.corpus_text_list);
                    break;
                // After a failed request the spinner is hidden 200 ms later, the same delay used
                // on success.
                case 502:
                    this.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TextListActivity.this.refreshLayout.setRefreshing(false);
                        }
                    }, 200L);
                    break;
                case MSG_LOAD_NEXT:
                    TextListActivity.this.loadNextPage();
                    break;
            }
        }
    };

    @Override
    protected int provideViewLayoutId()
    {
        return R.layout.activity_text_list;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState)
    {
    }

    @Override
    protected void init()
    {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView titleTextView = (TextView)getViewById(R.id.tv_title);

        this.okButton = ((TextView)getViewById(R.id.iv_selector_ok));
        this.okButton.setEnabled(true);
        this.okButton.setOnClickListener(this);
        // The category id read here is what requestPage sends as "fid".
        this.categoryId = getIntent().getStringExtra("fid");
        titleTextView.setText(getIntent().getStringExtra("title"));
        initView();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_selector_ok:
                Intent intentCur;
                // The stored "selcetText" value picks the editor: "Fixed" picks the card, "Custom"
                // the custom panel, anything else, including the default "Main", opens the long
                // text screen.
                if (Remember.getString("selcetText", "Main").equals("Fixed"))
                {
                    intentCur = new Intent(this.mActivity, FixedPanelActivity.class);
                }
                else if (Remember.getString("selcetText", "Main").equals("Custom"))
                    intentCur = new Intent(this.mActivity, CustomPanelActivity.class);
                else
                    intentCur = new Intent(this.mActivity, LongTextActivity.class);
                // The button is only enabled once a fade-in has finished and recorded a row, so
                // selectedPosition indexes a real item here.
                TextListInfo info = (TextListInfo)this.adapter.getItem(this.selectedPosition);
                intentCur.putExtra("text", info.corpus_content);
                intentCur.putExtra("textName", info.corpus_author);
                // The numeric ids are sent as strings by concatenating them with an empty string.
                intentCur.putExtra("corpus_id", "" + info.corpus_id);
                intentCur.putExtra("text_id", "" + info.text_id);
                startActivity(intentCur);
        }
    }

    protected void initView()
    {
        this.bottomLayout = ((RelativeLayout)getViewById(R.id.rl_bottom));
        // 24 dp in pixels; at a density of 2 this is 48 px.
        this.slideDistance = UiUtils.dip2px(this.mActivity, 24.0F);

        this.refreshLayout = ((SwipeRefreshLayout)getViewById(R.id.fb_reply_refresh));
        this.listView = ((JazzyListView)getViewById(android.R.id.list));
        // The adapter starts without data until the first page arrives.
        this.adapter = new TextListAdapter(this, R.layout.item_text_list, null);

        this.footerView = new LoadingFooter(this.mActivity);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        this.listView.addFooterView(this.footerView.getView());
        this.listView.setAdapter(this.adapter);
        setFooterState(LoadingFooter.State.Idle);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                TextListActivity.this.refresh();
            }
        });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 1 is SCROLL_STATE_TOUCH_SCROLL, so only finger-driven scrolling counts; flings
                // and idle both clear the flag.
                if (scrollState == 1)
                    TextListActivity.this.isScrolling = true;
                else
                    TextListActivity.this.isScrolling = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                KLog.i("滑动的距离：" + TextListActivity.this.getScrollOffset());
                if (TextListActivity.this.isScrolling)
                {
                    // A shrinking offset means the list moved back toward its top, so the bar
                    // slides up from 42 dp to 0 and shows; for example 300 to 250 shows it. A
                    // growing offset slides it 42 dp down, out of view.
                    if (TextListActivity.this.lastScrollOffset > TextListActivity.this.getScrollOffset())
                    {
                        KLog.i("下滑");
                        TextListActivity.this.slideBottomBar(UiUtils.dip2px(TextListActivity.this.mActivity, 42.0F), 0.0F);
                    }
                    else
                    {
                        KLog.i("上滑");
                        TextListActivity.this.slideBottomBar(0.0F, UiUtils.dip2px(TextListActivity.this.mActivity, 42.0F));
                    }

                    TextListActivity.this.lastScrollOffset = TextListActivity.this.getScrollOffset();
                }
                TextListActivity.this.lastScrollOffset = TextListActivity.this.getScrollOffset();
                // Any scroll callback drops the current selection, because the shifted row may
                // move away from its animated offset.
                if (TextListActivity.this.hasSelection)
                    TextListActivity.this.clearSelection();

                // load the next page once the last item is visible and no load is running
                if ((TextListActivity.this.footerView.getState() != LoadingFooter.State.Loading) && (TextListActivity.this.footerView.getState() != LoadingFooter.State.TheEnd) && (firstVisibleItem + visibleItemCount >= totalItemCount) && (totalItemCount != 0) && (totalItemCount != 1))
                {
                    // The footer is marked Loading at once, so further onScroll calls cannot queue
                    // more requests before this one finishes. totalItemCount includes the footer,
                    // so a count of 1 means no data rows yet and is excluded along with 0.
                    TextListActivity.this.footerView.setState(LoadingFooter.State.Loading);
                    TextListActivity.this.handler.sendEmptyMessage(MSG_LOAD_NEXT);
                }
            }
        });
        this.bottomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });
        // Posted so that the spinner is turned on after the layout has been attached and measured.
        this.refreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                TextListActivity.this.refreshLayout.setRefreshing(true);
            }
        });
        // The first page is requested immediately, and the selection state and OK button start out
        // cleared.
        refresh();
        this.isAnimating = false;
        this.selectedPosition = -1;
        this.hasSelection = false;
        this.okButton.setEnabled(false);
    }

    public void setFooterState(LoadingFooter.State state)
    {
        this.footerView.setState(state);
    }

    /**
     * A tap is ignored while an animation runs. Tapping the selected row deselects it, and tapping
     * another row clears the old selection before selecting the new one.
     */
    public void selectPosition(int startPostion)
    {
        if (this.isAnimating)
            return;

        if (!this.hasSelection)
        {
            showItemSelected(startPostion);
            return;
        }
        if (this.selectedPosition == startPostion)
            clearSelection();
        else
        {
            clearSelection();
            showItemSelected(startPostion);
        }
    }

    /**
     * Animates the bar's translationY from one value to another with the default duration. A new
     * animator starts on every call, which happens on each onScroll while dragging.
     */
    private void slideBottomBar(float from, float to)
    {
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(this.bottomLayout, "translationY",
                new float[] { from, to });
        slideAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator arg0)
            {
            }

            @Override
            public void onAnimationRepeat(Animator arg0)
            {

            }

            @Override
            public void onAnimationEnd(Animator arg0)
            {
            }

            @Override
            public void onAnimationCancel(Animator arg0)
            {

            }
        });
        slideAnim.start();
    }

    private void showItemSelected(final int position)
    {
        KLog.i("startPostion  " + position);
        // The child index is the adapter position minus the first visible position; position 12
        // with 10 first visible gives child 2. A row above the screen gets no slide, but the
        // button still fades in and the row is still recorded as selected.
        int vis = this.listView.getFirstVisiblePosition();
        final View v;
        if (position - vis >= 0)
        {
            v = this.listView.getChildAt(position - vis);
            ObjectAnimator startAnim = ObjectAnimator.ofFloat(v, "translationX", new float[] { 0.0F,
                    this.slideDistance });

            startAnim.setInterpolator(new OvershootInterpolator());
            startAnim.setDuration(300L).start();
        }
        // The selection is only recorded when this fade ends, so during the 300 ms fade
        // hasSelection is still false.
        ObjectAnimator okAnim = ObjectAnimator.ofFloat(this.okButton, "alpha", new float[] { 0.0F,
                1.0F }).setDuration(300L);
        okAnim.start();

        okAnim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                KLog.i("startAnim  onAnimationStart");
                TextListActivity.this.isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                KLog.i("startAnim  onAnimationEnd");
                TextListActivity.this.isAnimating = false;
                TextListActivity.this.selectedPosition = position;
                TextListActivity.this.hasSelection = true;
                TextListActivity.this.okButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                KLog.i("startAnim  onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
                KLog.i("startAnim  onAnimationRepeat");
            }
        });
    }

    /**
     * Computes the offset as the hidden part of the first row plus the recorded heights of all
     * rows above it. Example: first visible position 2 with its top at -30, and rows 0 and 1
     * recorded as 100 and 120, gives 30 + 220 = 250. Rows never seen as the first visible one add
     * 0.
     */
    private int getScrollOffset()
    {
        int stackScrollOffset = 0;
        if (this.listView.getChildAt(0) != null)
        {
            View firstItemView = this.listView.getChildAt(0);
            stackScrollOffset -= firstItemView.getTop();
            this.positionHeights.put(this.listView.getFirstVisiblePosition(),
                    Integer.valueOf(firstItemView.getHeight()));
            for (int i = 0; i < this.listView.getFirstVisiblePosition(); i++)
                if (this.positionHeights.get(i) != null)
                    stackScrollOffset += this.positionHeights.get(i).intValue();
        }
        return stackScrollOffset;
    }

    private void clearSelection()
    {
        // Set at once to block taps; it is reset in the fade-out's end callback, or at once when
        // the row is off screen and no fade-out runs.
        this.isAnimating = true;
        int vis = this.listView.getFirstVisiblePosition();
        KLog.i("backPostion  " + this.selectedPosition + "vis:" + vis);

        // A negative index means the row is above the screen; a null child means it is below the
        // last visible row. Both cases fall back to resetSelection without animating.
        if (this.selectedPosition - vis >= 0)
        {
            View v = this.listView.getChildAt(this.selectedPosition - vis);
            if (v == null)
            {
                KLog.i("为空");
                resetSelection();
            }
            else
            {
                ObjectAnimator backAnim = ObjectAnimator.ofFloat(v, "translationX", new float[] { this.slideDistance, 0.0F });
                backAnim.setInterpolator(new OvershootInterpolator());
                backAnim.setDuration(300L).start();
                ObjectAnimator okAnim = ObjectAnimator.ofFloat(this.okButton, "alpha", new float[] { 1.0F, 0.0F }).setDuration(300L);

                okAnim.start();
                okAnim.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        KLog.i("backAnim  onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        KLog.i("backAnim  onAnimationEnd");
                        TextListActivity.this.isAnimating = false;
                        TextListActivity.this.selectedPosition = -1;
                        TextListActivity.this.hasSelection = false;
                        TextListActivity.this.okButton.setEnabled(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                        KLog.i("backAnim  onAnimationCancel");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                        KLog.i("backAnim  onAnimationRepeat");
                    }
                });
            }
        }
        else
            resetSelection();
    }

    /**
     * Clears the selection at once without animation, setting alpha to 0 directly to match the end
     * state of a fade-out.
     */
    private void resetSelection()
    {
        this.isAnimating = false;
        this.selectedPosition = -1;
        this.hasSelection = false;
        this.okButton.setEnabled(false);
        this.okButton.setAlpha(0.0F);
    }

    /**
     * The footer is set back to Idle so that scrolling to the end again retries the request.
     */
    private void onRequestFailed()
    {
        this.handler.sendEmptyMessage(502);
        setFooterState(LoadingFooter.State.Idle);
    }

    private void refresh()
    {
        // Setting 1 makes onDataLoaded replace the list contents instead of appending to them.
        this.currentPage = 1;
        requestPage(this.currentPage);
    }

    private void loadNextPage()
    {
        // Set before the pageInfo check so that the coming result is appended. It returns when no
        // page has loaded yet.
        this.currentPage = 2;
        if (this.pageInfo == null)
            return;
        this.nextPage = this.pageInfo.page_next;

        // -1 from the server marks the last page; the TheEnd footer state stops the scroll
        // listener from asking again.
        if (this.nextPage == -1)
        {
            setFooterState(LoadingFooter.State.TheEnd);
            return;
        }
        requestPage(this.nextPage);
    }

    private void requestPage(int currentIndex)
    {
        // The category id is sent with the page; a loaded page goes to the handler as message 501.
        OkGo.<SuperModel<TextListData>>post(ApiHelper.getInstance().getUrl("Corpus/getCorpusText"))
                .tag(this)
                .params("fid", this.categoryId)
                .params("page_current", currentIndex)
                .params("page_size", 30)
                .execute(new JsonCallback<SuperModel<TextListData>>()
                {
                    @Override
                    public void onSuccess(SuperModel<TextListData> model, Call call, Response response)
                    {
                        // Any code other than 200 is handled like a network error.
                        if (model.code == 200)
                            TextListActivity.this.handler.sendMessage(TextListActivity.this.handler.obtainMessage(501, model.data));
                        else
                            TextListActivity.this.onRequestFailed();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e)
                    {
                        super.onError(call, response, e);
                        TextListActivity.this.onRequestFailed();
                    }
                });
    }

    /**
     * Hides the spinner after 200 ms and sets the footer back to Idle. currentPage 1 replaces the
     * adapter data, 2 appends to it, and any other value leaves the list unchanged.
     */
    protected void onDataLoaded(List<TextListInfo> data)
    {
        this.handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                TextListActivity.this.refreshLayout.setRefreshing(false);
            }
        }, 200L);
        setFooterState(LoadingFooter.State.Idle);
        if (this.currentPage == 1)
        {
            this.adapter.setData(data);
            this.adapter.notifyDataSetChanged();
        }
        else
        {
            if (this.currentPage == 2)
            {
                this.adapter.addData(data);
                this.adapter.notifyDataSetChanged();
            }
        }
        // The list is made visible on every load, including the first one.
        this.listView.setVisibility(View.VISIBLE);
    }
}
