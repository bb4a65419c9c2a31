/*
 * Static date helpers: month lengths and range checks on plain year, month and day numbers,
 * parsing of yyyy-MM-dd and related strings into Date or Calendar fields, day arithmetic, and
 * comparisons of date strings with each other or with the current time. strToDate, getNextDay and
 * the comparison methods catch parse failures and fall back to null, an empty string or a fixed
 * boolean, which differs per method. Most methods build a new SimpleDateFormat per call, using the
 * default locale and time zone.
 */
package cn.weldabex.lib.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * DATE CLASS
 */
public class DateUtil {
    /**
     * Shared formatter giving a 14-digit timestamp with no separators, from year down to seconds.
     */
    public static final SimpleDateFormat TIMESTAMP_DF = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * 本月最后一个星期
     */
    public static int getDivideDay(int y, int m) {
        // Subtracts one week from the month length, so a 31-day month gives 24 and a non-leap
        // February gives 21.
        return getDays(y, m) - 7;
    }

    /**
     * 本月的天数
     */
    public static int getDays(int year, int month) {
        int days;
        // Month is 1-based; any value that is neither a listed month nor February, including 0 or
        // 13, falls through to 30.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8
                || month == 10 || month == 12) {
            days = 31;
        } else if (month == 2) {
            // Gregorian leap rule: 2000 gives 29 days, while 1900 gives 28 because it divides by
            // 100 but not by 400.
            if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
                days = 29;
            } else {
                days = 28;
            }
        } else {
            days = 30;
        }
        return days;
    }

    /**
     * 有效性
     */
    public static boolean isYear(int year) {
        // Accepts 1900 to 2100 inclusive.
        if (year > 2100 || year < 1900) {
            return false;
        }
        return true;
    }

    /**
     * 有效性
     */
    public static boolean isMonth(int month) {
        if (month < 1 || month > 12) {
            return false;
        }
        return true;
    }

    /**
     * 是否时间
     */
    public static boolean isDay(int year, int month, int day) {
        // Checks the day against the real month length, so day 29 of February passes only in leap
        // years.
        int thisMonthDays = getDays(year, month);
        if (day < 1 || day > thisMonthDays)
            return false;
        return true;
    }

    public static String getCurrentDateString() {
        return TIMESTAMP_DF.format(new Date());
    }

    /**
     * 时间字符串转换为DATE
     * yyyy-MM-dd
     */
    @SuppressLint("SimpleDateFormat")
    public static Date strToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Returns null when the string does not begin with a parsable yyyy-MM-dd value;
            // parse(String) ignores any text after a valid date.
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 周多少（周日为0）
     */
    public static int getWeekDay(String str) {
        int[] weekDays = {0, 1, 2, 3, 4, 5, 6};
        Calendar cal = Calendar.getInstance();
        cal.setTime(strToDate(str));
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives Sunday 0 to
        // Saturday 6, which the identity table returns unchanged.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        return weekDays[w];
    }

    /**
     * 年多少
     */
    public static int getYear(String str) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(strToDate(str));
        return cal.get(Calendar.YEAR);
    }

    /**
     * 月多少
     */
    public static int getMonth(String str) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(strToDate(str));
        // Calendar months run from 0 to 11, so adding 1 gives the usual 1 to 12.
        return cal.get(Calendar.MONTH) + 1;
    }

    /**
     * 天多少
     */
    public static int getDay(String str) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(strToDate(str));
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return 24小时制 ,格式 : yyyy-MM-dd HH:mm:ss 当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatt.format(new Date());
    }

    /**
     * 获取文本日期之后 delay 天的日期，并格式化
     */
    @SuppressLint("SimpleDateFormat")
    public static String getNextDay(SimpleDateFormat formatt, String nowStr, int delay) {
        String mdate = "";
        try {
            // A null format defaults to yyyy-MM-dd, and the result is written in the same format
            // as the input.
            if (formatt == null) {
                formatt = new SimpleDateFormat("yyyy-MM-dd");
            }
            Date d = formatt.parse(nowStr);
            // Calendar days in the format's time zone, so a daylight-saving shift moves no date.
            Calendar cal = (Calendar) formatt.getCalendar().clone();
            cal.setTime(d);
            // Calendar.add rolls over months and years, so the last day of February plus 1 becomes
            // the first of March, and a negative delay moves backward.
            cal.add(Calendar.DATE, delay);
            mdate = formatt.format(cal.getTime());
            return mdate;
        } catch (Exception e) {
            // Any failure, including a null or unparsable nowStr, yields an empty string.
            return mdate;
        }
    }

    /**
     * date1 在 date2 之前
     *
     * @return true 之前
     */
    public static boolean isDateBefore(String date1, String date2) {
        boolean isBefore = false;
        try {
            // If either string is null or empty, the answer is true; a parse failure leaves it
            // false.
            if (!StringUtil.isNullOrEmpty(date1) && !StringUtil.isNullOrEmpty(date2)
                    ) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                Date dt1 = sdf.parse(date1);
                Date dt2 = sdf.parse(date2);
                // Strict comparison at minute precision, so equal times give false.
                if (dt1.before(dt2)) {
                    isBefore = true;
                } else {
                    isBefore = false;
                }
            } else {
                isBefore = true;
            }
        } catch (ParseException e) {
        }
        return isBefore;
    }

    /**
     * 当前时间在 date2 之前或相同
     *
     * @return true 未到 date2
     */
    public static boolean isDateBefore(String date2) {

        boolean isBefore = false;

        Date nowDate = new Date();
        Date compareDate = null;
        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            compareDate = formatt.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (compareDate != null) {
            if (nowDate.before(compareDate)) {
                isBefore = true;
            } else if (formatt.format(nowDate).equals(date2)) {
                isBefore = true;
            }
        }
        // An unparsable date2 returns false.
        return isBefore;
    }

    /**
     * date2 在当前日期之前(时间为 yyyy-MM-dd)
     *
     * @return true 在当前时间之前
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isDateAfterSpecial(String date2) {

        boolean isBefore = false;

        Date nowDate = null;
        Date compareDate = null;
        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            compareDate = formatt.parse(date2);
            // Formatting now and parsing it back drops the time of day, so both values sit at
            // local midnight and only whole days are compared; a date2 equal to today gives false.
            String nowDateStr = formatt.format(new Date());
            nowDate = formatt.parse(nowDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (compareDate != null) {
            if (compareDate.before(nowDate)) {
                isBefore = true;
            }
        }
        return isBefore;
    }

    /**
     * 当前时间在 date2 之前(时间为 yyyy-MM-dd)
     *
     * @return true 没有到指定时间
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isDateBeforeSpecial(String date2) {

        boolean isBefore = false;

        Date nowDate = new Date();
        Date compareDate = null;
        SimpleDateFormat formatt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            compareDate = formatt.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (compareDate != null) {
            // date2 parses to midnight while now keeps its time of day, so a date2 equal to today
            // gives false and only a later day gives true.
            if (nowDate.before(compareDate)) {
                isBefore = true;
            }
        }
        return isBefore;
    }

    /**
     * 时间判断，date1 为 yyyy-MM-dd，date2 为 X月X日
     *
     * @return true 未过期
     */
    public static boolean isDateBeforeChinese(String date1, String date2) {

        boolean isBefore = false;

        if (!StringUtil.isNullOrEmpty(date1)
                && !StringUtil.isNullOrEmpty(date2)) {
            String compareDT2;
            // Turns text such as 3月20日 into 3-20-; split drops the trailing empty piece, leaving
            // the month and then the day.
            compareDT2 = date2.replaceAll("[月,日]", "-");
            String[] dt1 = date1.split("-");
            String[] dt2 = compareDT2.split("-");
            // Only month and day are compared and the year is ignored: a date1 of month 3, day 15
            // against 3月20日 has equal months and 15 <= 20, so true; a later month in date1 gives
            // false.
            if (Integer.valueOf(dt1[1]) <= Integer.valueOf(dt2[0])) {
                if (Integer.valueOf(dt1[1]) < Integer.valueOf(dt2[0])) {
                    isBefore = true;
                } else {
                    if (Integer.valueOf(dt1[2]) <= Integer.valueOf(dt2[1])) {
                        isBefore = true;
                    }
                }
            }
        } else {
            // A null or empty input counts as not expired.
            isBefore = true;
        }
        return isBefore;
    }
}
