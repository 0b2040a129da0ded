/*
 * Fragment for the bottom tool panel of CustomPanelActivity. It switches between a start action
 * bar, an image tool bar and a text tool bar, and turns widget input into calls on injected
 * callbacks and a PanelController. Events from the bus arrive in onEventAsync and are relayed as
 * Messages to messageHandler. That handler applies text colour and font itself and passes other
 * codes to onPanelAction, which reveals a tool bar; it is also given to FontPager and
 * ToolColorAdapter as their channel back. initViews builds the tab strips and initListeners wires
 * the seek bars, text input, pager and colour grid. The four setters must run before the user
 * interacts, because the handlers use those fields without null checks, and the host activity must
 * be a CustomPanelActivity.
 */
package com.evvotec.zeroandroid.views.ctrlpanel;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talberen.layerpanel.fragments.LayerPanelCallback;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.ToolColorAdapter;
import com.evvotec.zeroandroid.adapters.FontPager;
import com.evvotec.zeroandroid.activitys.custompanel.CustomPanelActivity;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.eventbus.EventBusHelper;
import com.evvotec.zeroandroid.datas.eventbus.EventBusModel;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.fragments.BaseFragment;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.evvotec.zeroandroid.views.CircleIndicator;

import java.util.List;

/**
 * 控制面板工作台tools Fragment
 */
public class PanelToolsFragment extends BaseFragment {


    /**
     * Receives resetPanelPosition when the panel returns to the start bar.
     */
    private PanelCallback panelCallback;
    /**
     * Target of every text edit: gravity, size, content, colour and typeface changes all go
     * through it.
     */
    private PanelController controller;
    /**
     * Receives the image brightness from mLightSeekbar as an alpha between 0.0 and 1.0.
     */
    private ImageLightCallback imageLightCallback;
    /**
     * Handles adding layer items: onAddItem with type 0 or 1, onPickPicture and onTakePhoto.
     */
    private LayerPanelCallback layerPanelCallback;
    /**
     * Obtained in initViews. showKeyboard and hideKeyboard use it, so neither may run before
     * initViews.
     */
    InputMethodManager inputMethodManager;


    @BindView(R.id.addImagePanel)
    TextView addImagePanel;
    @BindView(R.id.addTextPanel)
    TextView addTextPanel;
    @BindView(R.id.addBgPanel)
    TextView addBgPanel;

    @BindView(R.id.text_tools_bar)
    LinearLayout textToolsBar;

    @BindView(R.id.image_tools_bar)
    LinearLayout imageToolsBar;

    @BindView(R.id.start_actionbar)
    LinearLayout startActionBar;

    @BindView(R.id.iv_cancel)
    ImageView cancelAction;

    @BindView(R.id.iv_finish)
    ImageView finishAction;

    @BindView(R.id.change_bg_list)
    LinearLayout llChangeBg;

    //文本素材选择planel

    //字体
    @BindView(R.id.ll_text_font)
    LinearLayout textFontLayout;

    //字色
    @BindView(R.id.ll_text_color)
    LinearLayout textColorLayout;

    //对其
    @BindView(R.id.ll_text_gravity)
    LinearLayout textGravityLayout;

    //字号
    @BindView(R.id.ll_text_size)
    LinearLayout textSizeLayout;

    @BindView(R.id.skb_textSize)
    SeekBar mSeekBar;

    @BindView(R.id.skb_image_light)
    SeekBar mLightSeekbar;

    @BindView(R.id.iv_text_gravity_left)
    ImageView gravityLeft;
    @BindView(R.id.iv_text_gravity_center)
    ImageView gravityCenter;
    @BindView(R.id.iv_text_gravity_right)
    ImageView gravityRight;

    @BindView(R.id.edit_text)
    EditText editText;

    @BindView(R.id.focusable)
    EditText focusableText;

    @BindView(R.id.container_text_tool)
    LinearLayout containerTextTools;

    @BindView(R.id.keyboard_show_hide)
    ImageView keyBoard;

    //获取本地素材附加动作
    @BindView(R.id.ll_image_add)
    LinearLayout addImageLayout;

    //获取用户当前图片附属按钮
    @BindView(R.id.fl_image_light)
    FrameLayout imageLightLayout;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.tab_image_layout)
    TabLayout tabImageLayout;
    @BindView(R.id.color_recyclerView)
    RecyclerView colorRecyclerView;

    @BindView(R.id.pager_panel)
    ViewPager mViewPager;
    @BindView(R.id.indicator_default)
    CircleIndicator mCircleIndicator;

    /**
     * Indexed by createImageTab. Position 0 pairs with the add-image icon and 1 with the
     * brightness icon, matching the tab listener that shows addImageLayout for 0 and
     * imageLightLayout for 1.
     */
    private String[] imageTabTitles = new String[]{"选图", "亮度"};
    /**
     * Indexed by createTextTab. The order must match the tab listener in initViews, where 0 shows
     * the font layout, 1 gravity, 2 size and 3 colour.
     */
    private String[] textTabTitles = new String[]{"字体", "对其", "字号", "字色"};

    /**
     * Returns to the start state: shows the activity title bar and start bar, hides both tool
     * bars, then asks panelCallback to restore the panel position.
     */
    @OnClick({R.id.show_first_bar, R.id.iv_cancel})
    void backFirst() {
        ((CustomPanelActivity) activity).showTitleBar();
        startActionBar.setVisibility(View.VISIBLE);
        imageToolsBar.setVisibility(View.GONE);
        textToolsBar.setVisibility(View.GONE);
        panelCallback.resetPanelPosition();

    }

    @OnClick(R.id.get_web_text)
    void getWebText() {
        // Adds a layer item of type 1, while the album entry in addImage uses type 0.
        layerPanelCallback.onAddItem(1);
    }

    @OnClick(R.id.iv_finish)
    void finishAction() {

    }

    //显示配置图片的选项
    @OnClick(R.id.addImagePanel)
    void showImageType() {
        // Hides the background list, then posts bus event 4129 with no payload. The image tool bar
        // itself is revealed only in onPanelAction for code 4118.
        llChangeBg.setVisibility(View.GONE);
        EventBusHelper.getInstance().post(4129, null, null);

    }

    //显示文字控制
    @OnClick(R.id.addTextPanel)
    void showTextType() {
        llChangeBg.setVisibility(View.GONE);
        // Same pattern as showImageType, with bus event 4131; the text tool bar is revealed only
        // in onPanelAction for code 4119.
        EventBusHelper.getInstance().post(4131, null, null);

    }

    //背景选择
    @OnClick(R.id.addBgPanel)
    void showBgType() {
        // Only shows the background list. Tapping the image or text button hides it again.
        llChangeBg.setVisibility(View.VISIBLE);
    }

    /**
     * setKeyboardState sets this to the negation of its visible argument, so true means the
     * keyboard was last reported hidden. keyBoardTool flips it on each tap.
     */
    private boolean keyboardVisible = false;

    @OnClick(R.id.keyboard_show_hide)
    void keyBoardTool() {
        Logger.debug("键盘关凯" + keyboardVisible);
        // When the flag is true the keyboard is shown and the icon becomes ic_tool_more. Otherwise
        // the keyboard is hidden and the icon becomes ic_tool_key, the same icon pairing
        // setKeyboardState uses.
        if (keyboardVisible) {

            showKeyboard();
            keyBoard.setImageResource(R.drawable.ic_tool_more);
            keyboardVisible = false;
        } else {
            hideKeyboard();
            keyBoard.setImageResource(R.drawable.ic_tool_key);
            keyboardVisible = true;
        }
    }

    //从本地拿素材
    @OnClick({R.id.from_album, R.id.from_local_album, R.id.from_camera})
    void addImage(ImageView imageView) {
        // Dispatches by the id of the tapped icon: from_album adds item type 0, from_local_album
        // calls onPickPicture and from_camera calls onTakePhoto. Any other id does nothing.
        switch (imageView.getId()) {
            case R.id.from_album:
                layerPanelCallback.onAddItem(0);
                break;
            case R.id.from_local_album:
                layerPanelCallback.onPickPicture();
                break;
            case R.id.from_camera:
                layerPanelCallback.onTakePhoto();
                break;
        }
    }

    //改变对其
    @OnClick({R.id.iv_text_gravity_left, R.id.iv_text_gravity_center, R.id.iv_text_gravity_right})
    void changeTextGravity(ImageView imageView) {
        // Maps each icon to a Gravity constant for the controller. An id outside the three cases
        // is ignored.
        switch (imageView.getId()) {
            case R.id.iv_text_gravity_left:
                controller.setTextGravity(Gravity.LEFT);
                break;
            case R.id.iv_text_gravity_center:
                controller.setTextGravity(Gravity.CENTER);
                break;
            case R.id.iv_text_gravity_right:
                controller.setTextGravity(Gravity.RIGHT);
                break;
        }
    }


    /**
     * 初始化
     */
    @Override
    protected void initViews() {

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        //键盘高度取自资源
        int height = getResources().getDimensionPixelOffset(R.dimen.keyboard_height);

        // Gives the text tool container the keyboard's height, so it fills the same space when
        // setKeyboardState swaps it with the soft keyboard.
        containerTextTools.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        // Font is the first text tab, so its layout starts visible to match tab 0 being the
        // selected tab.
        textFontLayout.setVisibility(View.VISIBLE);


        // Two fixed tabs whose positions index imageTabTitles.
        tabImageLayout.setTabMode(TabLayout.MODE_FIXED);
        tabImageLayout.addTab(tabImageLayout.newTab().setCustomView(createImageTab(0)));
        tabImageLayout.addTab(tabImageLayout.newTab().setCustomView(createImageTab(1)));
        tabImageLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the image-add actions and position 1 the brightness control, so
                // exactly one of the two layouts is visible after either selection.
                switch (tab.getPosition()) {
                    case 0:
                        addImageLayout.setVisibility(View.VISIBLE);
                        imageLightLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        addImageLayout.setVisibility(View.GONE);
                        imageLightLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Four tabs built in title order, so position equals the index into textTabTitles.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTextTab(0)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTextTab(1)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTextTab(2)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTextTab(3)));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Logger.debug("" + tab.getPosition());

                // Each case shows exactly one of the four text layouts and hides the other three.
                switch (tab.getPosition()) {
                    case 0:

                        textFontLayout.setVisibility(View.VISIBLE);
                        textColorLayout.setVisibility(View.GONE);
                        textGravityLayout.setVisibility(View.GONE);
                        textSizeLayout.setVisibility(View.GONE);

                        break;
                    case 1:
                        textFontLayout.setVisibility(View.GONE);
                        textColorLayout.setVisibility(View.GONE);
                        textGravityLayout.setVisibility(View.VISIBLE);
                        textSizeLayout.setVisibility(View.GONE);


                        break;
                    case 2:

                        textFontLayout.setVisibility(View.GONE);
                        textColorLayout.setVisibility(View.GONE);
                        textGravityLayout.setVisibility(View.GONE);
                        textSizeLayout.setVisibility(View.VISIBLE);

                        break;
                    case 3:

                        textFontLayout.setVisibility(View.GONE);
                        textColorLayout.setVisibility(View.VISIBLE);
                        textGravityLayout.setVisibility(View.GONE);
                        textSizeLayout.setVisibility(View.GONE);


                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Inflates a tab label with an icon above the text. Index 0 uses the add-image icon and any
     * other index the brightness icon, and the title comes from imageTabTitles, so i must be 0 or
     * 1.
     */
    private TextView createImageTab(int i) {
        TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_bottom_image_title, null);
        Drawable imageLightDrawable;
        if (i == 0) {
            imageLightDrawable = getResources().getDrawable(R.drawable.ic_add_image_normal);
        } else {
            imageLightDrawable = getResources().getDrawable(R.drawable.ic_image_light_normal);
        }

        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds are set to
        // its minimum size first; without this the icon would have no size.
        imageLightDrawable.setBounds(0, 0, imageLightDrawable.getMinimumWidth(), imageLightDrawable.getMinimumHeight());

        textView.setCompoundDrawables(null, imageLightDrawable, null, null);

        textView.setText(imageTabTitles[i]);
        return textView;
    }

    /**
     * i must be within 0 to 3 to index textTabTitles.
     */
    private View createTextTab(int i) {
        TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_bottom_text_title, null);
        textView.setText(textTabTitles[i]);
        return textView;
    }


    @Override
    protected void initListeners() {


        //设置图片的亮度
        mLightSeekbar.setMax(100);
        // With the max at 100, progress maps linearly onto 0.0 to 1.0; for example, progress 35
        // gives 0.35 as the shadow alpha.
        mLightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so a setProgress call made in code does not push
                // a value back to the image.
                if (fromUser) {
                    float light = progress * 0.01f;
                    Logger.debug("图片都名都" + light);
                    imageLightCallback.setShadowAlpha(light);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //设置文字字体大小
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress becomes the text size, so progress 24 sets size 24.0. Only
                // changes made by the user are forwarded.
                if (fromUser) {
                    controller.setTextSize((float) progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /**
         * 文字输入
         */
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke pushes the whole current text to the controller, not just the
                // change. Text added by appendTexts reaches the controller through this path as
                // well.
                controller.setText(s + "");

                Logger.debug(":::::" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //文字字体、颜色配置
        FontPager toolPagerAdapter = new FontPager(activity, messageHandler);
        // The adapter was given messageHandler as its channel back to this fragment;
        // messageHandler applies a font on code 274.
        mViewPager.setAdapter(toolPagerAdapter);
        mCircleIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        // Keeping as many offscreen pages as the adapter has means every font page stays created
        // while the user swipes.
        mViewPager.setOffscreenPageLimit(toolPagerAdapter.getCount());

        mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //文字颜色设置
        GridLayoutManager manager = new GridLayoutManager(activity, 6);
        // With six columns, the seven colour entries fill one row and start a second.
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        colorRecyclerView.setLayoutManager(manager);
        int[] colors = new int[]{R.color.red_500, R.color.pink_500, R.color.purple_500, R.color.deep_purple_500,
                R.color.deep_purple_500, R.color.red_500, R.color.blue_500};

        // Colour resource ids, not colour values, are handed over. messageHandler resolves one
        // with getColor when it receives code 18.
        ToolColorAdapter colorAdapter = new ToolColorAdapter(activity, colors, messageHandler);
        colorRecyclerView.setAdapter(colorAdapter);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tools;
    }

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructed
     * the fragment, and all handling runs on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //18: 设置文字颜色，arg1 为颜色资源
            if (msg.what == 18) {
                // arg1 must be a colour resource id. Messages relayed by onEventAsync set only
                // what and obj, so a colour request needs its sender to fill arg1.
                controller.setTextColor(getResources().getColor(msg.arg1));
            }

            //274: 设置字体，obj 为字体的下载地址
            if (msg.what == 274) {

                // obj is turned into a String to look up stored fonts. Only the first match is
                // used, and an empty result shows a toast instead.
                List<DFontInfo> fonts = DbManager.getInstance().findAllDFontInfoByUrl(String.valueOf(msg.obj));

                if (fonts.size() > 0) {
                    Typeface typeface = Typeface.DEFAULT;
                    DFontInfo fontInfo = fonts.get(0);
                    // A stored path of "default" selects the system default typeface; any other
                    // value is loaded as a font file from that path.
                    typeface = fontInfo.getFontLocalPath().equals("default") ? Typeface.DEFAULT : Typeface.createFromFile(fontInfo.getFontLocalPath());
                    controller.setTextTypeface(typeface);
                } else {
                    ToastUtils.showToast(activity, "字体错误");
                }


            } else {
                // This else belongs to the 274 check, so code 18 also reaches onPanelAction, where
                // none of its cases match.
                onPanelAction(msg.what);
            }
        }
    };

    /**
     * 接收EventBus消息
     */
    @Override
    public void onEventAsync(EventBusModel eventBusModel) {
        // The bus model's type becomes msg.what and its model becomes msg.obj. This moves the work
        // onto messageHandler's thread, where views can be changed.
        messageHandler.sendMessage(messageHandler.obtainMessage(eventBusModel.getType(), eventBusModel.getModel()));
    }

    /**
     * 处理不同点击事件
     */
    private void onPanelAction(int action) {
        // Codes 4118 and 4119 both shake their panel button, hide the title bar and switch from
        // the start bar to the image or text tool bar respectively, and 4119 also raises the
        // keyboard. Code 4120 only shakes the background button, and any other code is ignored.
        switch (action) {
            case 4118:
                PanelToolsFragment.createShakeAnimator(addImagePanel).start();
                ((CustomPanelActivity) activity).hideTitleBar();
                startActionBar.setVisibility(View.GONE);
                imageToolsBar.setVisibility(View.VISIBLE);
                textToolsBar.setVisibility(View.GONE);
                break;

            case 4119:
                PanelToolsFragment.createShakeAnimator(addTextPanel).start();
                ((CustomPanelActivity) activity).hideTitleBar();
                startActionBar.setVisibility(View.GONE);
                imageToolsBar.setVisibility(View.GONE);
                textToolsBar.setVisibility(View.VISIBLE);
                showKeyboard();
                break;
            case 4120:

                PanelToolsFragment.createShakeAnimator(addBgPanel).start();
                break;

        }

    }

    //Callback
    public void setPanelCallback(PanelCallback panelCallback) {
        this.panelCallback = panelCallback;
    }

    public void setImageLightCallback(ImageLightCallback imageLightCallback) {
        this.imageLightCallback = imageLightCallback;
    }


    public void setLayerPanelCallback(LayerPanelCallback panelCallback) {
        this.layerPanelCallback = panelCallback;
    }

    public void setController(PanelController controller) {
        this.controller = controller;
    }


    public static ObjectAnimator createShakeAnimator(View view) {
        // The default intensity of 1 gives rotation swings of 3 degrees either way.
        return createShakeAnimator(view, 1f);
    }

    public static ObjectAnimator createShakeAnimator(View view, float intensity) {
        // Builds a one-second animation on scale and rotation. The view shrinks to 0.9 over the
        // first fifth, holds 1.1 until 90 percent and then returns to 1, while rotation alternates
        // between -3 and 3 degrees times intensity; intensity 2 swings to 6 degrees either way.
        // Callers must call start on the result.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(0.1f, 0.9f),
                        Keyframe.ofFloat(0.2f, 0.9f),
                        Keyframe.ofFloat(0.3f, 1.1f),
                        Keyframe.ofFloat(0.4f, 1.1f),
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f),
                        Keyframe.ofFloat(0.7f, 1.1f),
                        Keyframe.ofFloat(0.8f, 1.1f),
                        Keyframe.ofFloat(0.9f, 1.1f),
                        Keyframe.ofFloat(1f, 1f)
                ),
                PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                        Keyframe.ofFloat(0f, 1f),
                        Keyframe.ofFloat(0.1f, 0.9f),
                        Keyframe.ofFloat(0.2f, 0.9f),
                        Keyframe.ofFloat(0.3f, 1.1f),
                        Keyframe.ofFloat(0.4f, 1.1f),
                        Keyframe.ofFloat(0.5f, 1.1f),
                        Keyframe.ofFloat(0.6f, 1.1f),
                        Keyframe.ofFloat(0.7f, 1.1f),
                        Keyframe.ofFloat(0.8f, 1.1f),
                        Keyframe.ofFloat(0.9f, 1.1f),
                        Keyframe.ofFloat(1f, 1f)
                ),
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(0.1f, -3f * intensity),
                        Keyframe.ofFloat(0.2f, -3f * intensity),
                        Keyframe.ofFloat(0.3f, 3f * intensity),
                        Keyframe.ofFloat(0.4f, -3f * intensity),
                        Keyframe.ofFloat(0.5f, 3f * intensity),
                        Keyframe.ofFloat(0.6f, -3f * intensity),
                        Keyframe.ofFloat(0.7f, 3f * intensity),
                        Keyframe.ofFloat(0.8f, -3f * intensity),
                        Keyframe.ofFloat(0.9f, 3f * intensity),
                        Keyframe.ofFloat(1f, 0f)
                )).setDuration(1000);
    }

    /**
     * visible reports the soft keyboard state. When the keyboard shows, the text tools container
     * is hidden and the icon becomes ic_tool_more; when it hides, the container takes its place
     * and the icon becomes ic_tool_key.
     */
    public void setKeyboardState(boolean visible, int cutout) {

        keyboardVisible = !visible;
        if (visible) {
            keyBoard.setImageResource(R.drawable.ic_tool_more);
            containerTextTools.setVisibility(View.GONE);
        } else {
            keyBoard.setImageResource(R.drawable.ic_tool_key);
            containerTextTools.setVisibility(View.VISIBLE);
        }
    }

    //隐藏键盘
    private void hideKeyboard() {
        // Uses the window token of focusableText; hideSoftInputFromWindow needs a token from a
        // view in the same window.
        inputMethodManager.hideSoftInputFromWindow(focusableText.getWindowToken(), 0);
    }

    //显示键盘
    private void showKeyboard() {
        //弹出系统键盘
        editText.requestFocus();
        // Focus moves to editText first so the keyboard attaches to it. SHOW_FORCED keeps the
        // keyboard up until it is hidden explicitly.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    private String[] pendingTexts;

    /**
     * 追加文本，前两项拼接后追加到输入框末尾
     */
    public void appendTexts(String[] texts) {
        // texts must hold at least two elements or the indexing throws. The first two are joined
        // and appended, which fires the text watcher and so reaches the controller, and then the
        // cursor moves to the end.
        pendingTexts = texts;
        editText.append(texts[0] + texts[1]);
        editText.setSelection(editText.getText().length());
    }
}
