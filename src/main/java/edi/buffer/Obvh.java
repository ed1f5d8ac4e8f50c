/*
 * Issued order header: its number, dates, partner and branch.
 */
package edi.buffer;

import java.util.Date;

import tangram.library.TngBuffer;

/** Issued order header. */
public class Obvh extends TngBuffer {
    public String xx;
    public long cdok;
    public Date datum;
    public Date d_termin;
    public String firma;
    public String pobocka;
}
