package com.lorvotor.elementary.utils;

import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 日期时间工具类
 */
public class DateUtils {
    private static ThreadLocal<DateFormat> formatCache = new ThreadLocal<>();

    /**
     * The 'Z' is matched as literal text, so parsing and formatting use the device's default time
     * zone.
     */
    public static DateFormat createIsoDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    public static DateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static DateFormat createTimeFormat() {
        return new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * 按 60 进制转换成 "xx:xx" 形式，不足两位补 0（例如 272 -> "04:32"）
     *
     * @param duration 待转换的数值.
     */
    public static String formatMinutesSeconds(int duration) {
        // For 272 the minutes are "4", padded to "04", and the seconds are 32, giving "04:32".
        // Minutes are not capped at 59, so 3600 gives "60:00".
        String minutes = String.valueOf(duration / 60);
        if (minutes.length() == 1)
            minutes = "0" + minutes;
        String seconds = String.valueOf(duration % 60);
        if (seconds.length() == 1)
            seconds = "0" + seconds;
        return minutes + ":" + seconds;
    }

    /**
     * The date in the given SimpleDateFormat pattern, e.g. "MM-dd" gives "03-14".
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 判断相差给定天数
     *
     * @param publishTime 比较时间(ms)
     * @param days        超过天数
     */
    public static boolean isOlderThanDays(long publishTime, int days) {
        // Both times are cut to whole seconds and the test is strict. With days = 1 the difference
        // must be more than 86400 s, so exactly one day is not older.
        long publishSeconds = publishTime / 1000;
        long nowSeconds = System.currentTimeMillis() / 1000;
        long diffSeconds = nowSeconds - publishSeconds;
        return diffSeconds > days * 86400;
    }

    public static boolean isOlderThanMinutes(long publishTime, int min) {
        long publishSeconds = publishTime / 1000;
        long nowSeconds = System.currentTimeMillis() / 1000;
        long diffSeconds = nowSeconds - publishSeconds;
        return diffSeconds > min * 60;
    }

    /**
     * Date and time come from the same Calendar, so the two parts cannot fall on different sides
     * of midnight. The trailing "Z" is appended to local time as text only.
     */
    public static final String currentIsoTimestamp() {
        Calendar calendar = Calendar.getInstance();
        String date = createDateFormat().format(calendar.getTime());
        String time = createTimeFormat().format(calendar.getTime());
        return date + "T" + time + "Z";
    }

    /**
     * Takes the current local device time, shifts it back by the zone and DST offsets
     * and returns the result formatted as yyyy-MM-dd'T'HH:mm:ss'Z'.
     */
    public static final String localTimeAsUtcTimestamp() {

        Calendar calendar = Calendar.getInstance();

        System.out.println(calendar.getTime());

        // Both offsets are in milliseconds. For UTC+8 without DST, 28,800,000 ms is subtracted.
        int gmtOffset = calendar.get(Calendar.ZONE_OFFSET);
        System.out.println(gmtOffset);
        int dstOffset = calendar.get(Calendar.DST_OFFSET);
        System.out.println(dstOffset);

        // Substract time offsets from the current timestamp
        calendar.add(Calendar.MILLISECOND, -(gmtOffset + dstOffset));

        System.err.println(calendar.getTime());
        // Make resulting string, return
        String date = createDateFormat().format(calendar.getTime());
        String time = createTimeFormat().format(calendar.getTime());
        return date + "T" + time + "Z";
    }

    /**
     * @param dateOne Date in format yyyy-MM-dd'T'HH:mm:ss'Z'
     * @param dateTwo Date in format yyyy-MM-dd'T'HH:mm:ss'Z'
     * @return -1 if dateOne is earlier than dateTwo, 0 if dates are equal or a format is invalid, 1 if dateOne is later than dateTwo
     */

    public static final int compareIsoDates(@NonNull String dateOne, @NonNull String dateTwo) {

        int result = 0;

        //check that both dates have the expected format
        if (!isIsoDate(dateOne) || !isIsoDate(dateTwo)) {
            return result;
        } else {
            long msDateOne = parseDate(createIsoDateTimeFormat(), dateOne).getTime();
            long msDateTwo = parseDate(createIsoDateTimeFormat(), dateTwo).getTime();
            if (msDateOne < msDateTwo) {
                result = -1;
            } else if (msDateOne > msDateTwo) {
                result = 1;
            }
        }

        return result;
    }

    public static final boolean isIsoDate(String dateOne) {
        // The length of 20 is 4+1+2+1+2+1+2+1+2+1+2+1 characters. Only digits are checked, so a
        // month of 13 passes here and is left to SimpleDateFormat, which is lenient by default.
        return dateOne.length() == 20 && Pattern.compile("^[0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9]T[0-9][0-9]:[0-9][0-9]:[0-9][0-9]Z$").matcher(dateOne).matches();
    }

    /**
     * Returns null when parsing fails, so callers must check the result.
     */
    public static final Date parseDate(DateFormat dateFormat, String date) {
        Date result = null;
        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.info("Cannot parse " + date + "to Date");
        }
        return result;
    }
}
