/*
 * Holds one picture's files, print counts and upload state, plus two static helpers. isLandscape
 * judges shape after rotation. isSameCrop matches pictures by id and crop matrix. clone copies the
 * matrix, so a copy can be re-cropped without touching the source.
 */
package com.quarorix.in.entity;

import com.quarorix.in.util2.LomoFileUtil;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One picture of a product: the picked file, its crop, thumbnail and frame files, how many prints,
 * and its upload state (state and progress as in UploadThread, nosUrl once uploaded).
 */
public class QuarorixGalleryItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String imgId;
    private String imgTitle;
    private String filePath;
    private String cropFilePath;
    private String thumbFilePath;
    private String frameFilePath;
    private String nosUrl;
    private String md5;
    private String uploadGroupImgId;
    private int width;
    private int height;
    private int orientation;
    private int thumbOrientation;
    /**
     * Starts at 1, so a newly made item counts as one print.
     */
    private int washNum = 1;
    private int extraNum;
    private int extraColor;
    /**
     * -1 means no progress has been reported yet; UploadGalleryGroup.updateProgress counts a
     * negative value as 0.
     */
    private int progress = -1;
    /**
     * 0 is the pending state in UploadThread's numbering, so a new item starts as pending.
     */
    private int state;
    private boolean needsReload;
    private boolean isHidden;
    /**
     * Compared by isSameCrop and deep-copied by clone; null means no crop has been stored.
     */
    private float[] lastCropMatrix;

    /** Landscape as the picture shows: the sides swap when it is turned by 90 or 270 degrees. */
    public static boolean isLandscape(int width, int height, int orientation) {
        // A 4000x3000 picture with orientation 90 is turned, so the test becomes 3000 > 4000,
        // which is false: it shows as portrait. With orientation 0 or 180 it is landscape.
        // Negative values such as -90 also count as turned, because -90 % 180 is not 0.
        boolean turned = orientation % 180 != 0;
        return turned ? height > width : width > height;
    }

    /** The same picture with the same crop. */
    public static boolean isSameCrop(QuarorixGalleryItem a, QuarorixGalleryItem b) {
        // Returns false if either item or a's imgId is null. Arrays.equals treats two null
        // matrices as equal, so two uncropped items with the same id match.
        return a != null && b != null && a.imgId != null && a.imgId.equals(b.imgId)
                && Arrays.equals(a.lastCropMatrix, b.lastCropMatrix);
    }

    @Override
    public Object clone() {
        try {
            // super.clone copies every field shallowly. The strings are immutable and the
            // primitives are copied, so only the matrix needs its own copy.
            QuarorixGalleryItem copy = (QuarorixGalleryItem) super.clone();
            copy.lastCropMatrix = lastCropMatrix == null ? null : lastCropMatrix.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this catch cannot run in practice.
            throw new AssertionError(e);
        }
    }

    public String getImgId() { return imgId; }
    public void setImgId(String imgId) { this.imgId = imgId; }
    public String getImgTitle() { return imgTitle; }
    public void setImgTitle(String imgTitle) { this.imgTitle = imgTitle; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getCropFilePath() { return cropFilePath; }
    public void setCropFilePath(String cropFilePath) { this.cropFilePath = cropFilePath; }
    public String getThumbFilePath() { return thumbFilePath; }
    public void setThumbFilePath(String thumbFilePath) { this.thumbFilePath = thumbFilePath; }
    public String getFrameFilePath() { return frameFilePath; }
    public void setFrameFilePath(String frameFilePath) { this.frameFilePath = frameFilePath; }
    /** The picture's own file in the shop's folder; its crops and edits add a suffix to it. */
    public String getLomoPath() { return LomoFileUtil.resolvePath(imgId); }
    public String getNosUrl() { return nosUrl; }
    public void setNosUrl(String nosUrl) { this.nosUrl = nosUrl; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getUploadGroupImgId() { return uploadGroupImgId; }
    public void setUploadGroupImgId(String uploadGroupImgId) { this.uploadGroupImgId = uploadGroupImgId; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getOrientation() { return orientation; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public int getThumbOrientation() { return thumbOrientation; }
    public void setThumbOrientation(int thumbOrientation) { this.thumbOrientation = thumbOrientation; }
    public int getWashNum() { return washNum; }
    public void setWashNum(int washNum) { this.washNum = washNum; }
    public int getExtraNum() { return extraNum; }
    public void setExtraNum(int extraNum) { this.extraNum = extraNum; }
    public int getExtraColor() { return extraColor; }
    public void setExtraColor(int extraColor) { this.extraColor = extraColor; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public boolean isNeedsReload() { return needsReload; }
    public void setNeedsReload(boolean needsReload) { this.needsReload = needsReload; }
    public boolean getIsHidden() { return isHidden; }
    public void setIsHidden(boolean isHidden) { this.isHidden = isHidden; }
    /**
     * The getter and setter pass the array itself, not a copy. Changing it after setLastCropMatrix
     * changes this item's crop and what isSameCrop returns.
     */
    public float[] getLastCropMatrix() { return lastCropMatrix; }
    public void setLastCropMatrix(float[] lastCropMatrix) { this.lastCropMatrix = lastCropMatrix; }
}
