/*
 * Builds the command instances and the class-description map once, at class load, and resolves
 * typed names to them. A name first passes through the alias table, then is matched against each
 * command's getName, ignoring case. Every lookup returns the same instances, so the interpreter's
 * runs and its completer, which both take commands from this list, work on shared objects.
 */
package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdb.debugapi.cmd.cli.Backtrace;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Break;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Cd;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Continue;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Delete;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Device;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Halt;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Help;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Hwtool;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Info;
import com.microchip.mplab.mdb.debugapi.cmd.cli.List;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Next;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Print;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Program;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Quit;
import com.microchip.mplab.mdb.debugapi.cmd.cli.RTWatch;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Reset;
import com.microchip.mplab.mdb.debugapi.cmd.cli.RunCycles;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Sleep;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Step;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Stim;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Upload;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Wait;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Watch;
import com.microchip.mplab.mdb.debugapi.cmd.cli.Write;
import com.microchip.mplab.mdb.debugapi.cmd.cli.eXamine;

import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The command table of the command-line debugger: one instance of each command, found by the name
 * it is typed as (ignoring case). The instances are kept, so settings a command keeps in its
 * fields (e.g. the format of print) carry over to its next run.
 */
public class GDBMICommandDB {

    /** Short forms the commands' help texts name. */
    private static final Map<String, String> ALIASES = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        // The keys compare through CASE_INSENSITIVE_ORDER, so "D" and "Q" match too. Each value
        // must equal some command's getName, ignoring case, or findCliCommand returns null for
        // that alias.
        ALIASES.put("d", "delete");
        ALIASES.put("q", "quit");
    }

    /**
     * findCliCommand returns the first match in this order, so if two commands had the same name,
     * the one added earlier wins.
     */
    private static final LinkedList<GDBMICommand> cliCommandList = new LinkedList<>();
    /**
     * Built once and shared by every caller of getGDBCommandClassMap.
     */
    private static final GDBCommandClassyMap classMap = new GDBCommandClassyMap();

    static {
        // Each command is constructed in this static initializer. If one constructor throws, the
        // class fails to load, and every later use of GDBMICommandDB fails with it.
        cliCommandList.add(new Backtrace());
        cliCommandList.add(new Break());
        cliCommandList.add(new Cd());
        cliCommandList.add(new Continue());
        cliCommandList.add(new Delete());
        cliCommandList.add(new Device());
        cliCommandList.add(new Halt());
        cliCommandList.add(new Help());
        cliCommandList.add(new Hwtool());
        cliCommandList.add(new Info());
        cliCommandList.add(new List());
        cliCommandList.add(new Next());
        cliCommandList.add(new Print());
        cliCommandList.add(new Program());
        cliCommandList.add(new Quit());
        cliCommandList.add(new RTWatch());
        cliCommandList.add(new Reset());
        cliCommandList.add(new RunCycles());
        cliCommandList.add(new Sleep());
        cliCommandList.add(new Step());
        cliCommandList.add(new Stim());
        cliCommandList.add(new Upload());
        cliCommandList.add(new Wait());
        cliCommandList.add(new Watch());
        cliCommandList.add(new Write());
        cliCommandList.add(new eXamine());
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes entries changes what
     * findCliCommand finds.
     */
    public static LinkedList<GDBMICommand> getCliCommandList() {
        return cliCommandList;
    }

    public static GDBCommandClassyMap getGDBCommandClassMap() {
        return classMap;
    }

    /** The command typed as name (or one of its short forms), or null if there is none. */
    public static GDBMICommand findCliCommand(String name) {
        // For example, "Q" hits the alias table and becomes "quit", while "step" has no alias and
        // stays as typed. Aliases are applied first, so an alias would hide a command whose own
        // name equals it.
        String cmdName = ALIASES.getOrDefault(name, name);
        for (GDBMICommand cmd : cliCommandList) {
            if (cmd.getName().equalsIgnoreCase(cmdName)) {
                return cmd;
            }
        }
        // runCommand treats null as an undefined command: it prints the "Try help" message and
        // returns false.
        return null;
    }

    /** The command class of that name (ignoring case), or ECommandClass.unknown. */
    public static GDBMICommand.ECommandClass findCommandClass(String name) {
        for (GDBMICommand.ECommandClass c : GDBMICommand.ECommandClass.values()) {
            // unknown is skipped, so it is never returned as a match; a name that is no class,
            // "unknown" included, falls through to the fallback below.
            if (c != GDBMICommand.ECommandClass.unknown && c.name().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return GDBMICommand.ECommandClass.unknown;
    }
}
