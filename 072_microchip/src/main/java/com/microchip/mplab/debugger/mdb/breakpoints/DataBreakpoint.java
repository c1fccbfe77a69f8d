package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;

/**
 * Breakpoint on a data memory access (of a symbol or an address, or an address range). What it
 * breaks on is the text chosen in the breakpoint dialog, e.g. "Write", "Read or Write Specific
 * Byte (X Bus)": the access, whether only a specific value matches, the data width and bus.
 */
public class DataBreakpoint extends ComplexBreakpointComponent {

    public final static String PROP_ADDRESS_VALUE = "address";
    public final static String PROP_BREAKS_ON_TYPE = "breaks on";
    public final static String PROP_BREAKS_ON_VALUE = "breaks value";
    public final static String PROP_DATA_VALUE_MASK = "data value mask";
    public final static String PROP_SYMBOL = "dataName";

    private String address;
    private String breaksOnType = "";
    private int breaksOnValue = 0;
    private int dataValueMask = 0xFF;
    private String symbol = "";

    protected DataBreakpoint(String address) {
        this.address = address;
    }

    public static DataBreakpoint create(String address) {
        return new DataBreakpoint(address);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String newAddress) {
        String old = address;
        address = newAddress;
        firePropertyChange(PROP_ADDRESS_VALUE, old, newAddress);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String newSymbol) {
        String old = symbol;
        symbol = newSymbol == null ? "" : newSymbol;
        firePropertyChange(PROP_SYMBOL, old, symbol);
    }

    public String getBreaksOnType() {
        return breaksOnType;
    }

    public void setBreaksOnType(String newType) {
        String old = breaksOnType;
        breaksOnType = newType == null ? "" : newType;
        firePropertyChange(PROP_BREAKS_ON_TYPE, old, breaksOnType);
    }

    /**
     * @return the breaks-on text without the specific-value part, to be followed by the value:
     * "Write Specific Byte (X Bus)" gives "Write (X Bus)"
     */
    public String getBreaksOnTypeBrief() {
        return breaksOnType.replaceAll(" Specific (Value|Byte|Word)", "");
    }

    public int getBreaksOnValue() {
        return breaksOnValue;
    }

    public String getBreaksOnValueHex() {
        return "0x" + Integer.toHexString(breaksOnValue).toUpperCase();
    }

    public void setBreaksOnValue(int value) {
        int old = breaksOnValue;
        breaksOnValue = value;
        firePropertyChange(PROP_BREAKS_ON_VALUE, old, value);
    }

    public int getDataValueMask() {
        return dataValueMask;
    }

    public void setDataValueMask(int mask) {
        int old = dataValueMask;
        dataValueMask = mask;
        firePropertyChange(PROP_DATA_VALUE_MASK, old, mask);
    }

    /**
     * @return true when only an access of the given value breaks
     */
    public boolean isBreaksOnSpecificValue() {
        return breaksOnType.contains("Specific");
    }

    public ControlPoint.AccessType getAccessType() {
        if (breaksOnType.startsWith("Read or Write")) {
            return ControlPoint.AccessType.EITHER;
        } else if (breaksOnType.startsWith("Read")) {
            return ControlPoint.AccessType.READ;
        } else if (breaksOnType.startsWith("Write")) {
            return ControlPoint.AccessType.WRITE;
        }
        return ControlPoint.AccessType.NEITHER;
    }

    /**
     * @return the data width a specific byte or word value is matched in, or null when the type
     * names none
     */
    public ControlPoint.DataWidth breakDataWidth() {
        if (breaksOnType.contains("Specific Byte")) {
            return ControlPoint.DataWidth.BYTE;
        } else if (breaksOnType.contains("Specific Word")) {
            return ControlPoint.DataWidth.WORD;
        }
        return null;
    }

    /**
     * @return the bus the access is watched on, or null when the type names none
     */
    public ControlPoint.DataBus breakDataBus() {
        if (breaksOnType.contains("(X Bus)")) {
            return ControlPoint.DataBus.X;
        } else if (breaksOnType.contains("(Y Bus)")) {
            return ControlPoint.DataBus.Y;
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataBreakpoint " + symbol + " " + address + " " + breaksOnType;
    }
}
