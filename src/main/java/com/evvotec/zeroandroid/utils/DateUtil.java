package com.evvotec.zeroandroid.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates written out in Chinese numerals, as the rich text's header shows them.
 */
public class DateUtil {
    private static final String[] DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** The date as 二〇二六年十二月十三日. */
    public static String dataToUpper(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuilder year = new StringBuilder();
        for (char c : String.valueOf(calendar.get(Calendar.YEAR)).toCharArray()) {
            // Each digit of the year is mapped on its own, so 2026 becomes 二〇二六, not a counted
            // number.
            year.append(DIGITS[c - '0']);
        }
        // Calendar months start at 0, hence the +1.
        return year + "年" + number(calendar.get(Calendar.MONTH) + 1) + "月"
                + number(calendar.get(Calendar.DAY_OF_MONTH)) + "日";
    }

    /** 1 to 31 as 一 ... 十 ... 二十 ... 三十一. */
    private static String number(int n) {
        // 9 gives 九, 10 gives 十, 15 gives 十五, 20 gives 二十, and 31 gives 三十一. The teens leave out a
        // leading 一.
        String tens = n < 10 ? "" : (n < 20 ? "十" : DIGITS[n / 10] + "十");
        return tens + (n % 10 == 0 ? "" : DIGITS[n % 10]);
    }
}
