package edi.buffer;

import java.math.BigDecimal;

import tangram.library.TngBuffer;

/** Issued invoice. */
public class Fav extends TngBuffer {
    public String xx;
    public String df;
    public BigDecimal faktc;
}
