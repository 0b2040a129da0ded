package com.evvotec.zeroandroid.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.fragments.NoFinishDFragment;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's screens: sets the layout that provideViewLayoutId gives, binds the views,
 * then runs initPresenter and init. Keeps the activity in App's list and reports sessions to
 * analytics. The old screens set their own layout in onCreate and use the old names
 * (currentActivity, mContext, findView, showLoadingDialog); for them the layout id is 0.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mActivity;

    protected Activity currentActivity;

    protected Context mContext;

    private Unbinder unbinder;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three names for the same activity, so that old and new screens each find the field they
        // use.
        mActivity = this;
        currentActivity = this;
        mContext = this;
        App.getInstance().addActivity(this);
        int layoutId = provideViewLayoutId();
        // With 0 the screen calls setContentView itself after super.onCreate. Binding is skipped
        // and unbinder stays null, which onDestroy checks.
        if (layoutId != 0) {
            setContentView(layoutId);
            unbinder = ButterKnife.bind(this);
        }
        // Both run after the layout is set and bound, initPresenter first, so init may use bound
        // views and the presenter.
        initPresenter(savedInstanceState);
        init();
        // Registering twice makes EventBus throw, so the check guards a repeat. The empty onEvent
        // gives every screen the subscriber method EventBus requires.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** The app's events (EventBusUtils); screens that take them override this. */
    @Subscribe
    public void onEvent(EventBusModel event) {
    }

    /** The layout of the screen; called once, before init. 0: the screen sets its own. */
    protected int provideViewLayoutId() {
        return 0;
    }

    protected void initPresenter(Bundle savedInstanceState) {
    }

    protected void init() {
    }

    public View getViewById(int id) {
        return findViewById(id);
    }

    /**
     * The cast is unchecked: a wrong T fails where the caller uses the result, with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showLoadingDialog(String msg) {
        showDialogLoading(msg);
    }

    /**
     * Closes at once, without the delay of dismissDialogLoading.
     */
    public void dismissLoadingDialog() {
        fastDismissDialog();
    }

    public void showDialogLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            // The dialog is made once and reused; each show replaces its message. The user cannot
            // cancel it with Back.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /** Closes the loading dialog after a short delay, so that it is always seen. */
    public void dismissDialogLoading() {
        // The dialog closes 300 ms later. new Handler() binds to the calling thread's looper, so
        // call this from the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fastDismissDialog();
            }
        }, 300);
    }

    public void fastDismissDialog() {
        // Does nothing when no dialog was made or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Tells the user that a part is not finished yet. */
    public void showNoFinishDFargment(String msg) {
        NoFinishDFragment.newInstance(msg).show(getSupportFragmentManager(), "nofinish");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the window goes away, so it is not leaked with the activity.
        fastDismissDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Always unregisters; onCreate always ends registered.
        EventBus.getDefault().unregister(this);
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
