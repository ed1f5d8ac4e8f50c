/*
 * Sent EDI message. FunctionAbstract.createEdispravaOut fills it with the file's text decoded in
 * kodovanie, or in UTF-8 when that is null.
 */
package edi.buffer;

import java.util.Date;

import tangram.library.TngBuffer;

/** Sent EDI message with its file text. */
public class Edispravyout extends TngBuffer {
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
    public String eansender;
    public String eanreceiver;
    public String ref;
    public String kodovanie;
}
