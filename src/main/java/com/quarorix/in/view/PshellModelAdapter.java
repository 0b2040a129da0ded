/*
 * Lists phone-case models grouped by brand. Items with attrid -1 are shown as brand logo rows and
 * every other item as a model name row. Logo rows load their image through bindImage. Tapping a
 * model row loads the model's foreground image and any background image with one shared callback
 * and shows a modal loading dialog. Once both are loaded it opens PickerActivity with the source
 * intent's extras plus the model. The platform label is stored on a field when a row is tapped and
 * read again when the picker is launched.
 */
package com.quarorix.in.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarorix.in.R;
import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.PshellModel;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.pull2refresh.BaseRecyclerAdapter;
import com.quarorix.in.pull2refresh.BaseViewHolder;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.DisplayUtils;

import java.util.List;

/**
 * QuarorixIn
 * 手机壳各型的Adapter
 */
public class PshellModelAdapter extends BaseRecyclerAdapter<PshellModel> {

    Context context;
    Intent sourceIntent;
    private ProgressDialog loadingDialog;
    private String platform;

    public PshellModelAdapter(Context context, int layoutResId, List<PshellModel> items, Intent sourceIntent) {
        super(layoutResId, items);
        this.context = context;
        this.sourceIntent = sourceIntent;
        // One dialog is shared by every row. It is cancelled on the first load error or once both
        // images are in.
        loadingDialog=new ProgressDialog(context,null);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void convert(BaseViewHolder helper, final PshellModel item) {
        // An attrid of -1 marks a logo row. Any other value is a selectable model.
        if (item.getAttrid()!=-1l){
            helper.itemView.setBackgroundColor(Color.WHITE);
            helper.setVisible(R.id.tv_pshell_model,true);
            helper.setVisible(R.id.iv_pshell_logo,false);
            helper.setText(R.id.tv_pshell_model,item.getModel());
            helper.itemView.setTag(item);

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PshellModel pshellModel= (PshellModel) v.getTag();
                    ActivityUtils.trackEvent("inpin_phonecasemodels_selectclick",null,
                          platform=  platformOf(pshellModel.getBrand()));
                    PshellImageCallback callback = new PshellImageCallback(pshellModel);
                    imageLoader.loadImage(pshellModel.getForegroundUrl(), callback, 0, 0);
                    // With no background URL, the background flag is set by hand so that only the
                    // foreground load is awaited.
                    if (pshellModel.getBackgroundUrl()!=null && !pshellModel.getBackgroundUrl().isEmpty()){
                        imageLoader.loadImage(pshellModel.getBackgroundUrl(), callback,0,0);
                    }else{
                        callback.setBackgroundLoaded(true);
                    }
                    loadingDialog.show();
                }
            });
        }else{
            helper.itemView.setBackgroundColor(0xFFF9F9F9);
            helper.setVisible(R.id.tv_pshell_model,false);
            helper.setVisible(R.id.iv_pshell_logo,true);
            // The logo is bound through bindImage like other holders, with a 25 request height and
            // 10dp vertical margins.
            helper.imageView = (ImageView) helper.findView(R.id.iv_pshell_logo);
            helper.reqHeight = 25;
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) helper.imageView.getLayoutParams();
            params.setMargins(0, DisplayUtils.dpToPx(10.0f),0,DisplayUtils.dpToPx(10.0f));
            helper.url = item.getLogoUrl();
            bindImage(helper);
        }
        // The divider is shown only between two model rows of the same brand.
        helper.setVisible(R.id.iv_pshell_divide,hasSameBrandNext(getHolderPosition(helper)));
        helper.setVisible(R.id.iv_pshell_logo,item.getAttrid()==-1l);
    }

    /**
     * 根据选择的机型类别获取平台名
     */
    private String platformOf(String brand) {
     // "apple" in any case maps to "ios". Every other brand maps to "android".
     return    brand.equalsIgnoreCase("apple")? "ios":"android";
    }

    private boolean hasSameBrandNext(int position) {
        // False for a logo row and for the last item, which also keeps getItem(position + 1)
        // within range.
        return getItem(position).getAttrid() != -1l && position != getItemCount() - 1 && getItem(position).getBrand().equals(getItem(position+1).getBrand());
    }

    /**
     * One instance receives both the foreground and background loads for a single tap. The two
     * flags record which URLs have arrived, and PickerActivity starts only once both are true.
     */
    class PshellImageCallback implements QuarorixInImageLoader.ImageListener {
        PshellModel model;
        boolean foregroundLoaded;
        boolean backgroundLoaded;
        public PshellImageCallback(PshellModel model) {
            this.model = model;
        }

        @Override
        public void onError(int errorCode, String url) {
            loadingDialog.cancel();
            Toast.makeText(context,"网络异常,请稍后再试",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoaded(Object obj, String url) {
            // If the background and foreground URLs are equal, one arrival sets both flags.
            if (url.equals(model.getBackgroundUrl())) {
                backgroundLoaded=true;
            }
            if (url.equals(model.getForegroundUrl())) {
                foregroundLoaded=true;
            }
            if (foregroundLoaded&&backgroundLoaded){
                loadingDialog.cancel();
                Intent intent = new Intent(PshellModelAdapter.this.context, PickerActivity.class);
                intent.putExtras(sourceIntent);
                intent.putExtra("attrGroupIds", model.getAttrid());
                intent.putExtra("phoneUrl", model.getForegroundUrl());
                intent.putExtra("label",platform);
                intent.putExtra("pshellModel",model);
                PshellModelAdapter.this.context.startActivity(intent);
            }
        }

        @Override
        public boolean isStopped() {
            return false;
        }
        public void setForegroundLoaded(boolean foregroundLoaded) {
            this.foregroundLoaded = foregroundLoaded;
        }

        public void setBackgroundLoaded(boolean backgroundLoaded) {
            this.backgroundLoaded = backgroundLoaded;
        }
    }
}
