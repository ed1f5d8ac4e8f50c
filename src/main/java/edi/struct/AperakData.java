/*
 * A plain holder of public fields with no logic; every field starts null except create and errors.
 */
package edi.struct;

import edi.buffer.Edifirmy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What an import collects for its APERAK response. */
public class AperakData {
    /**
     * Starts true, unlike ComdisData.create, which starts false.
     */
    public boolean create = true;
    public String toGln;
    public String fromGln;
    public String userdocid;
    public String refNum;
    public Date refNumDate;
    public String refNumMeaning;
    public String supplierEan;
    public String buyerEan;
    public String registration;
    public String buyerName1;
    public String buyerName2;
    public String buyerStreet;
    public String buyerPlace;
    public String buyerPostcode;
    public String buyerCompanyId;
    public String buyerTaxId;
    public String supplierName1;
    public String supplierName2;
    public String kodovanie;
    public String expDir;
    public Edifirmy ediFirma;
    /**
     * Starts as an empty list, so errors can be added without a null check.
     */
    public List<AperakError> errors = new ArrayList<AperakError>();
}
