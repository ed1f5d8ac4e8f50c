/*
 * Each message type has a folder and a file prefix. FunctionAbstract.writeComdis writes no COMDIS
 * when exp_comdisadr is empty.
 */
package edi.buffer;

import tangram.library.TngBuffer;

/** EDI provider: export folder and file prefix per message type. */
public class Ediposkytovatel extends TngBuffer {
    public String xx;
    public String nazov;
    public String exp_desadvadr;
    public String exp_desadvprefix;
    public String exp_aperakadr;
    public String exp_aperakprefix;
    public String exp_comdisadr;
    public String exp_comdisprefix;
    public String exp_invoicadr;
    public String exp_invoicprefix;
    public String exp_ordersadr;
    public String exp_ordersprefix;
    public String exp_recadvadr;
    public String exp_recadvprefix;
    public String exp_retannadr;
    public String exp_retannprefix;
    public String exp_remadvadr;
    public String exp_remadvprefix;
}
