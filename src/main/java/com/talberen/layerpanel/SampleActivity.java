/*
 * Builds a demo screen in two stages. First, five LayerTouchImageView layers are added to the
 * bound BackgroundFrameLayout, each sized and placed by a LayerImageConfigModel through
 * getLayoutParmas. Then an OverlapView is added on top and given a LayerPanelConfigModel that
 * holds those same five models. onCreate must inflate the layout and run ButterKnife binding
 * before initViews, since initViews uses mBackgroundFrameLayout. Because the views and the panel
 * config share the model objects, one model describes both a view's layout and its entry in the
 * panel.
 */
package com.talberen.layerpanel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talberen.layerpanel.views.BackgroundFrameLayout;
import com.talberen.layerpanel.views.LayerTouchImageView;
import com.talberen.layerpanel.views.OverlapView;
import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.ui.samplepanel.LayerImageConfigModel;
import com.evvotec.zeroandroid.ui.samplepanel.LayerPanelConfigModel;
import com.evvotec.zeroandroid.utils.UiUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class SampleActivity extends AppCompatActivity {
    /**
     * Filled by ButterKnife.bind from R.id.backgroundframelayout; it stays null until bind runs in
     * onCreate.
     */
    @BindView(R.id.backgroundframelayout)
    BackgroundFrameLayout mBackgroundFrameLayout;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        // Binding has to follow setContentView, because it looks the view up in the inflated
        // layout, and it has to precede initViews, which dereferences the bound field.
        ButterKnife.bind(this);
        initViews();


    }

    private void initViews() {
        LayerImageConfigModel layerConfigModel0 = new LayerImageConfigModel(0, 400, 400, 50, 30);
        LayerImageConfigModel layerConfigModel1 = new LayerImageConfigModel(1, 400, 400, 50, 440);
        LayerImageConfigModel imageConfig1 = new LayerImageConfigModel(2, 400, 400, 450, 40);
        LayerImageConfigModel imageConfig2 = new LayerImageConfigModel(4, 400, 400, 450, 440, 40, 100, 80, 50);
        LayerImageConfigModel imageConfig3 = new LayerImageConfigModel(6, 400, 600, 850, 40);
        LayerTouchImageView layerImage1 = new LayerTouchImageView(SampleActivity.this);
        layerImage1.setLayoutParams(getLayoutParmas(layerConfigModel0));
        layerImage1.setImageConfig(layerConfigModel0);
        layerImage1.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));


        LayerTouchImageView layerImage2 = new LayerTouchImageView(SampleActivity.this);
        layerImage2.setLayoutParams(getLayoutParmas(layerConfigModel1));
        layerImage2.setImageConfig(layerConfigModel1);
        layerImage2.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.earth));



        LayerTouchImageView layerImage3 = new LayerTouchImageView(SampleActivity.this);
        layerImage3.setLayoutParams(getLayoutParmas(imageConfig1));
        layerImage3.setImageConfig(imageConfig1);
        layerImage3.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));


        LayerTouchImageView layerImage4 = new LayerTouchImageView(SampleActivity.this);
        layerImage4.setLayoutParams(getLayoutParmas(imageConfig2));
        layerImage4.setImageConfig(imageConfig2);
        layerImage4.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));


        // This layer is sized, placed and configured from imageConfig3 (400x600 at 850,40).
        LayerTouchImageView layerImage5 = new LayerTouchImageView(SampleActivity.this);
        layerImage5.setLayoutParams(getLayoutParmas(imageConfig3));
        layerImage5.setImageConfig(imageConfig3);
        layerImage5.setSourceImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_s));



        // FrameLayout draws children in the order they were added, so where layers overlap,
        // layerImage5 paints over the earlier ones.
        mBackgroundFrameLayout.addView(layerImage1);
        mBackgroundFrameLayout.addView(layerImage2);
        mBackgroundFrameLayout.addView(layerImage3);
        mBackgroundFrameLayout.addView(layerImage4);
        mBackgroundFrameLayout.addView(layerImage5);


        KLog.e("当前child 数"+mBackgroundFrameLayout.getChildCount());
        int w = UiUtils.dip2px(this,300);
        int h = UiUtils.dip2px(this,460);

        OverlapView overlapView = new OverlapView(SampleActivity.this);
        // The list holds the same five model instances that were given to the views, not copies,
        // in the order the views were added.
        List<LayerImageConfigModel> layerImageConfigModels = new ArrayList<>();
        layerImageConfigModels.add(layerConfigModel0);
        layerImageConfigModels.add(layerConfigModel1);
        layerImageConfigModels.add(imageConfig1);
        layerImageConfigModels.add(imageConfig2);
        layerImageConfigModels.add(imageConfig3);

        // Panel width and height are the dip2px results for 300 and 460, with 0 and 0 as the next
        // two arguments.
        LayerPanelConfigModel layerPanelConfigModel = new LayerPanelConfigModel(w, h, 0, 0, layerImageConfigModels);

        // The OverlapView is added after the five layers, so it is the last child and is drawn
        // above all of them.
        mBackgroundFrameLayout.addView(overlapView);
        mBackgroundFrameLayout.setBackgroundResource(R.drawable.ic_default_s);
        overlapView.setConfig(layerPanelConfigModel);
        // copy with true yields a separate, mutable ARGB_8888 bitmap rather than handing over the
        // decoded one.
        overlapView.setBackground(BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_default_s).copy(Bitmap.Config.ARGB_8888, true));
    }


    /**
     * Turns a model into FrameLayout params: width from getParamsW, height from getParamsH, plus
     * left and top margins. With no gravity set, FrameLayout offsets the child from its top-left
     * corner by those margins.
     */
    private FrameLayout.LayoutParams getLayoutParmas(LayerImageConfigModel layerConfigModel){

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layerConfigModel.getParamsW(),layerConfigModel.getParamsH());

        layoutParams.leftMargin = layerConfigModel.getLeftMargin();
        layoutParams.topMargin = layerConfigModel.getTopMargin();

            return layoutParams;

    }



}
