package tools.social.messengerapps.LanChat.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are stored as text in a form that sorts in time order.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getDate() {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date());
    }

    /**
     * @return milliseconds from earlier to date, or -1 when either is empty or unreadable
     */
    public static long passTime(String date, String earlier) {
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(earlier)) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        try {
            return format.parse(date).getTime() - format.parse(earlier).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
