package com.evvotec.zeroandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;

/**
 * Base of the older screens' fragments (the custom panel's): the app's fragment base under the old
 * names. It inflates the layout that getLayoutId gives, binds its views, then runs initViews,
 * initListeners and initData. While it lives it takes the app's events in onEventAsync.
 */
public abstract class BaseFragment extends com.evvotec.zeroandroid.base.BaseFragment
        implements EventBusHelper.EventBusListener {

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the base class's mActivity under the old name, read after super.onAttach has run.
        activity = mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is a listener from onCreate to onDestroy, so onEventAsync can arrive off
        // the main thread while no view exists.
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with register in onCreate. Without it the helper's list keeps the fragment and
        // calls it after destruction.
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    @Override
    protected int getContentView() {
        return getLayoutId();
    }

    @Override
    protected void initLayout() {
        // Views are set up before listeners. initData runs later, from initLogic.
        initViews();
        initListeners();
    }

    @Override
    protected void initLogic() {
        initData();
    }

    protected void initViews() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    @Override
    public void onEventAsync(EventBusModel event) {
    }
}
