/*
 * Configures the calendar product with one picker for up to 12 images of at least 1800 by 1054,
 * with stretching, repeats and deletion all off, and a default size of 2092 by 1225. Setting
 * product info also parses a holiday list from the product's extension JSON. The date range and
 * month list are plain holders filled in by callers, and nothing in this class derives one from
 * the other.
 */
package com.quarorix.in.b;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarorix.in.activity.CalendarListActivity;
import com.quarorix.in.activity.CalendarPickActivity;
import com.quarorix.in.entity.CalendarMonth;
import com.quarorix.in.entity.ProductInfo;
import com.quarorix.in.picker.PickConfig;
import com.quarorix.in.util2.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 
 * @Description: 日历产品
 */
public class CalendarConfig extends ProductConfig {
    /**
     * Passed to setSize in the constructor as the product's default width and height.
     */
    private static final int DEFAULT_WIDTH = 2092;
    private static final int DEFAULT_HEIGHT = 1225;

    private String startDate;
    private String endDate;
    private List<CalendarUtil.Holiday> holidays;
    private ArrayList<CalendarMonth> months;

    public CalendarConfig() {
        type = 5;
        key = "calendar";
        // Constructors run with pickIndex still at its initial 0, so this call replaces the slot 0
        // picker.
        setCurrentPicker(new PickConfig() {
            @Override
            public void configure() {
                setMinWidth(1800);
                setMinHeight(1054);
                setMaxCount(12);
                setAllowStretch(false);
                setAllowRepeat(false);
                setAllowDelete(false);
                setNextActivity(CalendarListActivity.class);
            }
        });
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    @Override
    public String getPickHint(int checkCount) {
        // With max count 12, three checked images give "3/12", and zero checked gives the pick
        // prompt with 12 in it.
        return checkCount > 0 ? checkCount + "/" + getCurrentPicker().getMaxCount() : "选择" + getCurrentPicker().getMaxCount() + "张图片";
    }

    @Override
    public Class<?> getPickActivity() {
        return CalendarPickActivity.class;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public void setProductInfo(ProductInfo productInfo) {
        super.setProductInfo(productInfo);
        // The ext string must be a JSON object whose "holidayList" value is read as a string and
        // parsed by Gson into the list. Any exception, including a missing key, is swallowed and
        // leaves holidays as it was.
        if (!TextUtils.isEmpty(productInfo.getExt())) {
            try {
                JSONObject object = new JSONObject(productInfo.getExt());
                holidays = new Gson().fromJson(object.getString("holidayList"), new TypeToken<List<CalendarUtil.Holiday>>(){}.getType());
            } catch (Exception e) {}
        }
    }

    public List<CalendarUtil.Holiday> getHolidays() {
        return holidays;
    }

    public void setMonths(ArrayList<CalendarMonth> months) {
        this.months = months;
    }

    public ArrayList<CalendarMonth> getMonths() {
        return months;
    }

    @Override
    public String formatLabel(int checkCount, ProductInfo productInfo, int aim) {
        // Appends "  x aim" only for a positive aim. A name N with aim 2 gives "N  x 2", and aim 0
        // gives just N.
        return super.formatLabel(checkCount, productInfo, aim) + (aim <= 0 ? "" : "  x " + aim);
    }
}
