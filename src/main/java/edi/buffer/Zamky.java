package edi.buffer;

import java.util.Calendar;
import java.util.Date;

import tangram.library.TngBuffer;

/** Period lock of a module (xx, e.g. "FAP"): the days up to datum are locked. */
public class Zamky extends TngBuffer {
    public String xx;
    public Date datum;

    public boolean isLocked(Date d) {
        return datum != null && d.before(getNextDate(d));
    }

    /** The first day after the locked period. */
    public Date getNextDate(Date d) {
        if (datum == null) {
            return d;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(datum);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }
}
