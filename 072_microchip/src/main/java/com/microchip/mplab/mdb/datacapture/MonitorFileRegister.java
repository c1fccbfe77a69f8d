/*
 * Prints a debugger symbol's value to standard output once at start, and again after each halt
 * that changes it. init registers the monitor as an observer of the session's debugger, found
 * through the assembly's lookup; Update calls report, which reads the value through the symbol
 * view. One static slot holds the active monitor for the whole class, so init on any instance
 * stops whichever other instance was active, whatever its assembly.
 */
package com.microchip.mplab.mdb.datacapture;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.logging.Level;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

/**
 * Watches one file register symbol of a debug session: each time the target stops, the symbol's
 * value is read and printed when it changed. Watching a new symbol detaches the previous monitor
 * of the same assembly.
 */
public class MonitorFileRegister implements Observer {

    private static MonitorFileRegister active = null;

    private final String symbolName;
    private Assembly assembly;
    private Debugger debugger = null;
    private SymbolViewProvider symbolView = null;
    private String lastValue = null;

    public MonitorFileRegister(Assembly assembly, String symbolName) {
        this.assembly = assembly;
        this.symbolName = symbolName;
    }

    /** Starts watching in the session of the assembly; prints the current value. */
    public void init(Assembly assembly) {
        this.assembly = assembly;
        synchronized (MonitorFileRegister.class) {
            // The class lock makes the check and the swap of active a single step.
            if (active != null && active != this) {
                active.stop();
            }
            active = this;
        }
        symbolView = assembly.getLookup().lookup(SymbolViewProvider.class);
        debugger = assembly.getLookup().lookup(Debugger.class);
        if (debugger instanceof Subject) {
            ((Subject) debugger).Attach(this, null);
        }
        report(true);
    }

    /** Stops watching. */
    public void stop() {
        if (debugger instanceof Subject) {
            ((Subject) debugger).Detach(this, null);
        }
    }

    @Override
    public void Update(Object what) {
        if (what instanceof ToolEvent && ((ToolEvent) what).GetEvent() == ToolEvent.EVENTS.HALT) {
            report(false);
        }
    }

    private void report(boolean always) {
        String value = readValue();
        // A forced report prints even a null value, as <not available>. Otherwise only a readable
        // value that differs from the last read is printed: 5 then 5 prints nothing, 5 then 6
        // prints.
        if (always || (value != null && !value.equals(lastValue))) {
            System.out.println(symbolName + " = " + (value != null ? value : "<not available>"));
        }
        // lastValue is updated even to null, so a value that becomes unreadable and then returns
        // unchanged is printed again.
        lastValue = value;
    }

    private String readValue() {
        if (symbolView == null || debugger == null) {
            return null;
        }
        try {
            // The name is resolved at the current program counter, so it may resolve differently,
            // or not at all, at another halt.
            SymbolInfo sym = symbolView.resolve(symbolName, debugger.GetPC(), false);
            if (sym == null) {
                return null;
            }
            symbolView.readValueInformation(sym);
            return sym.getFormattedIntegralValue();
        } catch (Exception e) {
            mplog.log(Level.FINE, "Cannot read " + symbolName, e);
            return null;
        }
    }
}
