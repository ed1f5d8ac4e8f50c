package edi.buffer;

import edi.function.FunctionUtils;

import tangram.library.TngBuffer;

/** ERP address of the user's head office (key "0") or branch. */
public class Adresa extends TngBuffer {
    public String xx;
    public String register;
    public String nazov1;
    public String nazov2;
    public String ulica;
    public String mesto;
    public String psc;
    public String ico;
    public String icdph;
    public String dic;
    public String stat;

    /** 1 = IČ DPH (of a list, the Slovak one), 2 = DIČ, otherwise null. */
    public String getTaxOrFiscalId(Integer code) {
        if (code == null) {
            return null;
        }
        return code == 1 ? FunctionUtils.getIcDph(icdph) : code == 2 ? dic : null;
    }
}
