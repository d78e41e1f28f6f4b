package com.solsaro.monitor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formatters take epoch milliseconds. The start/last methods return epoch milliseconds in the
 * default time zone: a day runs from 00:00:00.000 to 23:59:59.999, a month from the first day's
 * 00:00:00.000 to the last day's 23:59:59.999.
 */
public class TimeUtils {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String getyyyyMMddHHmmss(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String getyyyyMMddHHmm(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    /** "yyyy-MM-dd" */
    public static String getyyyyMMdd(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    /** "yyyy-MM" */
    public static String getyyyyMM(long millis) {
        return format("yyyy-MM", millis);
    }

    /** "HH:mm" */
    public static String getHHmm(long millis) {
        return format("HH:mm", millis);
    }

    /** Day of the month, 1 to 31. */
    public static int getDayOfMonth(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDay() {
        return getyyyyMMdd(System.currentTimeMillis());
    }

    /** The start of the minute holding date: seconds and milliseconds set to 0. */
    public static long getMinuteStartMillis(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** 00:00:00.000 of the day holding date. */
    public static long getDayStartMillis(Date date) {
        return dayStart(date).getTimeInMillis();
    }

    /** 23:59:59.999 of the day holding date. */
    public static long getDayLastMillis(Date date) {
        Calendar calendar = dayStart(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /** 00:00:00.000 of the first day of the month holding date. */
    public static long getMonthStartMillis(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** 23:59:59.999 of the last day of the month holding date. */
    public static long getMonthLastMillis(Date date) {
        Calendar calendar = dayStart(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    private static Calendar dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
