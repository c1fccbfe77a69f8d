package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

/**
 * @brief indicates an SFR or field of an SFR that is needed by the peripheral:
 * including critical indication
 */
public class PERSFRInfo {
    
    /**
     * sfr and field hold regular expressions matched against SFR and field names, not literal
     * names.
     */
    private String sfr = null;
    private String field = null;
    /**
     * A critical entry is one whose match makes its peripheral appear in the results.
     */
    private boolean critical = true;

    public PERSFRInfo(String name) {
        sfr = name;
    }

    public void setName(String name) {
        sfr = name;
    }

    public void setField(String f) {
        field = f;
    }

    public void setCritical(boolean c) {
        critical = c;
    }

    public String getName() {
        return sfr;
    }

    public String getField() {
        return field;
    }

    public boolean getCritical() {
        return critical;
    }
}
