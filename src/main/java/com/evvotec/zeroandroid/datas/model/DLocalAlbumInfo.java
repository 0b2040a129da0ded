package com.evvotec.zeroandroid.datas.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A local album kept in the database; drafts and saved pictures name their album by its MD5.
 */
public class DLocalAlbumInfo extends DataSupport implements Serializable {
    private String title;
    /**
     * Drafts and DImageInfo.localAlbumMd5 refer to the album by this value. Renaming the field
     * changes its LitePal column.
     */
    private String localAlbumMD5;
    private long createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalAlbumMD5() {
        return localAlbumMD5;
    }

    public void setLocalAlbumMD5(String localAlbumMD5) {
        this.localAlbumMD5 = localAlbumMD5;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
