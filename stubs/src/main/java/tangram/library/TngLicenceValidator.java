// Stand-in for the maker's tangram framework (not available).
package tangram.library;

public class TngLicenceValidator {
    private final TngLicence licence = new TngLicence();

    /** Always false: no licence is valid here. */
    public boolean isEdiValid() {
        return false;
    }

    public TngLicence getLicence() {
        return licence;
    }
}
