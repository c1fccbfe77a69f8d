/*
 * Implements the list command, which prints numbered lines of a source file to standard output. It
 * can print around the current line, around a given line or function, over a given range, or
 * forward or back from the previous output. setListSize takes the window size from
 * system.listsize, and a size of 0 or below prints the whole file. The static lastFirstLine and
 * lastLastLine record the last window so that a following list, list + or list - can continue from
 * it, and run clears them when the previous command was not list. The File-taking print,
 * printRange and printFunction read the file and update this record.
 */
package com.microchip.mplab.mdb.debugapi.cmd.cli;

import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdb.debugapi.GDBMICommand;
import com.microchip.mplab.mdb.debugapi.GDBMICommandBase;
import com.microchip.mplab.mdb.debugapi.completers.ArgumentCompleter;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.openide.util.Exceptions;

public class List extends GDBMICommandBase {

    private final int c_defaultListSize = 10;
    /**
     * Lines per listing for the current call, set by setListSize at the start of run. A value of 0
     * or below means the whole file.
     */
    private int printListSize;
    /**
     * First and last line of the last window printed, or -1 when there is none. Being static, they
     * are shared by all List instances and kept between calls.
     */
    private static long lastFirstLine = -1;
    private static long lastLastLine = -1;

    /**
     * Sets the help text and a flat completion tree that offers a free-form line spec, + or -.
     */
    public List() {
        cmdName = "list";
        cmdClass = GDBMICommand.ECommandClass.others;
        onlineHelp = "Print lines from a source file. By default, " + Integer.toString(c_defaultListSize) +
                " lines are printed\n";
        onlineHelp += "  list                       - ten lines around current line\n";
        onlineHelp += "  list linenum               - ten lines around given line\n";
        onlineHelp += "  list first,                - ten lines from first\n";
        onlineHelp += "  list ,last                 - ten lines up to last\n";
        onlineHelp += "  list first,last            - all lines from first to last\n";
        onlineHelp += "  list -                     - ten previous lines from last output\n";
        onlineHelp += "  list +                     - ten more lines from last output\n";
        onlineHelp += "  list function              - ten lines around the given function\n";
        onlineHelp += "  list file:linenum          - ten lines around the given line in given file\n";
        onlineHelp += "  list file:function         - ten lines around the given function in given file\n";
        onlineHelp += "  set system.listsize count  - change number of lines shown, 0 or -1 means unlimited";

        ArgumentCompleter argLines = new ArgumentCompleter(
            "",
            "[linenum | [first],[last] | function | file:[ linenum | function ] ]",
            "print lines",
            false);

        ArgumentCompleter argPlus = new ArgumentCompleter("+", "ten more lines from last output");
        ArgumentCompleter argMinus = new ArgumentCompleter("-", "ten previous lines from last output");

        baseArgument.addSuccessors(argLines, argPlus, argMinus);
    }

    @Override
    public boolean run() {
        boolean bRet = true;
        int cmdArgumentsSize = cmdArguments.size();

        CommandInterpreter cmder = CommandInterpreter.getCommandInterpreter();
        String lastCommand = cmder.getLastCommand();
        // A window is continued only across consecutive list commands. Any other command in
        // between makes the next list start again from the current line.
        if (!lastCommand.equalsIgnoreCase(this.cmdName)) {
            this.lastFirstLine = -1;
            this.lastLastLine = -1;
        }

        // get system.listsize variable for lines to print
        setListSize();

        if (cmdArgumentsSize == 0) {
            if (this.lastLastLine == -1) {
                print();
            } else if (this.printListSize <= 0) {
                print();
            } else {
                long newLastLine = this.lastLastLine + this.printListSize;
                printRange(this.lastLastLine + 1, newLastLine);
                this.lastLastLine = newLastLine;
            }
        } else if (cmdArgumentsSize == 1) {
            // at the monent only one argument can be processed
            String opt = cmdArguments.get(0);
            if (isInteger(opt)) {
                long line = Long.parseLong(opt);

                if (line < 6) {
                    line = (long) 6;
                }
                printLine(line);
            //support for list +
            } else if (opt.equals("+")) {
                if (this.lastLastLine == -1) {
                    print();
                } else if (this.printListSize <= 0) {
                    print();
                } else {
                    long newLastLine = this.lastLastLine + this.printListSize;
                    printRange(this.lastLastLine + 1, newLastLine);
                    this.lastLastLine = newLastLine;
                }
            //support for list -
            } else if (opt.equals("-")) {
                if (this.lastFirstLine == -1) {
                    print();
                } else if (this.printListSize <= 0) {
                    print();
                } else {
                    long newFirstLine = this.lastFirstLine - this.printListSize;
                    printRange(newFirstLine, this.lastFirstLine - 1 );
                    this.lastFirstLine = newFirstLine;
                }
            //support for ,lastLine option
            } else if (opt.startsWith(",")) {
                String num = opt.substring(1);
                if (isInteger(num)) {
                    long line = Long.parseLong(num);
                    printRange(line - this.printListSize + 1, line);
                } else {
                    System.out.println("Bad argument - " + opt);
                }

            } else if (opt.endsWith(",")) {
                String num = opt.substring(0, opt.length() - 1);
                if (isInteger(num)) {
                    long line = Long.parseLong(num);
                    printRange(line, line + this.printListSize - 1);
                } else {
                    System.out.println("Bad argument - " + opt);
                }
            } else if (opt.contains(",")) {
                // Splits at the first comma. Both sides must be ints, and the range is printed as
                // given, whatever the list size.
                int index = opt.indexOf(",");
                String first = opt.substring(0, index);
                String last = opt.substring(index+1, opt.length());

                if (isInteger(first) && isInteger(last)) {
                    printRange(Long.parseLong(first), Long.parseLong(last));
                } else {
                    System.out.println("Bad argument - " + opt);
                }
            } else if (opt.contains(":")) {
                // The text after the last colon is the line or function, and the text before it
                // is the file name, so a path with a drive letter is kept whole.
                int colon = opt.lastIndexOf(":");
                String fileName = opt.substring(0, colon);
                String opt2 = opt.substring(colon + 1);

                // Quotes are stripped so that a quoted name is looked up by its bare name. A null
                // path means the debugger has no file by that name.
                fileName = fileName.replaceAll("\"", "");
                String filePath = cmdDebugger.getFilePathFromName(fileName);

                if (opt2.isEmpty()) {
                    System.out.println("Bad argument - " + opt);
                } else if (filePath == null) {
                    System.out.println("File: " +fileName + " not found");
                } else {
                    File f = new File(filePath);
                    long line = -1;

                    // A part that does not parse as a number is taken as a function name in that
                    // file. A line below 6 is raised to 6, as in the plain line case.
                    try {
                        line = Long.parseLong(opt2);
                    } catch (NumberFormatException e) {
                    }

                    if (line != -1) {
                        if (line < 6) {
                            line = (long) 6;
                        }
                        print(f, line);
                    } else {
                        printFunction(f, opt2);
                    }
                }
            } else {
                // Function
                printFunction(opt);
            }
        } else {
            System.out.println("More than one argument - TODO");
        }

        return bRet;
    }

    /**
     * These four overloads read the debugger's current source line and act on its file. Only print
     * also takes that line's number as the centre.
     */
    private void print() {
        ISourceLine ln = cmdDebugger.getCurrentSourceLine();
        long lineNumber = ln.Line();
        File f = new File(ln.File());
        print(f, lineNumber);
    }

    private void printLine(long lineNumber) {
        ISourceLine ln = cmdDebugger.getCurrentSourceLine();
        File f = new File(ln.File());
        print(f, lineNumber);
    }

    private void printRange(long firstLine, long lastLine) {
        ISourceLine ln = cmdDebugger.getCurrentSourceLine();
        File f = new File(ln.File());
        printRange(f, firstLine, lastLine);
    }

    private void printFunction(String function) {
        ISourceLine ln = cmdDebugger.getCurrentSourceLine();
        File f = new File(ln.File());
        printFunction(f, function);
    }

    private void print(File f, long lineNumber) {
        FileReader fr;
        BufferedReader textReader;
        long index = 1;

        int halfSize;
        if (this.printListSize <= 0) {
            halfSize = 0;
        } else {
            halfSize = this.printListSize / 2;
        }

        if (f.isFile()) {
            try {
                fr = new FileReader(f);
                textReader = new BufferedReader(fr);

                String line = textReader.readLine();
                while(line != null) {
                    if (this.printListSize <= 0) { // print the whole file
                        System.out.println(index + "  " + line);
                    } else {
                        if (index >= (lineNumber - halfSize) && index < (lineNumber + halfSize)) {
                            System.out.println(index + "  " + line);
                        } else if (index > (lineNumber + halfSize)) {
                            break;
                        }
                    }
                    line = textReader.readLine();
                    index++;
                }

                textReader.close();
            } catch (FileNotFoundException ex) {
                System.out.println("File not foud: " + f.toString());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        this.lastFirstLine = lineNumber - halfSize;
        this.lastLastLine = lineNumber + halfSize - 1;
        if (this.printListSize <= 0) {
            this.lastFirstLine = -1;
            this.lastLastLine = -1;
        }
    }

    /**
     * Prints firstLine to lastLine inclusive, or from firstLine to the end of the file when
     * lastLine is -1, and stops reading at the first line past lastLine. The range is recorded as
     * given, not clipped to the file's length.
     */
    private void printRange(File f, long firstLine, long lastLine) {
        FileReader fr;
        BufferedReader textReader;
        long index = 1;

        if (f.isFile()) {
            try {
                fr = new FileReader(f);
                textReader = new BufferedReader(fr);

                String line = textReader.readLine();
                while(line != null) {
                    boolean printLine = false;

                    if (index >= firstLine && lastLine == -1) {
                        printLine = true;
                    } else if (index >= firstLine && index <= lastLine) {
                        printLine = true;
                    } else if (index > lastLine && lastLine != -1) {
                        break;
                    }

                    if (printLine) {
                        System.out.println(index + "  " + line);
                    }

                    line = textReader.readLine();
                    index++;
                }

                textReader.close();
            } catch (FileNotFoundException ex) {
                System.out.println("File not foud: " + f.toString());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        this.lastFirstLine = firstLine;
        this.lastLastLine = lastLine;
        if (this.printListSize <= 0) {
            this.lastFirstLine = -1;
            this.lastLastLine = -1;
        }

    }
    
    private void printFunction(File f, String function) {
        FileReader fr;
        BufferedReader textReader;
        ArrayList<String> lines;
        int line = -1;
        int index = 1;

        int halfSize;
        if (this.printListSize <= 0) {
            halfSize = 0;
        } else {
            halfSize = this.printListSize / 2;
        }

        if (f.isFile()) {
            lines = new ArrayList<String>();

            try {
                fr = new FileReader(f);
                textReader = new BufferedReader(fr);

                // index 0 is a placeholder so list positions match line numbers
                lines.add("");
                String lineText = textReader.readLine();
                while(lineText != null) {
                    lines.add(lineText);

                    // Lines containing a semicolon, such as calls and prototypes, are never taken
                    // as the definition.
                    if (lineText.contains(function) && !lineText.contains(";")) {
                        if (lineText.contains("{")) {
                            line = index;
                        } else {
                            // the opening brace may be on the following line
                            lineText = textReader.readLine();
                            if (lineText == null) {
                                break;
                            }
                            // The next line has been read ahead. Index is advanced for it, and it
                            // is added and checked at the top of the loop.
                            if (lineText.contains("{")) {
                                // line gets the declaration's number, because index has not yet
                                // been advanced for the line read ahead.
                                line = index;
                            }
                            index++;
                            continue;
                        }
                    }
                    index++;
                    lineText = textReader.readLine();
                }

                textReader.close();

                if (line == -1) {
                    System.out.println("Function " + function + " was not found");
                } else {
                    if (this.printListSize <= 0) { // print the whole file
                        int _index = 1;
                        for(String l : lines.subList(1, lines.size())) {
                            System.out.println(_index++ + "  " + l);
                        }
                    } else {
                        // The loop also stops at the end of the stored lines, so a match near the
                        // end of the file prints fewer lines.
                        for(int i = Math.max(line - halfSize, 0); i < line + halfSize && i < lines.size(); i++) {
                            System.out.println(i + "  " + lines.get(i));
                        }
                    }
                }
            } catch (FileNotFoundException ex) {
                System.out.println("File not foud: " + f.toString());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        this.lastFirstLine = line - halfSize;
        this.lastLastLine = line + halfSize - 1;
        if (this.printListSize <= 0) {
            this.lastFirstLine = -1;
            this.lastLastLine = -1;
        }
    }

    // initialize the listsize to the value of system.listsize
    protected void setListSize() {
        // A value of -1 from the interpreter becomes the default of 10. A value of 0, or any
        // negative other than -1, is kept and means the whole file.
        CommandInterpreter cmder = CommandInterpreter.getCommandInterpreter();
        int listSize = cmder.getListSize();
        
        if (listSize == -1) {
            listSize = c_defaultListSize;
        }
        
        this.printListSize = listSize;
    }
    
    /**
     * Uses Integer.parseInt, so a leading sign is accepted and numbers beyond the int range count
     * as not integers.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
