// Stand-in for the maker's tangram framework (not available).
package tangram.library;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.StringTokenizer;

public class TngUtilities {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The date as yyyy-MM-dd, or null. */
    public static String dateToStr(Date d) {
        return dateTimeToStr(d, new SimpleDateFormat("yyyy-MM-dd"));
    }

    public static String dateTimeToStr(Date d, SimpleDateFormat format) {
        return d == null ? null : format.format(d);
    }

    public static BigDecimal numberOrZero(BigDecimal n) {
        return n == null ? BigDecimal.ZERO : n;
    }

    public static int strToInt(Object value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The number, with a decimal point or comma; null when empty. */
    public static BigDecimal stringToNumber(String s) {
        return isEmpty(s) ? null : new BigDecimal(s.trim().replace(',', '.'));
    }

    /** a + sep + b, or just the one that is not empty. */
    public static String strExt(String a, String sep, String b) {
        if (isEmpty(a)) {
            return b;
        }
        return isEmpty(b) ? a : a + sep + b;
    }

    public static String strLeft(String s, int n) {
        return s == null || s.length() <= n ? s : s.substring(0, n);
    }

    /** Empty parts left out. */
    public static String[] strTokenizeNotNull(String s, char separator) {
        return s == null ? new String[0]
                : Collections.list(new StringTokenizer(s, String.valueOf(separator))).toArray(new String[0]);
    }

    public static String numberToString(BigDecimal n, int decimals) {
        return n == null ? "" : n.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** s aligned to the right in a field of length characters, filled on the left with c. */
    public static String strPadRight(String s, int length, char c) {
        while (s.length() < length) {
            s = c + s;
        }
        return s;
    }

    public static void exceptionLog(Throwable e) {
        e.printStackTrace();
    }
}
