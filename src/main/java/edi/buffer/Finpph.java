/*
 * Payment order head: its number, date, partner and total.
 */
package edi.buffer;

import java.math.BigDecimal;
import java.util.Date;

import tangram.library.TngBuffer;

/** Payment order head. */
public class Finpph extends TngBuffer {
    public String xx;
    public long cdok;
    public Date datum;
    public String firma;
    public BigDecimal suma;
}
