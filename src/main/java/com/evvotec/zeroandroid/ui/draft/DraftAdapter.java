/*
 * Shows saved drafts in a grid and lets the user either open one or select several for deletion.
 * Each draft's data type picks one of three row layouts through the supplied MultiItemTypeSupport,
 * and the same layout id later decides the image loader and the screen to open. The cbShow flag
 * switches row clicks between two modes. In selection mode, clicks toggle the draft's getWeiyiStr
 * value in selectedPicture and post event 257 so the host can refresh its count. Otherwise, a
 * click starts the matching editor and finishes the host activity.
 */
package com.evvotec.zeroandroid.ui.draft;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.eventbus.EventBusUtils;
import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.ui.longtext.LongTextActivity;
import com.evvotec.zeroandroid.ui.samplepanel.CustomPanelConfigModel;
import com.evvotec.zeroandroid.ui.samplepanel.FixedPanelActivity;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.MultiItemTypeSupport;
import com.joanzapata.android.QuickAdapter;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends QuickAdapter<DDraft> {

    /**
     * Selection mode flag; while true, row clicks toggle selection instead of opening the draft,
     * and the delete button is shown.
     */
    private boolean cbShow = false;
    /**
     * getWeiyiStr values of the selected drafts; a value is never added twice because each click
     * removes it if present and adds it otherwise.
     */
    private ArrayList<String> selectedPicture = new ArrayList<>();
    private Activity mActivity;
    /**
     * Supplies the layout id, view type and view type count for each draft, so the base adapter's
     * single layout id is not used.
     */
    private final MultiItemTypeSupport<DDraft> multiItemSupport;


    public DraftAdapter(Activity context, List<DDraft> data, MultiItemTypeSupport<DDraft> multiItemSupport) {
        // Layout id 0 is a placeholder; real layouts come from getAdapterHelper per position.
        super(context, 0, data);
        this.multiItemSupport = multiItemSupport;
        mActivity = context;
    }

    @Override
    public int getViewTypeCount() {
        return multiItemSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return multiItemSupport.getItemViewType(position, getItem(position));
    }

    @Override
    protected BaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // Asking multiItemSupport for the layout per position lets a recycled convertView be
        // matched to the row's own layout rather than one fixed layout.
        return BaseAdapterHelper.get(context, convertView, parent, multiItemSupport.getLayoutId(position, getItem(position)));
    }

    /** Every row is a draft (the base class keeps view type 1 for a loading row). */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = getAdapterHelper(position, convertView, parent);
        convert(helper, getItem(position));
        return helper.getView();
    }

    /**
     * Binds one draft to its row, and re-sets the click listener on every bind because recycled
     * views still carry the previous draft's listener.
     */
    @Override
    protected void convert(BaseAdapterHelper helper, DDraft mDraft) {
        RelativeLayout rootLayout = helper.getView(R.id.root_local_iamge);
        TextView content = helper.getView(R.id.tv_context);
        TextView author = helper.getView(R.id.tv_author);
        final Button checkBox = helper.getView(R.id.btn_del);
        ImageView imageView = helper.getView(R.id.iv_image);
        // A missing image path is passed to the loaders as an empty string rather than null.
        String url = "";
        if (TextUtils.isEmpty(mDraft.getTemplateImagePath())) {
            url = "";
        } else {
            url = mDraft.getTemplateImagePath();
        }
        // The layout id is recomputed from the draft itself, so the click listener below can reuse
        // it; with duplicate drafts, indexOf returns the first match's position.
        final int layoutId = multiItemSupport.getLayoutId(data.indexOf(mDraft), mDraft);
        content.setText(mDraft.getTemplateText0());
        author.setText(mDraft.getTemplateText1());
        KLog.e("m:::" + layoutId + mDraft.toString());
        switch (layoutId) {
            case R.layout.item_localimage_clayout:
                KLog.e("圆布局");
                ImageLoadHelper.getInstance().LoadImageFileSizeRound(context, url, R.drawable.ic_default_c, imageView);
                content.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case R.layout.item_localimage_layout:
                KLog.e("方布局");
                ImageLoadHelper.getInstance().LoadImageFileSize(context, url, R.drawable.ic_default_s, imageView);
                break;
            case R.layout.item_localimage_longtextlayout:
                KLog.e("长文本");
                ImageLoadHelper.getInstance().LoadImageFile(context, url, R.drawable.transparent, imageView);
                break;
        }
        // INVISIBLE rather than GONE keeps the row's layout the same size in both modes.
        checkBox.setVisibility(cbShow ? View.VISIBLE : View.INVISIBLE);
        // Read before the listener is set, so a rebound row shows whether its draft was already
        // selected.
        final boolean isSelected = selectedPicture.contains(mDraft.getWeiyiStr());

        if (cbShow) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KLog.e("OnClick>>" + mDraft.getWeiyiStr());
                    // Toggle: clicking a draft whose id is "a" with selection [] gives ["a"];
                    // clicking it again gives [].
                    if (selectedPicture.contains(mDraft.getWeiyiStr())) {
                        selectedPicture.remove(mDraft.getWeiyiStr());
                    } else {
                        selectedPicture.add(mDraft.getWeiyiStr());
                    }
                    checkBox.setSelected(
                            selectedPicture.contains(mDraft.getWeiyiStr()));
                    // Event 257 tells the host to reread the selection list and update its count;
                    // the two null arguments carry no data.
                    EventBusUtils.getInstance().postEventBus(
                            257,
                            null, null);
                }
            });

            checkBox.setSelected(isSelected);
        } else {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Round drafts open the panel editor with config 2, square drafts with config
                    // 1, and long-text drafts open LongTextActivity; each receives the draft
                    // itself under "DDraft".
                    switch (layoutId) {
                        case R.layout.item_localimage_clayout:
                            KLog.e("圆形布局");
                            intent = new Intent(context, FixedPanelActivity.class);
                            intent.putExtra("panelconfig", new CustomPanelConfigModel(2));
                            intent.putExtra("DDraft", mDraft);
                            break;
                        case R.layout.item_localimage_layout:
                            KLog.e("方布局");
                            intent = new Intent(context, FixedPanelActivity.class);
                            intent.putExtra("panelconfig", new CustomPanelConfigModel(1));
                            intent.putExtra("DDraft", mDraft);
                            break;
                        case R.layout.item_localimage_longtextlayout:
                            KLog.e("长文本");
                            intent = new Intent(context, LongTextActivity.class);
                            intent.putExtra("DDraft", mDraft);
                            break;
                    }
                    mActivity.startActivity(intent);
                    // The host activity is finished, so returning from the editor does not come
                    // back to this list.
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Entering or leaving selection mode always starts with a fresh empty selection, posts 257 so
     * the host count drops to zero, and redraws all rows.
     */
    public void setClikeBoxShow(boolean isDelClick) {
        cbShow = isDelClick;
        selectedPicture = new ArrayList<String>();
        EventBusUtils.getInstance().postEventBus(
                257,
                null, null);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; because setClikeBoxShow replaces it, callers must fetch
     * it again after each mode change.
     */
    public ArrayList<String> getSelectorList() {
        return selectedPicture;
    }

}
