package com.quarorix.in.picker;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.QuarorixGalleryItem;

/**
 * The rules of one pick step of a product (ProductConfig holds one per slot): minimum size, how
 * many pictures, the low resolution message, and the screen that follows. Each product fills it in
 * configure(), which runs when it is made.
 */
public abstract class PickConfig {
    private int minWidth;
    private int minHeight;
    /**
     * One picture unless configure sets another count.
     */
    private int maxCount = 1;
    private boolean allowStretch;
    private boolean allowRepeat;
    private boolean allowDelete;
    private Class<?> nextActivity;
    private String lowResTitle;
    private String lowResMessage;

    public PickConfig() {
        // configure runs inside this constructor, before any field initializers of the subclass,
        // so values it stores in subclass fields would be overwritten. The fields here are set
        // already, so maxCount is 1 before configure can change it.
        configure();
    }

    public abstract void configure();

    /** Both sides reach the minimum. */
    public boolean isAcceptable(QuarorixGalleryItem item) {
        // Both sides must pass. With a 1000 x 800 minimum, 1000 x 799 is refused. A zero minimum
        // accepts every size.
        return item.getWidth() >= minWidth && item.getHeight() >= minHeight;
    }

    /** A picture below the minimum may still be taken after the low resolution message. */
    public boolean hasLowResCheck() {
        return lowResMessage != null;
    }

    public boolean isAllowed() {
        return hasLowResCheck();
    }

    /** One picture that a click takes at once, replacing the one before (a cover). */
    public boolean isReplaceMode() {
        // Needs both a count of one and allowDelete; either one alone keeps the normal mode.
        return maxCount == 1 && allowDelete;
    }

    /** All the pictures of this step are picked. */
    public boolean isComplete() {
        // Counts the album controller's whole current selection. With maxCount 3 the step is
        // complete at 3 or more.
        return QuarorixInApplication.getInstance().getController().getAlbumController()
                .getSelection().getSelItems().size() >= maxCount;
    }

    public String getTitle() {
        // The fixed title shows whenever no lowResTitle is set.
        return lowResTitle != null ? lowResTitle : "图片尺寸过小";
    }

    public String getSubtitle() {
        // Without a lowResMessage, the text names the minimum, e.g. "1000 x 800 px".
        return lowResMessage != null ? lowResMessage
                : "为保证图片的印刷质量，\n请选择尺寸不小于" + minWidth + " x " + minHeight + " px的图片。";
    }

    public Class<?> getActivityClass() {
        return nextActivity;
    }

    public void setNextActivity(Class<?> nextActivity) {
        this.nextActivity = nextActivity;
    }

    public int getMinWidth() { return minWidth; }
    public void setMinWidth(int minWidth) { this.minWidth = minWidth; }
    public int getMinHeight() { return minHeight; }
    public void setMinHeight(int minHeight) { this.minHeight = minHeight; }
    public int getMaxCount() { return maxCount; }
    public void setMaxCount(int maxCount) { this.maxCount = maxCount; }
    public void setAllowStretch(boolean allowStretch) { this.allowStretch = allowStretch; }
    public void setAllowRepeat(boolean allowRepeat) { this.allowRepeat = allowRepeat; }
    public void setAllowDelete(boolean allowDelete) { this.allowDelete = allowDelete; }
    public void setLowResTitle(String lowResTitle) { this.lowResTitle = lowResTitle; }
    public void setLowResMessage(String lowResMessage) { this.lowResMessage = lowResMessage; }
}
