package edi.function.imports.invoic;

import edi.function.imports.ImportInvoic;

/** Import of INVOIC messages in the D96A layout; not implemented. */
public class ImportInvoicD96A extends ImportInvoicAbstract {
    @Override
    public boolean execute() throws Exception {
        ((ImportInvoic) parent).errorWithoutImport("Import Invoic D96A nie je implementovaný");
        return false;
    }
}
