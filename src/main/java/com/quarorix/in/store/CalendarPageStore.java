/*
 * Builds twelve consecutive month pages for a calendar product and keeps twelve matching cover
 * slots. The constructor gives each slot its own crop file path under the base directory.
 * buildPages takes the start year from the current CalendarConfig's getStartDate and the month
 * from getEndDate minus one. It reuses the config's saved months when there are twelve and the
 * first matches that start month; otherwise it generates new months and writes them back to the
 * config. getMonths returns the list buildPages last set.
 */
package com.quarorix.in.store;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.b.CalendarConfig;
import com.quarorix.in.entity.CalendarDay;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.util2.LomoFileUtil;
import com.quarorix.in.view.CalendarListAdapter.CalendarMonthItem;
import com.quarorix.in.view.CalendarView.CalendarDayBuilder;
import com.quarorix.in.view.CalendarView.CalendarDayCell;
import com.quarorix.in.view.CalendarView.CalendarMathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarPageStore extends PageStateBase 
{
  public static final int MONTH_COUNT = 12;
  private ArrayList<CalendarMonth> months;
  private List<QuarorixGalleryItem> coverItems = new ArrayList<>(MONTH_COUNT);

  public CalendarPageStore() {
    for (int i = 0; i < MONTH_COUNT; i++) {
      QuarorixGalleryItem quarorixGalleryItem = new QuarorixGalleryItem();
      // Index i keeps the file name and image id distinct per month, e.g. i = 3 gives
      // calendarcontent3.calendarcontent.
      String cropFileName = "calendarcontent" + i + ".calendarcontent";
      String cropContentPath = LomoFileUtil.getBaseDir() + File.separator + cropFileName;
      quarorixGalleryItem.setCropFilePath(cropContentPath);
      quarorixGalleryItem.setFilePath(cropContentPath);
      quarorixGalleryItem.setImgId(cropFileName);
      float [] lastCropMatrix = new float [9];
      // Entry 0 starts at 0; buildPages overwrites it for months whose stored identification
      // exceeds 1.
      lastCropMatrix[0] = 0;
      quarorixGalleryItem.setLastCropMatrix(lastCropMatrix);
      coverItems.add(quarorixGalleryItem);
    }
  }

  public List<QuarorixGalleryItem> getCoverItems() {
    return coverItems;
  }

  /**
   * selItems needs at least MONTH_COUNT entries, since both branches read indexes 0 to 11 from it.
   */
  public List<CalendarMonthItem> buildPages(ArrayList<QuarorixGalleryItem> selItems) {
    List<CalendarMonthItem> result = new ArrayList<CalendarMonthItem>();
    Calendar nextMonthCalend = Calendar.getInstance(); 
    // Pinning the day to 1 keeps the later month changes from rolling over, e.g. from the 31st
    // into a 30-day month.
    nextMonthCalend.set(Calendar.DATE, 1);
    
    boolean isStoredMonths = false;
    ArrayList<CalendarMonth> tmpMonths = null;
    // Any failure is swallowed. tmpMonths then stays null, which forces fresh months, and the
    // start keeps whatever year and month were set before the failure.
    try {
      CalendarConfig config = (CalendarConfig) QuarorixInApplication.getInstance().getCurrentProduct();
      nextMonthCalend.set(Calendar.YEAR, Integer.valueOf(config.getStartDate()));
      nextMonthCalend.set(Calendar.MONTH, Integer.valueOf(config.getEndDate()) - 1);
      tmpMonths = config.getMonths();
    } catch (Exception e) {
    }
    
    /** 保存了12个月且首月与起始月份相同时才使用已保存的月份*/
    if(tmpMonths != null && tmpMonths.size() == MONTH_COUNT && CalendarMathUtils.isSameMonth(tmpMonths.get(0).getMonthTime(), nextMonthCalend.getTimeInMillis())) {
      isStoredMonths = true;
    }else{
      isStoredMonths = false;
    }
    
    if(isStoredMonths) {
      months = tmpMonths;
    }else{
      months = new ArrayList<>();
    }
    
    // Stays null when the product is not a CalendarConfig, and is passed as is to every
    // CalendarDay.newInstance call.
    List holidays = null;
    if(QuarorixInApplication.getInstance().getCurrentProduct() instanceof CalendarConfig) {
      CalendarConfig calendarConfig = (CalendarConfig) QuarorixInApplication.getInstance().getCurrentProduct();
      holidays = calendarConfig.getHolidays();
    }
    
    for(int i = 0 ; i < MONTH_COUNT; i++) {
      CalendarMonthItem item = new CalendarMonthItem();
      item.setViewType(2);
      if(isStoredMonths) {
        CalendarMonth month = months.get(i);
        month.setCoverImage(selItems.get(i));
        item.setData(month);
        // For example, identification 3 sets entry 0 of cover slot i to 2; a value of 1 or less
        // leaves the constructor's 0.
        if(month.getIdentification() > 1)  {
          coverItems.get(i).getLastCropMatrix()[0] = month.getIdentification() - 1;
        }
      }else{
        CalendarMonth calendarMonth = new CalendarMonth();
        calendarMonth.setCoverImage(selItems.get(i));
        CalendarDayBuilder builder = new CalendarDayBuilder(nextMonthCalend);
        ArrayList<CalendarDayCell> dayList = builder.buildDays();
        ArrayList<CalendarDay> items = new ArrayList<>();
        for (CalendarDayCell cell : dayList) {
          CalendarDay day = CalendarDay.newInstance(cell, holidays);
          items.add(day);
        }
        calendarMonth.setCalendarDays(items);
        // Later calls compare this first-of-month time against their own start month to decide
        // whether to reuse.
        calendarMonth.setMonthTime(nextMonthCalend.getTimeInMillis());
        months.add(calendarMonth);
        item.setData(calendarMonth);
      }
      result.add(item);
      // One month per pass; a November start runs through October of the next year.
      nextMonthCalend.add(Calendar.MONTH, 1);
    }
    
    if(!isStoredMonths) {
      try {
        ((CalendarConfig) QuarorixInApplication.getInstance().getCurrentProduct()).setMonths(months);
      } catch (Exception e) {
      }
    }
    
    return result;
  }

  public ArrayList<CalendarMonth> getMonths() {
    // Created lazily so callers before buildPages get an empty, non-null list.
    if(months == null) {
      months = new ArrayList<>();
    }
    return months;
  }
}
