package com.microchip.mplab.mdb.debugapi;

import com.microchip.mplab.mdb.debugapi.completers.CommandCompleter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import org.jline.reader.Completer;

import static com.microchip.mplab.logger.MPLABLogger.mplog;

/**
 * Reads command lines, finds the command by the first word (GDBMICommandDB) and runs it on the
 * remaining words with the one CmdDebugger of the session, then prints the command's result
 * description. "set name value" is handled here: "system.*" names are settings of the
 * interpreter, other names are properties of mdb or of the debug tool.
 */
public class CommandInterpreter {

    /**
     * Each constructor overwrites this, so getCommandInterpreter returns the interpreter built
     * last.
     */
    private static CommandInterpreter commandInterpreter = null;

    private final IOOutputStream outputStream;
    private final CmdDebugger cmdDebugger;
    private GDBMICommand lastGDBMICommand = null;
    private String lastCommand = "";
    /** system.listsize; -1 means the default of the list command. */
    private int listSize = -1;
    /** system.disableerrormsg: answer the tool's questions without asking. */
    private boolean disableErrorMsg = false;

    public CommandInterpreter() {
        this(new IOOutputStream(System.out));
    }

    public CommandInterpreter(IOOutputStream outputStream) {
        this.outputStream = outputStream;
        this.cmdDebugger = new CmdDebugger("", outputStream);
        commandInterpreter = this;
    }

    /** The interpreter created last, or null if none was created. */
    public static CommandInterpreter getCommandInterpreter() {
        return commandInterpreter;
    }

    public CmdDebugger getCmdDebugger() {
        return cmdDebugger;
    }

    private void initCommand(GDBMICommand cmd) {
        cmd.setCmdDebugger(cmdDebugger);
        cmd.setOutputStream(outputStream);
    }

    /** Completer of the command names and, through each command, of its arguments. */
    public Completer getCompleter() {
        // initCommand is handed over; it is the same step runCommand takes before a run, binding a
        // command to this session's debugger and stream.
        return new CommandCompleter(GDBMICommandDB.getCliCommandList(), this::initCommand);
    }

    /**
     * Runs one command line. Returns the command's result; false for an unknown command or a
     * command that failed.
     */
    public boolean runCommand(String cmdline) {
        ArrayList<String> words = splitCommandLine(cmdline);
        // A null, empty or all-blank line runs nothing, returns true and leaves lastCommand as it
        // was.
        if (words.isEmpty()) {
            return true;
        }
        String name = words.get(0);
        if (name.equalsIgnoreCase("set")) {
            // set has no command object, so the last command object is cleared rather than left
            // pointing at the one before.
            lastGDBMICommand = null;
            lastCommand = name;
            return runSet(words);
        }
        GDBMICommand cmd = GDBMICommandDB.findCliCommand(name);
        // Stored even when null, so after an unknown name getLastGDBMICommand returns null.
        lastGDBMICommand = cmd;
        if (cmd == null) {
            lastCommand = name;
            outputStream.println(String.format("Undefined command: \"%s\". Try \"help\".", name));
            return false;
        }

        // The command instances are shared across runs, so reset must come before the arguments
        // are added. Otherwise the words and result text of the previous run would remain.
        initCommand(cmd);
        cmd.reset();
        for (int i = 1; i < words.size(); i++) {
            cmd.addArgument(words.get(i));
        }

        boolean bRet = false;
        // The check runs after the arguments are added but before run. When it fails the command
        // is not run and bRet stays false.
        String precondition = checkPrecondition(cmd);
        if (precondition != null) {
            // The message goes into the result description, so it is printed once, below, like any
            // other result.
            if (cmd instanceof GDBMICommandBase) {
                ((GDBMICommandBase) cmd).setResultDescription(precondition);
            } else {
                outputStream.println(precondition);
            }
        } else {
            try {
                // LinkageError is caught too, so a missing class or native library reports a
                // failed command instead of ending the session.
                bRet = cmd.run();
            } catch (Exception | LinkageError e) {
                // The reason is shown, the stack trace goes to the log only.
                mplog.log(Level.FINE, "Command failed: " + cmdline, e);
                String msg;
                if (e instanceof NullPointerException) {
                    // Mostly a command that needs a device and a connected tool not set yet.
                    msg = "not available (is the device set with 'device' and the tool with 'hwtool'?)";
                } else {
                    // Falls back to the exception's class name when it carries no message.
                    msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                }
                if (cmd instanceof GDBMICommandBase) {
                    ((GDBMICommandBase) cmd).setResultDescription(cmd.getName() + ": " + msg);
                } else {
                    outputStream.println(cmd.getName() + ": " + msg);
                }
                bRet = false;
            }
        }
        // Set after the run, so a command sees the command run before it.
        lastCommand = cmd.getName();

        // Printed on every path, including a failed precondition or a caught exception.
        String result = cmd.getResultDescription();
        if (result != null && !result.isEmpty()) {
            outputStream.println(result);
        }
        return bRet;
    }

    /**
     * Commands that work on the target need a device (the device command) and a connected tool
     * (the hwtool command). Returns the message to show, or null when the command may run.
     */
    private String checkPrecondition(GDBMICommand cmd) {
        // Only these five classes are checked; commands of the other classes always run without a
        // device or tool. The device check comes first, so with neither set only the device
        // message is shown.
        switch (cmd.getCommandClass()) {
            case running:
            case data:
            case breakpoints:
            case stack:
            case programming:
                if (cmdDebugger.getAssembly() == null) {
                    return "The device must be set with the Device command before '" + cmd.getName().toLowerCase() + "' can be used.";
                }
                if (!cmdDebugger.isConnected()) {
                    return "The debug tool must be set with the Hwtool command before '" + cmd.getName().toLowerCase() + "' can be used.";
                }
                return null;
            default:
                return null;
        }
    }

    /** set name value: interpreter settings (system.*), mdb properties, or tool properties. */
    private boolean runSet(ArrayList<String> words) {
        if (words.size() < 2) {
            outputStream.println("Usage: set propertyName value");
            return false;
        }
        String name = words.get(1);
        // Words from the third on are joined with single blanks, so runs of blanks collapse: "set
        // a  b   c" stores "b c". A missing value gives "".
        String value = words.size() > 2 ? String.join(" ", words.subList(2, words.size())) : "";
        if (name.equalsIgnoreCase("system.listsize")) {
            try {
                // On a bad number listSize keeps its old value; negative numbers are accepted as
                // they are.
                listSize = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                outputStream.println("Invalid value for system.listsize: " + value);
                return false;
            }
            return true;
        }
        if (name.equalsIgnoreCase("system.disableerrormsg")) {
            // Any value other than "true" (ignoring case) turns the setting off.
            disableErrorMsg = Boolean.parseBoolean(value.trim());
            return true;
        }
        // mdb properties are accepted without a device; only tool properties need one.
        if (cmdDebugger.isValidSpecificProperty(name)) {
            cmdDebugger.addMdbSpecificProperty(name, value);
            return true;
        }
        if (cmdDebugger.getAssembly() == null) {
            outputStream.println("The device must be set with the Device command before a property can be set.");
            return false;
        }
        // The tool's first property starts its set (hwtool carries a set made before it over).
        Properties props = cmdDebugger.getToolProperties();
        if (props == null) {
            props = new Properties();
        }
        // A second set of the same name replaces its value.
        props.setProperty(name, value);
        cmdDebugger.SetToolProperties(props);
        return true;
    }

    /**
     * Runs the commands of a file, one a line, to its end; empty lines and lines starting with
     * '#' are skipped. Returns 0 when the file quit the debugger, 1 when it ran to its end (the
     * caller goes on interactively), -1 when the file could not be read.
     */
    public int ProcessCommandFile(String commandFile) {
        // FileReader reads with the platform's default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(commandFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String cmdline = line.trim();
                if (cmdline.isEmpty() || cmdline.startsWith("#")) {
                    continue;
                }
                // The result is not checked, so a failing line does not stop the file.
                runCommand(cmdline);
                mplog.log(Level.INFO, "Command executed:{0}", cmdline);
                // Compares the whole trimmed line, so only a bare quit or q returns 0; the quit
                // command itself already ran above.
                if (cmdline.equalsIgnoreCase("quit") || cmdline.equalsIgnoreCase("q")) {
                    return 0;
                }
            }
            return 1;
        } catch (IOException e) {
            outputStream.println("Cannot read command file " + commandFile + ": " + e.getMessage());
            return -1;
        }
    }

    /** The name of the command run before (the one running now, if called from a command). */
    public String getLastCommand() {
        return lastCommand;
    }

    public GDBMICommand getLastGDBMICommand() {
        return lastGDBMICommand;
    }

    public int getListSize() {
        return listSize;
    }

    public boolean DisableErrorMsg() {
        return disableErrorMsg;
    }

    /**
     * Splits at blanks; a part in double quotes stays one word, quotes kept (commands taking
     * paths remove them).
     */
    static ArrayList<String> splitCommandLine(String cmdline) {
        // A null line gives an empty list.
        ArrayList<String> words = new ArrayList<>();
        if (cmdline == null) {
            return words;
        }
        StringBuilder word = new StringBuilder();
        boolean inQuotes = false;
        boolean inWord = false;
        for (int i = 0; i < cmdline.length(); i++) {
            char c = cmdline.charAt(i);
            // Example: break "my dir/a.c" 12 gives [break, "my dir/a.c", 12]. A quote inside a
            // word joins with it (a"b c" is one word), and an unclosed quote runs to the end of
            // the line.
            if (c == '"') {
                inQuotes = !inQuotes;
                word.append(c);
                inWord = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
