/*
 * Holds the activity, optional support fragment and image-load adapter a concrete controller works
 * with, and requires subclasses to supply a click listener; both setters return this so calls can
 * be chained.
 */
package com.quarorix.in.controller;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quarorix.in.view.ImageLoadAdapter;

public abstract class BaseController {

    protected Activity activity;

    protected Fragment fragment;

    protected ImageLoadAdapter view;

    public abstract View.OnClickListener getClickListener();

    public BaseController(final Activity activity, ImageLoadAdapter view) {
        this.view = view;
        setActivity(activity);
    }

    public BaseController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public BaseController setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }
}
