package edi.buffer;

import java.math.BigDecimal;

import tangram.library.TngBuffer;

/** Allocation row of a received invoice; a VAT row (typ "D") has its VAT type and VAT amount. */
public class Faprozuct extends TngBuffer {
    public String xx;
    public String xh;
    public String typ;
    public String skladhxx;
    public String popis;
    public BigDecimal scmbd;
    public BigDecimal sumbd;
    public String typdph;
    public BigDecimal scmdan;
    public BigDecimal sumdan;
    public String mena;
    public String ucet;
    public String str;
}
