/*
 * Probes a compiler for its predefined macros, include search paths and built-in functions by
 * running it on an empty temporary C source with the project's own options plus query flags. Each
 * public read method checks its input and gets the shared mock file. It then tokenizes the user
 * options, removes temp-keeping options, orders the arguments for the compiler family, runs the
 * process in the system temp folder and parses stdout or stderr into a list. The mock file and
 * temp folder are cached in static fields that only the synchronized read methods reach, so probes
 * run one at a time.
 */
package com.microchip.mplab.nbide.embedded.api;

import com.microchip.mplab.logger.MPLABLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openide.util.Exceptions;
import org.openide.util.Utilities;

public class CompilerCmdParser {

    //core tasks for this class:
    //1) Extract pre-defined pre-processor macros for the configuration, compiler, options, etc
    //2) Extract the include search paths of the compiler
    //3) Extract list of all built-in functions predefined by the compiler for the configuration, compiler, options, etc
    
    private static final String COMPILER_MACRO_OUTPUT_START = "#define ";
    private static final String COMPILER_BUILTINS_GENERATOR_ARGUMENTS = "-mprint-builtins";
    /**
     * Split into "-dM" and "-E" by parseCommandLineArgument; a GCC-style driver then only
     * preprocesses and prints each macro defined at the end as one "#define" line.
     */
    private static final String COMPILER_MACRO_GENERATOR_ARGUMENTS = "-dM -E";
    /**
     * -Wp,-v hands -v to the preprocessor, which prints its search directories to stderr; that is
     * why readCompilerIncludePaths reads getError instead of getOutput.
     */
    private static final String COMPILER_INCLUDE_PATH_GENERATOR_ARGUMENTS = "-Wp,-v -E";
    /**
     * parseXC8CompilerMacrosOutput takes the first output line containing this text, trailing
     * space included, as the command line to pull -D options from.
     */
    private static final String XC8_PREAMBLE = "cpp ";
    private static final String COMPILER_XC8_MACRO_GENERATOR_ARGUMENTS = "--pre -v";

    /**
     * Used as prefixes, not whole options: stripSaveTemps drops any user option that starts with
     * one, e.g. "-save-temps=obj".
     */
    private static final String SAVE_TEMPS_GCC = "-save-temps";
    private static final String SAVE_TEMPS_XC8 = "--nodel";
    private static final String MOCK_C_FILE_NAME = "MockCFile";
    private static final String MOCK_C_FILE_EXTENSION = ".c";
    
    /**
     * Lazily set and kept for the life of the JVM; reached only through getTempFolder and
     * maybeCreateTempFile, whose callers all run under the class lock of the synchronized read
     * methods.
     */
    private static File TEMP_FOLDER;
    private static File MOCK_FILE;
    
    /**
     * Returns each macro as the text after "#define ", name and value together. The list is empty
     * when no mock file can be made or stdout is empty; an exception comes only for a null or
     * empty compiler path or null arguments.
     */
    public synchronized static List<String> readCompilerMacros(String compilerAddress, String arguments, File currentDir)  throws Exception{
        
        if(compilerAddress == null|| compilerAddress.isEmpty() || arguments == null){
            throw new Exception("Null argument!");
        }
        
        File mockedCFile = maybeCreateTempFile(currentDir);
        List<String> macros = new ArrayList<>();
        
        if(mockedCFile == null) {
            MPLABLogger.mplog.severe("LTUtils.readCompilerMacros: Cannot create a mocked C file inside temp folder or project folder! Dynamic parsing is now disabled!");
            return macros;
        }
        
        // For GCC the final order is mock file, query flags, user options, e.g. arguments "-O1"
        // give [/tmp/MockCFile1.c, -dM, -E, -O1].
        List<String> baseOptions = parseCommandLineArgument(arguments);       
        stripSaveTemps(baseOptions, SAVE_TEMPS_GCC);
        List<String> macroGeneratorArgs = parseCommandLineArgument(COMPILER_MACRO_GENERATOR_ARGUMENTS);
        String[] argumentArray = setupCmdOptions(mockedCFile.getAbsolutePath(), macroGeneratorArgs, baseOptions, false);
        
        ProcessResult result = MCHPProcessUtils.simpleExecute(compilerAddress,
                                                              argumentArray,
                                                              getTempFolder());
        
        List<String> output = result.getOutput();
        if (output != null && !output.isEmpty()) {
            macros = parseXCGCCCompilerMacrosOutput(output);
        }else{
            MPLABLogger.mplog.severe("LTUtils.readCompilerMacros: No macros have ben detected!");
        }
        
        return macros;
    }
    
     /**
      * Same flow as readCompilerMacros, but the paths come from stderr, where the preprocessor
      * writes its search list; stdout is ignored.
      */
     public synchronized static List<String> readCompilerIncludePaths(String compilerAddress, String arguments, File currentDir)  throws Exception{
        
        if(compilerAddress == null|| compilerAddress.isEmpty() || arguments == null){
            throw new Exception("Null argument!");
        }
        
        File mockedCFile = maybeCreateTempFile(currentDir);
        List<String> macros = new ArrayList<>();
        
        if(mockedCFile == null) {
            MPLABLogger.mplog.severe("LTUtils.readCompilerIncludePaths: Cannot create a mocked C file inside temp folder or project folder! Dynamic parsing is now disabled!");
            return macros;
        }
        
        List<String> baseOptions = parseCommandLineArgument(arguments);       
        stripSaveTemps(baseOptions, SAVE_TEMPS_GCC);
        List<String> macroGeneratorArgs = parseCommandLineArgument(COMPILER_INCLUDE_PATH_GENERATOR_ARGUMENTS);
        String[] argumentArray = setupCmdOptions(mockedCFile.getAbsolutePath(), macroGeneratorArgs, baseOptions, false);
        
        ProcessResult result = MCHPProcessUtils.simpleExecute(compilerAddress,
                                                              argumentArray,
                                                              getTempFolder());
        
        List<String> output = result.getError();
        if (output != null && !output.isEmpty()) {
            macros = parseCompilerIncludePathsOutput(output);
        }else{
            MPLABLogger.mplog.severe("LTUtils.readCompilerIncludePaths: No paths have ben detected!");
        }
        
        return macros;
    }
     
    /**
     * Keeps the lines between the last "#include" header seen before "End of search" and that end
     * line. E.g. for [#include "..." search starts here:, #include <...> search starts here:, "
     * /usr/include", End of search list.] first ends as 1 and second as 3, so only "/usr/include"
     * is examined and directories listed under the quote header are not kept.
     */
    private static List<String> parseCompilerIncludePathsOutput(List<String> output) throws IOException {
        
        ArrayList<String> list = new ArrayList<>();
        
        //read output in parts, filter start and end before adding to list and done
        int first = -1;
        int second = -1;
        for(String s : output){
            
            if(s == null){
                continue;
            }
            
            // Not trimmed, unlike the end marker, so a header must start at the first column; each
            // later header moves first forward.
            if(s.startsWith("#include")){
                first = output.indexOf(s);
            }
            
            if(s.trim().startsWith("End of search")){
                second = output.indexOf(s);
                break;
            }
        }
        
        if(first != -1 && second != -1){
            List<String> relevant = output.subList(first + 1, second);
            for(String s: relevant){
                if(s == null){
                    continue;
                }
                File f = new File(s.trim());
                //only paths that exist are kept
                if(f.exists()){
                    // The canonical form resolves ".", ".." and symbolic links, so one directory
                    // written two ways becomes the same string; repeated entries are still kept.
                    list.add(f.getCanonicalPath());
                }
            }
        }
            
        return list;
    }
    
    /**
     * Runs the driver with -mprint-builtins and keeps every stdout line verbatim, one entry per
     * line, without parsing; stderr is not read.
     */
    public synchronized static List<String> readCompilerBuiltinFunctions(String compilerAddress, String arguments, File currentDir) throws Exception {
        if(compilerAddress == null|| compilerAddress.isEmpty() || arguments == null){
            throw new Exception("Null argument!");
        }
        File mockedCFile = maybeCreateTempFile(currentDir);
        List<String> builtinFunctions = new ArrayList<>();
        if(mockedCFile == null){
            MPLABLogger.mplog.severe("LTUtils.readCompilerMacros: Cannot create a mocked C file inside temp folder or project folder! Dynamic parsing is now disabled!");
            return builtinFunctions;
        }
        
        List<String> baseOptions = parseCommandLineArgument(arguments);
        stripSaveTemps(baseOptions, SAVE_TEMPS_GCC);
        List<String> builtinsGeneratorArgs = parseCommandLineArgument(COMPILER_BUILTINS_GENERATOR_ARGUMENTS);
        String[] argumentArray = setupCmdOptions(mockedCFile.getAbsolutePath(), builtinsGeneratorArgs, baseOptions, false);
        ProcessResult result = MCHPProcessUtils.simpleExecute(compilerAddress, argumentArray, getTempFolder());
        List<String> output = result.getOutput();
        if(output != null && !output.isEmpty()){
            builtinFunctions.addAll(output);
        }
        else{
            MPLABLogger.mplog.severe("LTUtils.readCompilerMacros: No builtin functions have ben detected!");
        }
        return builtinFunctions;
    }
 
    /**
     * XC8 variant: strips "--nodel" prefixes instead of "-save-temps", puts the query flags first
     * and the mock file last, and runs through executeCommand, which on Windows passes the
     * arguments in a response file.
     */
    public synchronized static List<String> readXC8CompilerMacros(String compilerAddress, String arguments, File currentDir) throws Exception {
        
        if(compilerAddress == null|| compilerAddress.isEmpty() || arguments == null){
            throw new Exception("Null argument!");
        }
        
        File mockedCFile = maybeCreateTempFile(currentDir);
        List<String> macros = new ArrayList<>();
        
        if(mockedCFile == null) {
            MPLABLogger.mplog.severe("LTUtils.readXC8CompilerMacros: Cannot create a mocked C file inside temp folder or project folder! Dynamic parsing is now disabled!");
            return macros;
        }
        List<String> baseOptions = parseCommandLineArgument(arguments);       
        stripSaveTemps(baseOptions, SAVE_TEMPS_XC8);
        List<String> macroGeneratorArgs = parseCommandLineArgument(COMPILER_XC8_MACRO_GENERATOR_ARGUMENTS);
        String[] argumentArray = setupCmdOptions(mockedCFile.getAbsolutePath(), macroGeneratorArgs, baseOptions, true);
        ProcessResult result = executeCommand(compilerAddress, argumentArray, getTempFolder());
        List<String> output = result.getOutput();
        if (output != null && !output.isEmpty()) {
            macros = parseXC8CompilerMacrosOutput(output);
        }else{
            MPLABLogger.mplog.severe("LTUtils.readXC8CompilerMacros: No macros have ben detected!");
        }
        return macros;
    }
    
    /**
     * The arguments are neither checked nor used, so even null input returns an empty list without
     * an exception.
     */
    public synchronized static List<String> readXC8CompilerBuiltinFunctions(String compilerAddress, String arguments, File currentDir) throws Exception {
        List<String> macros = new ArrayList<>();
        //xc8 builtin functions are not queried: always an empty list
        return macros;
    }
    
    /**
     * Splits on "\n" only, so a "\r\n" ending leaves a trailing "\r" on each line; empty lines are
     * dropped, e.g. "a\n\nb" gives [a, b], and null or empty input gives an empty list.
     */
    public static List<String> getLinesFromCompilerOutput(String output){
        final List<String> lines = new ArrayList<>();        
        if(null == output || output.isEmpty()){
            return lines;
        }
        String[] lineMatches = output.split("\\n");
        for(String match : lineMatches){
            if(match == null || match.isEmpty()){
                continue;
            }
            lines.add(match);
        }
        return lines;
    }

    /**
     * Only the first line containing "cpp " is used. Each match of -D.+?\s runs lazily from -D to
     * the first whitespace and loses its two-character prefix, e.g. "cpp -DFOO=1 -D__XC8 x.c"
     * yields FOO=1 and __XC8; a -D option at the very end of the line, with no whitespace after
     * it, is not matched.
     */
    public static List<String> parseXC8CompilerMacrosOutput(List<String> lines) {       
        List<String> macros = new ArrayList<>();
        List<String> relevant = new ArrayList<>();
        for(String s : lines){
            if(s.contains(XC8_PREAMBLE)){
                relevant.add(s);
            }
        }
        if(relevant.size() >= 1 ){
            String toParse = relevant.get(0);
            String regex = "-D.+?\\s";
            Matcher m = Pattern.compile(regex).matcher(toParse);
            while(m.find()){
                String match = m.group();
                match = match.substring(2, match.indexOf(" "));
                macros.add(match);
            }
        }        
        return macros;
    }
    
    /**
     * Removes as many characters as "#define " has (eight) from the front of each trimmed line,
     * e.g. "#define __XC16 1" becomes "__XC16 1"; a line of exactly eight characters gives an
     * empty string and is skipped.
     */
    public static List<String> parseXCGCCCompilerMacrosOutput(List<String> output){
        List<String> macros = new ArrayList<>();
        
        for(String res : output){
            String trimmed = res.trim();
            int startIndex = COMPILER_MACRO_OUTPUT_START.length();
            if(startIndex > -1){
                String macro = trimmed.substring(startIndex);
                if(macro.length() > 0){
                    macros.add(macro);
                }
            }
        }
        return macros;
    }
    
    /**
     * Finds the system temp directory as the parent of a throwaway temp file, deleted right away;
     * on IOException the stack trace is printed, the field stays null and the next call tries
     * again.
     */
    private static File getTempFolder(){
        if(TEMP_FOLDER == null){
            try {
                File temp = File.createTempFile("Del", "del");
                TEMP_FOLDER = temp.getParentFile();
                temp.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return TEMP_FOLDER;
    }
    
    /**
     * Creates one empty .c file, first in the default temp directory, then in currentDir if that
     * fails, and reuses it on every later call, so currentDir matters only for the first
     * successful call. It is deleted at JVM exit; null means both attempts failed.
     */
    private static File maybeCreateTempFile(File currentDir){
        if(MOCK_FILE == null){
            try{
                MOCK_FILE = File.createTempFile(MOCK_C_FILE_NAME, MOCK_C_FILE_EXTENSION);
                if(null != MOCK_FILE){
                    MOCK_FILE.deleteOnExit();
                }
            }
            catch(Exception e){
                try{
                    MOCK_FILE = File.createTempFile(MOCK_C_FILE_NAME, MOCK_C_FILE_EXTENSION, currentDir);
                    if(null != MOCK_FILE){
                        MOCK_FILE.deleteOnExit();
                    }
                }catch(Exception f){
                    // ignore
                }
            }
        }
        return MOCK_FILE;
    }

    /**
     * On Windows, detected by "win" anywhere in os.name in any case, writes all arguments on one
     * line of a temp response file and passes only "@" plus its name. Elsewhere, or when no file
     * could be made, the arguments go straight to the process.
     */
    private static ProcessResult executeCommand(String compilerAddress, String[] argumentArray, File baseFolder) throws Exception {
        
        File responseFile = null;
        String os = System.getProperty("os.name");
        if(os!= null && (os.toLowerCase().indexOf("win") >= 0)){
            
            //try to create the file in the temp folder
            try{                
                responseFile = File.createTempFile("response", ".file");
            }catch(Exception e){
                //file was not created => create another one in the base folder
                try{
                    responseFile = File.createTempFile("response", ".file", baseFolder);
                }catch(Exception f){}
            }
            if(responseFile != null && responseFile.exists()){
                BufferedWriter writer = new BufferedWriter(new FileWriter(responseFile));
                for(String arg : argumentArray){
                    // An argument with a space but no double quote is wrapped in quotes to stay
                    // one token, e.g. C:\My Dir\x.c becomes "C:\My Dir\x.c".
                    if(arg.contains(" ") && !arg.contains("\"")){
                        arg = "\"" + arg + "\"";
                    }
                    writer.write(arg + " ");
                }
                writer.newLine();
                writer.flush();
                writer.close();
                // Only the bare name is passed, so it must resolve against the process directory;
                // that holds when baseFolder is the default temp directory, as
                // readXC8CompilerMacros passes, since the file is created there or in baseFolder.
                argumentArray = new String[]{"@" + responseFile.getName()};
            }
        }
        ProcessResult result = MCHPProcessUtils.simpleExecute(compilerAddress, argumentArray, baseFolder);
        
        if(responseFile != null && responseFile.exists()){
            responseFile.delete();
        }
        return result;
    }

    /**
     * Quote stripping on Unix runs before postProcessArgArray, so [-I, "/a b"] ends as the single
     * argument -I/a b without quotes.
     */
    private static String[] setupCmdOptions(String mockedCFileAddress, List<String> generatorArgs, List<String> baseCmdOptions, boolean isXC8) {
        List<String> options = new ArrayList<>();
        if(isXC8){
            options.addAll(generatorArgs);
            options.addAll(baseCmdOptions);
            options.add(mockedCFileAddress);
        }else{
            options.add(mockedCFileAddress);
            options.addAll(generatorArgs);
            options.addAll(baseCmdOptions);
        }
        if(Utilities.isUnix()){
            linuxEscape(options);            
        }        
        String[] argumentArray = new String[options.size()];
        options.toArray(argumentArray);
        return postProcessArgArray(argumentArray);
    }

    /**
     * Double-quoted segments stay whole, quotes included; text before the quote is split on spaces
     * and the rest after the closing quote is parsed recursively. E.g. -I"/a b" -g gives [-I, "/a
     * b", -g].
     */
    private static List<String> parseCommandLineArgument(String arg) {
        
        List<String> arguments = new ArrayList<>();
        if(arg == null || arg.isEmpty()){
            return arguments;
        }
        
        int firstIndex = arg.indexOf("\"");
        if(firstIndex > -1){
            int secondIndex = arg.indexOf("\"", firstIndex + 1);
            if(secondIndex > -1){
                if(firstIndex > 0){
                    arguments.addAll(splitAroundEmptySpaces(arg.substring(0, firstIndex)));
                }
                arguments.add(arg.substring(firstIndex, secondIndex + 1));
                if(secondIndex < arg.length() - 1){
                    arguments.addAll(parseCommandLineArgument(arg.substring(secondIndex + 1)));
                }
            }
        }
        else{
            arguments.addAll(splitAroundEmptySpaces(arg));
        }
        return arguments;
    }

    //strips enclosing double or single quotes from each argument
    private static void linuxEscape(List<String> args) {
        
        if(args == null || args.isEmpty()){
            return;
        }
        int i = 0;
        // set replaces by index without changing the list's size, so the running iterator does not
        // fail with a concurrent-modification error.
        for(String arg : args){
            args.set(i++, linuxEscape(arg));
        }
    }

    private static String linuxEscape(String arg) {
        
        if(arg != null){
            // Strips one pair, only when the same quote kind is at both ends, e.g. '-DX=1' becomes
            // -DX=1, while -DX="a b" is left as is.
            if((arg.startsWith("\"") && arg.endsWith("\"")) || (arg.startsWith("'") && arg.endsWith("'"))){
                return arg.substring(1, arg.length() - 1);
            }
        }
        return arg;
    }

    /**
     * Splits on single spaces only; runs of spaces give empty tokens that are dropped and tabs are
     * not separators, e.g. "-O1  -g" gives [-O1, -g].
     */
    private static List<String> splitAroundEmptySpaces(String arg) {
        
        String[] split = arg.split(" ");
        List<String> arguments = new ArrayList<>();
        for(String match : split){
            if(match == null || match.isEmpty()){
                continue;
            }
            arguments.add(match);
        }
        return arguments;
    }

    /**
     * Puts one space before every argument, e.g. [a, b] gives " a b"; an empty list gives the
     * empty string.
     */
    private static String mergeArgs(List<String> args) {
        
        String ret = "";
        for(String arg : args){
            ret = ret.concat(" ").concat(arg);
        }
        return ret;
    }

    private static String mergeArgs(String ... args) {
        
        String ret = "";
        for(String arg : args){
            ret = ret.concat(" ").concat(arg);
        }
        return ret;
    }

    /**
     * Removes, in place, every argument starting with the given option, repeats included; the list
     * is left as is when nothing matches.
     */
    private static void stripSaveTemps(List<String> arguments, String saveTempsOption) {
        if(arguments == null || arguments.isEmpty()){
            return;
        }
        List<String> toRemove = new ArrayList<>();
        for(String temp : arguments){
            if(temp.startsWith(saveTempsOption)){
                toRemove.add(temp);
            }
        }
        arguments.removeAll(toRemove);
    }

    private static String[] postProcessArgArray(String[] argumentArray) {
        
        String[] returned = new String[argumentArray.length];
        int i,j;
        j = 0;
        for(i = 0; i < argumentArray.length; i++){
            
            // Exact match only: a standalone "-I" is joined with the next argument, which is then
            // skipped, e.g. [-I, /inc, -O1] becomes [-I/inc, -O1]; j counts kept entries and
            // copyOf trims the unused tail.
            if("-I".equals(argumentArray[i])){
                //merge with next item
                returned[j] = argumentArray[i]+argumentArray[i + 1];
                i++;
            }
            else{
                returned[j] = argumentArray[i];
            }
            j++;
        }
        return Arrays.copyOf(returned, j);
    }
}
