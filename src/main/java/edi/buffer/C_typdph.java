package edi.buffer;

import tangram.library.TngBuffer;

/** The ERP's VAT type. */
public class C_typdph extends TngBuffer {
    public String xx;
    public String nazov;
}
