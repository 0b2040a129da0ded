package com.evvotec.zeroandroid.datas;

import com.evvotec.zeroandroid.datas.model.DImageInfo;
import com.evvotec.zeroandroid.datas.model.DLocalAlbumInfo;
import com.evvotec.zeroandroid.utils.EncryptionUtils;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * The local albums that finished pictures are saved into (the draft album aside) and the
 * pictures in them.
 */
public class DataManager {
    /**
     * An album is keyed by the MD5 of its title, so this title gives the default album the same
     * key every time. A second initDefaultAlbums adds nothing.
     */
    private static final String DEFAULT_ALBUM = "我的作品";
    private static final DataManager instance = new DataManager();

    private DataManager() {
    }

    public static DataManager getInstance() {
        return instance;
    }

    /** The albums, oldest first, without the draft album. */
    public List<DLocalAlbumInfo> getAlbumList() {
        // The draft album is left out by its key, which DbManager derives from its title.
        return DataSupport.where("localAlbumMD5 != ?", DbManager.getDraftMd5()).order("createTime").find(DLocalAlbumInfo.class);
    }

    public void initDefaultAlbums() {
        createAlbum(DEFAULT_ALBUM);
    }

    /** A new album of that title; false when one of that title exists. */
    public boolean createAlbum(String title) {
        // One title always gives one key, so a second album of the same title is refused here.
        String md5 = EncryptionUtils.GetMD5Code(title);
        if (!DataSupport.where("localAlbumMD5 = ?", md5).find(DLocalAlbumInfo.class).isEmpty()) {
            return false;
        }
        DLocalAlbumInfo album = new DLocalAlbumInfo();
        album.setTitle(title);
        album.setLocalAlbumMD5(md5);
        album.setCreateTime(System.currentTimeMillis());
        return album.save();
    }

    public boolean addImage(DImageInfo imageInfo) {
        return imageInfo.save();
    }

    /** The pictures of an album, oldest first. */
    public List<DImageInfo> getImagesByAlbum(String albumMd5) {
        return DataSupport.where("localAlbumMd5 = ?", albumMd5).order("createTime").find(DImageInfo.class);
    }

    /** Deletes the rows of the picture kept at that path. */
    public boolean deleteImage(String localImagePath) {
        // Every row with that path goes; true when at least one did. Only rows are removed, not
        // files.
        return DataSupport.deleteAll(DImageInfo.class, "localImagePath = ?", localImagePath) > 0;
    }

    /** Deletes the album made at that time, with its pictures' rows. */
    public boolean removeAlbum(long createTime) {
        // Albums are found by creation time in milliseconds, and all albums made at that time go.
        // Each one's picture rows are deleted before the album; false when none matched.
        List<DLocalAlbumInfo> albums = DataSupport.where("createTime = ?", String.valueOf(createTime)).find(DLocalAlbumInfo.class);
        for (DLocalAlbumInfo album : albums) {
            DataSupport.deleteAll(DImageInfo.class, "localAlbumMd5 = ?", album.getLocalAlbumMD5());
            album.delete();
        }
        return !albums.isEmpty();
    }

    public boolean updateAlbumTitle(String title, String albumMd5) {
        // The key stays the MD5 of the first title, so createAlbum keeps refusing that title, not
        // the new one.
        List<DLocalAlbumInfo> albums = DataSupport.where("localAlbumMD5 = ?", albumMd5).find(DLocalAlbumInfo.class);
        for (DLocalAlbumInfo album : albums) {
            album.setTitle(title);
            album.save();
        }
        return !albums.isEmpty();
    }
}
