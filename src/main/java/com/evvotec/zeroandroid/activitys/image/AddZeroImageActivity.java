/*
 * Shows a swipeable preview of the images passed in the intent and, when the add button is tapped,
 * hands the image currently on screen to an editor screen chosen by a stored preference. onCreate
 * reads the album id, start position and image list from the intent, fades in the frame and slides
 * up the bottom bar. It then sets up a JazzyViewPager with an ImagePreviewAdapter over that same
 * list. The add handler reads the pager's current item and the adapter's quality only at click
 * time, starts the chosen screen and finishes this one.
 */
package com.evvotec.zeroandroid.activitys.image;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.adapters.ImagePreviewAdapter;
import com.evvotec.zeroandroid.base.BaseActivity;
import com.evvotec.zeroandroid.datas.model.ImageInfo;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.FixedEffectActivity;
import com.evvotec.zeroandroid.utils.AnimUtils;
import com.evvotec.zeroandroid.utils.DensityUtils;
import com.evvotec.zeroandroid.utils.Logger;
import com.evvotec.zeroandroid.utils.PreferenceUtils;
import com.evvotec.zeroandroid.views.jazzyviewpager.JazzyViewPager;

import java.util.List;

public class AddZeroImageActivity extends BaseActivity {

    private JazzyViewPager pager;
    private ImagePreviewAdapter adapter;

    /**
     * Doubled for the offscreen limit, so up to four pages are kept built on each side of the
     * current one.
     */
    private int defaultPageLimit = 2;
    private int position;
    LinearLayout addImageLayout;
    RelativeLayout bottomLayout;
    /**
     * Height of the bottom bar in pixels (48dp), used as its starting translationY so it slides in
     * from just below its final place.
     */
    float bottomHeight;
    private List<ImageInfo> imageList;
    private String albumId;
    private String imageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumId = getIntent().getStringExtra("album_id");
        imageId = getIntent().getStringExtra("image_id");
        position = getIntent().getIntExtra("position", 0);
        imageList = (List<ImageInfo>) getIntent().getSerializableExtra("imagelist");
        setContentView(R.layout.activity_add_image_main);

        bottomHeight = DensityUtils.dp2px(currentActivity, 48);


        FrameLayout layout = findView(R.id.frame_image);
        bottomLayout = findView(R.id.rl_bottom);
        addImageLayout = findView(R.id.ll_add_image);
        ObjectAnimator.ofFloat(layout, "alpha", 0f, 1)
                .setDuration(300)
                .start();
        // Moves the bar from bottomHeight pixels down to 0 over 400 ms, while the frame fades in
        // over 300 ms.
        AnimUtils.getInstance().animate(bottomLayout, 0, 400, "translationY", new LinearInterpolator(), bottomHeight, 0);

        // The listener reads pager and adapter only when clicked, which is after onCreate has
        // assigned them below.
        addImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The stored value picks the target: "Rich" opens LongTextActivity, and "Fixed"
                // and "Custom" both open FixedEffectActivity. A missing key reads as "Main", which
                // falls through to the last branch.
                if (PreferenceUtils.getString("selcetImage", "Main").equals("Rich")) {
                    intent = new Intent(currentActivity, LongTextActivity.class);
                } else if (PreferenceUtils.getString("selcetImage", "Main").equals("Fixed")) {
                    intent = new Intent(currentActivity, FixedEffectActivity.class);
                } else if (PreferenceUtils.getString("selcetImage", "Main").equals("Custom")) {
                    intent = new Intent(currentActivity, FixedEffectActivity.class);

                } else {
                    // Any other value logs and returns, so nothing starts and this screen stays
                    // open.
                    Logger.log("数据错误");
                    return;
                }
                // Uses the pager's current item, not the starting position, so the image sent (its
                // url and id) is the one the user swiped to. Needs the "imagelist" extra to be
                // non-null and to share indexes with the adapter.
                String value = imageList.get(pager.getCurrentItem()).image_url;
                intent.putExtra("url", value);
                intent.putExtra("album_id", albumId);
                intent.putExtra("image_id", String.valueOf(imageList.get(pager.getCurrentItem()).image_id));
                intent.putExtra("quality", adapter.getQuality());
                startActivity(intent);
                // Finishing after the launch removes this preview from the back stack, and onPause
                // then turns off the exit animation.
                finish();
            }
        });


        pager = (JazzyViewPager) findView(R.id.pager_panel);

        adapter = new ImagePreviewAdapter(pager, currentActivity, imageList);


        pager.setAdapter(adapter);
        JazzyViewPager.TransitionEffect effect = JazzyViewPager.TransitionEffect.RotateDown;
        pager.setTransitionEffect(effect);
        // Called after setAdapter so the pager has pages to jump to, opening at the position the
        // caller passed.
        pager.setCurrentItem(position);
        pager.setOffscreenPageLimit(defaultPageLimit * 2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Finishes directly, so onPause sees isFinishing() as true and turns off the transition.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The exit animation is turned off only when the activity is really leaving; an ordinary
        // pause keeps the default.
        if (isFinishing())
            overridePendingTransition(0, 0);
    }

}
