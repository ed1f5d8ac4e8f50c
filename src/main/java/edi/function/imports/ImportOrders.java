package edi.function.imports;

import edi.buffer.Edispravyin;

/** Import of ORDERS messages; not implemented. */
public class ImportOrders extends ImportAbstract {
    public ImportOrders() {
        setModule("ORDERS");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) {
        error("Import ORDERS nie je implementovaný");
        return false;
    }
}
