package com.evvotec.zeroandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;

/**
 * Base of the older screens' fragments (the custom panel's): inflates the layout that getLayoutId
 * gives, binds its views, then runs initViews, initListeners and initData. While it lives it takes
 * the app's events in onEventAsync.
 */
public abstract class BaseFragment extends Fragment implements EventBusHelper.EventBusListener {

    protected Activity activity;

    protected View rootView;

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.getInstance().addListener(this);
        EventBusHelper.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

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
