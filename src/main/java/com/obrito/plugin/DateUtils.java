package com.obrito.plugin;

import com.obrito.plugin.utility.SypiLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static day and month helpers. Every comparison uses Calendar.getInstance(), so results follow
 * the device's default time zone.
 */
public abstract class DateUtils {

    /**
     * @param date1    first Date
     * @param date2    second Date
     * @return  true if the two Dates fall on the same day of the same year, false o.w.
     */

    public static boolean isSameDay(Date date1, Date date2) {
        // A null on either side returns false instead of throwing.
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            // Day-of-year repeats every year, so the year check is required: 1 Jan 2023 and 1 Jan
            // 2024 are both day 1.
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        } else {
            return false;
        }
    }


    /**
     * @param date1    first Date
     * @param date2    second Date
     * @return  true if the two Dates fall in the same month of the same year, false o.w.
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        } else {
            return false;
        }
    }

    /**
     * @param date1    first Date
     * @param date2    second Date
     * @return  true if the first Date falls on an earlier day than the second Date, false o.w.
     */
    public static boolean isEarlierDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            // Within one year the day-of-year decides. Across years only the year counts, so 31
            // Dec 2023 (day 365) is earlier than 1 Jan 2024 (day 1).
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                return cal1.get(Calendar.DAY_OF_YEAR) < cal2.get(
                        Calendar.DAY_OF_YEAR);
            } else {
                return cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR);
            }
        } else {
            return false;
        }
    }

    /**
     * @param inputCal  Calendar used to get the day
     * @return  true if the current New York day is later than the day of the provided Calendar,
     *              or the current New York time is past the cut off time, false o.w.
     */

    public static boolean isPastCutoff(Calendar inputCal) {
        Calendar curTimeCal = Calendar.getInstance();
        curTimeCal.setTime(toNewYorkTime(Calendar.getInstance()));
        String timeString = curTimeCal.get(Calendar.HOUR) + ":" + curTimeCal.get(Calendar.MINUTE);
        Date currentTime = AppUtils.parseDateWithLocale(timeString, "HH:mm", Locale.US);
        Date cutoffTime = AppUtils.parseDateWithLocale("11:58", "HH:mm", Locale.US);

        // A later New York day returns true before the time-of-day check runs. inputCal must be
        // non-null.
        if (isLaterDay(curTimeCal.getTime(), inputCal.getTime())) {
            return true;
        } else
            return currentTime.after(cutoffTime);
    }


    /**
     * Moves the provided Calendar to the next day if it is past the cut off.
     *
     * @param nextDueDate     Calendar representing the next due date
     * @return the provided Calendar, moved one day ahead if the current time is past the cut off
     */
    public static Calendar rollToNextDayIfPastCutoff(Calendar nextDueDate) {
        // The passed Calendar is changed in place and returned, so the caller's instance moves
        // too.
        if (DateUtils.isPastCutoff(nextDueDate)) {
            nextDueDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return nextDueDate;
    }

    /**
     * @param date1    first Date
     * @param date2    second Date
     * @return  true if the first Date falls on a later day than the second Date, false o.w.
     */
    public static boolean isLaterDay(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
                return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(
                        Calendar.DAY_OF_YEAR);
            } else {
                return cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR);
            }
        } else {
            return false;
        }
    }

    /**
     * @param cal   Calendar to represent New York time
     * @return  Date representing New York time (EST or EDT)
     */
    public static Date toNewYorkTime(Calendar cal) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf2.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String dateString = sdf2.format(cal.getTime());
        Date newDate = AppUtils.parseDateWithLocale(dateString, "yyyy-MM-dd HH:mm:ss", Locale.US);
        return newDate;
    }

    /**
     * @param date1    first Date
     * @param date2    second Date
     * @return  the number of months between two given Dates, or 0 if the result is negative
     */

    public static int monthsBetween(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            cal1.set(Calendar.DAY_OF_MONTH, 1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            cal2.set(Calendar.DAY_OF_MONTH, 1);
            // Counts month boundaries and ignores the day. 31 Jan 2024 to 1 Mar 2024 gives 0*12 +
            // 2 - 0 = 2. Mar 2023 to Feb 2024 gives 1*12 + 1 - 2 = 11, because MONTH is
            // zero-based.
            int result = ((cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR)) * 12) + cal2.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);
            // When date2 is before date1 the result is 0, the same as for a null input.
            if (result < 0)
                return 0;
            else
                return result;
        } else {
            return 0;
        }
    }

    /**
     * @param date DOB to be checked
     * @return true if the date is equal to or more than 18 years ago, false o.w.
     */
    public static boolean isAtLeast18(Date date) {
        if (date == null) {
            return false;
        }
        // compare the DOB with the date 18 years before today
        Calendar inputCal = Calendar.getInstance();
        inputCal.setTime(date);
        Calendar todayCal = Calendar.getInstance();
        // The cutoff is today minus 18 years. A DOB on that exact day passes because of the <=
        // below.
        todayCal.add(Calendar.YEAR, -18);
        if (inputCal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
            return inputCal.get(Calendar.DAY_OF_YEAR) <= todayCal.get(Calendar.DAY_OF_YEAR);
        } else {
            return inputCal.get(Calendar.YEAR) < todayCal.get(Calendar.YEAR);
        }

    }

    /**
     * Locale.US keeps month names in English whatever the device locale is.
     */
    public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public static boolean isSameDayAsString(String dateStringFormat, Date date2) {
        boolean isSame = false;
        Date date1 = null;
        try {
            // Input must match MM/dd/yyyy. A ParseException is logged and the method returns
            // false.
            date1 = dateFormat.parse(dateStringFormat);
        } catch (ParseException p){
            SypiLog.d("", "Error: Failed to parse String date");
        }
        if (date1 != null) {
            isSame = isSameDay(date1, date2);
        }
        return isSame;
    }

    public static String formatMonthOffset(Date startDate, int offset){
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        // Calendar.add keeps the day inside the target month, so 31 Jan 2024 + 1 gives 29 Feb
        // 2024. Only "February 2024" is printed.
        cal.add(Calendar.MONTH, offset);
        return monthYearFormat.format(cal.getTime());
    }
}
