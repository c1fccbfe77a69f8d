/*
 * Command-line entry point that writes makefiles for the build configurations of one or more
 * projects. main parses and validates the arguments, sets the platform system properties and,
 * unless verbose, redirects standard output and error into temporary files. Each task then loads
 * its project's configuration book and passes the chosen configurations to the makefile writer.
 * Failures go through bailout, which shares the static stream fields with initialize, replays the
 * captured output and exits with a code from MGArgsValidator.
 */
package com.microchip.makegenerator;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationMakefileWriter;
import com.microchip.mplab.nbide.embedded.makeproject.configurations.ConfigurationXMLReader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class GenerateMakefiles {
    private static final String USAGE = 
            "prjMakefilesGenerator [-help] [-v] [-mplabx-userdir=<path>] [project_path[@config_name]*]+ \r\n" +
            "	<project_path>         - path to the MPLAB-X project in the file system\r\n" +
            "	[config_name]          - (optional) name of a build configuration to generate the makefile for.\r\n" +
            "	                         If missing, the makefiles are generated for all the build configurations.\r\n" +
            "\r\n" +
            "	-help                  - displays this help screen.\r\n" +            
            "	-v                     - verbose processing.\r\n" +
            "	-mplabx-userdir=<path> - the MPLAB-X user directory (useful if you run MPLAB-X with --userdir).\r\n" +
            "\r\n" +
            "	Example: prjMakefilesGenerator /home/usr/prj1@default@custom /home/usr/prj2 /home/usr/prj3@xc16\r\n" +
            "	The tool will generate the makefiles for:\r\n" +
            "	  1.	The configurations named 'default' and 'custom' of the project named 'prj1'\r\n" +
            "	  2.	All the configurations of the project named 'prj2' (all because none in particular is specified)\r\n" +
            "	  3.	The configuration named 'xc16' of the project named 'prj3'";
    
    /**
     * Set once in initialize; when false, console output is captured and replayed only by bailout.
     */
    private static boolean VERBOSE_MODE = false;
    
    /**
     * Temporary files that receive captured standard output and error while not verbose.
     */
    private static File STDOUT;
    private static File STDERR;
    
    /**
     * The original System.out and System.err, kept so bailout can restore them.
     */
    private static PrintStream BACKED_STDOUT;
    private static PrintStream BACKED_STDERR;
    
    /**
     * Buffered streams into the temporary files; bailout closes them to flush their contents
     * before reading the files back.
     */
    private static PrintStream stdOutStream;
    private static PrintStream stdErrStream;
    
    public static void main(String[] args) throws Exception {
        MGArgs mgargs = MGArgs.createFromCLI(args);
        MGArgsValidator validator = new MGArgsValidator(mgargs);
        // The exit code carries all error bits ORed together, e.g. 17 for no project plus a bad
        // user directory.
        if(0 != validator.validate()) { // bad arguments found
            System.err.println(validator.getLastMsgsAsString());
            System.err.println("\r\nInvalid arguments. Usage is:\r\n" + USAGE);
            System.exit(validator.getLastCode());
        }
        // The help check follows validation, so -help is honoured only when the other arguments
        // are valid, for example when at least one project path is given.
        if(mgargs.isHelp()) {
            System.out.println(USAGE);        
            return;
        }
        
        // Must precede the task loop, so properties are set and output is redirected before any
        // project is read.
        initialize(mgargs);
        
        for(MGTask op: mgargs.getTasks()) {
            generate(op);    
        }
        // Reached only when every task succeeded; the captured output is not replayed on this
        // path.
        System.exit(0);
    }
    
    /**
     * Reads the project's configuration book, then picks either all its configurations or only the
     * named ones. A name that matches no configuration triggers bailout, which exits, so later
     * names and tasks are never processed.
     */
    private static void generate(MGTask task) throws Exception {
        FileObject fo = FileUtil.toFileObject(new File(task.getProjectPath()));
        ConfigurationXMLReader cxr = new ConfigurationXMLReader(fo);
        MakeConfigurationBook confDescriptor = cxr.read(null);
        if(null == task.getCfgNames()) { // generate makefiles for all build configurations
            Configuration[] confs = confDescriptor.getConfs().getConfs();
            List<MakeConfiguration> makeConfs = new ArrayList<>(confs.length);
            for(Configuration c:confs) {
                makeConfs.add((MakeConfiguration) c);
            }
            generate(confDescriptor, makeConfs);
        } else {
            List<MakeConfiguration> makeConfs = new ArrayList<>(task.getCfgNames().length);
            for(String cfgName: task.getCfgNames()) {
                MakeConfiguration makeConf = (MakeConfiguration) confDescriptor.getConfs().getConf(cfgName);
                if(null == makeConf) {
                    System.err.println(cfgName + " does not name a valid configuration for the " + task.getProjectPath() + " project.");                    
                    bailout(MGArgsValidator.ERR_INVALID_CONFIG);
                } else {
                    makeConfs.add(makeConf);
                }
            }
            if(!makeConfs.isEmpty()) {
                generate(confDescriptor, makeConfs);
            }
        }
    }
    
    /**
     * Writes all given configurations in one writer call; any exception from write is reported by
     * its message only and ends the run with ERR_UNKNKOWN.
     */
    private static void generate(MakeConfigurationBook confDescriptor, List<MakeConfiguration> makeConfs) throws Exception {
        ConfigurationMakefileWriter cmw = new ConfigurationMakefileWriter(confDescriptor, makeConfs);
        try {
            cmw.write();
        } catch(Exception ex) {
            System.err.println("Exception: " + ex.getMessage());
            bailout(MGArgsValidator.ERR_UNKNKOWN);
        }
    }
    
    /**
     * Ends the process with errCode. When output was captured, closing the capture streams flushes
     * them, the original streams are restored, and both temporary files are copied line by line,
     * stdout first, so the user sees what was printed before the failure.
     */
    private static void bailout(int errCode) throws Exception {
        if(!VERBOSE_MODE) {
            stdOutStream.close();
            stdErrStream.close();
            System.setOut(BACKED_STDOUT);
            System.setErr(BACKED_STDERR);
            BufferedReader in = new BufferedReader(new FileReader(STDOUT));
            String line;
            while(null != (line=in.readLine())) {
                System.out.println(line);
            }
            in = new BufferedReader(new FileReader(STDERR));
            while(null != (line=in.readLine())) {
                System.err.println(line);
            }
        }
        System.exit(errCode);                
    }
    
    /**
     * setenv runs before redirection, so a failure to determine the context is printed to the real
     * standard error.
     */
    private static void initialize(MGArgs mgargs) throws Exception {
        setenv(mgargs);
        
        VERBOSE_MODE = mgargs.isVerbose();
        if(!VERBOSE_MODE) {
            BACKED_STDOUT = System.out;
            BACKED_STDERR = System.err;
            
            STDOUT = File.createTempFile("com.microchip.mplab.", ".STDOUT.makefiles.generator");
            STDERR = File.createTempFile("com.microchip.mplab.", ".STDERR.makefiles.generator");

            stdOutStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(STDOUT)));
            stdErrStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(STDERR)));

            System.setOut(stdOutStream);
            System.setErr(stdErrStream);
        }
    }
    
    /**
     * Stores the context's directories as system properties; the home directory serves as both
     * makegen.mplabx.mplabide.basedir and netbeans.home.
     */
    private static void setenv(MGArgs mgargs) throws Exception  {
        AbstractContext ctxt = AbstractContext.determine(mgargs);
        if(null == ctxt) {
            System.err.println("Could not determine the context.");                    
            System.exit(MGArgsValidator.ERR_NA_CONTEXT);
        }
        System.setProperty("makegen.mplabx.mplabide.basedir", ctxt.getHomeDir());
        System.setProperty("netbeans.home", ctxt.getHomeDir());
        System.setProperty("netbeans.user", ctxt.getUserDir());
        
        System.setProperty("netbeans.dirs", ctxt.getNetbeansDirs());
    }
}
