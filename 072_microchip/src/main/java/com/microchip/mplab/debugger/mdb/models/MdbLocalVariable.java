/*
 * Wraps one variable of a call stack frame as a view row. The constructor resolves the symbol
 * relative to the frame and subscribes to the debugger's "state" events. Reads are lazy: the value
 * and type are fetched again only when a property change has set the request flags. prevValue and
 * currValue record the integral value so isUserModified can tell whether it changed since the last
 * run. selfDestroy removes the state listener.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MCDebugger;
import com.microchip.mplab.debugger.mdb.MdbCallStackFrame;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbVariable;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A local variable (or auto) of a call stack frame, as the variables view shows it: the symbol
 * resolved in the frame's scope, relative to the frame's address. Its value is read again after
 * each run, like the fields of a watch.
 */
public class MdbLocalVariable extends MdbAbstractVariable implements PropertyChangeListener {

    private final String name;
    private final boolean isAuto;
    private String type = "";

    /**
     * @param isAuto true for an auto (a variable of the lines around the PC), false for a local
     * of the frame's function
     */
    public MdbLocalVariable(MdbDebugger debugger, MdbCallStackFrame frame, MdbVariable var, boolean isAuto) {
        super(debugger, "");
        this.name = var.getName();
        this.isAuto = isAuto;
        // With a null debugger nothing is resolved here and no state listener is added, so the row
        // never hears of a run or halt.
        if (debugger != null) {
            // frame.getAddr() must be a decimal number string; Long.parseLong throws
            // NumberFormatException for anything else, and the variable is then never built.
            symInfo = debugger.evaluateRelativeCSFrameSymbol(Long.parseLong(frame.getAddr()), frame.getFrameAddress(), var.getName(), var.getAddress());
            // Adding the frame address keeps same-named variables of different frames apart: "i"
            // in a frame at 4096 gives "i@4096".
            u_name = name + "@" + frame.getFrameAddress();
            debugger.addPropertyChangeListener("state", this);
        }
    }

    @Override
    protected synchronized void selfDestroy() {
        if (debugger != null) {
            debugger.removePropertyChangeListener("state", this);
        }
    }

    public boolean isAuto() {
        return isAuto;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getType() {
        synchronized (this) {
            if (requestType) {
                requestType = false;
                // Without symbol info the previous type is kept, but the request flag is still
                // cleared.
                type = symInfo != null ? symInfo.getViewType() : type;
            }
            return type;
        }
    }

    @Override
    public Class getMemoryType() {
        return super.MemoryType();
    }

    @Override
    public String getValue(boolean refreshFirst) {
        if (refreshFirst) {
            requestValue = true;
        }
        return getValue();
    }

    @Override
    public String getValue() {
        synchronized (this) {
            // Without symbol info the cached value is returned, and requestValue stays set for a
            // later call.
            if (symInfo == null) {
                return value;
            }
            if (requestValue) {
                value = debugger != null ? debugger.getSymbolValue(symInfo, true) : "";
                try {
                    // Long.MAX_VALUE in both fields marks "not read yet". On the first read prev
                    // is set equal to curr, so a new row is not shown as modified. Example: first
                    // read 5 gives prev=5, curr=5.
                    boolean firstRead = prevValue == Long.MAX_VALUE && currValue == Long.MAX_VALUE;
                    currValue = symInfo.getIntegalValue();
                    if (firstRead) {
                        prevValue = currValue;
                    }
                } catch (NumberFormatException ex) {
                    // A non-integral value puts both fields back to the marker, so isUserModified
                    // reports false and the next integral read counts as a first read.
                    currValue = Long.MAX_VALUE;
                    prevValue = Long.MAX_VALUE;
                }
                requestValue = false;
            }
            return value;
        }
    }

    @Override
    public String getAddress() {
        // Upper-case hex with a prefix, e.g. address 4096 gives "0x1000".
        return symInfo == null ? "" : "0x" + Long.toHexString(symInfo.Address()).toUpperCase();
    }

    @Override
    public long getResolvedAddress() {
        return symInfo == null ? 0 : symInfo.Address();
    }

    private String formatted(CommonEnumerations.eNumericFormat format) {
        // A pending refresh runs first, so the formatted text matches the current value.
        if (requestValue) {
            getValue();
        }
        // Only scalars (no members), pointers and pointer-like objects get a formatted string;
        // structs and arrays show "" in the format columns.
        if (debugger != null && symInfo != null && (symInfo.getMemberCount() == 0 || symInfo.isPointer() || symInfo.isPointerLikeObject())) {
            return debugger.getFormattedValueString(symInfo, format);
        }
        return "";
    }

    @Override
    public String getCharFormattedValue() {
        return formatted(CommonEnumerations.eNumericFormat.eFmtAscii);
    }

    @Override
    public String getBinaryFormattedValue() {
        return formatted(CommonEnumerations.eNumericFormat.eFmtBin);
    }

    @Override
    public String getHexadecimalFormattedValue() {
        return formatted(CommonEnumerations.eNumericFormat.eFmtHex);
    }

    @Override
    public String getDecimalFormattedValue() {
        return formatted(CommonEnumerations.eNumericFormat.eFmtDec);
    }

    @Override
    public boolean isUserModified() {
        // Example: value 5 when the run started, 7 after the halt: prev 5 differs from curr 7, so
        // the row reports true.
        userModifiedFlag = prevValue != currValue;
        return userModifiedFlag;
    }

    /**
     * A local lives in its frame: its symbol information is read again for each view refresh.
     */
    @Override
    public boolean dynamicRefreshRequired() {
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String pname = evt.getPropertyName();
        if (PROP_VALUE_UPDATE.equals(pname)) {
            requestValue = true;
            requestType = true;
        } else if ("watchesTableNodeUpdate".equals(pname)) {
            requestValue = true;
            requestType = true;
            notifyPropertyChanged("watchesTableNodeUpdate", null, null);
        } else if ("state".equals(pname) && evt.getNewValue() == MCDebugger.State.RUNNING) {
            requestValue = true;
            requestType = true;
            prevValue = currValue;
            userModifiedFlag = false;
        }
    }
}
