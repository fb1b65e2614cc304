package com.ralralix.helper;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's datetimes (yyyy-MM-dd HH:mm:ss) for display. Input that does not parse is
 * returned unchanged.
 */
public class DateFormatterHelper {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    Context context;

    public DateFormatterHelper(Context context) {
        this.context = context;
    }

    /**
     * Date and time, e.g. "05 Jun 2024, 07:30 PM".
     */
    public String CommonFormat(String time) {
        return format(time, "dd MMM yyyy, hh:mm a");
    }

    /**
     * The date only, e.g. "05-06-2024".
     */
    public String parseDateToddMMyyyy(String time) {
        return format(time, "dd-MM-yyyy");
    }

    /**
     * The time of day, e.g. "07:30 PM".
     */
    public String parseDateTime(String time) {
        return format(time, "hh:mm a");
    }

    /**
     * The day of month, e.g. "05".
     */
    public String getDate(String time) {
        return format(time, "dd");
    }

    /**
     * The short month name, e.g. "Jun".
     */
    public String getmonth(String time) {
        return format(time, "MMM");
    }

    private String format(String time, String outputPattern) {
        if (time == null) {
            return time;
        }
        SimpleDateFormat inputFormat = new SimpleDateFormat(SERVER_FORMAT, Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
        try {
            Date date = inputFormat.parse(time);
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }
}
