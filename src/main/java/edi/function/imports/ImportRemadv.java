package edi.function.imports;

import edi.buffer.Edispravyin;

/** Import of REMADV messages; not implemented. */
public class ImportRemadv extends ImportAbstract {
    public ImportRemadv() {
        setModule("REMADV");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) {
        error("Import REMADV nie je implementovaný");
        return false;
    }
}
