/*
 * Keeps two parallel sets of gallery picking state, one per slot index 0 or 1: selected items,
 * banned items, the item being changed, and the chosen bucket. Most accessors choose the slot from
 * the current product's getPickIndex, so the same calls touch a different set when that index
 * changes; the ...At methods and clearSlot take the slot explicitly. init fills the current slot's
 * bucket and banned list from a Bundle. saveState and restoreState move both slots' selected,
 * banned and change items through a Bundle. loadBuckets and loadItems build bucket and item lists
 * from MediaStore rows returned by MediaStoreHelper.
 */
package com.quarorix.in.store;

import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.util.GalleryConstants;
import com.quarorix.in.util.MediaStoreHelper;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存两组选择数据（按当前配置项的选择索引区分）：已选图片、禁用图片、待更换图片和相册
 */
public class GallerySelectionStore extends AbstractSlotStore
{
  public static String TAG = GallerySelectionStore.class.getName();
  public static final int SLOT_COUNT = 3;
  
  //选中的图片
  private List<QuarorixGalleryItem> [] selItems = new ArrayList[2];
  
  //被禁用的图片
  private List<QuarorixGalleryItem> [] banItems = new ArrayList[2];
  
  //选中要改变的图片
  private QuarorixGalleryItem changeItem [] = new QuarorixGalleryItem[2];
  
  //保存的相册
  private QuarorixGalleryBucket buckets[] = new QuarorixGalleryBucket[2];
  
  /**
   * Every slot starts with empty lists and placeholder item and bucket objects, so the getters
   * return non-null until clearAll or clearSlot sets the item and bucket to null.
   */
  @SuppressWarnings("unchecked")
  public GallerySelectionStore()
  {
    for (int i = 0; i < 2; i++) {
      selItems[i] = new ArrayList<QuarorixGalleryItem>();
      banItems[i] = new ArrayList<QuarorixGalleryItem>();
      changeItem[i] = new QuarorixGalleryItem();
      buckets[i] = new QuarorixGalleryBucket();
    }
  }
  
  public List<QuarorixGalleryItem> getSelItems()
  {
    // getPickIndex must return 0 or 1; any other value throws ArrayIndexOutOfBoundsException from
    // the array access.
    return selItems[getGalleryHost().getPickIndex()];
  }
  
  public List<QuarorixGalleryItem> getSelItemsAt(int index) {
    // Only the upper bound is checked; a negative index still fails, from the array access itself.
    if(index < 2) {
      return selItems[index];
    } else {
      throw new ArrayIndexOutOfBoundsException("getSelGalleryItems error!");
    }
  }
  
  public void setSelItems(List<QuarorixGalleryItem> selectedItems) 
  {
    // The given list reference is stored as is, so later changes to it show up in this store.
    selItems[getGalleryHost().getPickIndex()] = selectedItems;
  }
  
  public void setSelItemsAt(int index, List<QuarorixGalleryItem> selectedItems) {
    if(index < 2) {
      selItems[index] = selectedItems;
    } else {
      throw new ArrayIndexOutOfBoundsException("setSelGalleryItems");
    }
  }
  
  public List<QuarorixGalleryItem> getBanItems()
  {
    return banItems[getGalleryHost().getPickIndex()];
  }
  
  public void setBanItems(List<QuarorixGalleryItem> banItems)
  {
    this.banItems[getGalleryHost().getPickIndex()] = banItems;
  }
  
  public QuarorixGalleryItem getChangeItem()
  {
    return changeItem[getGalleryHost().getPickIndex()];
  }
  
  public void setChangeItem(QuarorixGalleryItem changeItem)
  {
    this.changeItem[getGalleryHost().getPickIndex()] = changeItem;
  }
  
  /**
   * 替换列表中的图片
   */
  public void replaceItem(QuarorixGalleryItem oldImg, QuarorixGalleryItem newImg) {
    if(oldImg != null && newImg != null) {
      List<QuarorixGalleryItem> list = getSelItems();
      for (int i = 0; i < list.size(); i++) {
        QuarorixGalleryItem item = list.get(i);
        // An item matches on equal image id or equal file path, and every match is replaced in
        // place.
        if (item.getImgId().equals(oldImg.getImgId()) || item.getFilePath().equals(oldImg.getFilePath())) {
          // Remove followed by add at i keeps the order and size unchanged, so the loop index
          // stays valid.
          list.remove(i);
          list.add(i, newImg);
        }
      }
    }
  }
  
  public QuarorixGalleryBucket getBucket() {
    return buckets[getGalleryHost().getPickIndex()];
  }

  public void setBucket(QuarorixGalleryBucket bucket) {
    buckets[getGalleryHost().getPickIndex()] = bucket;
  }

  
  /**
   * 从Bundle初始化相册和禁用图片
   */
  @Override
  @SuppressWarnings("unchecked")
  public void init(Object obj) {
    // obj must be a Bundle; without a galleryBucket key the current bucket is left as it was.
    Bundle value = (Bundle) obj;
    if (value.containsKey("galleryBucket")) {
      setBucket((QuarorixGalleryBucket) value.getSerializable("galleryBucket"));
    } 

    ArrayList<Object> banItems = null;
    if (value.containsKey("banGalleryItems")) {
      banItems = (ArrayList<Object>) value.getSerializable("banGalleryItems");
    }
    // The banned list is always replaced, with an empty list when the key is absent or holds null,
    // so bans from an earlier init do not linger.
    setBanItems(banItems == null ? new ArrayList<QuarorixGalleryItem>()
        : (List<QuarorixGalleryItem>) (List<?>) banItems);
  }
  
  /**
   * 清空所有选择数据
   */
  public void clearAll() {
    for (int i = 0; i < 2; i++) {
      selItems[i].clear();
      banItems[i].clear();
      // After this, getChangeItem and getBucket return null for both slots, unlike in a fresh
      // store.
      changeItem[i] = null;
      buckets[i] = null;
    }
  }
  
  public void clearSlot(int pickIndex) {
    if(pickIndex < 2) {
      selItems[pickIndex].clear();
      banItems[pickIndex].clear();
      changeItem[pickIndex] = null;
      buckets[pickIndex] = null;
    } else {
      throw new ArrayIndexOutOfBoundsException("clean index error!");
    }
  }


  @Override
  public void setValue(String key, Object obj) {
    throw new IllegalArgumentException("not support method");
  }

  @Override
  public Object getValue(String arg0) {
    throw new IllegalArgumentException("not support method");
  }

  /**
   * 获得位置的已选图片
   */
  @Override
  public Object getItem(int index) {
    // Throws IndexOutOfBoundsException when index is outside the current slot's selected list.
    return selItems[getGalleryHost().getPickIndex()].get(index);
  }

  @Override
  /**
   * 替换index位置的已选图片
   */
  public void setItem(int index, Object obj) {
    selItems[getGalleryHost().getPickIndex()].set(index, (QuarorixGalleryItem)obj);
  }

  @Override
  public void restoreState(Bundle bundle) {
    // Buckets are neither saved nor restored here; a key missing from the bundle leaves that
    // slot's field null.
    for (int i = 0; i < 2; i++) {
      selItems[i] = (ArrayList<QuarorixGalleryItem>)bundle.getSerializable("selGalleryItems" + i);
      banItems[i] = (ArrayList<QuarorixGalleryItem>) bundle.getSerializable("banGalleryItems" + i);
      changeItem[i] = (QuarorixGalleryItem) bundle.getSerializable("changeGalleryItem" + i);
    }
  }

  @Override
  public void saveState(Bundle bundle) {
    for (int i = 0; i < 2; i++) {
      // The casts need each stored list to be an ArrayList; any other list type set earlier throws
      // ClassCastException here.
      bundle.putSerializable("selGalleryItems" + i, (ArrayList<QuarorixGalleryItem>) selItems[i]);
      bundle.putSerializable("banGalleryItems" + i, (ArrayList<QuarorixGalleryItem>) banItems[i]);
      bundle.putSerializable("changeGalleryItem" + i, changeItem[i]);
    }
  }

  public boolean containsSelItem(QuarorixGalleryItem item)
  {
    // Uses QuarorixGalleryItem.equals through List.contains, while containsBanItem compares ids
    // and paths itself.
    return selItems[getGalleryHost().getPickIndex()].contains(item);
  }

  public boolean containsBanItem(QuarorixGalleryItem item)
  {
    // Scans only the current slot's banned list and returns at the first match.
    for (QuarorixGalleryItem banItem : banItems[getGalleryHost().getPickIndex()]) {
      if (banItem.getImgId() == item.getImgId() || banItem.getFilePath().equals(item.getFilePath())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * 根据相册，获取其中图片
   */
  public List<QuarorixGalleryItem> loadItems(QuarorixGalleryBucket bucket, int sort) {
    List<QuarorixGalleryItem> items = new ArrayList<QuarorixGalleryItem>();
    List<Map<String, String>> d = MediaStoreHelper.listMedia(QuarorixInApplication.getInstance().getApplication(),                    
        bucket.getBucketId(), false, sort == 0);
    if (d != null && d.size() > 0) {
      for (Map<String, String> m : d) {
        QuarorixGalleryItem item = new QuarorixGalleryItem();
        item.setImgId(m.get(MediaStore.Images.Media._ID));
        item.setFilePath(m.get(MediaStore.Images.Media.DATA));
        item.setImgTitle(m.get(MediaStore.Images.Media.TITLE));
        int orientation;
        // The three values are parsed together. A bad or missing value logs the error, sets
        // orientation to 0, and keeps whichever of width and height were already set; a bad width
        // leaves the height unset.
        try {
          item.setWidth(Integer.parseInt(m.get(MediaStore.Images.Media.WIDTH)));
          item.setHeight(Integer.parseInt(m.get(MediaStore.Images.Media.HEIGHT)));
          orientation = Integer.valueOf(m.get(MediaStore.Images.ImageColumns.ORIENTATION));
        } catch (Exception e) {
          Log.e(TAG, "getLocalAlbumSync: " + e);
          orientation = 0;
        }
        item.setOrientation(orientation);
        items.add(item);
      }
    }
    return items;
  }

  public List<QuarorixGalleryBucket> loadBuckets() {

    List<Map<String, String>> d = MediaStoreHelper.listBuckets(QuarorixInApplication.getInstance().getApplication(), false);
    List<QuarorixGalleryBucket> buckets = new ArrayList<QuarorixGalleryBucket>();

    if (d != null && d.size() > 0) {
      for (Map<String, String> m : d) {
        QuarorixGalleryBucket bucket = new QuarorixGalleryBucket();
        bucket.setBucketId(m.get(MediaStore.Images.Media.BUCKET_ID));
        bucket.setBucketName(m.get(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        bucket.setBucketThumbId(m.get(MediaStore.Images.Media.DATA));
        bucket.setOrientation(m.get(MediaStore.Images.Media.ORIENTATION));
        // The pinned bucket goes to the front when present, and all others keep the helper's
        // order.
        if(GalleryConstants.PINNED_BUCKET_ID.equals(bucket.getBucketId())) {
          buckets.add(0, bucket);
        }else{
          buckets.add(bucket);
        }
      }
    }
    return buckets;
  }
  
  /**
   * 获取当前的配置项
   */
  private ProductConfig getGalleryHost() {
    // Looked up on every call, so the pick index follows whichever product is current at that
    // moment.
    return QuarorixInApplication.getInstance().getCurrentProduct();
  }
}
