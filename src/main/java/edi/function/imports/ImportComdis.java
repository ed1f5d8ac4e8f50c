package edi.function.imports;

import edi.buffer.Edispravyin;

/** Import of COMDIS messages; not implemented. */
public class ImportComdis extends ImportAbstract {
    public ImportComdis() {
        setModule("COMDIS");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) {
        error("Import COMDIS nie je implementovaný");
        return false;
    }
}
