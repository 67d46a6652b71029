/*
 * Formats and parses dates and times as strings in a few fixed patterns, and does date arithmetic
 * on strings. Each method that formats with a pattern builds a new SimpleDateFormat per call, so
 * no formatter is shared between threads, and all of them use the default time zone and locale.
 * The string-arithmetic methods (addToDateTime, addToDate, parseCalendar, addDaysToDateTime) cut
 * fields out of the text by fixed character positions rather than parsing it. They then add
 * through a GregorianCalendar and format the result back, mostly via formatCalendarDateTime. The
 * parsers differ on failure: parseWithPattern and parseSqlDate return null, parseCompact,
 * parseDateTime and parseDate throw ParseException, and parseChineseDate falls back to the current
 * time.
 */
package app.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
    /**
     * Separator placed between year, month and day by formatCalendarDateTime; it is a mutable
     * static, so changing it changes the output of addToDateTime and the ten characters that
     * addToDate returns.
     */
    public static char DATE_SEPARATOR = '-';

    /**
     * Aliases of Calendar field constants, usable as the field argument of addToDateTime and
     * addToDate; for example DAY_FIELD with val -1 steps back one day.
     */
    public static int YEAR_FIELD = Calendar.YEAR;
    public static int MONTH_FIELD = Calendar.MONTH;
    public static int DAY_FIELD = Calendar.DATE;
    public static int HOUR_FIELD = Calendar.HOUR_OF_DAY;
    public static int MINUTE_FIELD = Calendar.MINUTE;
    public static int SECOND_FIELD = Calendar.SECOND;

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The compact patterns carry no separators; SHORT_COMPACT keeps only the last two digits of
     * the year.
     */
    public static final String COMPACT_DATE_TIME_PATTERN = "yyyyMMddHHmmss";
    public static final String TIME_COMPACT_PATTERN = "HHmmss";
    public static final String SHORT_COMPACT_DATE_TIME_PATTERN = "yyMMddHHmmss";

    public static final String TIME_PATTERN = "HH:mm:ss";
    public static final String HOUR_MINUTE_PATTERN = "HH:mm";

    /**
     * 格式化日期
     *
     * @return 当期日期
     */
    public static String today() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        return sdf.format(new Date());
    }

    /**
     * 日期格式化 日期格式为：yyyy-MM-dd
     *
     * @param date 日期
     * @return 返回yyyy-MM-dd格式日期
     */
    public static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        return dateFormat.format(date);
    }

    /**
     * 日期时间格式化
     *
     * @param date 日期
     * @return 返回yyyy-MM-dd HH:mm:ss格式日期时间
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
        return dateFormat.format(date);
    }

    public static String nowDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN);
        return dateFormat.format(new Date());
    }

    public static String nowCompact() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(COMPACT_DATE_TIME_PATTERN);
        return dateFormat.format(new Date());
    }

    public static String nowTimeCompact() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_COMPACT_PATTERN);
        return dateFormat.format(new Date());
    }

    public static String nowTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_PATTERN);
        return dateFormat.format(new Date());
    }

    public static String nowShortCompact() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHORT_COMPACT_DATE_TIME_PATTERN);
        return simpleDateFormat.format(date);
    }

    public static String nowCompactCalendar() {
        Calendar calendar = new GregorianCalendar();
        // Gives the same yyyyMMddHHmmss text as nowCompact, but builds it by reading Calendar
        // fields through formatCompact instead of using a SimpleDateFormat.
        return formatCompact(calendar);
    }



    public static String yesterdayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls the month and year back when needed, so on the first of a
        // month this yields the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date date = calendar.getTime();
        return dateFormat.format(date);
    }

    public static String yesterdayEnd() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date date = calendar.getTime();
        return dateFormat.format(date) + " 23:59:59";
    }

    /**
     * 今日结束时间
     */
    public static String todayEnd() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        Date date = new Date();
        String endOfDate = dateFormat.format(date);
        endOfDate = endOfDate + " 23:59:59";
        return endOfDate;
    }

    /**
     * 今日开始时间
     */
    public static String todayStart() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        Date date = new Date();
        String endOfDate = dateFormat.format(date);
        endOfDate = endOfDate + " 00:00:00";
        return endOfDate;
    }

    public static String shortCompact(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SHORT_COMPACT_DATE_TIME_PATTERN);
        return simpleDateFormat.format(date);
    }

    /**
     * 字符串转时间类，解析失败时返回null
     */
    public static Date parseWithPattern(String pattern, String dateString) {
        // SimpleDateFormat is lenient by default, and parse(String) reads from the start of the
        // text, so characters after a match are ignored; a malformed pattern throws
        // IllegalArgumentException here, which is not caught.
        DateFormat formatter = new SimpleDateFormat(pattern);
        Date d = null;
        try {
            // A ParseException is swallowed and d stays null, which is how parseSqlDate detects
            // bad input.
            d = (Date) formatter.parse(dateString);
        } catch (ParseException e) {
        }
        return d;

    }

    public static java.sql.Date toSqlDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the SQL date holds
        // local midnight of the same day; an instant at 15:30 becomes 00:00 of its day.
        String dateString = formatter.format(date);
        return parseSqlDate(DATE_PATTERN, dateString);
    }

    public static long parseCompact(String dateString) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(COMPACT_DATE_TIME_PATTERN);
        // Unlike parseWithPattern, failure propagates as ParseException; the text is read in the
        // default time zone and returned as epoch milliseconds.
        return formatter.parse(dateString).getTime();
    }

    /**
     * Like parseWithPattern, returns null for unparseable text.
     */
    public static java.sql.Date parseSqlDate(String pattern, String dateString) {

        Date date = parseWithPattern(pattern, dateString);
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    /**
     * 字符串的日期格式的计算
     */
    public static String addToDateTime(String date, int field, int val) {
        // Fields come from fixed positions of yyyy-MM-dd HH:mm:ss: year 0-4, month 5-7, day 8-10,
        // hour 11-13, minute 14-16, second 17-19. Input shorter than 19 characters throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException. The month is
        // reduced by 1 because Calendar months start at 0, so text 03 becomes index 2.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)),
                Integer.parseInt(date.substring(11, 13)), Integer.parseInt(date.substring(14, 16)), Integer.parseInt(date.substring(17, 19)));
        // field is any Calendar field constant, and add carries overflow into larger fields;
        // adding 90 to MINUTE_FIELD at 23:00:00 gives 00:30:00 on the next day.
        calendar.add(field, val);
        return formatCalendarDateTime(calendar);
    }

    /**
     * Same as parseCompact, but for yyyy-MM-dd HH:mm:ss; parseDate below does the same for
     * yyyy-MM-dd and yields local midnight.
     */
    public static long parseDateTime(String dateStr) throws ParseException {
        SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_TIME_PATTERN);
        return simpleDate.parse(dateStr).getTime();

    }

    public static long parseDate(String dateStr) throws ParseException {
        SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_PATTERN);
        return simpleDate.parse(dateStr).getTime();

    }

    public static Calendar parseCalendar(String date) {
        // Uses the same positional parsing as addToDateTime and returns the calendar unchanged, so
        // the same length and digit requirements apply.
        return new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)),
                Integer.parseInt(date.substring(11, 13)), Integer.parseInt(date.substring(14, 16)), Integer.parseInt(date.substring(17, 19)));
    }

    public static String addToDate(String date, int field, int val) {
        // Only the first ten characters are read and the time is set to 00:00:00, so any time part
        // of the input is ignored.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)), 0, 0, 0);
        calendar.add(field, val);
        String result = formatCalendarDateTime(calendar);
        // Keeping the first ten characters drops the time, so sub-day fields matter only through
        // carry: adding 25 to HOUR_FIELD lands at 01:00 on the next day and returns just that
        // day's date.
        return result.substring(0, 10);
    }

    /**
     * 格式化为 yyyyMMddHHmmss
     */
    public static String formatCompact(Calendar calendar) {
        // Each field is zero-padded by hand: a value above 9 is used as is, otherwise a 0 is
        // prefixed, so hour 9 gives 09 and hour 10 gives 10. MONTH is zero-based, hence the +1:
        // MONTH 0 is written 01. The year is appended unpadded.
        return new StringBuffer("").append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.MONTH) + 1 > 9 ? "" + (calendar.get(Calendar.MONTH) + 1) : "0" + (calendar.get(Calendar.MONTH) + 1))
                .append(calendar.get(Calendar.DATE) > 9 ? "" + calendar.get(Calendar.DATE) : "0" + calendar.get(Calendar.DATE))
                .append(calendar.get(Calendar.HOUR_OF_DAY) > 9 ? "" + (calendar.get(Calendar.HOUR_OF_DAY)) : "0" + (calendar.get(Calendar.HOUR_OF_DAY)))
                .append(calendar.get(Calendar.MINUTE) > 9 ? "" + calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE))
                .append(calendar.get(Calendar.SECOND) > 9 ? "" + calendar.get(Calendar.SECOND) : "0" + calendar.get(Calendar.SECOND)).toString();
    }

    /**
     * 在 yyyy-MM-dd HH:mm:ss 格式的时间上加天数
     *
     * @param date 日期时间字符串
     * @param days 天数
     * @return yyyy-MM-dd HH:mm:ss 格式的结果
     */
    public static String addDaysToDateTime(String date, int days) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(DATE_TIME_PATTERN);
        // Same positional parsing as addToDateTime, but the output comes from SimpleDateFormat
        // instead of formatCalendarDateTime, so DATE_SEPARATOR has no effect here.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)),
                Integer.parseInt(date.substring(11, 13)), Integer.parseInt(date.substring(14, 16)), Integer.parseInt(date.substring(17, 19)));
        calendar.add(Calendar.DATE, days);
        return simpleDate.format(calendar.getTime());
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatCalendarDateTime(Calendar calendar) {
        // Pads the same way as formatCompact, with DATE_SEPARATOR between the date parts and a
        // literal space and colons in the time.
        return new StringBuffer("").append(calendar.get(Calendar.YEAR)).append(DATE_SEPARATOR).append(calendar.get(Calendar.MONTH) + 1 > 9 ? "" + (calendar.get(Calendar.MONTH) + 1) : "0" + (calendar.get(Calendar.MONTH) + 1))
                .append(DATE_SEPARATOR).append(calendar.get(Calendar.DATE) > 9 ? "" + calendar.get(Calendar.DATE) : "0" + calendar.get(Calendar.DATE)).append(" ")
                .append(calendar.get(Calendar.HOUR_OF_DAY) > 9 ? "" + (calendar.get(Calendar.HOUR_OF_DAY)) : "0" + (calendar.get(Calendar.HOUR_OF_DAY))).append(":")
                .append(calendar.get(Calendar.MINUTE) > 9 ? "" + calendar.get(Calendar.MINUTE) : "0" + calendar.get(Calendar.MINUTE)).append(":")
                .append(calendar.get(Calendar.SECOND) > 9 ? "" + calendar.get(Calendar.SECOND) : "0" + calendar.get(Calendar.SECOND)).toString();
    }

    public static long parseChineseDate(String date) {
        // 年, 月 and 日 are not pattern letters, so SimpleDateFormat matches them literally between
        // the year, month and day digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        // Starts as the current time, which is what gets returned when parsing fails after the
        // stack trace is printed.
        Date tureDate = new Date();
        try {
            tureDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tureDate.getTime();
    }

    /**
     * 当前时间是否已超过 date 加 days 天
     */
    public static boolean isOverdue(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_YEAR is set past its range and the lenient calendar normalizes it, so day 360
        // plus 10 in a 365-day year becomes day 5 of the next year; negative days move backward
        // the same way, and the time of day from date is kept.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + days);
        // The test is strictly after, so at exactly the deadline the result is false.
        return new Date().after(calendar.getTime());
    }
}
