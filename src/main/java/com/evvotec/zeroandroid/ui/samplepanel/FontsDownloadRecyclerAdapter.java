/*
 * Adapter for the font strip. Each row shows a font preview, and a tap either asks the owner's
 * Handler to switch to that font or downloads the font file. Downloads go through OkGo into a temp
 * directory under a zip name taken from the font. TypefaceManager unpacks them, and the whole list
 * is then reloaded from DbManager with a default entry first. Progress callbacks find the row
 * again through mHashMap, which maps font ids to the positions last bound. downloadType on each
 * DFontInfo carries the row state between taps and binds.
 */
package com.evvotec.zeroandroid.ui.samplepanel;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.datas.Constants;
import com.evvotec.zeroandroid.datas.DbManager;
import com.evvotec.zeroandroid.datas.TypefaceManager;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.helper.ImageLoadHelper;
import com.evvotec.zeroandroid.utils.CommonUtils;
import com.evvotec.zeroandroid.utils.FileUtils;
import com.evvotec.zeroandroid.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.socks.library.KLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class FontsDownloadRecyclerAdapter extends RecyclerView.Adapter<FontsDownloadRecyclerAdapter.ViewHolder> {
    private int selectorPostion;
    private LayoutInflater mInflater;
    List<DFontInfo> mTypeFaceInfos;
    private Handler handler;
    /**
     * Filled in onBindViewHolder, so only rows that have been bound have an entry, and after a
     * list reload the old positions stay until the rows are bound again.
     */
    private HashMap<Long, Integer> mHashMap = new HashMap<>();
    private Activity mContext;
    /**
     * Kept so that progress callbacks can look up the current ViewHolder for a position instead of
     * holding the one that was tapped.
     */
    RecyclerView mRecyclerView;

    public FontsDownloadRecyclerAdapter(RecyclerView mRecyclerView,Activity context, List<DFontInfo> data, Handler mHandler) {
        mInflater = LayoutInflater.from(context);
        mTypeFaceInfos = data;
        handler = mHandler;
        mContext = context;
        this.mRecyclerView=mRecyclerView;
    }
    /**
     * The id must already be in mHashMap, because a missing key yields null and unboxing it throws
     * NullPointerException.
     */
    private int getItemWithId(long id){
    return    mHashMap.get(id);
    }

    @Override
    public int getItemCount() {
        return mTypeFaceInfos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mInflater.inflate(R.layout.item_typeface_list_smail, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.ivState = v.findViewById(R.id.iv_state);
        viewHolder.progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
        viewHolder.imageView = (ImageView) v.findViewById(R.id.iv_change_typeface);
        viewHolder.tvProgress = (TextView) v.findViewById(R.id.tv_progress);
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final DFontInfo dFontInfo = mTypeFaceInfos.get(i);
        // The zip name is stored as the progress view's tag and read back at tap time as the
        // download file name; for example, a display name Song becomes Song.zip.
        String filePath = mTypeFaceInfos.get(i).getFontShowNameAndroid() + ".zip";
        viewHolder.tvProgress.setTag(filePath);
        // Position 0 always shows the built-in default icon, which matches the entry that
        // onSuccess inserts at index 0.
        if (i==0){
            viewHolder.imageView.setImageResource(R.drawable.ic_textfont_default);
        }else {
            ImageLoadHelper.getInstance().LoadImage(mContext,dFontInfo.getFont_img_normal(), R.color.transparent,viewHolder.imageView,2);
        }
        mHashMap.put(dFontInfo.getFontId(),i);
        // Only state 8 shows ivState. Every other state hides all three indicators, so a row being
        // downloaded loses its progress bar until the next progress callback shows it again.
        switch (dFontInfo.getDownloadType()) {
            case 8:
                viewHolder.ivState.setVisibility(View.VISIBLE);
                viewHolder.tvProgress.setVisibility(View.GONE);
                viewHolder.progressbar.setVisibility(View.GONE);
                break;
            default:
                viewHolder.ivState.setVisibility(View.GONE);
                viewHolder.tvProgress.setVisibility(View.GONE);
                viewHolder.progressbar.setVisibility(View.GONE);
                break;
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e(String.valueOf(viewHolder.tvProgress.getTag()));
                if(!CommonUtils.getInstance().isFastDoubleClick()){
                    // urlType 1 skips the download and sends the font URL at once, as with the
                    // reloaded default entry whose URL is the text default.
                    if (dFontInfo.getUrlType()==1){
                        handler.sendMessage(handler.obtainMessage(274, dFontInfo.getFontUrl()));
                        KLog.e("切换字体");
                    }else {
                        switch (dFontInfo.getDownloadType()) {
                            // already downloaded: switch typeface
                            case 16:
                                handler.sendMessage(handler.obtainMessage(274, dFontInfo.getFontUrl()));
                                KLog.e("切换字体");
                                break;
                            // not downloaded yet: start download
                            case 8:
                                // Marking the item 2 before the request starts sends any further
                                // taps to case 2 instead of starting a second download.
                                mTypeFaceInfos.get(i).setDownloadType(2);
                                OkGo.<File>get(dFontInfo.getFontUrl())//
                                        .tag(this)//
                                        .execute(new FileCallback(FileUtils.getFilePath(Constants.FONT_TEMP_DIR_NAME), String.valueOf(viewHolder.tvProgress.getTag())) {
                                            @Override
                                            public void onSuccess(File file, Call call, Response response) {
                                                KLog.e("下载成功"+file.getAbsolutePath());
                                                // The toast shows only when unpacking succeeds, but
                                                // the list is reloaded either way.
                                                if (TypefaceManager.getInstance().unZipAndSave(mContext, file, dFontInfo)) {
                                                    ToastUtils.showToast(mContext, dFontInfo.getFontShowName() + "字体添加成功");
                                                }
                                                // The list is replaced with the database contents,
                                                // and notifyDataSetChanged binds every row again,
                                                // which also refreshes the positions in mHashMap.
                                                List<DFontInfo> dFontInfos = DbManager.getInstance().findAllDFontInfo();
                                                DFontInfo dFontInfo = new DFontInfo();
                                                dFontInfo.setUrlType(1);
                                                dFontInfo.setFontUrl("default");
                                                dFontInfos.add(0, dFontInfo);
                                                mTypeFaceInfos=dFontInfos;
                                                notifyDataSetChanged();


                                            }
                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                super.onError(call, response, e);
                                                // Return the item to "not downloaded" so a later tap can retry.
                                                dFontInfo.setDownloadType(8);
                                                notifyDataSetChanged();
                                            }
                                            @Override
                                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                                // progress is treated as a fraction, so 0.375
                                                // becomes (int) 37.5 = 37 and shows as 37%.
                                                int curPro=(int) (progress*100);
                                                KLog.e("下载进度"+progress);
                                                // findViewHolderForAdapterPosition returns null for
                                                // a row that is off screen, and the update is then
                                                // skipped until a later callback finds the row
                                                // visible.
                                                ViewHolder viewHolder = (ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(getItemWithId(dFontInfo.getFontId()));
                                                if (viewHolder!=null&&viewHolder.tvProgress!=null){
                                                    viewHolder.progressbar.setVisibility(View.VISIBLE);
                                                    viewHolder.tvProgress.setVisibility(View.VISIBLE);
                                                    viewHolder.progressbar.setProgress(curPro);
                                                    viewHolder.tvProgress.setText(curPro+"%");
                                                }

                                            }
                                        });
                                break;
                            // download in progress
                            case 2:
                                mTypeFaceInfos.get(i).setDownloadType(2);
                                KLog.e("正在下载中");
                                break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Holds the row's views; onCreateViewHolder fills these fields, not the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProgress;
        View ivState;
        ImageView imageView;
        ProgressBar progressbar;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
