package edi.buffer;

import java.util.Date;

import tangram.library.TngBuffer;

/** Received EDI message with its file text. */
public class Edispravyin extends TngBuffer {
    public String xx;
    public String typ;
    public String format;
    public String subor;
    public Date datum;
    public String stav;
    public String vysledok;
    public String obsah;
    public String firma;
    public String pobocka;
}
