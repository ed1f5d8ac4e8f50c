/*
 * Kind of received invoice; vdigits sets how many sequence digits Fap.createFaktc puts after the
 * year.
 */
package edi.buffer;

import tangram.library.TngBuffer;

/** Kind of received invoice. */
public class C_dfp extends TngBuffer {
    public String xx;
    public String nazov;
    public int vdigits;
    public String ks;
    public String sp_uhrady;
    public String c_kodbuctu;
    public String str;
    public String zak;
    public String kp;
}
