package com.solsaro.monitor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Labels for the forecast tabs. Both take a date as "yyyy-MM-dd".
 */
public class DateUtils {
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * "今天" for today's date, otherwise the weekday, for example "周一".
     */
    public static String getToday(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (format.format(new Date()).equals(date)) {
            return "今天";
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * "2024-03-05" gives "03-05".
     */
    public static String getMMdd(String date) {
        try {
            return new SimpleDateFormat("MM-dd").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            return "";
        }
    }
}
