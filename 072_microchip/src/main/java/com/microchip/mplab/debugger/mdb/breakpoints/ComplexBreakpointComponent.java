package com.microchip.mplab.debugger.mdb.breakpoints;

/**
 * A breakpoint that can be a component of a complex breakpoint (a sequence, tuple or combiner):
 * it knows the complex breakpoint it belongs to. Address and data breakpoints may also cover an
 * address range, up to an end address.
 */
public abstract class ComplexBreakpointComponent extends MdbBreakpoint {

    public static final String PROP_END_ADDRESS = "RangeEndAddress";

    /** True for a breakpoint on the address range from its address to its end address. */
    protected boolean isRangeBP = false;
    private String endAddress = "";
    private ComplexBreakpoint complexBreakpointParent = null;

    /**
     * @return the complex breakpoint this one is a component of, or null
     */
    public ComplexBreakpoint getComplexBreakpointParent() {
        return complexBreakpointParent;
    }

    public void setComplexBreakpointParent(ComplexBreakpoint parent) {
        complexBreakpointParent = parent;
    }

    public boolean getIsRangeBP() {
        return isRangeBP;
    }

    public void setIsRangeBP(boolean range) {
        isRangeBP = range;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        String old = this.endAddress;
        this.endAddress = endAddress == null ? "" : endAddress;
        firePropertyChange(PROP_END_ADDRESS, old, this.endAddress);
    }
}
