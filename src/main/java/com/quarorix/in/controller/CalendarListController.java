/*
 * Turns a selection of gallery items into calendar month pages and, on load, produces the
 * calendar's cover images in a background task before opening the upload screen. CalendarPageStore
 * holds the months and their rendered cover items in parallel lists, and the task reads it from
 * its worker thread. The task first crops each month's cover photo into a product-sized file
 * ending in .calendarcover. It then renders each month into a bitmap saved under its cover item's
 * image id, publishing progress to the captured view throughout. On success it passes month photos
 * and rendered items, paired by index, to UploadLomoActivity. On failure it shows an error toast.
 */
package com.quarorix.in.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.activity.UploadLomoActivity;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.controller.CalendarContract.CalendarPresenter;
import com.quarorix.in.controller.CalendarContract.CalendarState;
import com.quarorix.in.controller.CalendarContract.CalendarListView;
import com.quarorix.in.entity.CalendarBitmapRender;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.store.CalendarPageStore;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.util2.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarListController extends CalendarPresenter {
    /**
     * Matches names made only of word characters followed by .calendarcover, the suffix
     * saveCoverCrop writes; group 1 is the image id, e.g. abc123.calendarcover gives abc123.
     */
    private static final Pattern COVER_SUFFIX_PATTERN = Pattern.compile("^(\\w+)\\.calendarcover$");
    /**
     * Captures the leading run of word characters of any other file name, e.g. img_7.jpg gives
     * img_7; a name starting with a dot or dash has no match.
     */
    private static final Pattern LEADING_WORD_PATTERN = Pattern.compile("^(\\w+)");
    private static final String TAG = "CalendarListController";
    private Context context;
    /**
     * Months and rendered cover items are indexed in parallel, so month i belongs with cover item
     * i everywhere below.
     */
    private CalendarPageStore calendarModel;
    private CalendarListView view;

    public CalendarListController(Context context) {
        this.context = context;
        this.calendarModel = new CalendarPageStore();
        resume();
    }

    /**
     * With no view bound the store is not asked to build pages at all, so the new selection is
     * dropped rather than cached.
     */
    @Override
    public void onItemsChanged(ArrayList<QuarorixGalleryItem> selGalleryItems) {
        if (this.view != null) {
            this.view.showItems(this.calendarModel.buildPages(selGalleryItems));
        }
    }

    /**
     * The task keeps the view reference bound at this moment, which may be null, and checks it
     * through its own isStopped rather than this controller's field.
     */
    @Override
    public void load() {
        if (!isViewDetached()) {
            this.view.updateProgress(0);
        }
        AsyncTask t = new CoverRenderTask(view);
        TaskRunner.execute(t);
    }

    /**
     * True when no view is bound or the bound view's isActive returns true; load uses it to skip
     * the progress reset.
     */
    public boolean isViewDetached() {
        return this.view == null || this.view.isActive();
    }

    /**
     * Stores the view used by onItemsChanged and load; onViewAttached routes every attach through
     * here.
     */
    protected void bindView(CalendarListView view) {
        super.onViewAttached(view);
        this.view = view;
    }

    /**
     * Clearing the field stops onItemsChanged from touching the view; a running task keeps its own
     * reference.
     */
    @Override
    protected void onViewDetached(CalendarListView view) {
        super.onViewDetached(view);
        this.view = null;
    }

    /**
     * Supplies each attached view's state through buildState; returning null means views receive a
     * null CalendarState.
     */
    protected CalendarState createState(CalendarListView view) {
        return null;
    }

    @Override
    protected CalendarState buildState(CalendarListView view) {
        return createState(view);
    }

    @Override
    protected void onViewAttached(CalendarListView view) {
        bindView(view);
    }

    /**
     * Width and height are read once from the current product at construction and fix the size of
     * every cropped and rendered bitmap; progress reaches the view through onProgressUpdate and
     * the result through onPostExecute.
     */
    private class CoverRenderTask extends AsyncTask<Object, Integer, Boolean> {
        private int height;
        /**
         * Percent per unit of work, set in syncCovers as 100 divided by months plus crops needed;
         * renderCovers reuses it, so syncCovers must run first.
         */
        private int progressStep;
        private CalendarListView view;
        private int width;

        public CoverRenderTask(CalendarListView view) {
            this.view = view;
            ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();
            this.width = config.getWidth();
            this.height = config.getHeight();
        }

        /**
         * Same test as isViewDetached, applied to the view captured at construction; checked
         * between steps so a stopped view ends the work early.
         */
        public boolean isStopped() {
            return this.view == null || this.view.isActive();
        }

        @Override
        protected void onPreExecute() {
            if (!isStopped()) {
                this.view.showProgress(0);
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean isCovered;
            try {
                // both steps always run, even when the first one fails
                isCovered = syncCovers() & renderCovers();
            } catch (Exception e) {
                isCovered = false;
            } catch (Error e2) {
                isCovered = false;
            }
            return Boolean.valueOf(isCovered);
        }

        /**
         * Slot 0 of each cover item's crop matrix stores the month's identification as a marker of
         * what was last rendered: a page is re-rendered only when its crop file is missing or the
         * marker differs, and the marker is written before rendering. Returns false on a failed
         * save, cancel or stop.
         */
        private boolean renderCovers() {
            for (int i = 0; i < CalendarListController.this.calendarModel.getMonths().size(); i++) {
                CalendarMonth month = CalendarListController.this.calendarModel.getMonths().get(i);
                QuarorixGalleryItem coverItem = CalendarListController.this.calendarModel.getCoverItems().get(i);
                float[] matrix = coverItem.getLastCropMatrix();
                if (!new File(coverItem.getCropFilePath()).exists() || matrix[0] != ((float) month.getIdentification())) {
                    matrix[0] = (float) month.getIdentification();
                    coverItem.setLastCropMatrix(matrix);
                    CalendarBitmapRender calendarBitmapRender = new CalendarBitmapRender(CalendarListController.this.context, month, this.width, this.height);
                    calendarBitmapRender.renderBitmap();
                    // A save result of 0 or less counts as failure and ends the loop; the file is
                    // named by the cover item's image id.
                    if (BitmapUtils.saveBitmapToDir(calendarBitmapRender.getBitmap(), LomoFileUtil.getBaseDir(), coverItem.getImgId()) <= 0) {
                        return false;
                    }
                }
                if (isCancelled() || isStopped()) {
                    return false;
                }
                // Progress climbs by progressStep per month; e.g. 12 months and no crops give
                // progressStep 8, so i=0 reports 100-8*12=4, i=10 reports 84, and the last month
                // reports exactly 100 to absorb the rounding.
                if (i == CalendarListController.this.calendarModel.getMonths().size() - 1) {
                    publishProgress(new Integer[]{Integer.valueOf(100)});
                } else {
                    publishProgress(new Integer[]{Integer.valueOf(100 - (this.progressStep * (CalendarListController.this.calendarModel.getMonths().size() - i)))});
                }
            }
            return true;
        }

        /**
         * Ensures every month's cover photo has a .calendarcover crop, then points each cover's
         * crop path at it. allIds maps an image id to 1 when a crop may be needed and to 2 when a
         * crop file already exists; only ids at 1 that belong to a month cover go into coveredIds
         * and are cropped.
         */
        private boolean syncCovers() {
            File[] lomoFiles = LomoFileUtil.listFiles(LomoFileUtil.getBaseDir());
            Map<String, Integer> allIds = new HashMap();
            Map<String, Integer> coveredIds = new HashMap();
            for (CalendarMonth month : CalendarListController.this.calendarModel.getMonths()) {
                QuarorixGalleryItem coverItem = month.getCoverImage();
                // Remote covers (http paths) are not added here; they can enter only through a
                // matching local file in the loop below.
                if (!coverItem.getFilePath().startsWith("http")) {
                    allIds.put(coverItem.getImgId(), Integer.valueOf(1));
                }
            }
            for (int i = 0; i < lomoFiles.length; i++) {
                int isCovered;
                String fileImgId;
                Matcher lomoMatcher = CalendarListController.LEADING_WORD_PATTERN.matcher(lomoFiles[i].getName());
                Matcher coverMatcher = CalendarListController.COVER_SUFFIX_PATTERN.matcher(lomoFiles[i].getName());
                // The cover pattern is tried first, so abc.calendarcover yields id abc with flag 2
                // rather than plain id abc; a name with no leading word maps to the empty id.
                if (coverMatcher.find()) {
                    fileImgId = coverMatcher.group(1);
                    isCovered = 1;
                } else if (lomoMatcher.find()) {
                    fileImgId = lomoMatcher.group(1);
                    isCovered = 0;
                } else {
                    fileImgId = "";
                    isCovered = 0;
                }
                // Flag 2 always wins: a crop file overrides an earlier 1, while a plain file never
                // lowers an existing 2.
                if (isCovered != 0) {
                    allIds.put(fileImgId, Integer.valueOf(2));
                } else if (!allIds.containsKey(fileImgId)) {
                    allIds.put(fileImgId, Integer.valueOf(1));
                }
            }
            for (Map.Entry<String, Integer> entry : allIds.entrySet()) {
                Integer idFlag = entry.getValue();
                if (idFlag.intValue() < 2) {
                    String imgId = entry.getKey();
                    QuarorixGalleryItem coverItem = CalendarListController.this.findCoverItem(imgId);
                    if (coverItem != null) {
                        coveredIds.put(imgId, Integer.valueOf(1));
                    }
                }
            }
            // With nothing to crop the step counts as successful; otherwise success comes only
            // from the crops below.
            boolean success = coveredIds.size() == 0;
            // E.g. 12 months and 2 crops give (int)(100/14)=7, so the two crops report 7 and 14
            // and renderCovers continues from there.
            this.progressStep = (int) (100.0f / (CalendarListController.this.calendarModel.getMonths().size() + coveredIds.size()));
            int count = 0;
            for (Map.Entry<String, Integer> entry : coveredIds.entrySet()) {
                String key = entry.getKey();
                QuarorixGalleryItem item = CalendarListController.this.findCoverItem(key);
                if (isCancelled() || isStopped()) {
                    return false;
                }
                if (item != null) {
                    success = saveCoverCrop(item);
                    if (!success) {
                        break;
                    }
                    count++;
                    publishProgress(new Integer[]{Integer.valueOf(this.progressStep * count)});
                } else {
                    // An id that no longer matches a month is logged and skipped, leaving success
                    // as it was.
                    Log.e(CalendarListController.TAG, "item may be removed after return from upload page");
                }
            }
            // Each month's cover must end up with a file at its lomo path plus .calendarcover; one
            // missing file fails the step even when every crop saved.
            if (success) {
                for (int i = 0; i < CalendarListController.this.calendarModel.getMonths().size(); i++) {
                    QuarorixGalleryItem coverItem = CalendarListController.this.calendarModel.getMonths().get(i).getCoverImage();
                    coverItem.setCropFilePath(coverItem.getLomoPath() + ".calendarcover");
                    if (!new File(coverItem.getCropFilePath()).exists()) {
                        return false;
                    }
                }
            }
            return success;
        }

        /**
         * Center-crops the cover photo to the product size: scale by the larger ratio so the photo
         * fills the frame, then shift the overflowing axis back by half the overflow. E.g. a
         * 2000x2000 photo for a 1000x500 product gives ratioW 0.5 and ratioH 0.25, so scale 0.5 to
         * 1000x1000 and dy = -(1000-500)/2 = -250.
         */
        private boolean saveCoverCrop(QuarorixGalleryItem coverItem) {
            if (isCancelled() || isStopped()) {
                return false;
            }
            // Remote covers are decoded from the local copy resolved from their image id, local
            // ones from their own path.
            String pkgPath = coverItem.getFilePath().startsWith("http") ? LomoFileUtil.resolvePath(coverItem.getImgId()) : coverItem.getFilePath();
            int orientation = coverItem == null ? 0 : coverItem.getOrientation();
            Bitmap bitmap = BitmapUtils.decodeFile(pkgPath);
            if (bitmap == null) {
                return false;
            }
            // Rotation happens before measuring, so the ratios use the rotated width and height;
            // the unrotated bitmap is recycled.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) orientation);
                Bitmap nbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = nbitmap;
            }
            int tmpWidth = bitmap.getWidth();
            int tmpHeight = bitmap.getHeight();
            float ratioW = (((float) this.width) * 1.0f) / ((float) tmpWidth);
            float ratioH = (((float) this.height) * 1.0f) / ((float) tmpHeight);
            float ratio = ratioH;
            int dx = 0;
            int dy = 0;
            if (ratioW > ratioH) {
                ratio = ratioW;
                dy = -((int) ((((float) tmpHeight) * ratioW) - ((float) this.height))) / 2;
            } else {
                dx = -((int) ((((float) tmpWidth) * ratioH) - ((float) this.width))) / 2;
            }
            Bitmap coverCrop = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(coverCrop);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            // -1 is opaque white in ARGB, painted under the photo.
            canvas.drawColor(-1);
            Matrix imgMatrix = new Matrix();
            imgMatrix.postScale(ratio, ratio);
            imgMatrix.postTranslate((float) dx, (float) dy);
            canvas.drawBitmap(bitmap, imgMatrix, null);
            bitmap.recycle();
            // The imageId.calendarcover name is what syncCovers later recognises through its cover
            // pattern.
            if (BitmapUtils.saveBitmapToDir(coverCrop, LomoFileUtil.getBaseDir(), coverItem.getImgId() + ".calendarcover") <= 0) {
                return false;
            }
            return true;
        }

        /**
         * Only single-value updates reach the view, and only while it is not stopped.
         */
        @Override
        protected void onProgressUpdate(Integer... p) {
            super.onProgressUpdate(p);
            if (p.length == 1 && !isStopped()) {
                this.view.showProgress(p[0].intValue());
            }
        }

        /**
         * Does nothing once cancelled or stopped. On success the upload list interleaves, for each
         * of the first 12 indices, the month's cover photo and its rendered item, both tagged with
         * the photo's image id as upload group and a wash count of 1; the list stays empty when
         * months and cover items differ in count.
         */
        @Override
        protected void onPostExecute(Boolean isCovered) {
            if (!isCancelled() && !isStopped()) {
                this.view.showLoading();
                if (isCovered.booleanValue()) {
                    Intent intent = new Intent(CalendarListController.this.context, UploadLomoActivity.class);
                    ArrayList<QuarorixGalleryItem> newItems = new ArrayList();
                    if (CalendarListController.this.calendarModel.getMonths().size() == CalendarListController.this.calendarModel.getCoverItems().size()) {
                        for (int i = 0; i < 12; i++) {
                            QuarorixGalleryItem month = CalendarListController.this.calendarModel.getMonths().get(i).getCoverImage();
                            QuarorixGalleryItem quarorixItem = CalendarListController.this.calendarModel.getCoverItems().get(i);
                            String groupId = month.getImgId();
                            month.setUploadGroupImgId(groupId);
                            quarorixItem.setUploadGroupImgId(groupId);
                            month.setWashNum(1);
                            quarorixItem.setWashNum(1);
                            newItems.add(month);
                            newItems.add(quarorixItem);
                        }
                    }
                    // The current activity's extras are copied first, so selGalleryItems put
                    // afterwards replaces any extra of that name.
                    if (CalendarListController.this.context instanceof Activity) {
                        intent.putExtras(((Activity) CalendarListController.this.context).getIntent());
                    }
                    intent.putExtra("selGalleryItems", newItems);
                    CalendarListController.this.context.startActivity(intent);
                } else {
                    ActivityUtils.showToastWithIcon(CalendarListController.this.context, "日历合成出错，请手动编辑", false);
                }
                super.onPostExecute(isCovered);
            }
        }
    }

    /**
     * Returns the first month cover whose image id equals imgId ignoring case, or null; syncCovers
     * matches file-name ids this way.
     */
    private QuarorixGalleryItem findCoverItem(String imgId) {
        for (CalendarMonth cmonth : this.calendarModel.getMonths()) {
            QuarorixGalleryItem coverItem = cmonth.getCoverImage();
            if (coverItem.getImgId().equalsIgnoreCase(imgId)) {
                return coverItem;
            }
        }
        return null;
    }
}
