package com.microchip.mplab.mdbcore.FreezeMediator;

/**
 * <p>
 * Simple class to hold freeze data description and freeze state.
 * </p>
 *
 */
public class FreezeData {

    /**
     * Address of freeze SFR
     */
    public final long Address;
    /**
     * Mask of freeze bit location
     */
    public final long Mask;
    /**
     * Memory type for freeze
     */
    public final Class MemType;
    /**
     * Description of freeze bit
     */
    public final String Description;
    /**
     * Value to write to freeze SFR for freeze
     */
    public final long SetVal;
    /**
     * Allow users of this object the ability to hang their own data off of this
     * one
     */
    public Object UserParam = null;
    /**
     * Set the start state of freeze
     */
    protected boolean Frozen = true;
    /**
     * keep calculated value for freeze commit
     */
    protected long Value;
    /**
     * Support Level of freeze
     */
    protected FreezeMediatorInterface.SupportLevel Support = FreezeMediatorInterface.SupportLevel.Full;
    /**
     * Text for tool tip display
     */
    protected String InfoString = null;

    /**
     * FreezeData constructor
     *
     * @param Address address of freeze SFR
     * @param Mask mask of freeze bit location
     * @param MemType memory type for freeze
     * @param Description description of freeze bit
     * @param SetVal value to write to freeze SFR for freeze
     */
    public FreezeData(long Address, long Mask, Class MemType, String Description, long SetVal) {
        this.Address = Address;
        this.Mask = Mask;
        this.MemType = MemType;
        this.Description = Description;
        this.SetVal = SetVal;
        // Computes Value from SetVal and Mask right away, so GetFreezeValue is valid before any
        // caller sets a state.
        SetIsFrozen(true);
    }

    /*
     * equals method from java.lang.Object
     */
    @Override
    public boolean equals(Object Obj) {
        boolean RetVal = false;
        if (Obj != null
                && Obj instanceof FreezeData) {
            FreezeData New = (FreezeData) Obj;
            // MemType is compared by identity and Description ignoring case; CommitFreezeData
            // relies on this through indexOf to find the stored entry matching a caller's copy.
            if (New.Address == this.Address
                    && New.Mask == this.Mask
                    && New.MemType == this.MemType
                    && (New.Description.equalsIgnoreCase(this.Description))
                    && New.SetVal == this.SetVal) {
                RetVal = true;
            }
        }
        return RetVal;
    }

    /**
     * Set the state of the freeze bit
     *
     * @param Frozen When true this freeze bit will be set to freeze the
     * associated peripherals. When false, this bit will allow the associated
     * peripheral to continue working while the processor is in Halt.
     *
     */
    public void SetIsFrozen(boolean Frozen) {
        this.Frozen = Frozen;
        if (Frozen) {
            // Only bits inside Mask survive. With SetVal 0x4 and Mask 0x4, frozen gives 0x4 and
            // not frozen gives 0x0.
            Value = SetVal & Mask;
        } else {
            // Inverting SetVal flips the freeze bit; masking then drops every bit outside the
            // freeze field.
            Value = ~SetVal & Mask;
        }
    }

    /**
     * Get current freeze state
     *
     * @return freeze state true = frozen false = not frozen
     */
    public boolean GetIsFrozen() {
        return Frozen;
    }

    /**
     * Get value that freeze SFR needs to be set to in order to freeze the
     * associated peripherals.
     *
     * @return freeze value
     */
    public long GetFreezeValue() {
        return Value;
    }

    /**
     * Make and return a copy of this FreezeData object
     *
     * @return the copy made
     */
    @Override
    public FreezeData clone() {
        FreezeData FD = null;
        try {
            // Any exception during the copy, such as a null Description, makes clone return null
            // rather than throw.
            FD = new FreezeData(this.Address, this.Mask, this.MemType, this.Description.substring(0), this.SetVal);
            // The constructor always starts frozen, so the source state must be copied afterwards.
            // Support level is not copied and stays Full.
            FD.SetIsFrozen(Frozen);
            FD.SetInfoString(InfoString);
        } catch (Exception ex) {
            FD = null;
        }
        return FD;
    }

    /**
     * Set the support level for this bit.
     *
     * @param Level the level of support for this bit
     * @see FreezeMediatorInterface.SupportLevel
     */
    public void SetSupportLevel(FreezeMediatorInterface.SupportLevel Level) {
        Support = Level;
    }

    /**
     * Get the support level for this bit
     *
     * @return the support level
     * @see FreezeMediatorInterface.SupportLevel
     */
    public FreezeMediatorInterface.SupportLevel GetSupportLevel() {
        return Support;
    }

    /**
     * Set informational text about this bit
     *
     * @param Str the informational text
     */
    public void SetInfoString(String Str) {
        InfoString = Str;
    }

    /**
     * Get informational text about this bit
     *
     * @return the informational text, or null if none was set
     */
    public String GetInfoString() {
        return InfoString;
    }
}
