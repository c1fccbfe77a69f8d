/*
 * Implements the info command, of which only the breakpoints or break form is handled. That form
 * prints a tab-separated table of the debugger's breakpoints, either all of them or the one with a
 * given number. The constructor's completer offers existing breakpoint numbers with a summary of
 * each. run dispatches to doBreakpoints, which calls print once for each row.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;
import com.microchip.mplab.mdb.debugapi.completers.MyriadCompleter;
import com.microchip.mplab.mdb.debugapi.completers.WhenNeededCompleter;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;

import java.util.Map;
import java.util.stream.Collectors;

import org.jline.reader.Candidate;

public class Info extends GDBMICommandBase {

    /**
     * Sets the help text and a completion tree of the form breakpoints followed by a breakpoint
     * number.
     */
    public Info() {
        cmdName = "info";
        cmdClass = GDBMICommand.ECommandClass.others;
        onlineHelp = "info breakpoints [n]\n";
        onlineHelp += "info break [n]\n";
        onlineHelp += "Print a table of all breakpoints set and not deleted. Optional\n";
        onlineHelp += "argument n means print information only about the specified\n";
        onlineHelp += "breakpoint. For each breakpoint, following columns are printed:\n";
        onlineHelp += "\tBreakpoint Numbers\n";
        onlineHelp += "\tEnabled or Disabled\n";
        onlineHelp += "\t\tEnabled breakpoints are marked with 'y'. 'n' marks breakpoints\n";
        onlineHelp += "\t\tthat are not enabled.\n";
        onlineHelp += "\tAddress\n";
        onlineHelp += "\t\tWhere the breakpoint is in your program, as a memory address.\n";
        onlineHelp += "\tWhat\n";
        onlineHelp += "\t\tWhere the breakpoint is in the source for your program, as a file and\n";
        onlineHelp += "\t\tline number.\n";

        ArgumentCompleter argBreakpoints = new ArgumentCompleter("breakpoints", "print table of all breakpoints");
        // Breakpoint numbers are offered lazily from getBreakpoints. Each description shows the
        // address, then the symbol or else file:line, then the state, for example 0x1F4 (main)
        // [on].
        ArgumentCompleter argNumber = new ArgumentCompleter(new WhenNeededCompleter(() -> {
            return new MyriadCompleter(cmdDebugger.getBreakpoints().entrySet().stream()
                    .map(entry -> {
                        Integer index = entry.getKey();
                        WritableControlPoint bp = entry.getValue();

                        String what = "";
                        if (bp.getSymbolName() != null && !bp.getSymbolName().isEmpty()) {
                            what = String.format(" (%s)", bp.getSymbolName());
                        } else if (bp.getFileName() != null && !bp.getFileName().isEmpty()) {
                            what = String.format(" (%s:%d)", bp.getFileName(), bp.getFileLine());
                        }

                        return new Candidate(
                            index.toString(), 
                            index.toString(), 
                            "Breakpoints", 
                            String.format("0x%X%s [%s]", bp.getBreakAddress(), what, bp.getEnabled() ? "on" : "off"), 
                            null, 
                            null, 
                            true
                        );
                    })
                    .collect(Collectors.toList()));
        })); // end of WhenNeeded wrapper

        argBreakpoints.addSuccessors(argNumber);
        baseArgument.addSuccessors(argBreakpoints);
    }

    @Override
    public boolean run() {
        // At least one word is required. A first word other than breakpoints or break returns
        // false without setting any message.
        if (cmdArguments.size() < 1) {
            this.setInvalidParamterError();
            return false;
        }

        if (cmdArguments.get(0).equalsIgnoreCase("breakpoints") ||
            cmdArguments.get(0).equalsIgnoreCase("break")) {
            // The subcommand word is removed so that doBreakpoints sees only the optional number.
            cmdArguments.remove(0);
            return doBreakpoints();
        }

        return false;
    }

    /**
     * A single argument must parse as an int, otherwise an invalid parameter error is raised. With
     * no argument, with more than one, or with a number of 0 or below, every breakpoint is listed.
     * A positive number that matches no breakpoint prints only the header.
     */
    private boolean doBreakpoints() {
        boolean bRet = true;
        int num = -1;

        if (cmdArguments.size() == 1) {
            try {
                num = Integer.parseInt(cmdArguments.get(0));
            } catch (NumberFormatException e) {
                setInvalidParamterError();
                return false;
            }
        }

        Map<Integer, WritableControlPoint> bps = cmdDebugger.getBreakpoints();

        // The header is printed even when no row follows it.
        outputStream.println(" Num\tEnb\tAddress\tWhat");

        if (num > 0) {
            WritableControlPoint bp = bps.get(num);
            if (bp != null) {
                print(num, bp);
            }
        } else {
            // Rows follow the key order of the map that getBreakpoints returns.
            for (Integer i : bps.keySet()) {
                print(i, bps.get(i));
            }
        }

        return bRet;
    }

    /**
     * Prints one row: the number, y or n for enabled, and the address in hex. After that comes at
     * symbol, or at file:line when no symbol is set, or nothing at all.
     */
    private void print(int n, WritableControlPoint bp) {
        outputStream.print(String.format(" %d", n));
        outputStream.print(String.format("\t%s", bp.getEnabled()?"y":"n"));
        outputStream.print(String.format("\t0x%X", bp.getBreakAddress()));

        if (bp.getSymbolName() != null && !bp.getSymbolName().isEmpty()) {
            outputStream.print(String.format("\tat %s\n", bp.getSymbolName()));
        } else if (bp.getFileName() != null && !bp.getFileName().isEmpty()) {
            outputStream.print(String.format("\tat %s:%d\n", bp.getFileName(), bp.getFileLine()));
        } else {
            outputStream.print("\n");
        }
    }
}
