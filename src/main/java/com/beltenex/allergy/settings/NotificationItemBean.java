/*
 * Inbox message record holding ids, subject, body, read flag, dates, persona, zip code and a
 * display height. Setting date_string, which holds epoch milliseconds as text, also derives two
 * display strings: a header date written as weekday, month, day and year, and a relative label
 * such as "3 days ago" worked out from calendar field differences against the current time. Null
 * or blank input leaves both derived strings at their earlier values, which start empty.
 */
package com.beltenex.allergy.settings;

import com.beltenex.allergylib.util.Trace;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationItemBean {

    private String TAG = NotificationItemBean.class.getSimpleName();

    private String inbox_id;

    private String subject;

    private String content;

    private int read;

    private String expiration_date;

    private String data_date;

    private String date_string = "";
    private String headerDate = "";
    private String timeIntervalString = "";

    private String persona_id;

    private String zipcode;

    private int dateFlag;
    private Float height;

    public String getTimeIntervalString() {
        return timeIntervalString;
    }

    /**
     * Expects epoch milliseconds as decimal text; text that is not a number makes Long.parseLong
     * throw NumberFormatException.
     */
    public void setTimeIntervalString(String millisToDate) {

        if (millisToDate == null) return;
        if (millisToDate.trim().equals("")) return;


        SimpleDateFormat blogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


        // Formatting to whole seconds and parsing back drops the milliseconds before the interval
        // is computed.
        String date = blogDateFormat.format(new java.util.Date(Long.parseLong(millisToDate)));
        String formattedDate = date;


        if (date != null && !date.trim().equals("")) {
            try {
                java.util.Date dateString = blogDateFormat.parse(date);

                formattedDate = dateToStringInterval(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        this.timeIntervalString = formattedDate;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    /**
     * Takes the same millisecond text as setTimeIntervalString and formats it in the default
     * locale as abbreviated weekday, month, day and year.
     */
    public void setHeaderDate(String date) {

        if (date == null) return;
        if (date.trim().equals("")) return;
        SimpleDateFormat blogDateFormat = new SimpleDateFormat(
                "EEE, MMM dd, yyyy", Locale.getDefault());
        SimpleDateFormat blogParseDateFormat = blogDateFormat;

        String dd = blogParseDateFormat.format(new java.util.Date(Long
                .parseLong(date)));
        String formattedDate = dd;
        if (dd != null && !dd.trim().equals("")) {
            try {
                java.util.Date dateString = blogParseDateFormat.parse(dd);
                formattedDate = blogDateFormat.format(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        this.headerDate = formattedDate;
    }

    public String getInbox_id() {
        return inbox_id;
    }

    public void setInbox_id(String inbox_id) {
        this.inbox_id = inbox_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getData_date() {
        return data_date;
    }

    public void setData_date(String data_date) {
        this.data_date = data_date;
    }

    public String getDate_string() {
        return date_string;
    }

    /**
     * The raw value is stored even when blank; the two derived strings are only replaced when it
     * holds a timestamp.
     */
    public void setDate_string(String date_string) {
        this.date_string = date_string;
        this.setHeaderDate(this.date_string);
        this.setTimeIntervalString(this.date_string);

    }

    public String getPersona_id() {
        return persona_id;
    }

    public void setPersona_id(String persona_id) {
        this.persona_id = persona_id;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public int getDateFlag() {
        return dateFlag;
    }

    public void setDateFlag(int dateFlag) {
        this.dateFlag = dateFlag;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;

    }

    /**
     * Compares calendar fields of the past date against now, first differing field whose whole
     * unit has elapsed wins: years, months, week of year, then day of year; then hours and minutes.
     */
    private String dateToStringInterval(java.util.Date dob) {
        String strInterval = "";
        Calendar currentDate = Calendar.getInstance();
        Calendar past = Calendar.getInstance();
        past.setTime(dob);
        // Each difference is past minus now, so it is zero or negative for a past date, and each
        // branch negates it before printing.
        int diffYear = past.get(Calendar.YEAR)
                - currentDate.get(Calendar.YEAR);
        Trace.d(TAG, "diffYear::" + diffYear);
        // Months are counted across years: past at month index 10 last year and now at index 1
        // gives 10 - 1 + (-1)*12 = -3.
        int monthsDiff = past.get(Calendar.MONTH)
                - currentDate.get(Calendar.MONTH) + diffYear * 12;
        Trace.d(TAG, "monthsDiff::" + monthsDiff);

        int weeksDiff = past.get(Calendar.WEEK_OF_YEAR)
                - currentDate.get(Calendar.WEEK_OF_YEAR);

        Trace.d(TAG, "weeksDiff::" + weeksDiff);
        int daysDiff = past.get(Calendar.DAY_OF_YEAR)
                - currentDate.get(Calendar.DAY_OF_YEAR);
        Trace.d(TAG, "daysDiff::" + daysDiff);
        // Hours and minutes come from the raw millisecond gap with integer division truncating
        // toward zero, and minutes are what is left after whole hours: a gap of -150 minutes gives
        // hoursDiff -2 and mintsDiff -30.
        int hoursDiff = (int) ((past.getTimeInMillis() - currentDate.getTimeInMillis()) / (1000 * 60 * 60));
        Trace.d(TAG, "hoursDiff::" + hoursDiff);
        int mintsDiff = (int) (((past.getTimeInMillis() - currentDate
                .getTimeInMillis()) / (1000 * 60)) % 60);
        Trace.d(TAG, "mintsDiff::" + mintsDiff);
        // A year difference counts only once a full year has passed: last November seen this
        // February gives diffYear -1, but the year check fails and the months branch prints "3
        // months ago".
        if (diffYear != 0 && isElapsed(past, currentDate, Calendar.YEAR)) {
            int year = diffYear * -1;
            if (year > 1) strInterval = (year + " years ago");
            else strInterval = "1 year ago";

        } else if (monthsDiff != 0 && isElapsed(past, currentDate, Calendar.MONTH)) {
            int month = monthsDiff * -1;
            if (month > 1) strInterval = (month + " months ago");
            else strInterval = "1 month ago";
        } else if (weeksDiff != 0 && isElapsed(past, currentDate, Calendar.WEEK_OF_YEAR)) {
            int week = weeksDiff * -1;
            if (week > 1) strInterval = (week + " weeks ago");
            else strInterval = "1 week ago";
        } else if (daysDiff != 0) {
            int day = daysDiff * -1;
            if (day > 1) strInterval = (day + " days ago");
            else strInterval = "1 day ago";
        } else if (hoursDiff != 0) {
            int hours = hoursDiff * -1;
            if (hours > 1) strInterval = (hours + " hours ago");
            else strInterval = "1 hour ago";
        } else {
            // A gap under one hour with 0 or 1 minutes prints "Just now"; 2 or more prints the
            // count of minutes.
            int mints = mintsDiff * -1;
            if (mints > 1) strInterval = (mints + " minutes ago");
            else strInterval = "Just now";
        }

        return strInterval;
    }

    /**
     * True when one unit of the field added to the past time is not after now, meaning at least
     * one whole unit has passed; working on a clone leaves past unchanged for the checks that
     * follow.
     */
    private static boolean isElapsed(Calendar past, Calendar now, int field) {
        Calendar later = (Calendar) past.clone();
        later.add(field, 1);
        return !later.after(now);
    }

}
