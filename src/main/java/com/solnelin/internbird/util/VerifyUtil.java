package com.solnelin.internbird.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks and date/time texts. Every time is in milliseconds.
 */
public class VerifyUtil {

    /** Mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
    /** 6-22 letters, digits or underscores. */
    private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9_]{6,22}$");

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPWD(String pwd) {
        return pwd != null && PWD.matcher(pwd).matches();
    }

    /**
     * Whether Integer.parseInt accepts the text.
     */
    public static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The time in the given pattern, e.g. "MM月dd日", "yyyy.MM.dd HH:mm".
     */
    public static String timeToStr(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * How long ago, for list rows: 刚刚, N分钟前, N小时前, N天前 (under a week), else "yyyy-MM-dd".
     */
    public static String timeShow(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return dateChangeStr(time);
    }

    /**
     * The date as "yyyy-MM-dd" (the form strToTime reads back).
     */
    public static String dateChangeStr(long time) {
        return timeToStr(time, "yyyy-MM-dd");
    }

    /**
     * The date and time as "yyyy-MM-dd HH:mm".
     */
    public static String dateToTimeStr(long time) {
        return timeToStr(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * The text read in the given pattern; now when the text does not parse (e.g. it is empty).
     */
    public static Date strToDate(String pattern, String str) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static String dateToStr(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * A "yyyy-MM-dd" date in milliseconds; 0 when the text does not parse.
     */
    public static long strToTime(String str) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
