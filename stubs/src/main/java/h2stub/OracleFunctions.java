// Stand-in for the ERP's Oracle database (not available): Oracle's TRUNC(date[, fmt]) for H2, which lacks the two-argument form.
package h2stub;

import java.sql.Timestamp;
import java.util.Calendar;

public class OracleFunctions {

    public static Timestamp trunc(Timestamp d) {
        return trunc(d, "dd");
    }

    /** 'y'/'yyyy' gives 1 January, 'mm' the first of the month, anything else the day. */
    public static Timestamp trunc(Timestamp d, String fmt) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String f = fmt == null ? "" : fmt.toLowerCase();
        if (f.startsWith("y") || f.equals("mm")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (f.startsWith("y")) {
            c.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return new Timestamp(c.getTimeInMillis());
    }
}
