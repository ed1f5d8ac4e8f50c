package edi.function.imports;

import edi.buffer.Edispravyin;
import edi.function.FunctionUtils;
import edi.function.imports.desadv.ImportDesadvAbstract;

import java.util.Date;

import struct.D01B.recadv.Biztalk1;
import struct.D01B.recadv.FormHeader;
import struct.D01B.recadv.Item;

/**
 * Import of RECADV and RETANN messages (D01B, one layout) into goods receipts, made as the DESADV
 * import makes them; the quantities come in as received quantities.
 */
public class ImportRecadvRetann extends ImportDesadv {
    public ImportRecadvRetann() {
        setModule("RECADV");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        Message message = new Message();
        message.setEdiSpravaIn(ediSpravaIn);
        message.setParent(this);
        return message.execute();
    }

    /** One message: the receipt head from its form header (dodlist = the despatch advice it refers to), a row from each item. */
    private class Message extends ImportDesadvAbstract {
        @Override
        public boolean execute() throws Exception {
            Biztalk1 biztalk = (Biztalk1) read(ediSpravaIn, "struct.D01B.recadv", "xsd/D01B/recadv_xml11.xsd");
            if (biztalk == null) {
                return false;
            }
            // The message's sender receives the APERAK.
            aperakData.toGln = biztalk.getHeader().getDelivery().getFrom().getState().getEdiid();
            aperakData.fromGln = biztalk.getHeader().getDelivery().getTo().getState().getEdiid();
            aperakData.userdocid = biztalk.getHeader().getManifest().getDocument().getUserdocid();
            aperakData.refNum = aperakData.userdocid;
            FormHeader formHeader = biztalk.getBody().getXmlDocument().getFormHeader();
            Date date = FunctionUtils.calendarDateOrActual(formHeader.getDocumentDate());
            aperakData.refNumDate = date;
            aperakData.supplierEan = formHeader.getSupplier().getPartyEan();
            boolean ok = addReceipt(formHeader.getDeliveryPlace().getPartyEan(), null, aperakData.supplierEan, formHeader.getDespatchAdviceNumber(), date,
                    date, formHeader.getFreeText(), null);
            if (ok) {
                for (Item item : biztalk.getBody().getXmlDocument().getLineItems().getItem()) {
                    if (!addSkladr(this, item.getItemNumber(), null, item.getArticleEan(), item.getArticleNumber(), item.getQuantity(), null, null, null,
                            null, null, null, null)) {
                        tryAbort();
                    }
                }
                finish(this);
            }
            prepareAperakData();
            return ok;
        }
    }
}
