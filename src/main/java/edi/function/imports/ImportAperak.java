/*
 * Parses an APERAK and hands it to answer. The sender's EDI id finds the partner, and the form
 * header's reference number finds the sent message. The application errors are joined one per line
 * and decide acceptance: a message with no errors gives an empty string, so answer records it as
 * accepted. The null type matches a sent message of any type.
 */
package edi.function.imports;

import edi.buffer.Edispravyin;

import struct.D01B.aperak.ApplicationError;
import struct.D01B.aperak.Biztalk1;

import tangram.library.TngUtilities;

/** Import of APERAK messages (D01B): marks the sent message it answers with its errors. */
public class ImportAperak extends ImportAnswerAbstract {
    public ImportAperak() {
        setModule("APERAK");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        Biztalk1 biz = (Biztalk1) read(ediSpravaIn, "struct.D01B.aperak", "xsd/D01B/aperak_xml11.xsd");
        if (biz == null) {
            return false;
        }
        StringBuilder errors = new StringBuilder();
        for (ApplicationError e : biz.getBody().getXmlDocument().getApplicationError()) {
            errors.append(TngUtilities.strExt(e.getErrorCode(), ": ", e.getErrorText())).append('\n');
        }
        return answer(biz.getHeader().getDelivery().getFrom().getState().getEdiid(), null,
                biz.getBody().getXmlDocument().getFormHeader().getReferenceNumber(), errors.toString());
    }
}
