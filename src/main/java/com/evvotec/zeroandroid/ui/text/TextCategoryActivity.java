/*
 * Lists text categories page by page from the "Corpus/getCorpus" endpoint, 30 per request, inside
 * a pull-to-refresh wrapper with a loading footer. Opening the screen or refreshing calls
 * loadFirst, and the list's load-next callback calls loadNext. Both set mType before loadData, so
 * the shared UpDataUI knows whether to merge rows at the top or append them. Each response's
 * page_info is stored in pageInfo, and its page_next drives the next request, with -1 marking the
 * end. Requests are tagged with this activity.
 */
package com.evvotec.zeroandroid.ui.text;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.bean.TextCategoryData;
import com.evvotec.zeroandroid.datas.model.PageInfo;
import com.evvotec.zeroandroid.datas.model.TextCategoryInfo;
import com.evvotec.zeroandroid.http.ApiHelper;
import com.evvotec.zeroandroid.http.JsonCallback;
import com.evvotec.zeroandroid.http.SuperModel;
import com.evvotec.zeroandroid.imp.OnLoadNextListener;
import com.evvotec.zeroandroid.views.LoadingFooter;
import com.evvotec.zeroandroid.views.LoadingMoreJLV;
import com.lzy.okgo.OkGo;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class TextCategoryActivity extends BaseActivity {

    /**
     * Holds the page last requested by loadNext, taken from page_next.
     */
    private int pageIndex ;
    /**
     * Null until the first success; loadNext does nothing while it is null.
     */
    private PageInfo pageInfo;
    private static final int LoadingNext = 258;
    /**
     * 1 for a first-page load, 2 for a next-page load. UpDataUI reads it when a response arrives,
     * so it reflects the most recently started load.
     */
    private int mType;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadingMoreJLV mListView;
    private TextCategoryAdapter mAdapter;
    private LoadingFooter mLoadingFooter;

    @Override
    protected int provideViewLayoutId() {
        return R.layout.activity_select;
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {

    }

    @Override
    protected void init() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout)  getViewById(R.id.fb_reply_refresh);
        mListView = (LoadingMoreJLV)  getViewById(android.R.id.list);

        // The header is inflated without a parent. A tap on it shows only a notice built from
        // no_open_image_category.
        View view= LayoutInflater.from(mActivity).inflate(R.layout.list_header_view, null);
        mListView.addHeaderView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoFinishDFargment(getString(R.string.no_open_image_category));
            }
        });
        // The adapter starts with no data; rows arrive through UpDataUI.
        mAdapter = new TextCategoryAdapter(this, R.layout.item_text_category, null);
        mLoadingFooter = new LoadingFooter(mActivity);
        // The footer starts Idle, so the list can ask for the next page.
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mAdapter);
        mListView.setState(LoadingFooter.State.Idle);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirst();
            }
        });
        mListView.setLoadNextListener(new OnLoadNextListener() {
            @Override
            public void onLoadNext() {
                loadNext();
            }

        });
        // setRefreshing is posted so that it runs once the layout is attached, while loadFirst
        // starts the request straight away.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        loadFirst();
    }

    private void loadFirst() {
        mType = 1;
        loadData(1);
    }

    /**
     * 加载下一页数据
     */
    private void loadNext() {
        mType = 2;
        if (pageInfo != null) {
            // Example: a page_next of 3 loads page 3, while a page_next of -1 sets the footer to
            // TheEnd and sends nothing.
            pageIndex = pageInfo.page_next;
            if (pageIndex== -1) {
                mListView.setState(LoadingFooter.State.TheEnd);
            } else {
                loadData(pageIndex);
            }
        }
    }
    private void loadData(int fpage) {
        OkGo.<SuperModel<TextCategoryData>>post(ApiHelper.getInstance().getUrl("Corpus/getCorpus"))
                .tag(this)
                .params("page_current", fpage)
                .params("page_size", 30)
                .execute(new JsonCallback<SuperModel<TextCategoryData>>() {
                    @Override
                    public void onSuccess(SuperModel<TextCategoryData> Msg, Call call, Response response) {
                        // page_info is stored before the rows are shown, so the next loadNext
                        // reads the paging from this response.
                        pageInfo = Msg.data.page_info;
                        List<TextCategoryInfo> result = Msg.data.corpus_list;
                        UpDataUI(result);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure the spinner and footer are reset to their idle state.
                        super.onError(call, response, e);
                        mSwipeRefreshLayout.setRefreshing(false);
                        mListView.setState(LoadingFooter.State.Idle);
                    }
                });
    }
    protected void UpDataUI(List<TextCategoryInfo> result) {
        mSwipeRefreshLayout.setRefreshing(false);
        mListView.setState(LoadingFooter.State.Idle);
        // A null list leaves the rows as they were, although the spinner and footer have already
        // been reset above.
        if (result != null) {
            if (mType == 1) {
                // A refresh merges the new first page on top and keeps the older rows whose
                // corpus_id it lacks.
                mAdapter.addItemTop(result);
                mAdapter.notifyDataSetChanged();
            } else if (mType == 2) {
                // Later pages are appended after the existing rows.
                mAdapter.addItemLast(result);
                mAdapter.notifyDataSetChanged();
            }
            mListView.setVisibility(View.VISIBLE);
        }
    }
}
