package edi.function.imports;

import edi.buffer.Edispravyin;

/** Import of APERAK messages; not implemented. */
public class ImportAperak extends ImportAbstract {
    public ImportAperak() {
        setModule("APERAK");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) {
        error("Import APERAK nie je implementovaný");
        return false;
    }
}
