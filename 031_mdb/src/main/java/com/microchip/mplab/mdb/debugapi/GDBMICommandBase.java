package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;

import java.util.LinkedList;

import org.jline.reader.Completer;

/**
 * Base of the commands: holds the name, class and help text a command sets in its constructor,
 * the arguments of the current run, the debugger and output stream the interpreter hands in, and
 * the result description printed after the run.
 */
public abstract class GDBMICommandBase implements GDBMICommand {

    protected String cmdName = "";
    /**
     * A command that keeps unknown is run without the device and tool check.
     */
    protected GDBMICommand.ECommandClass cmdClass = GDBMICommand.ECommandClass.unknown;
    protected String onlineHelp = "";
    /**
     * Both "" and null mean nothing is printed after the run.
     */
    protected String exeResultDescription = "";
    /**
     * Filled anew for each run; reset clears it because the instance is reused.
     */
    protected LinkedList<String> cmdArguments = new LinkedList<>();
    protected CmdDebugger cmdDebugger = null;
    protected IOOutputStream outputStream = null;
    /** Completer of word 0 (the command name); commands add the completers of their arguments as its successors. */
    protected ArgumentCompleter baseArgument = new ArgumentCompleter();

    @Override
    public String getName() {
        return cmdName;
    }

    @Override
    public GDBMICommand.ECommandClass getCommandClass() {
        return cmdClass;
    }

    @Override
    public String getOnlineHelp() {
        return onlineHelp;
    }

    @Override
    public String getResultDescription() {
        return exeResultDescription;
    }

    public void setResultDescription(String description) {
        exeResultDescription = description;
    }

    @Override
    public void addArgument(String argument) {
        cmdArguments.add(argument);
    }

    @Override
    public void reset() {
        cmdArguments.clear();
        // Only the arguments and the result are cleared, so other fields a command keeps survive
        // to its next run.
        exeResultDescription = "";
    }

    @Override
    public void setCmdDebugger(CmdDebugger cmdDebugger) {
        this.cmdDebugger = cmdDebugger;
    }

    @Override
    public void setOutputStream(IOOutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public Completer getCompleter() {
        return baseArgument;
    }

    protected void setInvalidParamterError() {
        // The name is lower-cased for the hint: a command named "Break" suggests help break.
        exeResultDescription = "Invalid parameter(s). Type \"help " + cmdName.toLowerCase() + "\" for the usage of the command.";
    }

    protected void writeToOutputStream(String text) {
        // Falls back to the console when no stream was handed in yet, as for a command used
        // outside the interpreter.
        if (outputStream != null) {
            outputStream.println(text);
        } else {
            System.out.println(text);
        }
    }

    @Override
    public abstract boolean run();
}
