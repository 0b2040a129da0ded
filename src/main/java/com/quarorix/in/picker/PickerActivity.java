/*
 * Picker home with two tabs whose fragments are created on first show, then kept and switched by
 * hiding and showing them in one transaction. Tab 0 is always a RemoteAlbumFragment with loadCmd
 * 2. Depending on the application's album provider, tab 1 becomes a RemoteAlbumFragment with
 * loadCmd 3 or an AlbumFragment with loadCmd 1, and the tab bar is hidden when there is no
 * provider. The current tab and the shared AlbumController selection survive recreation through
 * the instance bundle. As the NavigationBar, it lets the shown fragment set the back, next and
 * title views, and it finishes on the "com.quarorix.in.pay" broadcast.
 */
package com.quarorix.in.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.activity.QuarorixInBaseActivity;
import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.widget.ConfirmPopupWindow;
import com.quarorix.in.sdk.CustomAlbumProvider;
import com.quarorix.in.util2.ActivityUtils;

import java.util.List;

public class PickerActivity extends QuarorixInBaseActivity implements AlbumFragment.NavigationBar {

    private TextView backView;
    private TextView nextView;
    private TextView titleView;
    private View dividerView;
    private View tabLayout;

    /**
     * Stays -1 until restoreFragments or initViews sets it, so switchTab in onCreate must run
     * after both.
     */
    private int currentTab = -1;

    private View[] tabButtons = new View[2];

    private TextView[] tabTexts = new TextView[2];

    private Fragment[] tabFragments = new Fragment[2];

    /**
     * Also used as the fragment tags. Both slots can share a class name, which is why
     * restoreFragments also checks loadCmd.
     */
    private String[] tabFragmentClasses = { RemoteAlbumFragment.class.getName(), RemoteAlbumFragment.class.getName() };

    private Bundle[] tabFragmentArgs = { new Bundle(), new Bundle() };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in bindTabClicks. Tapping the tab already shown
            // does nothing.
            int tab = Integer.valueOf((Integer) v.getTag()).intValue();
            if (PickerActivity.this.currentTab != tab) {
                PickerActivity.this.switchTab(tab);
            }
        }
    };

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PickerActivity.this.finish();
            PickerActivity.this.overridePendingTransition(0, 0);
        }
    };
    public static final String className = PickerActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The selection mode must be on the controller before it is queried for the slide-in
        // animation, the back button visibility and the restored selection.
        getController().setSelectionCount(getIntent().getIntExtra("mode", 0));
        prepareTabArgs();
        restoreFragments(savedState);
        if (getController().isSingleSelect()) {
            overridePendingTransition(R.anim.lofterin_slide_from_bottom, R.anim.lofterin_hold);
        }
        setContentView(R.layout.lofterin_picker_home);
        initViews();
        bindBackClick();
        bindTabClicks();
        switchTab(this.currentTab);
        IntentFilter filter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(finishReceiver, filter);
    }

    private void prepareTabArgs() {
        for (int i = 0; i < this.tabFragmentArgs.length; i++) {
            // Both tabs start from every intent extra; the puts below then override per tab.
            this.tabFragmentArgs[i].putAll(getIntent().getExtras());
        }
        this.tabFragmentArgs[0].putBoolean("enableSubUi", true);
        this.tabFragmentArgs[0].putInt("loadCmd", 2);
        this.tabFragmentArgs[0].putInt("timeOrder", 1);
        // There are three cases. With a provider that supports categories, tab 1 is
        // RemoteAlbumFragment with loadCmd 3. With a provider that does not, it is AlbumFragment
        // with loadCmd 1. With no provider only a log is written, and supportCategory is never
        // called.
        if (!isRemoteSupported() || !getAlbumProvider().supportCategory()) {
            if (!isRemoteSupported() || getAlbumProvider().supportCategory()) {
                Log.d(className, "hide remote album list entrance!");
            } else {
                this.tabFragmentClasses[1] = AlbumFragment.class.getName();
                this.tabFragmentArgs[1].putBoolean("enableSubUi", true);
                this.tabFragmentArgs[1].putInt("loadCmd", 1);
            }
        } else {
            this.tabFragmentClasses[1] = RemoteAlbumFragment.class.getName();
            this.tabFragmentArgs[1].putBoolean("enableSubUi", true);
            this.tabFragmentArgs[1].putInt("loadCmd", 3);
        }
    }

    private void restoreFragments(Bundle savedState) {
        AlbumController.Config config;
        // On recreation, the restored fragments are matched back to slots by tag. A
        // RemoteAlbumFragment must also carry the slot's loadCmd (2 for tab 0, 3 for tab 1):
        // continue tries the next slot, and a null config leaves the fragment unmatched.
        if (savedState != null) {
            this.currentTab = savedState.getInt("tab");
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() != 0) {
                Log.d(className, "restore fragment");
                for (Fragment fragment : fragments) {
                    for (int i = 0; i < this.tabFragmentClasses.length; i++) {
                        if (this.tabFragmentClasses[i].equalsIgnoreCase(fragment.getTag())) {
                            if (RemoteAlbumFragment.class.isInstance(fragment)) {
                                config = ((RemoteAlbumFragment) fragment).getConfig();
                                if (config == null) {
                                    break;
                                } else if (i == 0 && config.getLoadCmd() == 2) {
                                    this.tabFragments[i] = fragment;
                                    break;
                                } else if (i == 1 && config.getLoadCmd() == 3) {
                                    this.tabFragments[i] = fragment;
                                    break;
                                } else {
                                    continue;
                                }
                            }
                            this.tabFragments[i] = fragment;
                            break;
                        }
                    }
                }
                getController().getSelection().restoreState(savedState);
                return;
            }
            return;
        }
        // On a fresh start tab 0 is shown first.
        this.currentTab = 0;
    }

    private void initViews() {
        this.backView = (TextView) findViewById(R.id.back_icon);
        this.backView.setText("返回");
        this.titleView = (TextView) findViewById(R.id.nav_bar_title);
        this.nextView = (TextView) findViewById(R.id.next_txt);
        this.dividerView = findViewById(R.id.nav_divide_line);
        this.dividerView.setVisibility(View.GONE);
        this.tabLayout = findViewById(R.id.picker_tab_layout);
        this.tabButtons[0] = findViewById(R.id.tab_btn_0);
        this.tabButtons[1] = findViewById(R.id.tab_btn_1);
        this.tabTexts[0] = (TextView) findViewById(R.id.tab_text0);
        this.tabTexts[1] = (TextView) findViewById(R.id.tab_text1);
        this.dividerView.setVisibility(View.GONE);
        // The back button is only shown in single-select.
        this.backView.setVisibility(getController().isSingleSelect() ? View.VISIBLE : View.GONE);
        // With a provider, tab 1 is labelled with the brand name, or "应用相册" when that is empty.
        // Without one, tab 0 is forced and the tab bar is hidden.
        if (getAlbumProvider() != null) {
            String brandName = QuarorixInApplication.getInstance().getBrandName();
            TextView textView = this.tabTexts[1];
            if (TextUtils.isEmpty(brandName)) {
                brandName = "应用相册";
            }
            textView.setText(brandName);
            return;
        }
        this.currentTab = 0;
        this.tabLayout.setVisibility(View.GONE);
    }

    private void bindBackClick() {
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickerActivity.this.onBackPressed();
            }
        });
    }

    private void bindTabClicks() {
        for (int i = 0; i < this.tabButtons.length; i++) {
            this.tabButtons[i].setTag(Integer.valueOf(i));
            this.tabButtons[i].setOnClickListener(this.tabClickListener);
        }
    }

    private void switchTab(int index) {
        showFragment(index);
        this.currentTab = index;
        for (int i = 0; i < this.tabButtons.length; i++) {
            this.tabButtons[i].setSelected(index == i);
        }
        // Records a tab-specific event name along with the current product's key.
        ActivityUtils.trackEvent(this.currentTab == 1 ? "inpin_album_lofuv" : "inpin_album_sysuv", null, QuarorixInApplication.getInstance().getCurrentProduct().getKey(), false);
    }

    private void showFragment(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);
        // If instantiation throws, the error is only logged and the transaction is still
        // committed. commitAllowingStateLoss lets the switch go through even after state has been
        // saved.
        if (this.tabFragments[index] == null) {
            try {
                this.tabFragments[index] = Fragment.instantiate(this, this.tabFragmentClasses[index], null);
                this.tabFragments[index].setArguments(this.tabFragmentArgs[index]);
                ft.add(R.id.frame_layout, this.tabFragments[index], this.tabFragmentClasses[index]);
                Log.d(className, this.tabFragmentClasses[index] + " first create");
            } catch (Exception e) {
                Log.e(className, "switchFragment error:" + e);
            }
        } else {
            ft.show(this.tabFragments[index]);
        }
        ft.commitAllowingStateLoss();
    }

    private void hideAllFragments(FragmentTransaction ft) {
        for (int i = 0; i < this.tabFragments.length; i++) {
            if (this.tabFragments[i] != null) {
                ft.hide(this.tabFragments[i]);
            }
        }
    }

    private AlbumController getController() {
        return QuarorixInApplication.getInstance().getController().getAlbumController();
    }

    private CustomAlbumProvider getAlbumProvider() {
        return QuarorixInApplication.getInstance().getAlbumProvider();
    }

    private boolean isRemoteSupported() {
        return QuarorixInApplication.getInstance().hasAlbumProvider();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.finishReceiver != null) {
            unregisterReceiver(this.finishReceiver);
            this.finishReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", this.currentTab);
        getController().getSelection().saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pick index and selection reset apply only when tab 1 is showing an AlbumFragment;
        // they reuse that fragment's arguments.
        if (this.currentTab == 1 && this.tabFragmentClasses[1].equals(AlbumFragment.class.getName())) {
            if (requestCode == 0) {
                QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(0);
                getController().setSelectionCount(0);
            } else if (requestCode == 1) {
                QuarorixInApplication.getInstance().getCurrentProduct().setPickIndex(1);
                getController().setSelectionCount(0);
            }
            getController().restoreState(this.tabFragments[1].getArguments(), false);
        }
        if (resultCode == RESULT_OK) {
            // Unlike AlbumActivity, an incomplete single-select pick leaves the screen open with
            // no redraw.
            if (getController().isMultiSelect()) {
                setResult(RESULT_OK, new Intent(data));
                super.onBackPressed();
            } else if (getController().isSingleSelect() && QuarorixInApplication.getInstance().getCurrentProduct().getCurrentPicker().isComplete()) {
                setResult(RESULT_OK, new Intent(data));
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A single-select with items chosen asks for confirmation. On confirm, the controller data
        // is reloaded and the base back handling runs directly, so the dialog is not shown again.
        // Cancel does nothing.
        if (getController().isSingleSelect() && getController().getSelection().getSelItems().size() > 0) {
            final ConfirmPopupWindow popup = new ConfirmPopupWindow(this, "放弃选择", "返回后将清空你的选择，\n确认返回吗？", "确定", "取消");
            popup.showWithListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    PickerActivity.this.playExitAnimation();
                    QuarorixInApplication.getInstance().getController().getAlbumController().reloadData();
                    PickerActivity.super.onBackPressed();
                }
            }, null);
            return;
        }
        super.onBackPressed();
        playExitAnimation();
    }

    /**
     * Reverses the slide-from-bottom entry used for single-select in onCreate.
     */
    private void playExitAnimation() {
        if (getController().isSingleSelect()) {
            overridePendingTransition(R.anim.lofterin_hold, R.anim.lofterin_slide_to_bottom);
        }
    }

    /**
     * NavigationBar callbacks through which the shown fragment drives the shared top bar.
     */
    @Override
    public void setBackText(String str) {
        this.backView.setText(str);
    }

    @Override
    public void setBackVisibility(int i) {
        this.backView.setVisibility(i);
    }

    @Override
    public void setNextVisibility(int i) {
        this.nextView.setVisibility(i);
    }

    @Override
    public void setNextClickListener(View.OnClickListener onClickListener) {
        this.nextView.setOnClickListener(onClickListener);
    }

    @Override
    public void setNextText(String str) {
        this.nextView.setText(str);
    }

    @Override
    public void setTitle(String str) {
        this.titleView.setText(str);
    }

    @Override
    public void setTitleClickListener(View.OnClickListener onClickListener) {
        this.titleView.setOnClickListener(onClickListener);
        this.titleView.setBackgroundColor(Color.GREEN);
    }
}
