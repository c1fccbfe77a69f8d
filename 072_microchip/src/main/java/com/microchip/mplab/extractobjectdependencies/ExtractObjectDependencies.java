/*
 * Reads each object file named on the command line, collects the source file names recorded in its
 * symbol table, and writes them as a make-style dependency rule. main parses the options, chooses
 * where output goes (one shared file, one ".d" file per object, or standard output) and calls
 * processInstanceDocument for each readable file. processInstanceDocument calls
 * ExtractDependenciesCOFF, which makes its COFF calls in turn on one stream. Names pass through
 * clean and, for dependencies, canonizeFileName before they are written. exitCode is set to 1 for
 * a usage error, 4 when extraction fails and 2 on an I/O error.
 */
package com.microchip.mplab.extractobjectdependencies;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Stream;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.crownking.opt.util.PropertyConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ExtractObjectDependencies {

    /**
     * These flags and the output path are static state filled from the parsed options in main and
     * read later in the file loop.
     */
    private static boolean bShowHelp = false;
    private static boolean bDependencyFile = false;
    private static String outputFile = null;
    /**
     * Storage class of the symbols whose auxiliary entries carry the file names collected in
     * ExtractDependenciesCOFF.
     */
    private final static int C_FILE = 0x67;

    
    
    public static void main(String[] args) throws Anomaly, SAXException, ParserConfigurationException, IOException {
        int exitCode = 0;
        FileWriter fOutputStream = null;
        System.setProperty("crownking.stream.verbosity", "quiet");
        OptionLanguage optionLanguage = new OptionLanguage(ExtractObjectDependencies.class.getResourceAsStream("extractobjectdependencies.optionLanguage.xml"),
                null, null, null, true);
      
        optionLanguage.parse(args);
        Properties props = optionLanguage.store();

        bShowHelp = PropertyConverter.getAsBooleanElse(props, "help", false);
        bDependencyFile = PropertyConverter.getAsBooleanElse(props, "dep-file", false);
        if(!PropertyConverter.isEmpty(props, "output-file")) {
            outputFile = props.getProperty("output-file");
        }

        // An empty command line or any unmatched option prints the usage summary and sets exit
        // code 1.
        if (args.length == 0 || !optionLanguage.getUnmatchedOptions().isEmpty()) {
            for (String badOption : optionLanguage.getUnmatchedOptions()) {
                Stream.err.println("extractdependencies: Unrecognized option: `"+badOption+"'.");
            }
            Stream.out.println(optionLanguage.getUsageSummary());
            exitCode=1;

        } else {
            if (bShowHelp) {

                Stream.out.println(optionLanguage.getDetailedHelp());

            } else {

                if(bDependencyFile) {
                    bDependencyFile = true;
                }
                if(outputFile != null) {
                    // One writer shared by every file, so each rule is appended in turn; it is
                    // closed after the loop.
                    fOutputStream = new FileWriter(outputFile);

                }

            }
        }

        try {
            for (String file : optionLanguage.getFiles()) {

                // The target is taken from the path as typed, before it is made absolute, so the
                // rule keeps the user's relative form.
                String targetName = clean(file);
                // Validate Object File
                File f = new File(file);
                if(!f.isAbsolute()) {
                    // Relative paths are resolved against the working directory, for example "a.o"
                    // under "/w" becomes "/w/a.o".
                    file = System.getProperty("user.dir") + System.getProperty("file.separator") + file;
                    f = new File(file);
                }
                if(bDependencyFile) {
                    // With dep-file each object gets its own writer named after its absolute path
                    // plus ".d", such as "/w/a.o.d".
                    fOutputStream = new FileWriter(file + ".d");
                }
                // Missing or unreadable files are skipped without a message.
                if (f == null || !f.exists() || !f.canRead()) {
                    continue;
                }
                // A negative result stops processing the remaining files and sets exit code 4.
                if(processInstanceDocument(targetName, f, fOutputStream) < 0) {
                    exitCode = 4;
                    break;
                }

                if(bDependencyFile && fOutputStream != null) {
                    fOutputStream.close();
                }
            }
            if(fOutputStream != null) {
                fOutputStream.close();
            }

        } catch (IOException ioE) {
            exitCode = 2;
            ioE.printStackTrace();
            Stream.err.println(ioE);
        }
    }

    /**
     * Puts a backslash before each space not already preceded by one; "a b\ c" becomes "a\ b\ c",
     * leaving the escaped space alone.
     */
    private static String escapeSpaces(String targetName) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < targetName.length(); i++) {
            char c = targetName.charAt(i);
            if(c == ' ') {
                if(i == 0) {
                    sb.append("\\");
                } else {
                    if(targetName.charAt(i - 1) != '\\' ) {
                        sb.append("\\");
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();

    }

    /**
     * After escaping spaces, turns each backslash not followed by a space into '/', and drops a
     * trailing backslash or slash; "dir\sub\my file.o" becomes "dir/sub/my\ file.o".
     */
    public static String clean(String targetName) {
        String targetNameWithEscapedSpaces = escapeSpaces(targetName);
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < targetNameWithEscapedSpaces.length(); i++) {
            char c = targetNameWithEscapedSpaces.charAt(i);
            boolean skip = false;
            if(c == '\\') {
                if(i == targetNameWithEscapedSpaces.length() - 1) {
                    continue;
                } else if(targetNameWithEscapedSpaces.charAt(i + 1) != ' ') {
                    sb.append("/");
                    continue;
                }
            } else if(c == '/' && i == targetNameWithEscapedSpaces.length() - 1){
                continue;
            }
            sb.append(c);

        }
        return sb.toString();
    }


    /**
     * Returns the canonical path; if that lookup throws, it logs the error and returns the name
     * unchanged.
     */
    private static String canonizeFileName(String fileName){
        String canonizedFileName = fileName;
        File canonizedFile = new File(fileName);
        try {
            canonizedFileName = canonizedFile.getCanonicalPath();
        } catch (IOException ex) {
            Logger.getLogger(ExtractObjectDependencies.class.getName()).log(Level.SEVERE, null, ex);
            canonizedFileName = fileName;
        }
        return canonizedFileName;
    }


    /**
     * Returns -1 when extraction fails and 0 otherwise; a file with no dependencies writes
     * nothing.
     */
    private static int processInstanceDocument(String targetName, File f, FileWriter fOutputFile)
            throws ParserConfigurationException, IOException, SAXException {
        int nResult = 0;

        FileInputStream fStream = new FileInputStream(f);


        Vector<String> dependencies = new Vector<String>();
        String[] sPathName = null;

        nResult = ExtractDependenciesCOFF(fStream, dependencies);

        if (nResult < 0) {
            Stream.err.print("extractdependencies: Failed to extract dependencies\n");
            return -1;
        }


        if (dependencies.size() == 0) {
            return 0;
        }

        // With no file writer the rule goes to standard output.
        Writer out = fOutputFile;
        if (out == null) {
            out = new OutputStreamWriter(Stream.out);
        }
        // Produces a rule such as "a.o : \" then one tab-indented "/src/a.c \" line per
        // dependency, ended by a blank line.
        out.write(clean(targetName) + " : " + "\\\n");
        for (String dep : dependencies) {
            out.write("\t"+ clean(canonizeFileName(dep)) + " \\\n");
        }
        out.write("\n");
        out.flush();
        return 0;
    }

    /**
     * Fills dependencies with unique names in the order first seen; returns -1 for a bad header
     * and 0 otherwise.
     */
    private static int ExtractDependenciesCOFF(FileInputStream file, Vector<String> dependencies) {

        int result = -1;

        result = COFF.ReadHearder(file);
        if (result < 0) {
            Stream.err.print("extractdependencies: Invalidate COFF file header\n");
            return -1;
        }



        // Contain symbol table data after reading
        Vector<COFF.Symbol> symbolVec = new Vector<COFF.Symbol>();

        // Contain string table data after reading
        byte[] stringTable = null;

        // The string table is read before the symbol table, after the header, all from the same
        // stream.
        stringTable = COFF.ReadStringTable(file);
        COFF.ReadSymbolTable(file, symbolVec);

        // Collect the file names held in the auxiliary entries of each C_FILE symbol
        for (int i = 0; i < symbolVec.size(); ++i) {
            if (symbolVec.get(i).n_sclass == C_FILE) {
                // The auxiliary entries sit right after their symbol, at indexes i+1 through
                // i+n_numaux.
                for (int j = 1; j <= symbolVec.get(i).n_numaux; ++j) {
                    int stringTableOffset = COFF.StringTableOffset(symbolVec.get(i + j));
                    // Counts bytes from the offset up to the next NUL or the table end; with "a.c"
                    // followed by NUL at offset 4, length ends at 3.
                    int offset = stringTableOffset, length = 0;
                    if (stringTableOffset != 0) {
                        do {
                            length++;
                            offset++;
                        } while (offset < stringTable.length && stringTable[offset] != 0);
                    } else {
                        COFF.EmbeddedFileName(symbolVec.get(i + j));
                    }
                    // Check for the incorrect string table offset
                    if (stringTable.length < stringTableOffset + length) {
                        length = stringTable.length - stringTableOffset;
                    }
                    String s = new String(stringTable, stringTableOffset, length);
                    // Drops names already collected, so each file appears once.
                    if (!dependencies.contains(s)) {
                        dependencies.add(s);
                    }

                }
                // Advances past the auxiliary entries so they are not tested as symbols
                // themselves.
                i += symbolVec.get(i).n_numaux;
            }
        }

        return 0;

    }
}
