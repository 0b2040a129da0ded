/*
 * Wraps LitePal queries for drafts, fonts and panel backgrounds in one singleton. The draft album
 * is found by the MD5 of its fixed title; getLocalDraft creates it on first use, and DataManager
 * filters it out of the album list. Drafts are found by their weiyiStr key for lookups and
 * updates, and by album md5 for listing.
 */
package com.evvotec.zeroandroid.datas;

import com.evvotec.zeroandroid.datas.model.DDraft;
import com.evvotec.zeroandroid.datas.model.DFontInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.datas.model.DPanelBgInfo;
import com.evvotec.zeroandroid.utils.EncryptionUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The app's local database (through LitePal): the draft album and its drafts, the fonts and the
 * panel backgrounds.
 */
public class DbManager {
    private static final String DRAFT_ALBUM = "草稿箱";
    private static final DbManager instance = new DbManager();

    private DbManager() {
    }

    public static DbManager getInstance() {
        return instance;
    }

    /** The MD5 that names the draft album. */
    public static String getDraftMd5() {
        // The value is recomputed on each call from the same fixed title, so it always comes out
        // the same.
        return EncryptionUtils.GetMD5Code(DRAFT_ALBUM);
    }

    /** The draft album, created on first use. */
    public DLocalAlbumInfo getLocalDraft() {
        List<DLocalAlbumInfo> albums = DataSupport.where("localAlbumMD5 = ?", getDraftMd5()).find(DLocalAlbumInfo.class);
        // If several rows share that MD5, the first one returned is used.
        if (!albums.isEmpty()) {
            return albums.get(0);
        }
        DLocalAlbumInfo album = new DLocalAlbumInfo();
        album.setTitle(DRAFT_ALBUM);
        album.setLocalAlbumMD5(getDraftMd5());
        album.setCreateTime(System.currentTimeMillis());
        // The row is saved before returning, so later calls find it instead of creating another.
        album.save();
        return album;
    }

    public boolean saveDDraft(DDraft dDraft) {
        return dDraft.save();
    }

    /** Updates a square or circle card's draft. */
    public boolean updateDraft(String weiyi, String templateImagePath, String text0, String text1, long time, String json) {
        // A fresh DDraft carries only the values set below, and LitePal's updateAll writes them to
        // every row whose weiyiStr matches. Returns true when at least one row changed, false when
        // no draft has that key.
        DDraft values = new DDraft();
        values.setTemplateImagePath(templateImagePath);
        values.setTemplateText0(text0);
        values.setTemplateText1(text1);
        values.setCreateTime(time);
        values.setJsonStr(json);
        return values.updateAll("weiyiStr = ?", weiyi) > 0;
    }

    /** Updates a long text's draft. */
    public boolean updateDraft(String text1, String weiyi, String text0, String templateImagePath, String longText, long time, String json) {
        // Works like the other overload and also writes the long text. Mind the order: text1 comes
        // first and weiyi second, so swapped arguments target a different key without any error.
        DDraft values = new DDraft();
        values.setTemplateText1(text1);
        values.setTemplateText0(text0);
        values.setTemplateImagePath(templateImagePath);
        values.setLongTextString(longText);
        values.setCreateTime(time);
        values.setJsonStr(json);
        return values.updateAll("weiyiStr = ?", weiyi) > 0;
    }

    /** The drafts of an album, newest first. */
    public List<DDraft> finAllDraft(String md5) {
        // "createTime desc" puts the newest draft first.
        return DataSupport.where("md5 = ?", md5).order("createTime desc").find(DDraft.class);
    }

    public DDraft findDraftByWeiyi(String weiyi) {
        List<DDraft> drafts = DataSupport.where("weiyiStr = ?", weiyi).find(DDraft.class);
        // Returns null when no draft has that key, and the first one when several do.
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    public List<DFontInfo> findAllDFontInfo() {
        return DataSupport.findAll(DFontInfo.class);
    }

    public List<DFontInfo> findAllDFontInfoByUrl(String url) {
        // The list is empty when the font URL has no record; DataUtils uses that to decide whether
        // to create one.
        return DataSupport.where("fontUrl = ?", url).find(DFontInfo.class);
    }

    public List<DPanelBgInfo> getAllPanelBg() {
        return DataSupport.findAll(DPanelBgInfo.class);
    }
}
