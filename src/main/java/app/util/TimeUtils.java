/*
 * Holds a shared date-time formatter fixed to the Chinese locale and a cached date string.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class TimeUtils {
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static String cachedDate;
}
