/*
 * Builds a DELVRY03 dispatch advice in IDOC structure for one warehouse document, writes it to a
 * file checked against the SPP schema, and records the outgoing message. execute fills a control
 * record with the message type, the parties and a creation timestamp. It then builds one delivery
 * header segment holding the document reference and a date segment. Each kept document row is
 * appended as an item segment under that header, with a nested reference to the order. Items are
 * neither merged nor renumbered, and the row number drives the position field.
 */
package edi.function.exports.desadv;

import edi.AppResources;
import edi.buffer.Ediposkytovatel;
import edi.buffer.Skladr;
import edi.function.FunctionPoskytovatel;
import edi.function.FunctionUtils;
import edi.struct.Kategoria;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import struct.SPP.desadv.DELVRY03;
import struct.SPP.desadv.E1EDL20;
import struct.SPP.desadv.E1EDL24;
import struct.SPP.desadv.E1EDL43;
import struct.SPP.desadv.E1EDT13;
import struct.SPP.desadv.EDIDC40;
import struct.SPP.desadv.IDOC;
import struct.SPP.desadv.ObjectFactory;

import tangram.library.TngUtilities;

public class ExportDesadvSPP extends ExportDesadvAbstract {

	@Override
	public boolean execute() throws Exception {
	    // Marshalling =================================================================================================
		marshaller = parent.getMarshaller();
		marshaller.setProperty("jaxb.formatted.output", true);
		marshaller.setProperty("jaxb.encoding", ediFirma.kodovanie);
		marshaller.setEventHandler(parent.eventHandler);
		marshaller.setSchema(parent.getSchema("xsd/SPP/desadv.xsd"));

		// Cislo objednavky ============================================================================================
		String objxx = getExtcis();
		// When no order number is found an error is reported; if processing goes on, each item's
		// order reference is written as an empty string.
		if (objxx == null) {
			parent.error("Číslo objednávky nebolo nájdené");
		}

		// Alias skladu z centraly alebo z pobocky
		String skalias = null;
		if (skladh.pobocka == null) {
			skalias = firmaCentrala.skalias;
		} else {
			skalias = firmaPobocka.skalias;
		}

		ObjectFactory objFactory = new ObjectFactory();

		DELVRY03 deliv = objFactory.createDELVRY03();
		IDOC idoc = objFactory.createIDOC();

		// Hlavicka ====================================================================
		E1EDL20 dl20 = objFactory.createE1EDL20();
		E1EDT13 dt13 = objFactory.createE1EDT13();
		
		// EDIDC40
		EDIDC40 dc40 = objFactory.createEDIDC40();
		dc40.setMESTYP("DESADV");
		// The sender is the address's buyer EAN and the receiver is the partner's message receiver
		// EAN, and both become a fixed demo value without a valid EDI licence.
		dc40.setSNDPRN(ediAdresa.eanbuyer);
		if (!AppResources.licenceValidator.isEdiValid())
			dc40.setSNDPRN("DEMO_TNG");
		dc40.setRCVPRN(ediFirma.eanmsgrcv);
		if (!AppResources.licenceValidator.isEdiValid())
			dc40.setRCVPRN("DEMO_TNG");
		
        // A single Date supplies both the creation date and time, so the two fields always
        // describe the same instant.
        Date now = new Date();
        dc40.setCREDAT(TngUtilities.dateTimeToStr(now, new SimpleDateFormat("yyyyMMdd")));
        dc40.setCRETIM(TngUtilities.dateTimeToStr(now, new SimpleDateFormat("HHmmss")));		
		dc40.setSEGMENT("1");
		idoc.setEDIDC40(dc40);
		
		// hlavicka E1EDL20 ========================
		dl20.setLIFEX(skladh.druhdok+"/"+skladh.cdok); // druh dokladu a cislo dokladu
        dl20.setSEGMENT("1");

        // segment E1EDT13 - termin dodania, inak datum dokladu, inak aktualny datum
        Date dt = skladh.d_termin;
        if (dt == null) 
            dt = skladh.datum;
        if (dt == null)
            dt = new Date();

        dt13.setNTANF(TngUtilities.dateTimeToStr(dt, new SimpleDateFormat("yyyyMMdd")));
        dt13.setSEGMENT("1");
        dl20.setE1EDT13(dt13);

        // The header is added to the IDOC now, and item segments are appended to the same dl20
        // object afterwards.
        idoc.getE1EDL20().add(dl20);
		
		idoc.setBEGIN("1");
		
		// Vlozenie headra do XML dokumentu ================================================
		deliv.setIDOC(idoc);

		// LineItems =======================================================================================================
		List<Skladr> riadky = Skladr.loadMoreByXh(AppResources.conn, skladh.xx, ediFirma.exptovean, skalias);
		int count = 0;
        if (riadky.size() == 0) {
            parent.error("Neboli nájdené žiadne riadky dodacích listov");
           
        } else {
            int lineCount = riadky.size();
            parent.progress.setMax(lineCount);            
            
            for (Skladr riadok : riadky) {
                parent.progress.setProgress(count++);
                parent.logFile.write(count+". načítavam doklad "+riadok.druhdok+"_"+riadok.tovar.kod);
            
                // Pack conversion runs before the category check here, but it changes only this
                // row's values, so skipped rows are unaffected.
                if (riadok.tovar.balenie!=0 && riadok.tovar.balenieIsAlternative) {
                    riadok.mnv = riadok.mnv.divide(new BigDecimal(riadok.tovar.balenie), 10, BigDecimal.ROUND_HALF_UP);
                    riadok.cm_jedn = riadok.cm_jedn.multiply(new BigDecimal(riadok.tovar.balenie));
                    riadok.cm_bdph = riadok.cm_bdph.multiply(new BigDecimal(riadok.tovar.balenie));
                }
                
    
                // Kategoria L (logisticke zlavy) sa nevysiela, obaly len ak su povolene
                Kategoria kategoria = new Kategoria(riadok.tovar.kategoria);
                if (kategoria.isZlava()) {
                    parent.logFile.write("Kategória 'L' (logistická zľava) ignorovaná.");
                    continue;
                    
                } else if (kategoria.isObal() && !ediFirmaConfig.isObalEnabled()) {
                    parent.logFile.write("Kategória 'O' (obal) ignorovaná (konfigurácia parametrov Edifirmy).");
                    continue;
                }
    
                E1EDL24 dl24 = objFactory.createE1EDL24();
    
                // cislo riadku ako text - doplnit sprava nulami na 6 znakov
                String posnr = TngUtilities.strPadRight(""+riadok.xn+"0", 6, '0');
                dl24.setPOSNR(posnr); // cislo riadku
                // The material number is sent empty, the customer material field carries the
                // product EAN, and the unit is the product's own unit key, not a mapped code.
                dl24.setMATNR("");
                dl24.setLGORT(riadok.sklad); // sklad
                dl24.setKDMAT(riadok.tovar.ean);
                dl24.setLFIMG(FunctionUtils.round(riadok.mnv, 3).toString());
                dl24.setVRKME(riadok.tovar.mj);
                dl24.setSEGMENT("1");
                
                // vztiahnuta objednavka
                E1EDL43 dl43 = objFactory.createE1EDL43();
                // The order reference repeats the item's position, so each reference points at its
                // own line.
                dl43.setBELNR(objxx == null ? "" : objxx);
                dl43.setPOSNR(posnr); // na aku poziciu sa to odvolava
                dl43.setSEGMENT("1");
                
                dl24.getE1EDL43().add(dl43);
                dl20.getE1EDL24().add(dl24);
            }
        }

		// Zapis do suboru ================================================================
		parent.logFile.write("Vytváram výstupný súbor");
		Ediposkytovatel ediposkytovatel = ediFirma.poskytovatelItem;
		FunctionPoskytovatel data = new FunctionPoskytovatel();
		data.adr = ediposkytovatel.exp_desadvadr;
		data.prefix = ediposkytovatel.exp_desadvprefix;

		// The output file is named from the provider's DESADV settings and the document type and
		// number.
		File f = FunctionUtils.createOutputFile(ediposkytovatel, data, ediFirma.export_type, firmaCentrala.nazov1, skladh.druhdok+"_"+skladh.cdok);

		parent.marshal(marshaller, deliv, f);

		String ref = "[XX="+skladh.xx+"] [DRUHDOK="+skladh.druhdok+"] [CDOK="+skladh.cdok+"]";

		parent.createEdispravaOut(skladh.xp, skladh.firma, skladh.pobocka,
				ediFirma.eandodav, ediFirma.eanmsgrcv, ref, f, ediFirma.kodovanie);

		return true;
	}

}
