package com.microchip.mplab.mdbcore.registerview.interfaces;

public interface SFRBits {
    /*
     * SFR Refers to universe of File and Peripheral Register SFRs
     * NMMR Refers to specifically named NMMR SFRs
     * ChangedMarker - set if last associated memory read is different than previous read
     */
    public void zSFR(boolean sFRBit);

    public boolean zSFR();

    public void zNMMR(boolean zNMMR);

    public boolean zNMMR();

    /**
     * Setters and getters for the per-register flags. The register view routes SFR before NMMR
     * when both are set.
     */
    public void zHiLo(boolean value);

    public boolean zHiLo();

    public void zChanged(boolean value);

    public boolean zChanged();
}
