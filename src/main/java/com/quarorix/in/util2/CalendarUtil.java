package com.quarorix.in.util2;

import java.io.Serializable;

/**
 * Calendar helpers of the calendar product.
 */
public class CalendarUtil {

    /** A holiday of the product's "holidayList" (ext): its date and its name. */
    public static class Holiday implements Serializable {
        private String year;
        private String month;
        private String date;
        private String name;

        /** True when the holiday falls on the given year, month (1-12) and day of month. */
        public boolean isOn(int y, int m, int d) {
            try {
                // A null or non-numeric field makes the holiday match no date. month is compared
                // as 1-12, just as given.
                return Integer.parseInt(year) == y && Integer.parseInt(month) == m && Integer.parseInt(date) == d;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        public String getName() {
            return name;
        }
    }
}
