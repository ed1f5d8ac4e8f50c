package edi.function.imports;

import edi.AppResources;
import edi.buffer.Edifirmy;
import edi.buffer.Edispravyin;

import java.sql.PreparedStatement;

import tangram.library.TngUtilities;

/** Base of the imports of a partner's answer (APERAK, COMDIS) to a message we sent. */
public abstract class ImportAnswerAbstract extends ImportAbstract {
    /**
     * Records the answer on the latest message of type typ (any type when null) sent to the partner
     * with the sender's EAN whose ref is refNum, or ends in [CDOK=refNum] as a DESADV's does: state
     * A (accepted) when errors is empty, else N (rejected), and the errors as its result. False, with
     * an error, when the partner or the message is unknown. The answer gets no APERAK of its own.
     */
    protected boolean answer(String senderEan, String typ, String refNum, String errors) throws Exception {
        aperakData.create = false;
        Edifirmy ediFirma = new Edifirmy();
        if (!ediFirma.loadImportNoInvplace(AppResources.conn, senderEan, null)) {
            error("Nenájdené EDI údaje pre firmu: \nEANFIRMA-" + senderEan);
            return false;
        }
        aperakData.ediFirma = ediFirma;
        extEmails = ediFirma.email;
        boolean accepted = errors.isEmpty();
        PreparedStatement st = AppResources.conn.prepareStatement("UPDATE EDISPRAVYOUT SET stav = ?, vysledok = ? WHERE xx = (SELECT xx FROM EDISPRAVYOUT"
                + " WHERE firma = ? AND (ref = ? OR ref LIKE ?) AND typ = NVL(?, typ) ORDER BY datum DESC FETCH FIRST 1 ROWS ONLY)");
        try {
            st.setString(1, accepted ? "A" : "N");
            st.setString(2, TngUtilities.strLeft(errors, 4000));
            st.setString(3, ediFirma.firma);
            st.setString(4, refNum);
            st.setString(5, "%[CDOK=" + refNum + "]");
            st.setString(6, typ);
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
