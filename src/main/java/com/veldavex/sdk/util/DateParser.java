package com.veldavex.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates of the click history: the server's timestamps are "yyyy-MM-dd HH:mm:ss".
 */
public class DateParser {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date parse(String timestamp) throws ParseException {
        // A new SimpleDateFormat per call, since one instance is not safe to share between
        // threads; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(FORMAT, Locale.US).parse(timestamp);
    }

    public static String formatDate(Date date) {
        // A null date gives null instead of throwing.
        return date == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(date);
    }

    public static long getDateDiff(Date from, Date to, TimeUnit unit) {
        // Positive when to is later; convert truncates, so 90,000 ms in MINUTES gives 1.
        return unit.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }
}
