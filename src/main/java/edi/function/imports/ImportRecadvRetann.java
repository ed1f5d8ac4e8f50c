package edi.function.imports;

import edi.buffer.Edispravyin;

/** Import of RECADV/RETANN messages; not implemented. */
public class ImportRecadvRetann extends ImportAbstract {
    public ImportRecadvRetann() {
        setModule("RECADV");
    }

    @Override
    public boolean executeOne(Edispravyin ediSpravaIn) {
        error("Import RECADV/RETANN nie je implementovaný");
        return false;
    }
}
