package edi.panel.config;

/** The ERP's VAT types per rate ("Dph" section), used for the allocation rows of received invoices. */
public class PanelConfigVatRate extends PanelConfigSection {
    public PanelConfigVatRate() {
        super("Konfigurácia typov DPH", new String[][] {
                {"typdph0", "Typ DPH pre sadzbu 0 %"},
                {"typdph1", "Typ DPH pre základnú sadzbu"},
                {"typdph1_2", "Typ DPH pre druhú zníženú sadzbu"},
                {"typdph2", "Typ DPH pre zníženú sadzbu"}});
    }
}
