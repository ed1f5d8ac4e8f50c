package edi.function.imports;

import edi.AppResources;
import edi.buffer.Edifirmy;
import edi.buffer.Edispravyin;

import java.io.StringReader;
import java.sql.PreparedStatement;

import javax.xml.bind.Unmarshaller;

import tangram.library.TngUtilities;

/** Base of the imports of a partner's answer (APERAK, COMDIS) to a message we sent. */
public abstract class ImportAnswerAbstract extends ImportAbstract {
    /**
     * Reads the stored message with the JAXB classes of the package, validated against the schema
     * when import_edi_validate is on; null, with an error, when the message has no text.
     */
    protected Object read(Edispravyin in, String pkg, String schema) throws Exception {
        setPackagePath(pkg);
        Unmarshaller unmarshaller = getUnmarshaller();
        if (AppResources.import_edi_validate) {
            unmarshaller.setSchema(getSchema(schema));
            unmarshaller.setEventHandler(eventHandler);
        }
        StringReader reader = createStringReader(in);
        if (reader == null) {
            error("Obsah EDI správy sa z databázy nepodarilo načítať [XX=" + in.xx + "]");
            return null;
        }
        return unmarshaller.unmarshal(reader);
    }

    /**
     * Records the answer on the latest message of type typ (any type when null) sent to the partner
     * with the sender's EAN whose ref is refNum: state A (accepted) when errors is empty, else N
     * (rejected), and the errors as its result. False, with an error, when the partner or the
     * message is unknown.
     */
    protected boolean answer(String senderEan, String typ, String refNum, String errors) throws Exception {
        Edifirmy ediFirma = new Edifirmy();
        if (!ediFirma.loadImportNoInvplace(AppResources.conn, senderEan, null)) {
            error("Nenájdené EDI údaje pre firmu: \nEANFIRMA-" + senderEan);
            return false;
        }
        aperakData.ediFirma = ediFirma;
        extEmails = ediFirma.email;
        boolean accepted = errors.isEmpty();
        PreparedStatement st = AppResources.conn.prepareStatement("UPDATE EDISPRAVYOUT SET stav = ?, vysledok = ? WHERE xx = (SELECT xx FROM EDISPRAVYOUT"
                + " WHERE firma = ? AND ref = ? AND typ = NVL(?, typ) ORDER BY datum DESC FETCH FIRST 1 ROWS ONLY)");
        try {
            st.setString(1, accepted ? "A" : "N");
            st.setString(2, TngUtilities.strLeft(errors, 4000));
            st.setString(3, ediFirma.firma);
            st.setString(4, refNum);
            st.setString(5, typ);
            if (st.executeUpdate() == 0) {
                error("Odoslaná správa " + TngUtilities.strExt(typ, " ", refNum) + " firme " + ediFirma.firma + " nenájdená");
                return false;
            }
        } finally {
            AppResources.conn.close(st);
        }
        resultText = (accepted ? "prijatá" : "odmietnutá") + " odoslaná správa " + refNum;
        return true;
    }
}
