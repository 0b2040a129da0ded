/*
 * Base for the app's screens. onCreate applies a theme, sets the subclass's layout and registers
 * the activity with App. It then binds views with ButterKnife and calls initView before initData,
 * so both can use bound views. The loadingDialog field is shared by the show and dismiss methods,
 * so at most one loading dialog is held at a time. Key events go first to the callback given to
 * setKeyCallback, and default handling runs only when that callback is absent or returns false.
 */
package com.evvotec.zeroandroid.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotec.zeroandroid.App;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.interfaces.KeyCallbackHost;
import com.evvotec.zeroandroid.fragments.LoadingDialogFragment;
import com.evvotec.zeroandroid.fragments.MessageDialogFragment;
import com.umeng.analytics.MobclickAgent;

public abstract class MainBaseActivity extends AppCompatActivity implements KeyCallbackHost{
    /**
     * Set to this in onCreate, so it refers to the activity itself.
     */
    public Activity currentActivity;

    /**
     * Non-null while a dialog from showLoadingDialog has not been dismissed through this class;
     * onDestroy also clears it.
     */
    public LoadingDialogFragment loadingDialog;

    private LayoutInflater layoutInflater;

    /**
     * Null until setKeyCallback is called; each key handler checks for null before forwarding.
     */
    private KeyEvent.Callback keyCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The theme has to be set before super.onCreate and setContentView, or the window is built
        // with the manifest theme; this applies only above API level 19.
        if(Build.VERSION.SDK_INT > 19){
            setTheme(R.style.AppOldTheme);
        }
        super.onCreate(savedInstanceState);
        
        // Must run before ButterKnife.bind, since binding looks up views in this layout.
        setContentView(getLayoutId());
        
        App.getInstance().addActivity(this);
        this.currentActivity = this;
        
        ButterKnife.bind(this);
        
        initView();
        
        initData();
    }

    // 显示加载对话框
    public void showLoadingDialog(String str){
        // If a dialog is already shown, the call does nothing and the new text is dropped.
        if(loadingDialog == null){
            loadingDialog = LoadingDialogFragment.newInstance(str);
            loadingDialog.show(getSupportFragmentManager(),"loading");
        }
    }

    /**
     * 关闭加载对话框
     */
    public void dismissLoadingDialog(){
        if(loadingDialog != null){
            // The reference is cleared after dismissing, so a later call to showLoadingDialog
            // shows a new dialog.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 延时关闭加载对话框
     */
    public void dismissLoadingDialogDelayed(){
        // The Handler uses the calling thread's looper, and the null check runs when the runnable
        // fires 300 ms later, so whatever dialog the field holds then is the one dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }, 300);
    }

    /**
     * 加载View
     * @param resId 资源ID
     * @return View
     */
    public View inflate(int resId){
        // Created once on first use and reused afterwards.
        if(layoutInflater == null){
            layoutInflater = LayoutInflater.from(this);
        }
        // With a null root, the layout params of the root element are not applied, and the caller
        // attaches the view.
        return layoutInflater.inflate(resId,null);
    }

    /**
     * 显示提示对话框
     * @param msg 提示语
     */
    public void showFinishDialog(String msg){
        // Each call adds a new dialog tagged "finish" without checking for one already shown.
        MessageDialogFragment.newInstance(msg).show(getSupportFragmentManager(),"finish");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The fragment manager removes the loading dialog with the activity, so only the
        // reference is cleared here.
        loadingDialog = null;
        App.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
    
    protected abstract void initData();

    @Override
    public void setKeyCallback(KeyEvent.Callback callback){
        keyCallback = callback;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event){
        // A true return from the callback consumes the event and the activity's default handling
        // is skipped.
        if(keyCallback != null && keyCallback.onKeyLongPress(keyCode, event)){
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }
    
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event){
        if(keyCallback != null && keyCallback.onKeyMultiple(keyCode, repeatCount, event)){
            return true;
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The menu key down is consumed before the callback or default handling sees it, but its
        // key up is still forwarded in onKeyUp.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        
        if(keyCallback != null && keyCallback.onKeyDown(keyCode, event)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if(keyCallback != null && keyCallback.onKeyUp(keyCode, event)){
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
