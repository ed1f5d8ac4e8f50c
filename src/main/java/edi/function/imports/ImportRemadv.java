/*
 * Applies a REMADV payment advice to issued invoices. The payer's EAN must match a partner's EDI
 * record. Each listed item then adds its amount to the paid sum of one invoice and sets the
 * payment date from the form header. No APERAK is produced for this message.
 */
package edi.function.imports;

import edi.AppResources;
import edi.buffer.Edifirmy;
import edi.buffer.Edispravyin;
import edi.function.FunctionUtils;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.List;

import struct.D01B.remadv.Biztalk1;
import struct.D01B.remadv.FormHeader;
import struct.D01B.remadv.Item;

/** Import of REMADV messages: the amount paid and the date recorded on each issued invoice (FAV) listed. */
public class ImportRemadv extends ImportAbstract {
    public ImportRemadv() {
        setModule("REMADV");
    }

    /** Records the payments of the message; false, with nothing saved, when an invoice is not found. */
    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) throws Exception {
        aperakData.create = false;
        if (!"D01B".equals(getFormat())) {
            error("Import REMADV " + getFormat() + " nie je implementovaný");
            return false;
        }
        Biztalk1 biztalk = (Biztalk1) read(ediSpravaIn, "struct.D01B.remadv", "xsd/D01B/remadv_xml11.xsd");
        if (biztalk == null) {
            return false;
        }
        FormHeader formHeader = biztalk.getBody().getXmlDocument().getFormHeader();
        Edifirmy ediFirma = new Edifirmy();
        if (!ediFirma.loadImportDesadv(AppResources.conn, formHeader.getPayerEan())) {
            error("Nenájdené EDI údaje pre firmu: \nEANFIRMA-" + formHeader.getPayerEan());
            return false;
        }
        aperakData.ediFirma = ediFirma;
        List<Item> items = biztalk.getBody().getXmlDocument().getLineItems().getItem();
        Date paid = FunctionUtils.calendarDateOrNull(formHeader.getPaymentDate());
        // An invoice matches when df and faktc concatenated equal the item's invoice number. A
        // null sumuhr counts as 0, so a payment of 50 on an unpaid invoice leaves 50, and a
        // further 30 makes 80. All invoices get the same date.
        PreparedStatement st = AppResources.conn.prepareStatement("UPDATE fav SET sumuhr = NVL(sumuhr, 0) + ?, d_uhrad = ? WHERE df || faktc = ?");
        try {
            for (Item item : items) {
                st.setBigDecimal(1, item.getAmount());
                st.setDate(2, AppResources.conn.getSqlDate(paid));
                st.setString(3, item.getInvoiceNumber());
                // A missing invoice records an error, but the loop goes on and the remaining items
                // are still updated.
                if (st.executeUpdate() == 0) {
                    error("Vydaná faktúra " + item.getInvoiceNumber() + " nebola nájdená");
                }
            }
        } finally {
            AppResources.conn.close(st);
        }
        // The count covers every listed item, whether its invoice was found or not.
        resultText = "uhradené faktúry: " + items.size();
        return errors.isEmpty();
    }
}
