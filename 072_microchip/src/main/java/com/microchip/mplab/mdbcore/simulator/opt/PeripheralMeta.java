package com.microchip.mplab.mdbcore.simulator.opt;

/**
 * Holds one peripheral ID split into its code and ordinal, plus the display name and the ID it
 * came from.
 */
public class PeripheralMeta {

    private String periphCode;
    private String ordinal;
    private String localizedName;
    private String originalID;

    public PeripheralMeta(String periphCode, String ordinal, String localizedName, String originalID) {
        this.periphCode = periphCode;
        this.ordinal = ordinal;
        this.localizedName = localizedName;
        this.originalID = originalID;
    }

    @Override
    public boolean equals(Object obj) {
        // All four fields must be non-null here, or equals throws NullPointerException; hashCode
        // does tolerate nulls.
        if (obj instanceof PeripheralMeta) {
            PeripheralMeta compare = (PeripheralMeta) obj;
            boolean localizedNameEqual = localizedName.equals(compare.getLocalizedName());
            boolean periphCodeEqual = periphCode.equals(compare.getPeriphCode());
            boolean ordinalEqual = ordinal.equals(compare.getOrdinal());
            boolean originalIDEqual = originalID.equals(compare.getOriginalID());
            return localizedNameEqual && periphCodeEqual && ordinalEqual && originalIDEqual;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash covers the same four fields as equals, so equal objects get equal hashes.
        int hash = 7;
        hash = 59 * hash + (this.periphCode != null ? this.periphCode.hashCode() : 0);
        hash = 59 * hash + (this.ordinal != null ? this.ordinal.hashCode() : 0);
        hash = 59 * hash + (this.localizedName != null ? this.localizedName.hashCode() : 0);
        hash = 59 * hash + (this.originalID != null ? this.originalID.hashCode() : 0);
        return hash;
    }

    /**
     * Get the value of periphCode
     *
     * @return the value of periphCode
     */
    public String getPeriphCode() {
        return periphCode;
    }

    /**
     * Set the value of periphCode
     *
     * @param periphCode new value of periphCode
     */
    public void setPeriphCode(String periphCode) {
        this.periphCode = periphCode;
    }

    /**
     * Get the value of ordinal
     *
     * @return the value of ordinal
     */
    public String getOrdinal() {
        return ordinal;
    }

    /**
     * Set the value of ordinal
     *
     * @param ordinal new value of ordinal
     */
    public void setOrdinal(String ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * Get the value of localizedName
     *
     * @return the value of localizedName
     */
    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Set the value of localizedName
     *
     * @param localizedName new value of localizedName
     */
    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    /**
     * Get the value of originalID
     *
     * @return the value of originalID
     */
    public String getOriginalID() {
        return originalID;
    }

    /**
     * Set the value of originalID
     *
     * @param originalID new value of originalID
     */
    public void setOriginalID(String originalID) {
        this.originalID = originalID;
    }
}
