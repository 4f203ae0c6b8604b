/*
 * Calendar-based date helpers in the default time zone: compact date formatting and hour shifting.
 */
package com.beltenex.allergy.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static String getYYYYmmDDfromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Months count from 0, so the +1 turns 2 into 3, which is padded to "03".
        String month = zeroPrefixLessThanTwoDigits(cal.get(Calendar.MONTH) + 1);
        String day = zeroPrefixLessThanTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        // Padding only affects values below 10, so a four-digit year stays as is.
        String year = zeroPrefixLessThanTwoDigits(cal.get(Calendar.YEAR));
        return year + month + day;
    }

    private static String zeroPrefixLessThanTwoDigits(int number) {
        String value = number < 10 ? "0" + number : number + "";
        return value;
    }

    public static Date getDateWithHourOffset(Date inputDate, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(inputDate);
        cal.add(Calendar.HOUR, hours);
        return cal.getTime();
    }
}
