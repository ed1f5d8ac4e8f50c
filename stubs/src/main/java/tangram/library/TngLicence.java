// Stand-in for the maker's tangram framework (not available).
package tangram.library;

public class TngLicence {
    public String getState() {
        return "Licencia nie je platná";
    }

    /** Always false: no key is accepted. */
    public boolean setKey(String key) {
        return false;
    }
}
