/*
 * Runs the command-line debugger shell. main reads options for the log file name, log directory
 * and log level, and applies them through MPLABLogger or system properties before calling run. run
 * builds a CommandInterpreter and a JLine reader that uses the interpreter's completer. It can run
 * a command file first, whose status decides whether the interactive loop starts. The value run
 * returns becomes the process exit status.
 */
package com.microchip.mplab.mdb.debugcommands;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdb.debugapi.CommandInterpreter;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.jline.reader.Completer;
import org.jline.reader.EndOfFileException;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.MaskingCallback;
import org.jline.reader.impl.DefaultParser;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;

public class Main {

    public static void main(String[] args) throws IOException {

        Main main = new Main();
        String commandFile = "";
        String logDir = "", logName = "", logLevel = "";

        System.setProperty("crownking.stream.verbosity", "very-quiet");

        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                String opt = args[i];
                if (opt.equals("-f") || opt.equals("--file-name")) {
                    // ++i consumes the value token. If the option is last, arg is "" and the field
                    // stays empty. A following token that starts with "-" is consumed but ignored.
                    // For example, "-f -d x" leaves logName empty and skips "-d", so "x" is then
                    // read as the command file.
                    String arg = ++i < args.length ? args[i] : "";
                    if (!arg.startsWith("-")) {
                        logName = arg;
                    }
                    continue;
                } 
                if(opt.equals("-d") || opt.equals("--log-dir")) {
                    String arg = ++i < args.length ? args[i] : "";
                    if(!arg.startsWith("-")) {
                        logDir = arg;
                    }
                    continue;
                } 
                
                if(opt.equals("-l") || opt.equals("--log-level")) {
                    String arg = ++i < args.length ? args[i] : "";
                    if(!arg.startsWith("-")) {
                        logLevel = arg;
                    }
                    continue;
                }
                
                if(opt.equals("-h") || opt.equals("--help")) {
                    String helpText = "\nUsage: mdb [options] [commandFile]\n" +
                            "Options:\n" +
                            "  -h, --help                 Show this help dialog\n" +
                            "  -f, --file-name fileName   Set the name of the log file, defaults to \"MPLABXlog.xml\"\n" +
                            "  -d, --log-dir   directory  Set the log output directory, defaults to system TEMP directory\n" +
                            "  -l, --log-level logLevel   Set the log level, defaults to INFO\n" +
                            "\n" +
                            "  Log Level options:\n" +
                            "    OFF\n" +
                            "    SEVERE \n" +
                            "    WARNING \n" +
                            "    INFO -- default\n" +
                            "    CONFIG \n" +
                            "    FINE \n" +
                            "    FINER \n" +
                            "    FINEST \n" +
                            "    ALL \n";
                    
                    System.out.println(helpText);
                    System.exit(0);
                }
                
                // The first bare argument is taken as the command file and ends parsing, so later
                // arguments are ignored. For example, in "mdb cmds.txt -h" the help is never
                // shown.
                if (!opt.startsWith("-")) {
                    commandFile = opt;
                    break;
                }
                
                // Any other token starting with "-" is rejected, and the process exits with status
                // 1 before any logging setup.
                System.out.println("Unknown option: " + opt);
                System.exit(1);
            }
        }
        
        // if the log file name is given, use it as full path to log file
        if(!logName.equals("")) {
            String path;
            // A file name with no -d goes under the system temp directory. For example, "-f
            // run.xml" gives tmpdir + separator + "run.xml".
            if(logDir.equals("")) {
                path = System.getProperty("java.io.tmpdir");
            } else {
                path = logDir;
            }
            MPLABLogger.setLogFileName(path + File.separatorChar + logName);
        } else { // if no log file given use default name with given or default log directory
            if(logDir.equals("")) {
                // if no path nor filename given, just give default path to mplab logger
                System.setProperty("mplablogger.dir", System.getProperty("java.io.tmpdir"));
            } else { // otherwise, use given path as the log directory
                System.setProperty("mplablogger.dir", logDir);
            }
        }
        
        // next set the log level if one is given
        if(!logLevel.equals("")) {
            // Names match case-insensitively. An unrecognised name matches no branch, so the
            // logger level is left as it was and no message is shown.
            if(logLevel.equalsIgnoreCase("off")) {
                MPLABLogger.setLogLevel(Level.OFF);
            } else 
            if(logLevel.equalsIgnoreCase("severe")) {
                MPLABLogger.setLogLevel(Level.SEVERE);
            } else 
            if(logLevel.equalsIgnoreCase("warning")) {
                MPLABLogger.setLogLevel(Level.WARNING);
            } else 
            if(logLevel.equalsIgnoreCase("info")) {
                MPLABLogger.setLogLevel(Level.INFO);
            } else 
            if(logLevel.equalsIgnoreCase("config")) {
                MPLABLogger.setLogLevel(Level.CONFIG);
            } else 
            if(logLevel.equalsIgnoreCase("fine")) {
                MPLABLogger.setLogLevel(Level.FINE);
            } else 
            if(logLevel.equalsIgnoreCase("finer")) {
                MPLABLogger.setLogLevel(Level.FINER);
            } else 
            if(logLevel.equalsIgnoreCase("finest")) {
                MPLABLogger.setLogLevel(Level.FINEST); 
            } else 
            if(logLevel.equalsIgnoreCase("all")) {
                MPLABLogger.setLogLevel(Level.ALL);
            }
        }

        // return process result to calling shell
        // 0: normal termination, negative: error occurred
        int ret = main.run(commandFile);
        // The status from run is passed to the shell: negative when the command file failed,
        // otherwise 0.
        System.exit(ret);
    }

    /**
     * Returns the command file's status if it is negative. Every other path, whether quit after
     * the file or the end of the interactive loop, returns 0.
     */
    int run(String commandFile) throws IOException {

        String cmdline;
        String previousCmdline = "";

        CommandInterpreter cmdInterpreter = new CommandInterpreter();

        // Take the completer from the command interpreter
        Completer completer = cmdInterpreter.getCompleter();
        // Disable escape characters
        char[] escapeCharacters = {};

        DefaultParser parser = new DefaultParser();

        // With an empty escape set, the parser does not treat backslashes as escapes, so text such
        // as Windows paths reaches the interpreter unchanged.
        parser.setEscapeChars(escapeCharacters);

        TerminalBuilder builder = TerminalBuilder.builder();
        Terminal terminal = builder.build();

        LineReader reader
                = LineReaderBuilder.builder()
                        .terminal(terminal)
                        .completer(completer)
                        .parser(parser)
                        .build();

        boolean quitAfterCommandFile = false;

        // Command file status: a negative value aborts with that value, 0 means quit once the file
        // is done, and a positive value goes on to the interactive prompt.
        if (commandFile.length() > 0) {
            int status = cmdInterpreter.ProcessCommandFile(commandFile);
            if (status < 0) {
                return status;
            } else if (status == 0) { // status 0: quit after the command file
                quitAfterCommandFile = true;
            }
        }

        while (!quitAfterCommandFile) {
            String rightPrompt = "?";
            String prompt = ">";

            try {
                // No mask callback and no buffer are given, so input is echoed normally and each
                // prompt starts with an empty line.
                cmdline = reader.readLine(prompt, rightPrompt, (MaskingCallback) null, null);
            } catch (EndOfFileException e) {
                // End of input (Ctrl-D or the end of piped input) quits like "quit".
                cmdInterpreter.runCommand("quit");
                break;
            }
            // An empty line repeats the last command and echoes it. Before any command has run,
            // previousCmdline is "", so an empty line just passes "" to the interpreter.
            if (cmdline.length() == 0) {
                cmdline = previousCmdline;
                System.out.println(cmdline);
            }

            cmdInterpreter.runCommand(cmdline);
            MPLABLogger.mplog.log(Level.INFO, "Command executed:{0}", cmdline);

            // runCommand has already handled the quit command before this test, so breaking here
            // only ends the loop. Only commands other than quit are remembered for repeating.
            if ((cmdline.trim().compareToIgnoreCase("quit") == 0) || (cmdline.trim().compareToIgnoreCase("q") == 0)) {
                break;
            } else {
                previousCmdline = cmdline;
            }
        }
        return 0;
    }
}
