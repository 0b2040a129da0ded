/*
 * Gives fragments a fixed creation order: keep the host activity, inflate the layout from
 * getContentView, and bind the views. initLayout and initLogic then run before the root view is
 * returned. The bindings are released in onDestroyView.
 */
package com.evvotec.zeroandroid.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: inflates the layout that getContentView gives, binds the views,
 * then runs initLayout and initLogic.
 */
public abstract class BaseFragment extends Fragment {

    protected Activity mActivity;

    protected View rootView;

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity. mActivity is set before onCreateView runs, so subclasses
        // can use it there.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(getContentView(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Views are bound before initLayout runs, and initLogic follows initLayout, so the logic
        // can rely on views already prepared.
        initLayout();
        initLogic();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected abstract int getContentView();

    protected abstract void initLayout();

    protected abstract void initLogic();

    public View getViewById(View root, int id) {
        return root.findViewById(id);
    }
}
