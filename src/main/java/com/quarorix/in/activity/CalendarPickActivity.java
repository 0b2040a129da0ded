/*
 * Builds a year/month picker from a JSON date range attached to the current product, then passes
 * the chosen year and month on to the next picker screen. onCreate parses the config first,
 * because initViews hands the resulting years and months lists and the preselected indices to the
 * YearMonthPickView. The view's select listener and the next button share those two index fields.
 * A "com.quarorix.in.pay" broadcast receiver is registered in onCreate and released in onDestroy.
 */
package com.quarorix.in.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarorix.in.R;
import com.quarorix.in.b.CalendarConfig;
import com.quarorix.in.picker.PickerActivity;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.view.pickview.YearMonthPickView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPickActivity extends QuarorixInBaseActivity {

    /**
     * Top-level keys of the config JSON. Each maps to an object with string fields year, month and
     * date, of which only year and month are read.
     */
    private static String beginDateKey = "beginDate";
    private static String endDateKey = "endDate";
    private static String currentDateKey = "currentDate";

    /**
     * Sample JSON in the expected shape. parseDateConfig overwrites it with the current product's
     * ext string before parsing, so the picker's range comes from the product and not from this
     * text.
     */
    String dateConfig = "{\n" +
            "    \"beginDate\": {\n" +
            "        \"year\": \"2016\",\n" +
            "        \"month\": \"09\",\n" +
            "        \"date\": \"00\"\n" +
            "    },\n" +
            "    \"endDate\": {\n" +
            "        \"year\": \"2019\",\n" +
            "        \"month\": \"09\",\n" +
            "        \"date\": \"00\"\n" +
            "    },\n" +
            "    \"currentDate\": {\n" +
            "        \"year\": \"2018\",\n" +
            "        \"month\": \"06\",\n" +
            "        \"date\": \"00\"\n" +
            "    },\n" +
            "    \"holidayList\": [\n" +
            "        {\n" +
            "            \"year\": \"2016\",\n" +
            "            \"month\": \"09\",\n" +
            "            \"date\": \"19\",\n" +
            "            \"name\": \"春分\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"year\": \"2016\",\n" +
            "            \"month\": \"10\",\n" +
            "            \"date\": \"19\",\n" +
            "            \"name\": \"秋分\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"year\": \"2016\",\n" +
            "            \"month\": \"11\",\n" +
            "            \"date\": \"19\",\n" +
            "            \"name\": \"夏至\"\n" +
            "        }\n" +
            "    ]\n" +
            "}";
    TextView titleView;
    View backButton;
    View nextButton;

    YearMonthPickView calendarView;

    /**
     * Parallel lists: years.get(i) labels a year and months.get(i) holds that year's month labels.
     * Each label ends in a one-character unit suffix, which the next button strips off.
     */
    ArrayList<String> years = new ArrayList<>();
    ArrayList<ArrayList<String>> months = new ArrayList<>();

    /**
     * Selection as indices into years and into months.get(selectedYearIndex). The month index
     * counts from the first listed month of that year, not from January.
     */
    int selectedYearIndex, selectedMonthIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which passes the filled lists and indices to the picker.
        parseDateConfig();
        initViews();
        setListeners();
        ActivityUtils.trackEvent("inpin_calendarstart_uv", false);
        IntentFilter intentFilter = new IntentFilter("com.quarorix.in.pay");
        registerReceiver(payReceiver, intentFilter);
    }

    /**
     * Expands the begin..end range into one month list per year, clipping the first year at
     * beginMonth and the last year at endMonth, and records where the current date falls. Example:
     * begin Y/11, end Y+1/2 and current Y+1/1 give years [Y, Y+1], months [[11,12],[1,2]],
     * selectedYearIndex 1 and selectedMonthIndex 0.
     */
    private void parseDateConfig() {
        try {
            dateConfig = QuarorixInApplication.getInstance().getCurrentProduct().getProductInfo().getExt();
            JSONObject jo = new JSONObject(dateConfig);
            JSONObject begin = jo.getJSONObject(beginDateKey);
            JSONObject end = jo.getJSONObject(endDateKey);
            JSONObject currentDate = jo.getJSONObject(currentDateKey);

            int beginYear = Integer.parseInt(begin.getString("year"));
            int beginMonth = Integer.parseInt(begin.getString("month"));

            int endYear = Integer.parseInt(end.getString("year"));
            int endMonth = Integer.parseInt(end.getString("month"));

            int currentYear = Integer.parseInt(currentDate.getString("year"));
            int currentMonth = Integer.parseInt(currentDate.getString("month"));

            for (int i = beginYear; i <= endYear; i++) {

                int startMonth = (i == beginYear ? beginMonth : 1);
                int endMonth_ = (i == endYear ? endMonth : 12);

                ArrayList<String> monthList = new ArrayList<>();
                for (int j = startMonth; j <= endMonth_; j++) {
                    monthList.add(j + "月");
                    // If the current date lies outside the range, no match occurs and both indices
                    // stay 0, which selects the first listed month.
                    if (i == currentYear && j == currentMonth) {
                        selectedYearIndex = i - beginYear;
                        selectedMonthIndex = j - startMonth;
                    }
                }
                years.add(i + "年");
                months.add(monthList);
            }

        } catch (JSONException e) {
            // On malformed JSON the lists keep whatever years were added before the failure. A
            // non-numeric year or month throws NumberFormatException, which this catch does not
            // handle.
            e.printStackTrace();
        }
    }

    private void initViews() {
        setContentView(R.layout.lofterin_calendar_pick_layout);
        titleView = (TextView) findViewById(R.id.nav_bar_title);
        backButton = findViewById(R.id.back_icon);
        nextButton = findViewById(R.id.btn_next);

        titleView.setText("日历");
        initPickView();
    }

    private void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the current product is a CalendarConfig; any other type makes this cast
                // throw ClassCastException.
                CalendarConfig calendarConfig = (CalendarConfig) QuarorixInApplication.getInstance().getCurrentProduct();
                calendarConfig.setMonths(null);
                String year = years.get(selectedYearIndex);
                String month = months.get(selectedYearIndex).get(selectedMonthIndex);
                // Drops the last character of each label, the unit suffix added in
                // parseDateConfig. The start date therefore receives the year digits and the end
                // date receives the month digits.
                calendarConfig.setStartDate(year.substring(0, year.length() - 1));
                calendarConfig.setEndDate(month.substring(0, month.length() - 1));
                Intent intent = new Intent(CalendarPickActivity.this, PickerActivity.class);
                // Forwards every extra this activity was started with to PickerActivity.
                intent.putExtras(getIntent());
                startActivity(intent);
                ActivityUtils.trackEvent("inpin_canlendarstart_nextclick");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initPickView() {
        calendarView = (YearMonthPickView) findViewById(R.id.calendar_pick_view);
        // Data is set before the selection so that the indices refer to the loaded lists.
        calendarView.setData(years, months);
        calendarView.setSelection(selectedYearIndex, selectedMonthIndex);
        calendarView.setOnSelectListener(new YearMonthPickView.OnSelectListener() {
            // Stores the first argument as the year index and the second as the month index,
            // replacing the values parseDateConfig chose.
            @Override
            public void onSelect(int monthIndex, int dateIndex) {
                selectedYearIndex = monthIndex;
                selectedMonthIndex = dateIndex;
            }
        });

    }

    /**
     * A "com.quarorix.in.pay" broadcast closes this screen without an animation.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering means the receiver is released at most once.
        if (payReceiver != null) {
            unregisterReceiver(payReceiver);
            payReceiver = null;
        }
    }


}
