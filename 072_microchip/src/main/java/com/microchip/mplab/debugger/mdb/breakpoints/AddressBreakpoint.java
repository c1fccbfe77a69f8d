/*
 * Describes a debugger breakpoint set at a code address that is kept as text, together with a
 * "breaks on" type string that also selects a table-access mode (RD, WT or NEITHER). Setters
 * change state under the object's lock and fire property changes after the lock is released.
 * Validity changes arrive through stateChanged.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.debugger.Breakpoint;

public class AddressBreakpoint extends ComplexBreakpointComponent implements Comparable, ChangeListener {

    public final static String PROP_ADDRESS_VALUE = "address";
    public final static String PROP_REFRESH = "refresh";
    public final static String PROP_BREAKS_ON_TYPE = "breaks on";

    public final static String STR_BREAKS_ON_PROGMEM_EXE = "Program Memory Execution";
    public final static String STR_BREAKS_ON_TBLWT_PROGMEM = "TBLWT Program Memory";
    public final static String STR_BREAKS_ON_TBLRD_PROGMEM = "TBLRD Program Memory";

    protected String address;
    protected String strBreaksOnType = "";  //default to empty, not Program Memory Execution

    /**
     * Stays null until setBreaksOnType is first called; create does not call it, but
     * dissassemblyCreate does.
     */
    private ControlPoint.TBLXXBP enumTBLXXBP;

    protected AddressBreakpoint(String address) {
        this.address = address;
    }

    public static AddressBreakpoint create(String address) {
        return new AddressBreakpoint(address);
    }

    /**
     * The project UUID is attached only when it is neither null nor empty, and the type is always
     * set to program memory execution.
     */
    public static AddressBreakpoint dissassemblyCreate(String address) {
        BreakpointEnvironment.initControlPointMediator();   // do this before creating the breakpoint
        AddressBreakpoint abp = new AddressBreakpoint(address);
        String projID = BreakpointEnvironment.getInitializedProjectUUID();
        if(projID != null) {
            if(!projID.isEmpty())
                abp.setProjectControlUUIDInfo(projID, null);
        }

        abp.setBreaksOnType(STR_BREAKS_ON_PROGMEM_EXE);
        return abp;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Worked examples: "0x1F" gives "0x1f", "010" is read as octal and gives "0x8", "-5" gives
     * "0xfffffffffffffffb", and "abc" gives "0x??".
     */
    public String getHexFormattedAddress() { // convert the address to hex
        String addressInHex;
        try {
            long addr = Long.decode(this.address);  // this assumes address may be 0x, 0 or decimal
            addressInHex = "0x" + Long.toHexString(addr);
        } catch (java.lang.NumberFormatException ex) {
            addressInHex = "0x??";
        }
        return addressInHex;
    }

    /**
     * No event is fired when the address does not change, and a null newAddress throws on equals.
     */
    public void setAddress(String newAddress) {
        String old;
        synchronized (this) {
            if (newAddress.equals(address)) return;
            old = address;
            address = newAddress;
        }
        firePropertyChange(PROP_ADDRESS_VALUE, old, newAddress);
    }

    public int getLineNumber() {
        return 1;
    }

    public String toString() {
        return "AddressBreakpoint " + address;
    }

    public void refresh() {
        firePropertyChange(PROP_REFRESH, null, null);
    }

    /**
     * Addresses compare as strings, so "0x10" sorts before "0x9". Any other kind of object
     * compares as greater than this one (-1).
     */
    public int compareTo(Object o) {
        if (o instanceof AddressBreakpoint) {
            return address.compareTo(((AddressBreakpoint) o).address);
        } else {
            return -1;
        }
    }

    /**
     * The table-access mode is recomputed before the equality check, so it is refreshed even when
     * the type string is the same and no event is fired.
     */
    public void setBreaksOnType(String newType) {
        setTBLXX(newType);

        String old;
        synchronized (this) {
            if (newType.equals(strBreaksOnType)) {
                return;
            }
            old = strBreaksOnType;
            strBreaksOnType = newType;
        }
        firePropertyChange(PROP_BREAKS_ON_TYPE, old, newType);
    }

    /**
     * Matching is by prefix, so "TBLRD Program Memory" followed by any text maps to RD. The
     * program memory execution type, empty text and null all map to NEITHER.
     */
    private void setTBLXX(String newType) {
        if(newType == null || newType.length() == 0) {
            enumTBLXXBP = ControlPoint.TBLXXBP.NEITHER;
        } else if(newType.startsWith(STR_BREAKS_ON_TBLRD_PROGMEM)) {
            enumTBLXXBP = ControlPoint.TBLXXBP.RD;
        } else if(newType.startsWith(STR_BREAKS_ON_TBLWT_PROGMEM)) {
            enumTBLXXBP = ControlPoint.TBLXXBP.WT;
        } else {
            enumTBLXXBP = ControlPoint.TBLXXBP.NEITHER;
        }
    }

    public ControlPoint.TBLXXBP getTBLXXBP() {
        return enumTBLXXBP;
    }

    public String getBreaksOnType() {
        return strBreaksOnType;
    }

    /**
     * Only a Breakpoint.VALIDITY source is accepted, and the event's text is passed on as the
     * validity reason.
     */
    public void stateChanged(ChangeEvent chev) {
        Object source = chev.getSource();
        if (!(source instanceof Breakpoint.VALIDITY)) {
            throw new UnsupportedOperationException(chev.toString());
        }
        setValidity((Breakpoint.VALIDITY) source, chev.toString());
    }
}
