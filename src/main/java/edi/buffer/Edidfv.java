package edi.buffer;

import tangram.library.TngBuffer;

/** Kind of issued invoice exported as INVOIC. */
public class Edidfv extends TngBuffer {
    public String xx;
    public String nazov;
}
