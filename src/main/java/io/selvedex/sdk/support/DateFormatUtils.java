package io.selvedex.sdk.support;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatUtils {
    private DateFormatUtils() {
    }

    /** A new UTC formatter for the pattern (the SDK's timestamps end in 'Z'). */
    public static SimpleDateFormat getFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
