/*
 * Shows a vertical list of products fetched from a server, either the home page (the hosting
 * activity's intent has no "YinHomeProduct" extra) or a single column (the extra is present and
 * its id is sent as homeColumnId). onCreateView reads the extra, then initViews wires the views,
 * starts loader 0 and handles an incoming deep link once. ProductListLoader runs the request on a
 * background thread, parses the JSON with org.json and Gson, fills in image URLs and filters by
 * app version, writing couponCount and the column title back into the fragment. onLoadFinished
 * passes the list to showProducts, which destroys loader 0 so that each later initLoader call
 * starts a fresh fetch.
 */
package com.quarorix.in.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.R;
import com.quarorix.in.activity.CouponSelectActivity;
import com.quarorix.in.activity.HomeProductActivity;
import com.quarorix.in.activity.HomeProductListActivity;
import com.quarorix.in.activity.OrderListActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.YinHomePage;
import com.quarorix.in.entity.YinHomeProduct;
import com.quarorix.in.pull2refresh.EmptyView;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.AppInstallUtils;
import com.quarorix.in.view.CalendarCellState;
import com.quarorix.in.view.ImageLoadAdapter;
import com.quarorix.in.view.ProductAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeProductListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks {

    private static final String TAG = "HomeProductListFragment";

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private View couponLayout;
    private View loadingView;
    private View couponTab;
    private View orderTab;
    private View shadowView;
    private TextView couponNumText;
    private TextView navTitle;
    private View navDivideLine;
    private View couponCloseIcon;
    private ProductAdapter adapter;
    /**
     * Null means home mode; when set, only its id is sent to the server and its name is used as
     * the nav bar title.
     */
    private YinHomeProduct product;
    /**
     * Set to false in initViews unless the host is HomeProductListActivity; every use of navTitle
     * and navDivideLine is guarded by it.
     */
    private boolean isHomeMode = true;
    /**
     * Written by the loader from couponCodeNum in home responses and read by showProducts to draw
     * the coupon badge.
     */
    private int couponCount;
    /**
     * Kept in the saved instance state so a recreated fragment does not navigate to the same deep
     * link again.
     */
    private boolean deepLinkHandled;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the list returned by ProductListLoader.loadInBackground, which returns a
        // list on every path, never null.
        showProducts(loader, (List) data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag so handleDeepLink returns early after a configuration change.
            deepLinkHandled = savedInstanceState.getBoolean("deepLinkHandled", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("deepLinkHandled", deepLinkHandled);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before initViews because initViews and the loader both branch on whether this extra
        // is present.
        product = (YinHomeProduct) getActivity().getIntent().getSerializableExtra
                ("YinHomeProduct");

        View mainView = inflater.inflate(R.layout
                .lofterin_product_list, container, false);

        initViews(mainView);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActivityUtils.trackEvent("inpin_homepage_uv", false);
    }

    private void initViews(View mainView) {
        couponLayout = mainView.findViewById(R.id.myorder_coupon_layout);

        recyclerView = (RecyclerView) mainView.findViewById(R
                .id.recycler_view);
        swipeLayout = (SwipeRefreshLayout) mainView.findViewById(R
                .id.swipe_layout);

        // Pull-to-refresh is off; reloads come only from the empty view button or a successful
        // onActivityResult.
        swipeLayout.setEnabled(false);
        couponTab = mainView.findViewById(R.id.tab_btn_0);
        orderTab = mainView.findViewById(R.id.tab_btn_1);

        couponNumText = (TextView) mainView.findViewById(R.id.coupon_num);
        couponCloseIcon = mainView.findViewById(R.id.coupon_x);

        loadingView = mainView.findViewById(R.id.loading_view);
        // Stays visible until showProducts hides it when the first load finishes.
        loadingView.setVisibility(View.VISIBLE);

        if (!(getActivity() instanceof HomeProductListActivity)) {
            isHomeMode = false;
        }

        if (isHomeMode) {
            // These views belong to the activity's layout, so they are looked up only when hosted
            // by HomeProductListActivity.
            navTitle = (TextView)getActivity().findViewById(R.id.nav_bar_title);
            navDivideLine = getActivity().findViewById(R.id.nav_divide_line);
            navDivideLine.setVisibility(View.GONE);
        }

        shadowView = mainView.findViewById(R.id.home_list_shadow);
        shadowView.setVisibility(View.VISIBLE);

        // The coupon and order bar is shown when either a user id or a user token is stored.
        if (!TextUtils.isEmpty(QuarorixInApplication.getInstance().getConfig().getUserId())
                || !TextUtils.isEmpty(QuarorixInApplication.getInstance().getConfig().getUserToken())) {
            // 显示领券和切换 order
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            // 等登录后再显示
            couponLayout.setVisibility(View.GONE);
        }

        // In column mode the coupon bar and shadow are hidden whatever the login state, and the
        // title starts from the extra until the loader supplies one.
        if (product != null) {
            if (isHomeMode) {
                navTitle.setText(product.getProductName());
            }
            couponLayout.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }

        // The adapter starts with no items; the empty view is inflated against swipeLayout for
        // layout params but not attached to it.
        adapter = new ProductAdapter(getActivity(), null);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout
                .lofterin_empty, swipeLayout, false);
        adapter.setEmptyView(emptyView);
        adapter.setItemBindListener(new ImageLoadAdapter.ItemBindListener() {
            @Override
            public void bindHolder(CalendarCellState.CalendarCellStateItem item) {
                adapter.bindImage(item);
            }
        });
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The cast requires the root of the lofterin_empty layout to be an EmptyView.
        EmptyView empty = (EmptyView) adapter.getEmptyView();
        empty.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because showProducts destroyed loader 0, this initLoader creates a new loader
                // and fetches again instead of redelivering old data.
                LoaderManager manager = getLoaderManager2();
                manager.initLoader(0, null, HomeProductListFragment.this);
            }
        });

        couponTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCouponPage();
            }
        });

        orderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.trackEvent("inpin_homepage_myorderclick");

                Intent intent = new Intent(getActivity(), OrderListActivity.class);
                startActivity(intent);
            }
        });

        // Images are bound only while the list is idle or being dragged; during settling the
        // adapter is marked as flinging, and when scrolling stops the visible holders are bound.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged
                    (RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE ||
                        RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    adapter.setFlinging(false);

                    adapter.bindVisibleHolders(recyclerView);
                } else {
                    adapter.setFlinging(true);
                }
            }

            @Override
            public void onScrolled
                    (RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        LoaderManager manager = getLoaderManager2();


        // Loader id 0 is shared by every load in this fragment; onStartLoading forces the fetch at
        // once.
        manager.initLoader(0, null, this);

        // Runs after the views are set up, so the coupon page it may open returns a result that
        // this fragment handles.
        handleDeepLink();
    }

    @Override
    public Loader<List<YinHomeProduct>> onCreateLoader(int id, Bundle args) {
        return new ProductListLoader(this);
    }

    /**
     * Called on the main thread with the loader's list; it also applies the side effects the
     * loader wrote, couponCount and the column title.
     */
    public void showProducts(Loader<List<YinHomeProduct>> loader,
                             List<YinHomeProduct> data) {
        LoaderManager manager = getLoaderManager2();
        // Destroying loader 0 after each delivery makes the next initLoader(0, ...) build a new
        // ProductListLoader rather than reuse this one.
        manager.destroyLoader(0);

        loadingView.setVisibility(View.GONE);

        if (product == null) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout; for example a
            // couponCount of 3 shows "3" and the close icon.
            if (couponCount > 0) {
                couponNumText.setText(String.valueOf(couponCount));
                couponNumText.setVisibility(View.VISIBLE);
                couponCloseIcon.setVisibility(View.VISIBLE);
            } else {
                couponNumText.setVisibility(View.INVISIBLE);
                couponCloseIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // The loader may have replaced the product name with the response's title, so the nav
            // title is refreshed here.
            if (!TextUtils.isEmpty(product.getProductName()) && isHomeMode) {
                // 刷新标题
                navTitle.setText(product.getProductName());
            }
        }

        List<ProductAdapter.AdapterItem> items = new ArrayList<>();
        for (YinHomeProduct homeProduct : data) {
            ProductAdapter.AdapterItem item = new ProductAdapter.AdapterItem
                    (homeProduct);
            // Every product becomes an adapter item of type 2.
            item.setType(2);
            items.add(item);
        }

        Log.d(TAG, "onLoadFinished data size: " + items.size());
        adapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The only activity started for a result here is the coupon page (request code 100); an OK
        // result reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            // 刷新列表
            LoaderManager manager = getLoaderManager2();
            manager.initLoader(0, null, this);
        }
    }

    public LoaderManager getLoaderManager2() {
        return getLoaderManager();
    }

    /**
     * A static nested class holding an explicit fragment reference; it reads and writes the
     * fragment's product and couponCount from the background thread.
     */
    private static class ProductListLoader
            extends AsyncTaskLoader {

        private HomeProductListFragment fragment;

        public ProductListLoader(HomeProductListFragment fragment) {
            super(fragment.getActivity());
            this.fragment = fragment;
        }

        @Override
        public List<YinHomeProduct> loadInBackground() {
            return fetchProducts();
        }

        public List<YinHomeProduct> fetchProducts() {
            // Home mode sends method=home; column mode sends method=column plus homeColumnId, for
            // example "42" for a product id of 42; checkRemote=1 is always sent.
            Map getMap = new HashMap();
            if (fragment.product == null) {
                getMap.put("method", "home");
            } else {
                getMap.put("method", "column");
                getMap.put("homeColumnId", "" + fragment.product.getId());
            }
            getMap.put("checkRemote", String.valueOf(1));

            String result =
                    ActivityUtils.postDataToServerRefreshToken(fragment.getContext(),
                            "show.api?", getMap);
            Log.d(TAG, "loadInBackground result: " + result);
            try {
                // The response must carry meta.status 200 and a response object; any other status,
                // or a parse exception, falls through to the empty list at the end.
                JSONObject jsonObject = new JSONObject(result);
                JSONObject meta = jsonObject.getJSONObject("meta");
                int status = meta.getInt("status");
                if (status == 200) {
                    Gson gson = new Gson();
                    JSONObject response = jsonObject.getJSONObject("response");

                    String key;
                    // A column response holds a "columns" array of products, while a home response
                    // holds a "home" object that is parsed into YinHomePage.
                    if (((String) getMap.get("method")).equals("column")) {
                        key = "columns";
                    } else {
                        key = "home";
                    }

                    List<YinHomeProduct> productData = new ArrayList<>();

                    if (key.equals("home")) {
                        Type homeType = new TypeToken
                                <YinHomePage>() {
                        }.getType();
                        YinHomePage homePage = (YinHomePage) gson.fromJson
                                (response.getJSONObject(key).toString(), homeType);

                        // When couponCodeNum is absent, couponCount keeps its previous value.
                        if (response.has("couponCodeNum")) {
                            fragment.couponCount = response.getInt("couponCodeNum");
                        }

                        productData = homePage.getHomeProductList();
                    } else {
                        Type homeType = new TypeToken
                                <List<YinHomeProduct>>() {
                        }.getType();
                        productData = (List<YinHomeProduct>) gson.fromJson
                                (response.getJSONArray(key).toString(), homeType);

                        if (response.has("title")) {
                            // This changes fragment.product itself, which is the same object
                            // showProducts reads for the nav title.
                            fragment.product.setProductName(response.getString("title"));
                        }
                    }

                    Log.d(TAG, "loadInBackground ori list: " + (productData == null ? null :
                            productData.size()));

                    if (productData == null) {
                        return new ArrayList<>();
                    }

                    List<YinHomeProduct> result2 = new ArrayList<>();
                    Log.d(TAG, "loadInBackground filter list: " + result2.size());
                    for (YinHomeProduct product : productData) {
                        try {
                            // getImageUrls is a JSON array string of objects with a "url" field;
                            // with three entries, the first becomes the home URL and the other two
                            // are appended to the detail URLs.
                            JSONArray imageUrls = new JSONArray(product.getImageUrls());
                            for (int i = 0; i < imageUrls.length(); i++) {
                                JSONObject imageUrl = imageUrls.getJSONObject(i);
                                if (i == 0) {
                                    product.setHomeUrl(imageUrl.getString("url"));
                                } else {
                                    product.getDetailUrls().add(imageUrl.getString("url"));
                                }
                            }
                        } catch (Exception e) {
                            // A bad image list is only logged; the product still goes through the
                            // version check below.
                            Log.e(TAG, "urls error: " + e);
                        }

                        // keep only products this app version supports
                        if (AppInstallUtils.compareVersion(QuarorixInApplication.getAppVersion(), product
                                .getOnlineVersion()) >= 0) {
                            result2.add(product);
                        }
                    }

                    Log.d(TAG, "loadInBackground filter list: " + result2.size());
                    return result2;
                }
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
            }
            // Reached on a non-200 status or after any exception, so callers always receive a
            // list.
            List<YinHomeProduct> list = new ArrayList<>();
            return list;

        }

        @Override
        protected void onStartLoading() {
            // No result is cached, so every start of the loader fetches from the server again.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        /**
         * onCanceled routes through this method to the superclass handling of the discarded data.
         */
        public void cancelDelivery(List<YinHomeProduct> data) {
            super.onCanceled(data);
        }

        @Override
        public void onCanceled(Object data) {
            cancelDelivery((List<YinHomeProduct>) data);
        }
    }

    private void handleDeepLink() {
        // Only the first call per fragment, across recreations, acts on the intent's data.
        if (deepLinkHandled) {
            return;
        }
        // Marked as handled before the URI is checked, so a link that matches nothing is not
        // retried either.
        deepLinkHandled = true;
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        if (uri != null && "www.app-host.example".equals(uri.getHost())) {
            String path = uri.getPath();
            // A trailing slash is dropped so that "/inpin/coupon/" and "/inpin/coupon" are treated
            // the same.
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }

            // These root paths mean the list itself, which is already shown, so nothing more
            // opens.
            if ("/inpin".equals(path) || "/yin".equals(path)) {
                return;
            }

            if ("/inpin/coupon".equals(path)) {
                openCouponPage();
            } else if (path.startsWith("/inpin/product")) {
                openProductPage(path, "/inpin/product/(\\d+)");
            } else if (path.startsWith("/inpin/column")) {
                openColumnPage(path);
            } else {
                // Any other path under the host is tried as a short product link, for example
                // "/inpin/42" opens product 42.
                openProductPage(path, "/inpin/(\\d+)");
            }

        }
    }

    private void openCouponPage() {
        ActivityUtils.trackEvent("inpin_homepage_couponclick");

        Intent intent = new Intent(getActivity(), CouponSelectActivity.class);
        intent.putExtra("Mode", 0);
        // Request code 100 with an OK result triggers the reload in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * Uses the first match of the regex; group 1 holds the digits, so "/inpin/product/123" opens a
     * product carrying only id 123, and a path with no digits opens nothing.
     */
    private void openProductPage(String path, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            Intent intent = new Intent(getActivity(), HomeProductActivity.class);
            YinHomeProduct product = new YinHomeProduct();
            try {
                // Digits too long for a long make Long.valueOf throw; the error is logged and no
                // activity starts.
                product.setId(Long.valueOf(matcher.group(1)));
                intent.putExtra("YinHomeProduct", product);
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
            }
        }
    }

    /**
     * Opens another HomeProductListActivity whose intent carries a product with only the column
     * id, which puts that new list in column mode.
     */
    private void openColumnPage(String path) {
        Pattern pattern = Pattern.compile("/inpin/column/(\\d+)");
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            Intent intent = new Intent(getActivity(), HomeProductListActivity.class);
            YinHomeProduct product = new YinHomeProduct();
            try {
                product.setId(Long.valueOf(matcher.group(1)));
                intent.putExtra("YinHomeProduct", product);
                startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, "error: " + e);
            }
        }
    }
}
