/*
 * Parses a COMDIS and passes it to answer, which searches only sent messages of type INVOIC. Error
 * reports, required actions and custom errors are gathered into one text, one line each, in that
 * order. Any line at all makes answer record the invoice as rejected, so a required action on its
 * own counts as a dispute. Only a COMDIS with none of the three marks the invoice accepted.
 */
package edi.function.imports;

import edi.buffer.Edispravyin;

import struct.D01B.comdis.Biztalk1;
import struct.D01B.comdis.ErrorReport;
import struct.D01B.comdis.RequiredAction;
import struct.D01B.comdis.XmlDocument;

import tangram.library.TngUtilities;

/** Import of COMDIS messages (D01B): marks the sent INVOIC it confirms or disputes. */
public class ImportComdis extends ImportAnswerAbstract {
    public ImportComdis() {
        setModule("COMDIS");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        Biztalk1 biz = (Biztalk1) read(ediSpravaIn, "struct.D01B.comdis", "xsd/D01B/comdis_xml11.xsd");
        if (biz == null) {
            return false;
        }
        XmlDocument doc = biz.getBody().getXmlDocument();
        StringBuilder errors = new StringBuilder();
        for (ErrorReport e : doc.getErrorReport()) {
            String head = TngUtilities.strExt(e.getErrorCode(), " ", e.getErrorTitle());
            if (e.getRowNumber() != null) {
                head = TngUtilities.strExt(head, " ", "riadok " + e.getRowNumber());
            }
            errors.append(TngUtilities.strExt(head, ": ", e.getErrorText())).append('\n');
        }
        // The prefix keeps required actions apart from error reports in the stored result text.
        for (RequiredAction a : doc.getRequiredAction()) {
            errors.append("požadovaná akcia ").append(TngUtilities.strExt(a.getActionCode(), ": ", a.getActionText())).append('\n');
        }
        for (String c : doc.getCustomError()) {
            errors.append(c).append('\n');
        }
        return answer(biz.getHeader().getDelivery().getFrom().getState().getEdiid(), "INVOIC", doc.getFormHeader().getReferenceNumber(),
                errors.toString());
    }
}
