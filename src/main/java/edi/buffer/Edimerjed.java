package edi.buffer;

import tangram.library.TngBuffer;

/** EDI code (edixx) of an ERP unit of measure (xx). */
public class Edimerjed extends TngBuffer {
    public String xx;
    public String edixx;
}
