/*
 * Shared base for DESADV importers. Subclasses parse one incoming message and create the receipt
 * head through the ImportDesadv parent, most simply via addReceipt, which looks up the delivery
 * address, the supplier and the supplier's company record. They then call prepareAperakData to
 * fill the parent's APERAK reply data. The records ediAdresa, ediFirma and firmaPobocka are loaded
 * in place during the import and read again when the reply is prepared, so the reply reuses what
 * the import found. setParent and setEdiSpravaIn must be called before execute, and the parent is
 * cast to ImportDesadv, so it must be one.
 */
package edi.function.imports.desadv;

import edi.AppResources;
import edi.buffer.Adresa;
import edi.buffer.C_sklady;
import edi.buffer.Ediadresa;
import edi.buffer.Edifirmy;
import edi.buffer.EdimapovanieSettings;
import edi.buffer.Edispravyin;
import edi.buffer.Firmy;
import edi.buffer.Skladh;
import edi.function.FunctionAbstract;
import edi.function.FunctionUtils;
import edi.function.imports.ImportDesadv;

import java.util.Date;

import javax.xml.bind.Unmarshaller;

import tangram.library.TngUtilities;
import tangram.swing.TngSwing;

public abstract class ImportDesadvAbstract {
    protected FunctionAbstract parent;
    protected Unmarshaller unmarshaller;
    protected Edispravyin ediSpravaIn;
    /**
     * These records are created once and filled in place by their load methods. They are public so
     * the ImportDesadv parent can read them from the instance passed to it as this.
     */
    public final Edifirmy ediFirma = new Edifirmy();
    public final Firmy firmaPobocka = new Firmy();
    public final Ediadresa ediAdresa = new Ediadresa();
    public final Skladh skladh = new Skladh();
    public C_sklady sklad;
    public String currencyHome;
    
    public void setEdiSpravaIn(Edispravyin ediSpravaIn){
        this.ediSpravaIn = ediSpravaIn;
    }
    
    public void setParent(FunctionAbstract parent){
        this.parent = parent;
    }
    
    /**
     * Implementations return true only when the receipt head was created and the rows imported.
     * Failures found while reading the header are reported through errorWithoutImport and give
     * false.
     */
    public abstract boolean execute() throws Exception;
    
    protected void prepareAperakData(){
        // The reference qualifier is the same for every reply. The buyer data that follow come
        // from the branch named by ediAdresa.pobocka.
        parent.aperakData.refNumMeaning = "DQ";
        parent.aperakData.buyerEan = ediAdresa.eanbuyer;
        Adresa adresaPobocka = new Adresa();
        Adresa adresaCentrala = new Adresa();
        try {
            // The address with key "0" is the fallback: registration, street, place, postcode,
            // company id and tax id use the branch value when it is non-empty and this one
            // otherwise. If either load throws, the error is shown and the method carries on with
            // whatever was filled.
            adresaCentrala.loadOneByPrimaryKey(AppResources.conn, "0");
            if (adresaPobocka.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)){
                parent.aperakData.registration = !TngUtilities.isEmpty(adresaPobocka.register) ? adresaPobocka.register : adresaCentrala.register;
                parent.aperakData.buyerName1 = adresaPobocka.nazov1;
                parent.aperakData.buyerName2 = adresaPobocka.nazov2;
                parent.aperakData.buyerStreet = !TngUtilities.isEmpty(adresaPobocka.ulica) ? adresaPobocka.ulica : adresaCentrala.ulica;
                parent.aperakData.buyerPlace = !TngUtilities.isEmpty(adresaPobocka.mesto) ? adresaPobocka.mesto : adresaCentrala.mesto;
                parent.aperakData.buyerPostcode = !TngUtilities.isEmpty(adresaPobocka.psc) ? adresaPobocka.psc : adresaCentrala.psc;
            }
        }
        catch (Exception e){
            TngSwing.msgError("Chyba pri načítavaní adresy používateľa programu pre export APERAKu.");
        }

        // This runs even after a failed load; with both records empty, the company id and tax id
        // come out null or empty.
        String ico = adresaPobocka.ico != null && adresaPobocka.ico.length() != 0 ? adresaPobocka.ico : adresaCentrala.ico;
        parent.aperakData.buyerCompanyId = ico;
        
        String icdph = adresaPobocka.icdph != null && adresaPobocka.icdph.length() != 0 ? adresaPobocka.icdph : adresaCentrala.icdph;
        parent.aperakData.buyerTaxId = FunctionUtils.getIcDph(icdph);

        try {
            // When the header step stopped before the supplier lookup, ediFirma is still unloaded
            // and is looked up here by the supplier EAN stored during header parsing.
            if (!ediFirma.loaded) ediFirma.loadImportDesadv(AppResources.conn, parent.aperakData.supplierEan);
            // This local record supplies only the supplier names. expDir below reads the field
            // loaded during the receipt import, so it stays unset when the import stopped before
            // that lookup.
            Firmy firmaPobocka = new Firmy();
            firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka);
            parent.aperakData.supplierName1 = firmaPobocka.nazov1;
            parent.aperakData.supplierName2 = firmaPobocka.nazov2;
            EdimapovanieSettings ediFirmaConfig = ediFirma.mapovanieItem.nastaveniaItem;
            // Whether a reply is created at all is read from the supplier's mapping setting
            // DES_IMP_aperak.
            parent.aperakData.create = ediFirmaConfig.getBoolean("DES_IMP_aperak");
        }
        catch (Exception e){
            TngSwing.msgError("Chyba pri načítavaní údajov o firme [" + ediFirma.firma + "] pre export APERAKu.");
        }
        parent.aperakData.kodovanie = ediFirma.kodovanie;
        if (!TngUtilities.isEmpty(firmaPobocka.nazov1)){
            parent.aperakData.expDir = firmaPobocka.nazov1;
        }
        parent.aperakData.ediFirma = ediFirma;
    }

    /**
     * Finds our EDI address by the delivery place's EAN and the supplier by its EAN, and inserts the
     * receipt head; false with the error recorded when one of them is not found.
     */
    protected boolean addReceipt(String deliveryEan, String deliveryPlaceName, String supplierEan, String userdocid, Date documentDate,
            Date deliveryDate, String freeText, String faxx) throws Exception {
        // The lookups run in the order address, supplier, company directory. The first miss
        // records the error and returns before any receipt is written.
        if (!ediAdresa.loadImport(AppResources.conn, deliveryEan)){
            ((ImportDesadv)parent).errorWithoutImport("Nenájdené EDI údaje pre adresu používateľa: \nEANDELIVPLACE-"+deliveryEan);
            return false;
        }

        // A message without a delivery place name takes one from our branch address, joining its
        // two name lines with a space.
        if (TngUtilities.isEmpty(deliveryPlaceName)){
            Adresa adresa = new Adresa();
            if (adresa.loadOneByPrimaryKey(AppResources.conn, ediAdresa.pobocka)){
                deliveryPlaceName = TngUtilities.strExt(adresa.nazov1, " ", adresa.nazov2);
            }
        }
        if (!ediFirma.loadImportDesadv(AppResources.conn, supplierEan)){
            ((ImportDesadv)parent).errorWithoutImport("Nenájdené EDI údaje pre firmu: \nEANFIRMA-"+supplierEan);
            return false;
        }
        parent.extEmails = ediFirma.email;
        
	if (!firmaPobocka.loadOneByFirmaPobocka(AppResources.conn, ediFirma.firma, ediFirma.pobocka)){
            ((ImportDesadv)parent).errorWithoutImport("Firma " + ediFirma.firma + (ediFirma.pobocka == null ? "" : "/" + ediFirma.pobocka) + " nenájdená v adresári firiem");
            return false;
	}
        // The result of inserting the head decides whether execute goes on to import rows.
        return ((ImportDesadv)parent).addSkladh(this, userdocid, documentDate, deliveryDate, freeText, faxx, deliveryPlaceName);
    }

    public String getResultText(){
        return "vytvorená príjemka DRUHDOK=" + skladh.druhdok + ", CDOK=" + skladh.cdok + ", DATUM=" + TngUtilities.dateToStr(skladh.datum);
    }
}
