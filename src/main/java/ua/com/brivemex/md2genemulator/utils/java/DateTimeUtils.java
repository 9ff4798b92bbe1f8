/*
 * Formats epoch milliseconds as day.month.year in the default time zone; for example, 0 gives
 * 01.01.1970 in UTC.
 */
package ua.com.brivemex.md2genemulator.utils.java;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    public static String getFormattedDate(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(millis));
    }
}
