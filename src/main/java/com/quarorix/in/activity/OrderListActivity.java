/*
 * Shows the user's orders in a paged RecyclerView with pull-to-refresh, load-more and a retry
 * view, fetched by an AsyncTaskLoader. Null loader args request the first page. A non-null Bundle
 * requests the next page from the offset held in the activity's page field. The loader reads and
 * writes the activity's page, pageSize, loading and refreshing fields directly. onOrdersLoaded
 * then replaces or appends adapter data and destroys the loader, so every request builds a new
 * OrderLoader. A "com.quarorix.in.pay" broadcast closes the screen without a transition.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;
import com.quarorix.in.view.OrderListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单列表界面
 *
 */
public class OrderListActivity extends QuarorixInBaseActivity implements LoaderManager.LoaderCallbacks<List<com.quarorix.in.entity.YinOrder>>,BaseRecyclerAdapter.OnRefreshListener{

    /**返回*/
    private View backIcon;

    /**标题*/
    private TextView titleView;

    /**订单*/
    private OrderListAdapter adapter;

    /**加载页面*/
    private View loadingView;

    private EmptyView emptyView;

    private static final int LOADER_ID = 0;

    public static final String TAG="OrderListActivity";

    /**下拉刷新*/
    private SwipeRefreshLayout swipeLayout;

    private BroadcastReceiver payReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrderListActivity.this.finish();
            OrderListActivity.this.overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.trackEvent("inpin_myorder_uv",false);
        setContentView(R.layout.lofterin_common_list);
        backIcon = findViewById(R.id.back_icon);
        loadingView = findViewById(R.id.loading_view);
        // The full-screen loading view stays up until a first-page result arrives in
        // onOrdersLoaded.
        setLoadingVisible(true);
        titleView = (TextView) findViewById(R.id.nav_bar_title);
        titleView.setText("我的订单");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        adapter = new OrderListAdapter(this,R.layout.lofterin_myorder_item,null);
        View emptyViewContainer= LayoutInflater.from(this).inflate(R.layout.lofterin_empty,swipeLayout,false);
        adapter.setEmptyView(emptyViewContainer);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter.setLoadMoreState(0, true);
        adapter.setOnRefreshListener(this);
        adapter.setItemBindListener(new ImageLoadAdapter.ItemBindListener() {
            @Override
            public void bindHolder(CalendarCellState.CalendarCellStateItem holder) {
                adapter.bindImage(holder);
            }
        });
        emptyView = (EmptyView) adapter.getEmptyView();
        emptyView.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry works with initLoader alone, because onOrdersLoaded destroyed the previous
                // loader. Null args make this a first-page load.
                OrderListActivity.this.getSupportLoaderManager().initLoader(LOADER_ID, null, OrderListActivity.this);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //下拉刷新
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from offset 0, since null args mean reload is false.
                OrderListActivity.this.restartLoader(null);
                adapter.setLoadMoreState(0, true);
            }
        });

        //滑动监听事件
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Images are bound only while idle or dragging. During a fling the adapter is
                // marked scrolling, and the visible rows are bound once it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE || RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    adapter.setScrolling(false);
                    adapter.bindVisibleHolders(recyclerView);
                } else {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // 支付广播
        IntentFilter payFilter=new IntentFilter("com.quarorix.in.pay");
        // Registered here and unregistered in onDestroy, which also nulls the field so it is
        // unregistered only once.
        registerReceiver(payReceiver,payFilter);

        // A loader retained across a configuration change still points at the old activity.
        Loader<List<com.quarorix.in.entity.YinOrder>> existingLoader = getSupportLoaderManager().getLoader(LOADER_ID);
        if (existingLoader instanceof OrderLoader) {
            ((OrderLoader) existingLoader).activity = this;
        }
        getSupportLoaderManager().initLoader(LOADER_ID, null, OrderListActivity.this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(payReceiver!=null){
            unregisterReceiver(payReceiver);
            payReceiver=null;
        }
    }

    @Override
    public void onRefresh() {
        // Load-more from the adapter is ignored while a load is running. The non-null Bundle makes
        // the new loader a next-page request.
        if(loading==false){
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    /**给个Delay保护*/
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OrderListActivity.this.restartLoader(new Bundle());
                        }
                    }, 190);
                }
            });
        }
    }


    @Override
    public Loader<List<com.quarorix.in.entity.YinOrder>> onCreateLoader(int id, Bundle args) {
        // Any non-null args, even an empty Bundle, mark the loader as a next-page load.
        return new OrderLoader(OrderListActivity.this, args != null);
    }

    @Override
    public void onLoadFinished(Loader<List<com.quarorix.in.entity.YinOrder>> loader, List<com.quarorix.in.entity.YinOrder> data) {
        onOrdersLoaded(loader,data);
    }

    @Override
    public void onLoaderReset(Loader<List<com.quarorix.in.entity.YinOrder>> loader) {
        loading = false;
    }

    public void refreshList() {
        setLoadingVisible(true);
        restartLoader(null);
    }

    /**
     * 重启loader重新加载数据
     * @param args
     */
    private void restartLoader(Bundle args) {
        // Destroying first forces a new loader with these args; initLoader on its own would reuse
        // an existing loader and ignore them.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        getSupportLoaderManager().initLoader(LOADER_ID, args, this);
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 异步加载订单
     */
    private static class  OrderLoader extends AsyncTaskLoader<List<com.quarorix.in.entity.YinOrder>>{

        private OrderListActivity activity;

        /**
         * Each loader starts at 0. A next-page load adds the activity's page, so it requests
         * offset equal to the count already loaded.
         */
        private int offset=0;

        private boolean reload;

        /**
         * Set only after a 200 response. With an empty list, it separates an account with no
         * orders from a failed request.
         */
        private boolean hasLoaded=false;

        public OrderLoader(OrderListActivity activity, boolean reload) {
            super(activity);
            this.activity = activity;
            this.reload=reload;
        }

        @Override
        public List<com.quarorix.in.entity.YinOrder> loadInBackground() {
            return loadOrders();
        }

        public List<com.quarorix.in.entity.YinOrder> loadOrders() {
            List<com.quarorix.in.entity.YinOrder> list = new ArrayList<>();
            com.google.gson.Gson gson = new Gson();
            List<com.quarorix.in.entity.YinOrder> infos;
            Map<String, String> map = new HashMap<>();
            map.put("method", "orders");
            String res;

            // Next page: for example, with a pageSize of 10, the first load leaves page at 10, so
            // this requests offset 10 and a success raises page to 20.
            if(reload) {
                activity.loading = true;
                offset += activity.page;
            } else {
                offset=0;
                // A first-page load clears refreshing, which turns load-more back on.
                activity.refreshing=false;
            }
            map.put("offset", offset +"");
            map.put("limit", String.valueOf(activity.pageSize));
            // The response must carry meta.status and, when that is 200, response.orders as an
            // array of orders.
            res = ActivityUtils.postDataToServerRefreshToken(activity, "show.api?", map);

            JSONObject data=null;
            JSONArray jsonArray=null;
            try {
                JSONObject jsonObject = new JSONObject(res);
                int status = jsonObject.getJSONObject("meta").getInt("status");
                if (status == 200) {
                    data = jsonObject.getJSONObject("response");
                    jsonArray=data.getJSONArray("orders");
                    String jsonStr = jsonArray.toString();
                    infos = gson.fromJson(jsonStr, new TypeToken<List<com.quarorix.in.entity.YinOrder>>() {
                    }.getType());
                    list = infos;
                    if(list == null) {
                        return new ArrayList<>();
                    }
                    // page restarts from 0 on a first-page load and then grows by pageSize for
                    // each successful page.
                    if(offset == 0) {
                        activity.page = 0;
                    }
                    activity.page += activity.pageSize;
                    hasLoaded = true;

                }
            } catch (Exception e) {
                // A null response, malformed JSON or missing keys all land here; the error is
                // logged and an empty list is returned.
                Log.e(TAG, "error: " + e);
            }
            // 最后一次返回json错误,或者最后一次返回数据为0 不在继续加载
            if(hasLoaded && (data==null || jsonArray==null || (jsonArray !=null && jsonArray.length()==0)) ){
                activity.refreshing=true;
            }
            return list;
        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start of this loader fetches from the server again.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        public void deliverCancellation(List<com.quarorix.in.entity.YinOrder> data) {
            super.onCanceled(data);
        }

        @Override
        public void onCanceled(List<com.quarorix.in.entity.YinOrder> data) {
            deliverCancellation(data);
        }
    }

    /**
     * 订单
     * @param loader Loader
     * @param orders 订单
     */
    public void onOrdersLoaded(Loader<List<com.quarorix.in.entity.YinOrder>> loader, List<com.quarorix.in.entity.YinOrder> orders) {
        // The loader is destroyed right after delivery, so the next request builds a fresh one
        // with its own offset and reload flag. Its fields stay readable on this object for the
        // checks below.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        OrderLoader orderLoader= (OrderLoader) loader;
        // A first-page result replaces the list. An empty one shows either the no-orders view or,
        // when no 200 response arrived, an error with a retry button.
        if(!orderLoader.reload) {
            setLoadingVisible(false);
            if(orders.size()==0){
                if(orderLoader.hasLoaded){
                    // 没有数据
                    emptyView.setImageView(R.drawable.lofterin_order_list_empty);
                    emptyView.setContent("您没有相关订单");
                    emptyView.setButtonVisible(false);
                } else {
                    // 加载失败 添加重试按钮
                    emptyView.setImageView(R.drawable.lofterin_exclamation_mark);
                    emptyView.setContent("加载失败");
                    emptyView.setButtonVisible(true);
                }
            }
            adapter.setData(orders);

        } else {
            // A next-page result is appended to the rows already shown.
            adapter.addData(orders);
            // Once refreshing is set by an empty page, load-more stays off until a first-page
            // load runs again.
            adapter.setLoadMoreEnabled(refreshing ? false : true);
        }
        //结束刷新
        if(swipeLayout.isRefreshing()){
            swipeLayout.setRefreshing(false);
        }
        // Clearing loading lets the next onRefresh start another page.
        loading = false;
    }


}
