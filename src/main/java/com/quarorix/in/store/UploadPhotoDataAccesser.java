/*
 * Holds the images selected for upload, indexed by image id and gathered into groups keyed by
 * upload group image id. updateGalleryItems is the entry point: it merges a new list into existing
 * items, rebuilds the groups, recounts finished groups, then calls init to rebuild the id index.
 * Most per-image lookups go from the image id through itemsByImgId to the group id and then to the
 * group. They therefore work only after init has indexed that image, and an unknown id ends in a
 * NullPointerException. Access by position is not supported.
 */
package com.quarorix.in.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.UploadGalleryGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadPhotoDataAccesser extends AbstractSlotStore {
    private final String tag = UploadPhotoDataAccesser.class.getSimpleName();
    private List<QuarorixGalleryItem> galleryItems = new ArrayList<>();
    /**
     * Filled only by init. setValue replaces entries but never adds them.
     */
    private Map<String, QuarorixGalleryItem> itemsByImgId = new ConcurrentHashMap();
    /**
     * Insertion order follows the merged list, so getGroups returns groups in the order their
     * first item appears.
     */
    private LinkedHashMap<String, UploadGalleryGroup> groups = new LinkedHashMap();
    /**
     * Counts the groups that markGroupSuccess has set to state 2. updateGalleryItems resets it and
     * recounts.
     */
    private int completedGroupCount;

    public UploadPhotoDataAccesser() {
    }

    public void setCompletedGroupCount(int completedGroupCount) {
        this.completedGroupCount = completedGroupCount;
    }

    public int getCompletedGroupCount() {
        return this.completedGroupCount;
    }

    public List<QuarorixGalleryItem> getGalleryItems() {
        return this.galleryItems;
    }

    public void updateGalleryItems(List<QuarorixGalleryItem> galleryItemList) {
        int i;
        int j;
        if(galleryItemList != null) {
            // Each incoming item that matches an existing one by isSameCrop is replaced in the
            // incoming list by the existing object. The existing object is first updated with the
            // incoming wash number, thumb path, group id and color, so it keeps its own state,
            // progress and nosUrl.
            for(i = 0; i < this.galleryItems.size(); ++i) {
                QuarorixGalleryItem existing = this.galleryItems.get(i);
                for(j = 0; j < galleryItemList.size(); ++j) {
                    QuarorixGalleryItem updated = galleryItemList.get(j);
                    if(QuarorixGalleryItem.isSameCrop(updated, existing)) {
                        if(updated.getWashNum() != existing.getWashNum()) {
                            existing.setWashNum(updated.getWashNum());
                        }

                        if(updated.getThumbFilePath() != existing.getThumbFilePath()) {
                            existing.setThumbFilePath(updated.getThumbFilePath());
                        }

                        // The group id is replaced only when both ids are non-null and differ. A
                        // null on either side keeps the existing id.
                        if(updated.getUploadGroupImgId() != null && existing.getUploadGroupImgId() != null && !updated.getUploadGroupImgId().equals(existing.getUploadGroupImgId())) {
                            existing.setUploadGroupImgId(updated.getUploadGroupImgId());
                        }

                        // A color change clears nosUrl. init then resets that item to state 0 and
                        // progress -1, so it is not counted as finished.
                        if(updated.getExtraColor() != existing.getExtraColor()) {
                            existing.setExtraColor(updated.getExtraColor());
                            existing.setNosUrl("");
                        }

                        galleryItemList.set(j, existing);
                    }
                }
            }

            // Groups are rebuilt from scratch for every update, which discards previous group
            // state and counters.
            this.groups = new LinkedHashMap();

            for(i = 0; i < galleryItemList.size(); ++i) {
                QuarorixGalleryItem item = galleryItemList.get(i);
                String key = item.getUploadGroupImgId();
                // An item without a group id starts its own group keyed by its image id; e.g.
                // image "A" gets group "A".
                if(key == null) {
                    key = item.getImgId();
                    item.setUploadGroupImgId(key);
                }

                UploadGalleryGroup existingGroup = this.groups.get(key);
                ArrayList list = new ArrayList();
                if(existingGroup == null) {
                    list.add(item);
                    UploadGalleryGroup group = new UploadGalleryGroup(list);
                    this.groups.put(key, group);
                } else {
                    existingGroup.getGalleryItems().add(item);
                }
            }

            this.galleryItems = galleryItemList;
            this.completedGroupCount = 0;

            for(j = 0; j < this.galleryItems.size(); ++j) {
                QuarorixGalleryItem item = this.galleryItems.get(j);
                // Only items that have a nosUrl and state 2 are counted. Each one adds a success
                // to its group, which reaches state 2 and increments completedGroupCount once
                // isCompleteUpload holds.
                if(!TextUtils.isEmpty(item.getNosUrl()) && item.getState() == 2) {
                    this.markGroupSuccess(item.getUploadGroupImgId());
                    this.addFinishedImage(item);
                }
            }

            // The index is cleared so that ids from the previous list disappear; init then
            // repopulates it from galleryItems.
            this.itemsByImgId.clear();
            this.init((Object)null);
        }

    }

    /**
     * Groups are left in place until the next updateGalleryItems, so the group getters still
     * return them.
     */
    public void clear() {
        this.galleryItems.clear();
        this.itemsByImgId.clear();
        this.completedGroupCount = 0;
    }

    public QuarorixGalleryItem getItemByImgId(String imgId) {
        return this.itemsByImgId.get(imgId);
    }

    @Override
    public Object getValue(String imgId) {
        return this.getItemByImgId(imgId);
    }

    @Override
    public void setValue(String key, Object value) {
        // Values that are not gallery items, and keys that are not already indexed, are ignored.
        if(QuarorixGalleryItem.class.isInstance(value)) {
            if(this.itemsByImgId.containsKey(key)) {
                this.itemsByImgId.put(key, (QuarorixGalleryItem)value);
            }

        }
    }

    @Override
    public void init(Object arg) {
        Iterator iterator = this.galleryItems.iterator();

        while(iterator.hasNext()) {
            QuarorixGalleryItem item = (QuarorixGalleryItem)iterator.next();
            if(TextUtils.isEmpty(item.getNosUrl())) {
                item.setState(0);
                item.setProgress(-1);
            }

            this.itemsByImgId.put(item.getImgId(), item);
        }

    }

    @Override
    public void saveState(Bundle bundle) {
    }

    @Override
    public void restoreState(Bundle bundle) {
    }

    /**
     * Every indexed item needs state 2 and a non-empty nosUrl. An empty index returns true.
     */
    public boolean isUploadSuccessfully() {
        boolean successfully = true;
        Iterator iterator = this.itemsByImgId.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            QuarorixGalleryItem item = (QuarorixGalleryItem)entry.getValue();
            if(item.getState() != 2 || TextUtils.isEmpty(item.getNosUrl())) {
                successfully = false;
                break;
            }
        }

        Log.d(this.tag, "isUploadSuccessfully: " + successfully);
        return successfully;
    }

    /**
     * -1 resets to 0 every item and group whose state is not 2. A valid index resets that single
     * item whatever its state. Any other position does nothing.
     */
    public void resetItemState(int position) {
        Iterator iterator;
        if(position == -1) {
            iterator = this.galleryItems.iterator();

            while(iterator.hasNext()) {
                QuarorixGalleryItem item = (QuarorixGalleryItem)iterator.next();
                if(item.getState() != 2) {
                    item.setState(0);
                }
            }

            iterator = this.groups.values().iterator();

            while(iterator.hasNext()) {
                UploadGalleryGroup group = (UploadGalleryGroup)iterator.next();
                if(group.getState() != 2) {
                    group.setState(0);
                }
            }
        } else if(position >= 0 && position < this.galleryItems.size()) {
            QuarorixGalleryItem item = this.galleryItems.get(position);
            item.setState(0);
        }

    }

    @Override
    public Object getItem(int position) {
        // Positional access is unsupported; use getItemByImgId or getValue instead.
        throw new IllegalArgumentException();
    }

    @Override
    public void setItem(int position, Object value) {
        throw new IllegalArgumentException();
    }

    /**
     * Throws NullPointerException when imgId is not in the index.
     */
    public String getUploadGroupId(String imgId) {
        QuarorixGalleryItem item = this.getItemByImgId(imgId);
        return item.getUploadGroupImgId();
    }

    public void updateProgress(String imgId, int sent, int total) {
        // The group id must be in groups, otherwise the call throws NullPointerException; the same
        // holds for the other per-image group methods below.
        UploadGalleryGroup group = this.groups.get(this.getUploadGroupId(imgId));
        group.updateProgress(imgId, sent, total);
    }

    public int getGroupProgress(String imgId) {
        UploadGalleryGroup group = this.groups.get(this.getUploadGroupId(imgId));
        return group.getProgress();
    }

    /**
     * groupImgId must be a current group key. completedGroupCount rises each time this call finds
     * the group complete, not just once per group.
     */
    public void markGroupSuccess(String groupImgId) {
        UploadGalleryGroup group = this.groups.get(groupImgId);
        group.incSucNumber();
        if(group.isCompleteUpload()) {
            group.setState(2);
            ++this.completedGroupCount;
        }

    }

    private void addFinishedImage(QuarorixGalleryItem item) {
        UploadGalleryGroup group = this.groups.get(item.getUploadGroupImgId());
        group.addFinishStateItem(item.getImgId());
    }

    public void updateGroupState(String imgId, int newState) {
        UploadGalleryGroup group = this.groups.get(this.getUploadGroupId(imgId));
        group.updateState(newState);
    }

    public int getGroupState(String imgId) {
        UploadGalleryGroup group = this.groups.get(this.getUploadGroupId(imgId));
        return group.getState();
    }

    public int getGroupCount() {
        return this.groups.keySet().size();
    }

    /**
     * Returns a copy of the group list, so adding or removing entries does not change the stored
     * groups, although the group objects themselves are shared.
     */
    public List<UploadGalleryGroup> getGroups() {
        return new ArrayList(this.groups.values());
    }

    public void setGroupState(String groupId, int state) {
        UploadGalleryGroup group = this.groups.get(groupId);
        group.setState(state);
    }

    public UploadGalleryGroup getGroup(String id) {
        return this.groups.get(id);
    }
}
