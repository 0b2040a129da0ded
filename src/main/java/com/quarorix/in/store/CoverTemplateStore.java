/*
 * Holds the cover templates offered for a photo book product and the gallery item used on the
 * cover. init reads the product type from an Intent and passes it to PhBookCoverView.setEnv. It
 * fills the template list once, with five styled templates or a single hollow one depending on
 * ProductTypeUtils.hasCoverTemplates, and takes the first selected gallery item as the cover
 * image. Each nested PhbcTemplate subclass fixes the layout values for one cover style in build():
 * photo area, title area, wings and hollow settings. Keyed values are rejected, Bundle state is
 * not kept, and the item accessors index straight into the template list.
 */
package com.quarorix.in.store;

import android.content.Intent;
import android.os.Bundle;

import com.quarorix.in.R;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.entity.PhbcTemplate;
import com.quarorix.in.util2.ProductTypeUtils;
import com.quarorix.in.view.PhBookCoverView;

import java.util.ArrayList;
import java.util.List;

public class CoverTemplateStore extends AbstractSlotStore
{
  /**
   * Starts as an empty item so getSelectedItem is non-null before init finds a selection.
   */
  private QuarorixGalleryItem selectedItem = new QuarorixGalleryItem();

  private List<PhbcTemplate> templates;

  private static final float SCALE = 0.8f;

  public CoverTemplateStore() 
  {
    super();
    templates = new ArrayList<PhbcTemplate>();
  }

  @Override
  public Object getItem(int index) 
  {
    // Same as getTemplate, so an index outside the list throws IndexOutOfBoundsException.
    return getTemplate(index);
  }


  @Override
  public void init(Object obj) 
  {
    // obj must be an Intent; a missing productType extra falls back to 4.
    int productType = ((Intent)obj).getIntExtra("productType", 4);
    PhBookCoverView.setEnv(productType);
    
    // Filling only an empty list keeps repeated init calls from adding duplicates, so a later call
    // with a different product type keeps the old list unless clearTemplates runs first.
    if(templates.size() == 0) {
      if(ProductTypeUtils.hasCoverTemplates(productType)) {
        // Insertion order sets list positions 0 to 4, which getTemplate and getThumbResId index
        // by; it is separate from each template's own setIndex value.
        templates.add(new PlainCoverTemplate());
        templates.add(new TitleBarCoverTemplate());
        templates.add(new WingedCoverTemplate());
        templates.add(new SquareCoverTemplate());
        templates.add(new FullCoverTemplate());
      }else{
        templates.add(new HollowCoverTemplate());
      }
    }
    
    // A missing extra or an empty list leaves the previous selectedItem in place.
    ArrayList<QuarorixGalleryItem> selItems = (ArrayList<QuarorixGalleryItem>) ((Intent)obj).getSerializableExtra("selGalleryItems");
    
    if(selItems != null && selItems.size() >= 1) {
      selectedItem = selItems.get(0);
    }
  }

  public List<PhbcTemplate> getTemplates()
  {
    return templates;
  }

  public QuarorixGalleryItem getSelectedItem()
  {
    return selectedItem;
  }

  public void setSelectedItem(QuarorixGalleryItem selectedItem)
  {
    this.selectedItem = selectedItem;
  }

  @Override
  public Object getValue(String arg0)
  {
    // Keyed access is not supported; both getValue and setValue throw IllegalArgumentException.
    throw new IllegalArgumentException("not support method");
  }

  @Override
  public void setValue(String key, Object obj)
  {
    throw new IllegalArgumentException("not support method");
  }


  public PhbcTemplate getTemplate(int index)
  {
    return templates.get(index);
  }

  @Override
  public void setItem(int index, Object object)
  {
    // object must be a PhbcTemplate, or a ClassCastException follows, and index must already be in
    // the list.
    templates.set(index,(PhbcTemplate) object);
  }

  /**
   * Nothing is written, so after recreation the templates and selected item come only from a new
   * init call.
   */
  @Override
  public void saveState(Bundle arg0)
  {
  }

  @Override
  public void restoreState(Bundle arg0)
  {
  }

  public int getThumbResId(int index) {
    PhbcTemplate template =  templates.get(index);
    // A null entry yields 0 instead of throwing; an index out of range still throws from
    // templates.get.
    return template != null ? template.getThumbResid() : 0;
  }

  public int getTemplateCount() {
    return templates.size();
  }

  public void clearTemplates()
  {
    // Emptying the list lets the next init rebuild it, possibly for a different product type.
    templates.clear();
  }

  /**
   * Sole template for product types without cover templates: a centered 408 by 309 photo area with
   * a hollow of 389 by 290 inside it, main title shown, no subtitle, and no fold cover resource.
   */
  public static class HollowCoverTemplate extends PhbcTemplate {

    public HollowCoverTemplate() {}
    
    @Override
    public void build() {
      // Shares index 1 with PlainCoverTemplate; init never puts both in the list, because it adds
      // either this template or the five styled ones.
      setIndex(1);
      setMakeCenterImage(true);
      setFoldCoverResId(0);
      setPhotoAreaWidth(408);
      setPhotoAreaHeight(309);
      setIsPhotoAreaCenter(true);
      setIsShowTitles(true);
      setIsShowSubTitle(false);
      
      setEnableHollow(true);
      setHollowWidth(389);
      setHollowHeight(290);
      setHollowLayerColor(0xFFFF0000);
    }
  }
  
  /**
   * 全部填满满封面
   *
   */
  public static class FullCoverTemplate extends PhbcTemplate {

    public FullCoverTemplate() {}
    
    /**
     * Photo fills the default cover size. A 100-high title area at y 100 shows both titles with 6
     * between them, wings are set to 0, and hollow is off.
     */
    @Override
    public void build() {
      setIndex(5);
      setFoldCoverResId(R.drawable.lofterin_fold_cover);
      setThumbResid(R.drawable.lofterin_cover_template_5);
      setPhotoAreaWidth(PhBookCoverView.DEFAULT_WIDTH);
      setPhotoAreaHeight(PhBookCoverView.DEFAULT_HEIGHT);
      setIsPhotoAreaCenter(true);
      // Each title hint is passed through getTitleHintWithIndex, with the current hint as input.
      setMainTitleHint(getTitleHintWithIndex(getMainTitleHint()));
      setMainTitleTextSize(33);
      setIsShowTitles(true);
      setIsShowSubTitle(true);
      setSubTitleHint(getTitleHintWithIndex(getSubTitleHint()));
      setSubTitleTextSize(17);    
      setTitlesAreaBgColor(0);
      setTitlesAreaHeight(100);
      setTitlesAreaY(100);
      setTitlesAreaWidth(PhBookCoverView.DEFAULT_WIDTH);
      setTitlesGap(6);
      setTitlesPaddingLR(120);
      setFoldBottomSideColor(0);
      setMainTitleWingsSize(0);
      setSubTitleWingsMargin(0);
      setSubTitleWingsMargin(0);
      setSubTitleWingsSize(0); 
      setEnableHollow(false);
    }
  }
  
  
  /**
   * 方形积木封面
   *
   */
  public static class SquareCoverTemplate extends PhbcTemplate {

    public SquareCoverTemplate() {}
    
    /**
     * Centered 310 by 310 photo with a hollow of type 1 of the same size. The main title only sits
     * in a 154-high area starting at y 509.
     */
    @Override
    public void build() {
      setIndex(4);
      setFoldCoverResId(R.drawable.lofterin_fold_cover);
      setThumbResid(R.drawable.lofterin_cover_template_4);
      setPhotoAreaWidth(310);
      setPhotoAreaHeight(310);
      setIsPhotoAreaCenter(true);
      setIsShowTitles(true);
      setIsShowSubTitle(false);
      setMainTitleHint(getTitleHintWithIndex(getMainTitleHint()));
      setMainTitleTextSize(26);
      setTitlesAreaHeight(154);
      setTitlesAreaWidth(PhBookCoverView.DEFAULT_WIDTH);
      setTitlesAreaY(509);    
      setTitlesPaddingLR(129);
      setTitlesAreaBgColor(0); 
      setFoldBottomSideColor(0);
      setMainTitleWingsSize(0);
      setMainTitleWingsMargin(0);
      setSubTitleWingsSize(0);
      setSubTitleWingsMargin(0);
      
      setHollowType(1);
      setHollowWidth(310);
      setHollowHeight(310);
      setEnableHollow(true);
      setHollowLayerColor(0xFFFFFFFF);
    }
  }
  
  /**
   * 有翅膀标题封面
   *
   */
  public static class WingedCoverTemplate extends PhbcTemplate {

    public WingedCoverTemplate() {}
    
    /**
     * Centered 384 by 384 photo with a hollow of type 2 of the same size. The main title gets
     * wings of size 50 with a 20 margin in a 117-high area at y 546.
     */
    @Override
    public void build() {
      setIndex(3);
      setFoldCoverResId(R.drawable.lofterin_fold_cover);
      setThumbResid(R.drawable.lofterin_cover_template_3);
      setPhotoAreaWidth(384);
      setPhotoAreaHeight(384);
      setIsPhotoAreaCenter(true);
      setMainTitleHint(getTitleHintWithIndex(getMainTitleHint()));
      setMainTitleTextSize(26);
      setIsShowTitles(true);
      setIsShowSubTitle(false);
      setTitlesAreaHeight(117);
      setTitlesAreaWidth(PhBookCoverView.DEFAULT_WIDTH);
      setTitlesAreaY(546);
      setTitlesPaddingLR(131);
      setTitlesAreaBgColor(0);
      setFoldBottomSideColor(0);
      setMainTitleWingsSize(50);
      setMainTitleWingsMargin(20);
      setSubTitleWingsSize(0);
      setSubTitleWingsMargin(0);    
      
      setHollowType(2);
      setHollowWidth(384);
      setHollowHeight(384);
      setEnableHollow(true);
      setHollowLayerColor(0xFFFFFFFF);
    }
  }
  
  /**
   * 带标题栏背景的封面
   *
   */
  public static class TitleBarCoverTemplate extends PhbcTemplate {
    
    public TitleBarCoverTemplate() {}
    
    /**
     * Full default-size photo under a 340-wide title box at y 124, with a background drawable and
     * colour and 9 frame padding. The box holds both titles, and only the subtitle has wings (30,
     * margin 10).
     */
    @Override
    public void build() {
      setIndex(2);
      setFoldCoverResId(R.drawable.lofterin_fold_cover);
      setThumbResid(R.drawable.lofterin_cover_template_2);
      setPhotoAreaWidth(PhBookCoverView.DEFAULT_WIDTH);
      setPhotoAreaHeight(PhBookCoverView.DEFAULT_HEIGHT);
      setIsPhotoAreaCenter(true);
      
      setMainTitleHint(getTitleHintWithIndex(getMainTitleHint()));
      setMainTitleTextSize(20);
      
      setSubTitleHint(getTitleHintWithIndex(getSubTitleHint()));
      setSubTitleTextSize(13);
      
      setTitlesAreaBgResid(R.drawable.lofterin_phbc_template_2_titles_bg);
      setTitlesAreaBgColor(0xFFFFFFFF);
      setIsShowTitles(true);
      setIsShowSubTitle(true);    
      setTitlesAreaHeight(132);
      setTitlesAreaWidth(340);
      setTitlesAreaY(124);
      setTitlesGap(8);
      setTitlesAreaFramePadding(9);
      setTitlesPaddingLR(44);
      setFoldBottomSideColor(0);
      
      setMainTitleWingsSize(0);
      setMainTitleWingsMargin(0);
      setSubTitleWingsSize(30);
      setSubTitleWingsMargin(10);    
      setEnableHollow(false);
    }
  }
  
  /**
   * 平铺封面
   *
   */
  public static class PlainCoverTemplate extends PhbcTemplate {

    public PlainCoverTemplate() {}
    
    /**
     * The only template with an off-center photo: a default-width, 477-high photo area with the
     * 186-high title area starting right where it ends, covering y 477 to 663. It is also the only
     * one with a non-zero fold bottom side colour.
     */
    @Override
    public void build() {
      setIndex(1);
      setFoldCoverResId(R.drawable.lofterin_fold_cover);
      setThumbResid(R.drawable.lofterin_cover_template_1);
      setPhotoAreaWidth(PhBookCoverView.DEFAULT_WIDTH);      
      setPhotoAreaHeight(477);
      setIsPhotoAreaCenter(false);
      setMainTitleHint(getTitleHintWithIndex(getMainTitleHint()));
      setMainTitleTextSize(26);
      setIsShowTitles(true);
      setIsShowSubTitle(false);    
      setTitlesAreaHeight(186);
      setTitlesAreaWidth(PhBookCoverView.DEFAULT_WIDTH);
      setTitlesAreaY(477);    
      setTitlesAreaBgColor(0xFFFFFFFF);
      setTitlesPaddingLR(129);
      setFoldBottomSideColor(0xFFFFFFFF);
      setMainTitleWingsSize(0);
      setMainTitleWingsMargin(0);
      setSubTitleWingsSize(0);
      setSubTitleWingsMargin(0);
      setEnableHollow(false);
    }
  }
}
