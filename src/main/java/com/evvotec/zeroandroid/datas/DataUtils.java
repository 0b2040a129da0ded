package com.evvotec.zeroandroid.datas;

import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.datas.model.TypeFaceInfo;
import com.evvotec.zeroandroid.utils.FileUtil;

import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's font and background lists into the database's records, so that the lists
 * show what is downloaded and the other screens can read them back.
 */
public class DataUtils {
    private static final DataUtils instance = new DataUtils();

    private DataUtils() {
    }

    public static DataUtils getInstance() {
        return instance;
    }

    /**
     * The server's fonts with their download state (16 downloaded, 8 not yet), after a first
     * entry for the default typeface. Each font gets its record on first sight.
     */
    public ArrayList<DFontInfo> getDFontInfos(ArrayList<TypeFaceInfo> typeFaceInfos) {
        ArrayList<DFontInfo> list = new ArrayList<>();
        DFontInfo defaultFont = new DFontInfo();
        defaultFont.setUrlType(1);
        defaultFont.setFontUrl("default");
        list.add(defaultFont);
        if (typeFaceInfos == null) {
            return list;
        }
        for (TypeFaceInfo typeFace : typeFaceInfos) {
            List<DFontInfo> saved = DbManager.getInstance().findAllDFontInfoByUrl(typeFace.url);
            DFontInfo info;
            if (saved.isEmpty()) {
                info = new DFontInfo();
                info.setFontId(typeFace.url.hashCode());
                info.setFontUrl(typeFace.url);
                info.setFontShowName(typeFace.font_name);
                info.setFontShowNameAndroid(typeFace.font_name_for_android);
                info.setFontImage(typeFace.font_img);
                info.setFont_img_normal(typeFace.font_img_normal);
                info.setFont_img_selected(typeFace.font_img_selected);
                info.setDownloadType(DFontInfo.STATUS_START);
                info.save();
            } else {
                info = saved.get(0);
                info.setDownloadType(FileUtil.isFileExist(info.getFontLocalPath()) ? DFontInfo.STATUS_FINISHED : DFontInfo.STATUS_START);
            }
            list.add(info);
        }
        return list;
    }

    /** The server's backgrounds; each one is recorded on first sight. */
    public List<DPanelBgInfo> getDPanelBgInfos(List<DPanelBgInfo> panelBgInfos) {
        List<DPanelBgInfo> list = new ArrayList<>();
        if (panelBgInfos == null) {
            return list;
        }
        for (DPanelBgInfo bg : panelBgInfos) {
            if (DataSupport.where("bg_image_for_ios = ?", bg.getBg_image_for_ios()).find(DPanelBgInfo.class).isEmpty()) {
                bg.save();
            }
            list.add(bg);
        }
        return list;
    }
}
