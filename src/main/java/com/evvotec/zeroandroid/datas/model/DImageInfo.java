/*
 * LitePal record of one finished picture. It holds its creation time, the path of its image file
 * on the device, and the MD5 of the local album it belongs to.
 */
package com.evvotec.zeroandroid.datas.model;

import org.litepal.crud.DataSupport;

/**
 * A finished picture kept in a local album (named by the album's MD5).
 */
public class DImageInfo extends DataSupport {
    private long createTime;
    private String localImagePath;
    /**
     * Holds the same value as DLocalAlbumInfo's localAlbumMD5, which is spelled with a different
     * case.
     */
    private String localAlbumMd5;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getLocalAlbumMd5() {
        return localAlbumMd5;
    }

    public void setLocalAlbumMd5(String localAlbumMd5) {
        this.localAlbumMd5 = localAlbumMd5;
    }
}
