package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.AttributeWithPropertyOrFiles;
import com.microchip.crownking.mplabinfo.AttributeWithTextAndProperties;
import com.microchip.crownking.mplabinfo.BasicEmitter;
import com.microchip.crownking.mplabinfo.Build;
import com.microchip.crownking.mplabinfo.BuildStep;
import com.microchip.crownking.mplabinfo.MakeCode;
import com.microchip.crownking.mplabinfo.MakeRuleEmitterXML;
import com.microchip.crownking.mplabinfo.MakefileWriterXML;
import com.microchip.crownking.mplabinfo.OptionEmitter;
import com.microchip.crownking.mplabinfo.RedirectChange;
import com.microchip.crownking.mplabinfo.RedirectStart;
import com.microchip.crownking.mplabinfo.RedirectStop;
import com.microchip.crownking.mplabinfo.TextEmitter;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.ProjectsBuildCache;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;
import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.MakefileWriter;
import com.microchip.mplab.nbide.streamingdatacontroller.StreamingDataController;
import com.microchip.mplab.open.util.pathretrieval.PathRetrieval;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.FSPath;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Generates the Makefiles.
 *
 */
public class XMLBaseMakefileWriter implements MakefileWriter {

    protected static String WINDOWS_TO_NULL = "2> NUL 1> NUL";
    protected static String UNIX_TO_NULL = "2> /dev/null 1> /dev/null";

    /**
     * Assembly used to query information about the device
     */
    protected Assembly assembly = null;
    /**
     * Streaming data controller, used to query the trace settings.
     */
    protected StreamingDataController sdc = null;

    protected static final String WINDOWS_MKDIR_NAME = "gnumkdir";
    protected static final String UNIX_MKDIR_NAME = "mkdir";

    /*
     * Set when the configuration has no device or no tool selected. In that
     * case the MPLAB X specific targets are written as error targets.
     */
    protected boolean notAnMPLABProject = false;
    protected Properties defaultProperties;

    //String constants used for inserting makefile extensions before building
    protected static final String OS_DIFFERENT = "***** WARNING: This make file contains OS dependent code. The OS this makefile is being run is different from the OS it was created in.";
    protected static final String TRACE_UTILITY = "itidproc";
    protected static final String TRACE_EXTENSION = "traceinfo";
    protected static final String TRACE_FILE_SEPARATOR = "::";

    protected static final String OS_CURRENT = "OS_CURRENT";
    protected static final String WINDOWS_UNAME = "MINGW32";
    protected static final String LINUX_UNAME = "Linux";
    protected static final String MAC_UNAME = "Darwin";

    //Properties to push into the default property list of values
    protected static final String IF_WINDOWS = "ifneq (,$(findstring " + WINDOWS_UNAME + ",$(OS_CURRENT)))";
    protected static final String IF_LINUX = "ifneq (,$(findstring " + LINUX_UNAME + ",$(OS_CURRENT)))";
    protected static final String IF_MAC = "ifneq (,$(findstring " + MAC_UNAME + ",$(OS_CURRENT)))";

    //Default properties
    protected static final String DEFAULT_PROPERTY_OBJECT_LIST = "OBJECT_LIST";
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECT = "CURRENT_OBJECT_FILE";

    //This is the name of the linker script
    protected static final String DEFAULT_PROPERTY_LKR_FILE = "LINKER_FILE";

    /**
     * This is the object name (target), quoted if it contains spaces.
     */
    protected static String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILE";

    /**
     * This is the object name (target) minus the extension, quoted if it
     * contains spaces.
     */
    protected static String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_MINUS_EXTENSION = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILE_MINUS_EXTENSION";

    /**
     * This is the object name (target). It is neither quoted nor escaped.
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT = "CURRENT_UNQUOTED_OBJECT_FILE";
    /**
     * This is the source name. It is neither quoted nor escaped.
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_UNQUOTED_SOURCE = "CURRENT_UNQUOTED_SOURCE_FILE";
    /**
     * This is the object name (target) minus the object extension. It will be
     * unquoted and can contain macro symbols if present
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT_MINUS_EXTENSION = "CURRENT_UNQUOTED_OBJECT_FILE_MINUS_EXTENSION";
    /**
     * this is the escaped object name (target) minus the extension. It may
     * contain macros.
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION = "CURRENT_OBJECT_FILE_MINUS_EXTENSION";
    /**
     * This is the source file name without directory and without extension,
     * escaped.
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR = "CURRENT_CURRENT_SOURCE_NAME_ROOT_NO_DIR";

    /**
     * this is the directory that you need to create to output the object file
     * in
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECT_DIR = "CURRENT_OBJECT_DIR";

    /**
     * this is the directory that you need to create to output the object file
     * in, quoted. Slashes are back slashes under windows
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR = "CURRENT_QUOTED_IF_SPACED_OBJECT_DIR";

    /**
     * this is the directory that you need to create to output the object file
     * in, quoted. Slashes are unix style
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES = "CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES";

    /**
     * this is the list of source files (as a macro)
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_SOURCES = "CURRENT_SOURCE_FILES";
    /**
     * this is the list of object files (as a macro)
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECTS = "CURRENT_OBJECT_FILES";
    /**
     * this is the list of source files quoted if spaced (as a macro)
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCES = "CURRENT_QUOTED_IF_SPACED_SOURCE_FILES";
    /**
     * this is the list of object files quoted if spaced (as a macro)
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILES";
    /**
     * this is the list of object files quoted if spaced. It is NOT a macro
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS_EXPANDED = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILES_EXPANDED";

    /**
     * this is the escaped source file
     */
    protected static final String DEFAULT_PROPERTY_CURRENT_SOURCE_FILE = "CURRENT_SOURCE_FILE";
    /**
     * this is the source file, all one word (quoted if it has spaces) as it
     * might be used for command line args and the like.
     */
    protected static String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE = "CURRENT_QUOTED_IF_SPACED_SOURCE_FILE";
    /**
     * full abs file path of the source file
     */
    protected static final String DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH = "CURRENT_SOURCE_FILE_ABS_PATH";
    protected static final String DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION = "CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION";
    protected static final String DEFAULT_CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION = "CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION";
    /**
     * this is the name of the final image file.
     */
    protected static final String DEFAULT_PROPERTY_FINAL_IMAGE = "FINAL_IMAGE_NAME";
    /**
     * this is the name of the final image file directory.
     */
    protected static final String DEFAULT_PROPERTY_FINAL_TARGET_DIR = "FINAL_TARGET_DIR";
    /**
     * this is the name of the final image file minus the extension.
     */
    protected static final String DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION = "FINAL_IMAGE_NAME_MINUS_EXTENSION";

    /**
     * this is set to the output suffix macro, resolved at make time for a
     * debug or production image
     */
    protected static final String DEFAULT_PROPERTY_OUTPUT_SUFFIX = "OUTPUT_SUFFIX";
    /**
     * this is set to the debuggable suffix macro, resolved at make time for a
     * debug or production image
     */
    protected static final String DEFAULT_PROPERTY_DEBUGGABLE_SUFFIX = "DEBUGGABLE_SUFFIX";

    /**
     * this is the system file removal command
     */
    protected static final String DEFAULT_PROPERTY_RM = "RM";
    /**
     * this is the system file move command
     */
    protected static final String DEFAULT_PROPERTY_MV = "MV";
    /**
     * this is the system file copy command
     */
    protected static final String DEFAULT_PROPERTY_CP = "CP";
    /**
     * this is the name of the mkdir macro
     */
    protected static final String DEFAULT_PROPERTY_MKDIR = "MKDIR";

    protected static final String DEFAULT_PROPERTY_EXECUTABLE = "EXECUTABLE";

    protected static final String DEFAULT_PROPERTY_NEWLINE = "NEWLINE";
    protected static final String DEFAULT_PROPERTY_NEWLINE_NO_TAB = "NEWLINE_NO_TAB";
    protected static final String DEFAULT_PROPERTY_OBJECT_DIRECTORY = "OBJECTDIR";

    protected static final String DEFAULT_PROPERTY_IF_WINDOWS = "IF_WINDOWS";
    protected static final String DEFAULT_PROPERTY_IF_LINUX = "IF_LINUX";
    protected static final String DEFAULT_PROPERTY_IF_MAC = "IF_MAC";

    protected static final String DEFAULT_PROPERTY_ELSE = "ELSE";
    protected static final String DEFAULT_PROPERTY_ENDIF = "ENDIF";
    protected static final String DEFAULT_PROPERTY_WINDOWS = "WINDOWS";

    protected static final String SOURCE_FILES_MACRO_NAME = "SOURCEFILES";
    protected static final String OBJECT_FILES_MACRO_NAME = "OBJECTFILES";
    protected static final String SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME = "SOURCEFILES_QUOTED_IF_SPACED";
    protected static final String OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME = "OBJECTFILES_QUOTED_IF_SPACED";
    protected static final String POSSIBLE_DEPFILES_MACRO_NAME = "POSSIBLE_DEPFILES";
    protected static final String SOURCE_FILES_MACRO_VALUE = "${" + SOURCE_FILES_MACRO_NAME + "}";
    protected static final String OBJECT_FILES_MACRO_VALUE = "${" + OBJECT_FILES_MACRO_NAME + "}";
    protected static final String SOURCE_FILES_QUOTED_IF_SPACED_MACRO_VALUE = "${" + SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME
            + "}";
    protected static final String OBJECT_FILES_QUOTED_IF_SPACED_MACRO_VALUE = "${" + OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME
            + "}";

    protected static final String REMOVE_FILE_MACRO_NAME = "RM";
    protected static final String REMOVE_FILE_MACRO_VALUE = "${" + REMOVE_FILE_MACRO_NAME + "}";

    protected static final String MOVE_FILE_MACRO_NAME = "MV";
    protected static final String MOVE_FILE_MACRO_VALUE = "${" + MOVE_FILE_MACRO_NAME + "}";

    protected static final String CP_FILE_MACRO_NAME = "CP";
    protected static final String CP_FILE_MACRO_VALUE = "${" + CP_FILE_MACRO_NAME + "}";

    protected static final String MAKE_DIR_MACRO_NAME = "MKDIR";
    protected static final String MAKE_DIR_MACRO_VALUE = "${" + MAKE_DIR_MACRO_NAME + "}";

    protected static final String OBJECT_DIRECTORY_MACRO_NAME = "OBJECTDIR";
    protected static final String OBJECT_DIRECTORY_MACRO_VALUE = "${" + OBJECT_DIRECTORY_MACRO_NAME + "}";

    protected static final String MPLAB_X_CLASSPATH_MACRO_NAME = "MP_CLASSPATH";
    protected static final String MPLAB_X_CLASSPATH_MACRO_VALUE = "${" + MPLAB_X_CLASSPATH_MACRO_NAME + "}";

    protected static final String MP_JAVA_PATH_MACRO_NAME = "MP_JAVA_PATH";
    protected static final String MP_JAVA_PATH_MACRO_VALUE = "${" + MP_JAVA_PATH_MACRO_NAME + "}";

    protected static final String DEPENDENCY_GENERATOR_MACRO_NAME = "DEP_GEN";
    protected static final String DEPENDENCY_GENERATOR_MACRO_VALUE = "${" + DEPENDENCY_GENERATOR_MACRO_NAME + "}";

    protected static final String FIXDEPS_MACRO_NAME = "FIXDEPS";
    protected static final String FIXDEPS_APP_NAME = "fixDeps";
    protected static final String FIXDEPS_MACRO_VALUE = "${" + FIXDEPS_MACRO_NAME + "}";

    protected static final String CHECKSUM_JAR = "checksum.jar";

    protected static final String ASSEMBLER_MACRO_NAME = "MP_AS";
    protected static final String ASSEMBLER_MACRO_VALUE = "${" + ASSEMBLER_MACRO_NAME + "}";

    protected static final String COMPILER_MACRO_NAME = "MP_CC";
    protected static final String COMPILER_MACRO_VALUE = "${" + COMPILER_MACRO_NAME + "}";

    protected static final String COMPILER_EXTRA_MACRO_NAME = "MP_EXTRA_CC_PRE";
    protected static final String COMPILER_EXTRA_MACRO_VALUE = "$(" + COMPILER_EXTRA_MACRO_NAME + ")";

    protected static final String CPP_COMPILER_MACRO_NAME = "MP_CPPC";
    protected static final String CPP_COMPILER_MACRO_VALUE = "${" + CPP_COMPILER_MACRO_NAME + "}";

    protected static final String BASIC_COMPILER_MACRO_NAME = "MP_BC";
    protected static final String BASIC_COMPILER_MACRO_VALUE = "${" + BASIC_COMPILER_MACRO_NAME + "}";

    protected static final String PREPROCESSOR_MACRO_NAME = "MP_CPP";
    protected static final String PREPROCESSOR_MACRO_VALUE = "${" + PREPROCESSOR_MACRO_NAME + "}";

    protected static final String LINKER_MACRO_NAME = "MP_LD";
    protected static final String LINKER_MACRO_VALUE = "${" + LINKER_MACRO_NAME + "}";

    protected static final String ARCHIVER_MACRO_NAME = "MP_AR";
    protected static final String ARCHIVER_MACRO_VALUE = "${" + ARCHIVER_MACRO_NAME + "}";

    protected static final String BASICCOMPILER_MACRO_NAME = "MP_BC";
    protected static final String BASICCOMPILER_MACRO_VALUE = "${" + BASICCOMPILER_MACRO_NAME + "}";

    protected static final String COMPILER_DIR_MACRO_NAME = "MP_CC_DIR";
    protected static final String COMPILER_DIR_MACRO_VALUE = "${" + COMPILER_DIR_MACRO_NAME + "}";

    protected static final String CPP_COMPILER_DIR_MACRO_NAME = "MP_CPPC_DIR";
    protected static final String CPP_COMPILER_DIR_MACRO_VALUE = "${" + CPP_COMPILER_DIR_MACRO_NAME + "}";

    protected static final String BASIC_COMPILER_DIR_MACRO_NAME = "MP_BC_DIR";
    protected static final String BASIC_COMPILER_DIR_MACRO_VALUE = "${" + BASIC_COMPILER_DIR_MACRO_NAME + "}";

    protected static final String ASSEMBLER_DIR_MACRO_NAME = "MP_AS_DIR";
    protected static final String ASSEMBLER_DIR_MACRO_VALUE = "${" + ASSEMBLER_DIR_MACRO_NAME + "}";

    protected static final String LINKER_DIR_MACRO_NAME = "MP_LD_DIR";
    protected static final String LINKER_DIR_MACRO_VALUE = "${" + LINKER_DIR_MACRO_NAME + "}";

    protected static final String ARCHIVER_DIR_MACRO_NAME = "MP_AR_DIR";
    protected static final String ARCHIVER_DIR_MACRO_VALUE = "${" + ARCHIVER_DIR_MACRO_NAME + "}";

    protected static final String BASICCOMPILER_DIR_MACRO_NAME = "MP_BC_DIR";
    protected static final String BASICCOMPILER_DIR_MACRO_VALUE = "${" + BASICCOMPILER_DIR_MACRO_NAME + "}";

    protected static final String PATH_TO_IDE_BIN_MACRO_NAME = "PATH_TO_IDE_BIN";
    protected static final String PATH_TO_IDE_BIN_MACRO_VALUE = "${" + PATH_TO_IDE_BIN_MACRO_NAME + "}";

    //Default properties in regard to the assembler and compiler
    protected static final String DEFAULT_PROPERTY_ASSEMBLER = ASSEMBLER_MACRO_NAME;

    /*
     * Each of these properties is plugged into the property list used when
     * expanding the make rules (as a key and its value).
     */
    protected static final String DEFAULT_PROPERTY_COMPILER = "MP_CC";
    protected static final String DEFAULT_PROPERTY_CPP_COMPILER = "MP_CPPC";
    protected static final String DEFAULT_PROPERTY_BASIC_COMPILER = "MP_BC";
    protected static final String DEFAULT_PROPERTY_PREPROCESSOR = "MP_CCP";
    protected static final String DEFAULT_PROPERTY_LINKER = "MP_LD";
    protected static final String DEFAULT_PROPERTY_ARCHIVER = "MP_AR";

    protected static final String DEFAULT_PROPERTY_BASICCOMPILER = "MP_BC";

    protected static final String DEFAULT_PROPERTY_COMPILER_DIR = "MP_CC_DIR";
    protected static final String DEFAULT_PROPERTY_CPP_COMPILER_DIR = "MP_CPPC_DIR";
    protected static final String DEFAULT_PROPERTY_LINKER_DIR = "MP_LD_DIR";
    protected static final String DEFAULT_PROPERTY_ASSEMBLER_DIR = "MP_AS_DIR";
    protected static final String DEFAULT_PROPERTY_ARCHIVER_DIR = "MP_AR_DIR";

    protected static final String DEFAULT_PROPERTY_FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR = "FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR";

    //Object/source files properties
    protected static final String DEFAULT_PROPERTY_OTHER_OBJECT_FILES = "OTHER_OBJECT_FILES";

    /**
     *
     * These are the extra object files.
     */
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES = "QUOTED_IF_SPACED_OTHER_OBJECT_FILES";

    /**
     *
     * These are the extra object files.
     */
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES_UNIX_SLASHES = "QUOTED_IF_SPACED_OTHER_OBJECT_FILES_UNIX_SLASHES";
    /**
     *
     * These are the libraries needed by the project
     */
    protected static final String DEFAULT_PROPERTY_LIBRARY_FILES = "LIBRARY_FILES";

    /**
     *
     * These are the debug versions of the libraries needed by the project
     */
    protected static final String DEFAULT_PROPERTY_DEBUG_LIBRARY_FILES = "DEBUG_LIBRARY_FILES";

    /**
     *
     * These are the library files, quoted if spaced.
     */
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES = "QUOTED_IF_SPACED_LIBRARY_FILES";

    /**
     *
     * These are the library files, quoted if spaced with unix slashes.
     */
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES = "QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES";

    /**
     * These are the debug library files, quoted if spaced.
     */
    protected static final String DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES = "DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES";

    /**
     * These are the debug library files, quoted if spaced with unix slashes.
     */
    protected static final String DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES = "DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES";

    protected static final String DEFAULT_PROPERTY_OBJECTDIR = "OBJECTDIR";

    protected static final String DEFAULT_PROPERTY_MPLAB_X_CLASSPATH = "MP_CLASSPATH";

    protected static final String DEFAULT_PROPERTY_MP_JAVA_PATH = "MP_JAVA_PATH";

    protected static final String DEFAULT_PROPERTY_DEPENDENCY_GENERATOR = "DEP_GEN";

    protected static final String DEFAULT_PROPERTY_FIXDEPS = "FIXDEPS";

    protected static final String DEFAULT_PROPERTY_SIMULATOR = "SIMULATOR";

    //names of tools and files needed
    protected static final String DEPENDENCY_GENERATOR_NAME = "extractobjectdependencies.jar";

    protected static final String PREPROCESSOR_TOOL_NAME = "mplab-cpp";

    //file where we dump preprocessed output
    protected static final String TEMP_FILE_NAME = "__temp_cpp_output__";

    /**
     * Removes the dependency file of the current object before it is
     * regenerated.
     */
    String TEXT_EMITTER_TEXT_FOR_RM_DEP = "@${RM} ${CURRENT_OBJECT_FILE}.d ${NEWLINE}";

    /**
     * Runs the preprocessor to produce a temporary dependency file; the
     * preprocessed output goes to a temp output file.
     */
    String TEXT_EMITTER_TEXT_FOR_CPP_1 = "@${MP_CCP}  -MMD ${CURRENT_OBJECT_FILE}.temp ${CURRENT_SOURCE_FILE} "
            + TEMP_FILE_NAME;

    /**
     * Starts the dependency file with the object directory prefix
     */
    String TEXT_EMITTER_TEXT_FOR_CPP_2 = "@printf \"%s/\" ${CURRENT_OBJECT_DIR} > ${CURRENT_OBJECT_FILE}.d${NEWLINE}";

    String TEXT_EMITTER_TEXT_FOR_CPP_3 = "@cat ${CURRENT_OBJECT_FILE}.temp  >> ${CURRENT_OBJECT_FILE}.d${NEWLINE}";

    String TEXT_EMITTER_TEXT_FOR_CPP_4 = "@${RM} ${CURRENT_OBJECT_FILE}.temp ${NEWLINE}";

    String TEXT_EMITTER_TEXT_FOR_CPP_5 = "@${FIXDEPS} ${CURRENT_OBJECT_FILE}.d${NEWLINE_NO_TAB}";

    //Some useful constants
    protected static final String RELATIVE_POSITION_TO_BIN_DIR = "../../bin/";
    protected static final String RELATIVE_POSITION_TO_DAT_DIR = "../../dat/";

    protected static final String IF_DEBUG_RUN = "ifeq ($(TYPE_IMAGE), DEBUG_RUN)" + "\n";

    //Code to insert in makefile
    /**
     * This small bit of code is the reason we need the mplabwildcard application.
     */
    protected static final String CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES_FOR_LINUX
            = "DEPFILES=$(shell \"" + PATH_TO_IDE_BIN_MACRO_VALUE + "\"mplabwildcard ${" + POSSIBLE_DEPFILES_MACRO_NAME + "})"
            + "\n"
            + "ifneq (${DEPFILES},)" + "\n"
            + "include ${DEPFILES}" + "\n"
            + "endif" + "\n";

    protected static final String CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES
            = "DEPFILES=$(shell mplabwildcard ${" + POSSIBLE_DEPFILES_MACRO_NAME + "})" + "\n"
            + "ifneq (${DEPFILES},)" + "\n"
            + "include ${DEPFILES}" + "\n"
            + "endif" + "\n";

    protected static final String COMMENT_TO_EXPLAIN_LOCAL_FILE
            = "#" + "\n"
            + "# This file contains information about the location of compilers and other tools." + "\n"
            + "# If you commmit this file into your revision control server, you will be able to " + "\n"
            + "# to checkout the project and build it from the command line with make. However," + "\n"
            + "# if more than one person works on the same project, then this file might show" + "\n"
            + "# conflicts since different users are bound to have compilers in different places." + "\n"
            + "# In that case you might choose to not commit this file and let MPLAB X recreate this file" + "\n"
            + "# for each user. The disadvantage of not commiting this file is that you must run MPLAB X at" + "\n"
            + "# least once so the file gets created and the project can be built. Finally, you can also" + "\n"
            + "# avoid using this file at all if you are only building from the command line with make." + "\n"
            + "# You can invoke make with the values of the macros:" + "\n"
            + "# $ make" + COMPILER_MACRO_NAME + "=\"/opt/microchip/mplabc30/v3.30c/bin/pic30-gcc\" ...  " + "\n"
            + "#" + "\n";
    protected static final String INFORMATION_MESSAGE
            = "ifneq ($(INFORMATION_MESSAGE), )" + "\n"
            + "\t@echo $(INFORMATION_MESSAGE)" + "\n"
            + "endif" + "\n";

    protected static final char[] ODD_CHARS
            = {
                ' ', '\t', '\'', '*', '"', '[', ']', '(', ')', ';'
            };

    /**
     * The file name to be included in the root Makefile
     */
    protected String includeLocalFileName;

    private Map<String, Properties> mapOfRuntimePropertiesForOPT = new HashMap<>();
    private final Map<String, Set<CommandLineSourceFilesAssociation>> mapOfUniqueCommandLineOptionsDebug = new HashMap<>();
    private final Map<String, Set<CommandLineSourceFilesAssociation>> mapOfUniqueCommandLineOptionsRelease = new HashMap<>();
    private final Map<String, String> makefileVariablesMapProduction = new HashMap<>();
    private final Map<String, String> makefileVariablesMapDebug = new HashMap<>();
    private Map<String, String> makefileVariablesForLongLineDetection = null;

    /**
     * The command to change from one directory to another
     */
    protected static String changeDirectoryCommand = "cd";

    private int maxMakeLength;

    protected ResourceBundle bundle;

    //Quit and cause an exception
    protected static void quit(String message) throws MakefileWriterException {
        MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::quit, error:" + message);
        throw new MakefileWriterException(message);
    }

    public XMLBaseMakefileWriter() {
        //Update the change directory command here, as applicable
        if (areWeRunningWindows()) {
            changeDirectoryCommand = "cd /D";
        }
    }

    public XMLBaseMakefileWriter(String localName) {
        this();
        includeLocalFileName = localName;
    }

    @Override
    /**
     * Writes prelude of the main Makefile to the given buffered writer <code>bw</code>
     * for given <code>confDescriptor</code> and <code>conf</code> and the local make file
     * to local buffered writer <code>bwLocal</code>
     */
    public void writePrelude(MakeConfigurationBook confDescriptor, MakeConfiguration conf,
            Writer bw, Writer bwLocal)
            throws IOException, MakefileWriterException {
        String deviceName = conf.getDevice().getValue();
        String toolName = conf.getPlatformTool().getValue();

        if ((deviceName == null) || (deviceName.length() == 0) || (toolName == null) || (toolName.length() == 0)) {
            notAnMPLABProject = true;
        } else {
            notAnMPLABProject = false;

            assembly = null;
            assembly = getAssembly(confDescriptor);
            sdc = null;
            sdc = getStreamDataController();

            bw.write("#\n");
            bw.write("# Generated Makefile - do not edit!\n");
            bw.write("#\n");
            bw.write("# Edit the Makefile in the project folder instead (../Makefile). Each target\n");
            bw.write("# has a -pre and a -post target defined where you can add customized code.\n");
            bw.write("#\n");
            bw.write("# This makefile implements configuration specific macros and targets.\n");
            bw.write("\n");
            bw.write("\n");
            bw.write("# Include project Makefile\n");
            bw.write("ifeq \"${IGNORE_LOCAL}\" \"TRUE\"\n");
            bw.write("# do not include local makefile. User is passing all local related variables already\n");
            bw.write("else\n");
            bw.write("include " + confDescriptor.getProjectMakefileName() + "\n");
            bw.write("# Include makefile containing local settings\n");
            bw.write("ifeq \"$(wildcard " + includeLocalFileName + ")\" \"" + includeLocalFileName + "\"\n");
            bw.write("include " + includeLocalFileName + "\n");
            bw.write("endif\n");
            bw.write("endif\n");
            bw.write("\n");
            bw.write("# Environment\n");

            String mkdirName = getMkdirName();

            bwLocal.write("#\n");
            bwLocal.write("# Generated Makefile - do not edit!\n");
            bwLocal.write("#\n");
            bwLocal.write(
                    "#\n"
                    + "# This file contains information about the location of compilers and other tools.\n"
                    + "# If you commmit this file into your revision control server, you will be able to \n"
                    + "# to checkout the project and build it from the command line with make. However,\n"
                    + "# if more than one person works on the same project, then this file might show\n"
                    + "# conflicts since different users are bound to have compilers in different places.\n"
                    + "# In that case you might choose to not commit this file and let MPLAB X recreate this file\n"
                    + "# for each user. The disadvantage of not commiting this file is that you must run MPLAB X at\n"
                    + "# least once so the file gets created and the project can be built. Finally, you can also\n"
                    + "# avoid using this file at all if you are only building from the command line with make.\n"
                    + "# You can invoke make with the values of the macros:\n"
                    + "# $ makeMP_CC=\"/opt/microchip/mplabc30/v3.30c/bin/pic30-gcc\" ...  \n"
                    + "#\n");
            if (areWeRunningWindows()) {
                bwLocal.write("SHELL=cmd.exe\n");
            }

            String pathToBin = getPathToIDEBin();
            bwLocal.write("PATH_TO_IDE_BIN=" + pathToBin + "\n");
            addToMacroMaps(PATH_TO_IDE_BIN_MACRO_NAME, pathToBin);

            bwLocal.write("# Adding MPLAB X bin directory to path." + "\n");
            bwLocal.write("PATH:=" + pathToBin + ":$(PATH)" + "\n");

            bw.write(MAKE_DIR_MACRO_NAME + "=" + mkdirName + " -p" + "\n");
            addToMacroMaps(MAKE_DIR_MACRO_NAME, mkdirName);
            bw.write(REMOVE_FILE_MACRO_NAME + "=rm -f " + "\n");
            addToMacroMaps(REMOVE_FILE_MACRO_NAME, "rm -f");
            bw.write(MOVE_FILE_MACRO_NAME + "=mv " + "\n");
            addToMacroMaps(MOVE_FILE_MACRO_NAME, "mv");
            bw.write(CP_FILE_MACRO_NAME + "=cp " + "\n");
            addToMacroMaps(CP_FILE_MACRO_NAME, "cp");

            bw.write("\n");
            bw.write("# Macros" + "\n");
            bw.write("CND_CONF=" + conf.getName() + "\n");
            addToMacroMaps("CND_CONF", conf.getName());
            bw.write(IF_DEBUG_RUN);
            bw.write("IMAGE_TYPE=debug" + "\n");
            bw.write("OUTPUT_SUFFIX=" + conf.getOutputFilenameSuffix(true) + "\n");
            bw.write("DEBUGGABLE_SUFFIX=" + conf.getDebuggableFilenameSuffix(true) + "\n");
            bw.write("FINAL_IMAGE=" + conf.getMakefileConfiguration().getMakeConfiguration().getOutputFilePattern() + "\n");
            bw.write("else" + "\n");
            bw.write("IMAGE_TYPE=production" + "\n");
            bw.write("OUTPUT_SUFFIX=" + conf.getOutputFilenameSuffix(false) + "\n");
            bw.write("DEBUGGABLE_SUFFIX=" + conf.getDebuggableFilenameSuffix(false) + "\n");
            bw.write("FINAL_IMAGE=" + conf.getMakefileConfiguration().getMakeConfiguration().getOutputFilePattern() + "\n");
            bw.write("endif" + "\n");
            bw.write("\n");
            addToMacroMaps("IMAGE_TYPE", "production", "debug");
            addToMacroMaps("OUTPUT_SUFFIX", conf.getOutputFilenameSuffix(false), conf.getOutputFilenameSuffix(true));
            addToMacroMaps("DEBUGGABLE_SUFFIX", conf.getDebuggableFilenameSuffix(false), conf.getDebuggableFilenameSuffix(true));
            addToMacroMaps("FINAL_IMAGE", conf.getMakefileConfiguration().getMakeConfiguration().getOutputFilePattern());

            bw.write("# Object Directory" + "\n");
            bw.write(OBJECT_DIRECTORY_MACRO_NAME + "=build/${CND_CONF}/${IMAGE_TYPE}" + "\n");
            addToMacroMaps(OBJECT_DIRECTORY_MACRO_NAME, "build/${CND_CONF}/${IMAGE_TYPE}");

            bw.write("\n");
            bw.write("# Distribution Directory" + "\n");
            bw.write("DISTDIR=dist/${CND_CONF}/${IMAGE_TYPE}" + "\n");
            addToMacroMaps("DISTDIR", "dist/${CND_CONF}/${IMAGE_TYPE}");

            //Source Files
            //----------------------------
            bw.write("\n");
            bw.write("# Source Files Quoted if spaced" + "\n");
            String value = join(quoteIfSpacePresent(getListOfSourceFilesInProjects(confDescriptor, conf)), " ");
            bw.write(SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME, value);

            bw.write("\n");
            bw.write("# Object Files Quoted if spaced" + "\n");
            value = getQuotedIfSpacedObjectFilesAsString(confDescriptor, conf, " ");
            bw.write(OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME, value);
            //Dependency Files
            //----------------------------
            value = getQuotedIfSpacedObjectFilesAndEscapedAsString(confDescriptor, conf, " ", ".d");
            bw.write(POSSIBLE_DEPFILES_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(POSSIBLE_DEPFILES_MACRO_NAME, value);
            bw.write("\n");
            bw.write("# Object Files" + "\n");
            value = getObjectFilesAsString(confDescriptor, conf, " ");
            bw.write(OBJECT_FILES_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(OBJECT_FILES_MACRO_NAME, value);

            //Source Files
            //----------------------------
            bw.write("\n");
            bw.write("# Source Files" + "\n");
            value = getSourceFilesAsString(confDescriptor, conf, " ");
            bw.write(SOURCE_FILES_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(SOURCE_FILES_MACRO_NAME, value);

            bw.write("\n");
            bw.write("\n");
            bw.write("CFLAGS=" + "\n");
            bw.write("ASFLAGS=" + "\n");
            bw.write("LDLIBSOPTIONS=" + "\n");
            bw.write("\n");

            //write out the java path that was used when this makefile was created
            bwLocal.write("# Path to java used to run MPLAB X when this makefile was created" + "\n");
            value = getJavaPath();
            bwLocal.write(MP_JAVA_PATH_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(MP_JAVA_PATH_MACRO_NAME, value);

            bwLocal.write("OS_CURRENT=\"$(shell uname -s)\"" + "\n");

            bw.write("############# Tool locations ##########################################" + "\n");
            bw.write("# If you copy a project from one host to another, the path where the  #" + "\n");
            bw.write("# compiler is installed may be different.                             #" + "\n");
            bw.write("# If you open this project with MPLAB X in the new host, this         #" + "\n");
            bw.write("# makefile will be regenerated and the paths will be corrected.       #" + "\n");
            bw.write("#######################################################################" + "\n");
            // now write out the gnu macros for the tools (by toolchain tool id)

            writeGnuMacroForTool(conf, bwLocal, 0, COMPILER_MACRO_NAME);
            writeGnuMacroForTool(conf, bwLocal, 1, CPP_COMPILER_MACRO_NAME);
            writeGnuMacroForTool(conf, bwLocal, 11, BASICCOMPILER_MACRO_NAME);
            writeGnuMacroForTool(conf, bwLocal, 4, ASSEMBLER_MACRO_NAME);
            writeGnuMacroForTool(conf, bwLocal, 9, LINKER_MACRO_NAME);
            writeGnuMacroForTool(conf, bwLocal, 10, ARCHIVER_MACRO_NAME);

            //Write the absolute path to the dependency file generator
            value = "${" + MP_JAVA_PATH_MACRO_NAME + "}java -jar \"" + pathToBin + DEPENDENCY_GENERATOR_NAME + "\"";
            bwLocal.write(DEPENDENCY_GENERATOR_MACRO_NAME + "=" + value + "\n");
            addToMacroMaps(DEPENDENCY_GENERATOR_MACRO_NAME, value);

            //Write the name of the fixDeps application
            bw.write("# fixDeps replaces a bunch of sed/cat/printf statements that slow down the build" + "\n");
            bw.write(FIXDEPS_MACRO_NAME + "=" + FIXDEPS_APP_NAME + "\n");
            addToMacroMaps(FIXDEPS_MACRO_NAME, FIXDEPS_APP_NAME);

            writeGnuMacroToolDirectory(conf, bwLocal, COMPILER_DIR_MACRO_NAME, 0);
            writeGnuMacroToolDirectory(conf, bwLocal, CPP_COMPILER_DIR_MACRO_NAME, 1);
            writeGnuMacroToolDirectory(conf, bwLocal, BASICCOMPILER_DIR_MACRO_NAME, 11);
            writeGnuMacroToolDirectory(conf, bwLocal, ASSEMBLER_DIR_MACRO_NAME, 4);
            writeGnuMacroToolDirectory(conf, bwLocal, LINKER_DIR_MACRO_NAME, 9);
            writeGnuMacroToolDirectory(conf, bwLocal, ARCHIVER_DIR_MACRO_NAME, 10);
            writeGnuMacroToolDirectory(conf, bwLocal, BASICCOMPILER_DIR_MACRO_NAME, 11);

            bw.write("\n");
            initializeMacroMapForLongLineDetection();
        }
    } // writePrelude

    private void initializeMacroMapForLongLineDetection() {
        makefileVariablesForLongLineDetection = new HashMap<>(makefileVariablesMapDebug);
        try {
            MakefileVariablesExpander.expandVariableMap(makefileVariablesForLongLineDetection);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, ex.getMessage());
        }

    }

    private void addToMacroMaps(String macroName, String macroValue) {
        addToMacroMaps(macroName, macroValue, macroValue);
    }

    private void addToMacroMaps(String macroName, String macroValueProduction, String macroValueDebug) {
        makefileVariablesMapProduction.put(macroName, macroValueProduction);
        makefileVariablesMapDebug.put(macroName, macroValueDebug);
    }

    /**
     * Ask assembly for the streaming data controller.
     *
     * @return an SDC or null if there is none.
     */
    protected StreamingDataController getStreamDataController() throws MakefileWriterException {
        return assembly.getLookup().lookup(StreamingDataController.class);
    }

    /**
     * Is instrumented trace enabled? Ask the streaming data controller if the
     * the trace is enabled.
     *
     * @param projectDescriptor
     * @param conf
     * @return true if we are supported and enabled
     * @throws MakefileWriterException
     */
    public boolean isInstrumentedTraceEnabled(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf) throws MakefileWriterException {
        boolean res = false;
        if (sdc == null) {
            // Got no data controller, so nope
            res = false;
        } else if (sdc.isTraceEnabled() && (sdc.getTraceSelect(0) == 2)) {
            // Got a data controller, trace is enabled and it is instrumented
            res = true;
        }
        return res;
    }

    /**
     * Ask assembly if the user id is present
     *
     * @return true if it is, false otherwise
     */
    protected boolean isUserIDPresent() {
        boolean res = false;
        if (assembly != null) {
            xPIC pic = assembly.GetDevice();
            if (pic != null) {
                res = pic.hasUserID();
            }
        }
        return res;
    }

    /**
     * Builds the hexmate break option for devices with a WORM range.
     *
     * @return the hexmate option, or an empty string if not applicable
     */
    protected String getHexMateOptionForWormParts() {
        String res = "";
        if (assembly != null) {
            xPIC pic = assembly.GetDevice();
            if (pic != null) {
                if (pic.hasWORM()) {
                    Pair<Long, Long> p = pic.getWORMConfigRange();
                    long beg = p.first;
                    xMemTraits memTraits = pic.getMemTraits();
                    if (memTraits != null) {
                        xMemTraits.WordTraits codeWordTraits = memTraits.getCodeWordTraits();
                        if (codeWordTraits != null) {
                            long addrInc = codeWordTraits.getAddrInc();
                            long wordSize = codeWordTraits.getWordSize();
                            if (addrInc != 0 && wordSize != 0 && addrInc != -1 && wordSize != -1) {
                                long factor = wordSize / addrInc;
                                res = String.format(" -break=%X ", factor * beg);
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    @Override
    public int getMaxLengthOfLineInMakefile() {
        return maxMakeLength;
    }

    @Override
    public void writeBuildTargets(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException, MakefileWriterException {
        /*
         * If the configuration has no device or tool, the MPLAB X specific
         * targets are written as error targets.
         */
        if (notAnMPLABProject) {
            bw.write(".build-conf:\n");
            bw.write("\t@echo \"Missing MPLAB information. You must convert this project to an MPLAB project first.\"\n");
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::writeBuildTargets, Missing MPLAB information. You must convert this project to an MPLAB project first.");
        } else {
            maxMakeLength = -1;
            boolean isGenericPluginInvolved = conf.getLanguageToolchain().getToolchainMeta().isGenericToolchain();
            boolean skipLinkerRules = false;
            /*
             * Write the build header information.
             */
            // ----------------------------------------------------------------------------------
            MakeCustomizationConfiguration mcc = conf.getMakeCustomizationConfiguration();
            boolean pre = false;
            boolean post = false;
            boolean putChecksumInUserID = false;
            boolean normalizeHexFile = false;
            if (mcc != null) {
                if (mcc.isApplyPreBuildStep()) {
                    pre = true;
                }
                if (mcc.isApplyPostBuildStep()) {
                    post = true;
                }
                if (isUserIDPresent()) {
                    if (mcc.isPutChecksumInUserID()) {
                        putChecksumInUserID = true;
                    }
                }
                if (mcc.isNormalizeHexFile()) {
                    normalizeHexFile = true;
                }
            }
            LanguageToolchainMeta ltcd = conf.getLanguageToolchain().getToolchainMeta();
            MakefileWriterXML makefileWriterInfo = ltcd.getMakefileWriterInfo();
            Build buildInfo = null;
            if (pre || post) {
                PrePostBuildStepMacroHandler macroHandlers = new PrePostBuildStepMacroHandler(projectDescriptor, conf);
                bw.write(macroHandlers.getMacrosForPrePostStepAsMakeCode());
            }
            if (makefileWriterInfo.isAddDependencies()) {
                bw.write("# This makefile will use a C preprocessor to generate dependency files" + "\n");
                bw.write(PREPROCESSOR_MACRO_NAME + "=" + "mplab-cpp" + "\n\n");
            }
            StringBuilder buildConf = new StringBuilder(".build-conf: ");
            if (isInstrumentedTraceEnabled(projectDescriptor, conf)) {
                buildConf.append(" trace");
            }
            if (pre) {
                buildConf.append(" .pre");
            }
            buildConf.append(" ${BUILD_SUBPROJECTS}");
            buildConf.append("\n");
            bw.write(buildConf.toString());

            /**
             * For now, allow the build to proceed even though we might be
             * running make in a different OS.
             */
            if (makefileWriterInfo.isCheckOs()) {
            }

            createDefaultProperties(projectDescriptor, conf);
            String makefileWriterRuntimeProperties = makefileWriterInfo.getRuntimeClass();
            if ((makefileWriterRuntimeProperties != null) && (makefileWriterRuntimeProperties.length() > 0)) {
                createRuntimeObjectForMakeRule(projectDescriptor, conf, defaultProperties, makefileWriterRuntimeProperties);
            }
            String output = normalizeDriveLetter(conf.getOutputFilePattern());
            bw.write(INFORMATION_MESSAGE);
            bw.write("\t${MAKE}  -f nbproject/Makefile-" + conf.getName() + ".mk" + " " + output + "\n");

            if (post) {
                bw.write("\t@echo \"--------------------------------------\"" + "\n");
                bw.write("\t@echo \"" + getString("XMLBaseMakefileWriter.TELL_USER_HE_INCLUDED_POST") + " [" + mcc.getPostBuildStep() + "]\"" + "\n");
                bw.write("\t@" + mcc.getPostBuildStep() + "\n");
                bw.write("\t@echo \"--------------------------------------\"" + "\n");
            }

            bw.write("\n");

            if (isInstrumentedTraceEnabled(projectDescriptor, conf)) {
                bw.write(".PHONY: trace" + "\n");
                bw.write("trace:" + "\n");
                bw.write(IF_DEBUG_RUN);
                bw.write("\t" + getTraceLine(projectDescriptor, conf, true) + "\n");
                bw.write("else\n");
                bw.write("\t" + getTraceLine(projectDescriptor, conf, false) + "\n");
                bw.write("endif\n");
                createTraceFile(projectDescriptor, conf, true);
                createTraceFile(projectDescriptor, conf, false);
            }

            /*
             * Write the individual lines of the makefiles
             */
            // ----------------------------------------------------------------------------------
            if (conf.isArchiverConfiguration()) {
                buildInfo = makefileWriterInfo.getLibraryBuild();
            } else if (conf.isApplicationConfiguration()) {
                buildInfo = makefileWriterInfo.getApplicationBuild();
            } else {
                MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::writeBuildTargets, configuration is neither application nor library");
                return;
            }

            // ----------------------------------------------------------------------------------
            MakeCode makeCode = makefileWriterInfo.getMakeCode();
            String extraMakeCode = emitMakeCode(projectDescriptor, conf, makeCode);
            /*
             Populate the property map, which we will use if we need to detect long lines
             */
            String[] macros = extraMakeCode.split("\n");
            if (macros.length > 0) {
                for (String macro : macros) {
                    String pair[] = macro.split("=");
                    if (pair.length > 1) {
                        addToMacroMaps(pair[0], pair[1]);
                    }
                }
            }
            bw.write(extraMakeCode);
            mapOfRuntimePropertiesForOPT.clear();
            for (BuildStep step : buildInfo.getBuildSteps()) {
                //All of the steps are going to get their properties from now on.
                step.setProperties(defaultProperties);
                if (step.emit() == false) {
                    continue;
                }

                String stepName = step.getID();

                MakeRuleEmitterXML rule = makefileWriterInfo.getMakeRuleByID(stepName);
                if (rule == null) {
                    quit("XMLBaseMakefileWriter::writeBuildTargets, Error getting make rule for step " + stepName);
                }

                /**
                 * Create a local properties object for the rule.
                 */
                Properties ruleProperties = new Properties();
                ruleProperties.putAll(defaultProperties);

                /**
                 * if the make rule has a special runtime class, then
                 * use it to generate the properties into the properties object
                 *
                 */
                String runtimeClassName = rule.getRuntimeClass();
                if ((runtimeClassName != null) && (runtimeClassName.length() > 0)) {
                    createRuntimeObjectForMakeRule(projectDescriptor, conf, ruleProperties, runtimeClassName);
                }

                if (isGenericPluginInvolved && "link".equals(stepName)) {
                    String value = conf.readOptionValue(projectDescriptor, conf, "GenericLinker", "linkerOptions-skipLinker");
                    skipLinkerRules = Boolean.TRUE.toString().equalsIgnoreCase(value);
                }

                bw.write("# ------------------------------------------------------------------------------------" + "\n");
                bw.write("# Rules for buildStep: " + stepName + "\n");
                Pair<String, String> p = emitMakeRule(projectDescriptor, conf, makefileWriterInfo, rule, ruleProperties, putChecksumInUserID, normalizeHexFile, skipLinkerRules);
                checkForLongLines(p.first, p.second);
                bw.write(IF_DEBUG_RUN);
                bw.write(p.first);
                bw.write("else\n");
                bw.write(p.second);
                bw.write("endif\n" + "\n");
            }

            if (pre) {
                bw.write(".pre:\n");
                bw.write("\t@echo \"--------------------------------------\"" + "\n");
                bw.write("\t@echo \"" + getString("XMLBaseMakefileWriter.TELL_USER_HE_INCLUDED_PRE") + " [" + mcc.getPreBuildStep() + "]\"" + "\n");
                bw.write("\t@" + mcc.getPreBuildStep() + "\n");
                bw.write("\t@echo \"--------------------------------------\"" + "\n");
            }

            writeSubProjectBuildTargets(projectDescriptor, conf, bw);
            writeSubProjectCleanTargets(projectDescriptor, conf, bw);
        }

    }

    private void checkForLongLines(String line) {
        String[] lines = line.split("\n");
        for (String l : lines) {
            String expandedLine = MakefileVariablesExpander.expandVariablesInString(l, makefileVariablesForLongLineDetection);
            if (expandedLine.length() > maxMakeLength) {
                maxMakeLength = expandedLine.length();
            }
        }
    }

    private void checkForLongLines(String release, String debug) {
        checkForLongLines(release);
        checkForLongLines(debug);
    }

    @Override
    public void writeBuildTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
    }

    @Override
    public void writeCompileTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
    }

    @Override
    public void writeLinkTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
    }

    @Override
    public void writeArchiveTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
    }

    @Override
    public void writeMakefileTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        MakefileConfiguration makefileConfiguration = conf.getMakefileConfiguration();
        makefileConfiguration.getOutput().getValue();
        String cwd = makefileConfiguration.getBuildCommandWorkingDirValue();
        String command = makefileConfiguration.getBuildCommand().getValue();

        bw.write("# Build Targets" + "\n");
        bw.write(".build-conf: ${BUILD_SUBPROJECTS}\n");
        bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(cwd)) + " && " + command + "\n");
    } // writeMakefileTarget

    @Override
    public void writeCleanTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException {
        bw.write("# Clean Targets" + "\n");
        bw.write(".clean-conf: ${CLEAN_SUBPROJECTS}" + "\n");
        bw.write("\t${RM} -r build/" + conf.getName() + "\n");
        bw.write("\t${RM} -r dist/" + conf.getName() + "\n");
    }

    @Override
    public void writeSubProjectBuildTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("\n");
        bw.write("# Subprojects" + "\n");
        bw.write(".build-subprojects:\n");
        if (conf.isLinkerConfiguration()) {
            LibrariesConfiguration libsConf = conf.getLinkerConfiguration().getLibrariesConfiguration();
            for (LibraryItem item : libsConf.getValue()) {
                if (item instanceof LibraryItem.ProjectItem) {
                    LibraryItem.ProjectItem projectItem = (LibraryItem.ProjectItem) item;
                    MakeArtifact makeArtifact = projectItem.getMakeArtifact();
                    if (!makeArtifact.getBuild()) {
                        continue;
                    }
                    String location = makeArtifact.getWorkingDirectory();
                    bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + makeArtifact.getBuildCommand() + "\n");

                }
            }

            /*
             * Build the loadable projects as well
             */
            LoadingConfiguration loadingConf = conf.getLoading();
            for (LoadableItem item : loadingConf.getExtraLoadables().getValue()) {
                if (!item.isProject()) {
                    continue;
                }
                MakeArtifact makeArtifact = item.getMakeArtifact();
                if (!makeArtifact.getBuild()) {
                    continue;
                }
                String location = makeArtifact.getWorkingDirectory();
                bw.write(IF_DEBUG_RUN);
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + makeArtifact.getBuildCommand(true) + "\n");
                bw.write("else\n");
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + makeArtifact.getBuildCommand(false) + "\n");
                bw.write("endif\n");
            }
        }
        bw.write("\n");
    }

    public void writeSubProjectCleanTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("\n");
        bw.write("# Subprojects" + "\n");
        bw.write(".clean-subprojects:\n");
        if (conf.isLinkerConfiguration()) {
            LibrariesConfiguration libsConf = conf.getLinkerConfiguration().getLibrariesConfiguration();
            for (LibraryItem item : libsConf.getValue()) {
                if (item instanceof LibraryItem.ProjectItem) {
                    LibraryItem.ProjectItem projectItem = (LibraryItem.ProjectItem) item;
                    MakeArtifact makeArtifact = projectItem.getMakeArtifact();
                    if (!makeArtifact.getBuild()) {
                        continue;
                    }
                    String location = makeArtifact.getWorkingDirectory();
                    bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + makeArtifact.getCleanCommand() + "\n");
                }
            }

            /*
             * Clean the loadable projects as well
             */
            LoadingConfiguration loadingConf = conf.getLoading();
            for (LoadableItem item : loadingConf.getExtraLoadables().getValue()) {
                if (!item.isProject()) {
                    continue;
                }
                MakeArtifact makeArtifact = item.getMakeArtifact();
                if (!makeArtifact.getBuild()) {
                    continue;
                }
                String location = makeArtifact.getWorkingDirectory();
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + makeArtifact.getCleanCommand() + "\n");
            }
        }
        bw.write("\n");
    }

    @Override
    public void writeDependencyChecking(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer, Writer bwLocal) throws IOException, MakefileWriterException {
        if (conf.getDependencyChecking().getValue()
                && !conf.isMakefileConfiguration()
                && conf.getLanguageToolchain().isValid()) {
            writer.write("\n");
            writer.write("# Enable dependency checking" + "\n");
            writer.write(".dep.inc: .depcheck-impl" + "\n");
            writer.write("\n");
            if (!Utilities.isWindows()) {
                writer.write(CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES_FOR_LINUX);
            } else {
                writer.write(CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES);
            }
        }
    }

    public static String normalizeDriveLetter(String path) {
        if (path.length() > 1) {
            if (path.charAt(1) == ':') {
                /*
                 * We don't do anything special to the drive letter here.
                 */
            }
        }
        return path;

    }

    protected static String getDriveLetterPrefix() {
        return "/";
    }

    protected static String escapeOddCharacters(String s) {
        int n = s.length();
        StringBuilder ret = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if ((c == ' ')
                    || (c == '\t') || (c == '\'') || (c == '*') || (c == '"') || (c == '[') || (c == ']') || (c == '(') || (c == ')') || (c == ';')) {
                ret.append('\\');
            }
            ret.append(c);
        }
        return ret.toString();
    }

    /**
     * Returns the string for the source files associated with the given
     * configuration (project configuration).
     *
     * @param projectDescriptor
     * @param conf
     * @param separator Separator to be put between the source files.
     *
     * @return The necessary list of source files or an empty string if no
     * source files are needed to build the given configuration.
     */
    protected static String getSourceFilesAsString(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, String separator) {

        List<String> objectList = getListOfSourceFilesInProjects(projectDescriptor, conf);

        return join(objectList, separator);

    }

    /**
     * Returns the string for the object files associated with the given
     * configuration (project configuration).
     *
     * @param projectDescriptor
     * @param conf
     * @param separator Separator to be put between the object files.
     *
     * @return The necessary list of object files or an empty string if no
     * object files are needed to build the given configuration.
     */
    protected static String getObjectFilesAsString(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, String separator) {
        StringBuilder res = new StringBuilder();
        int count = 0;

        // A list of object files.
        List<String> objectList = getObjectFiles(projectDescriptor, conf);
        for (String anObjectName : objectList) {
            res.append(anObjectName);
            count++;
            if (count != objectList.size()) {
                res.append(separator);
            }
        }
        return res.toString();
    }

    /**
     * Returns the string for the object files associated with the given
     * configuration (project configuration). The object files have already been
     * quoted if they needed to be, and <code>appendThis</code> is appended to
     * each name (inside the quotes).
     *
     * @param projectDescriptor
     * @param conf
     * @param separator Separator to be put between the object files.
     *
     * @return The necessary list of object files or an empty string if no
     * object files are needed to build the given configuration.
     */
    protected static String getQuotedIfSpacedObjectFilesAndEscapedAsString(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, String separator, String appendThis) {
        StringBuilder res = new StringBuilder();
        int count = 0;

        // A list of object files.
        List<String> objectList = getQuotedIfSpacedObjectFiles(projectDescriptor, conf);
        //This list is quoted if it contains spaces
        for (String anObjectName : objectList) {
            if (anObjectName.endsWith("\"")) {
                anObjectName = anObjectName.substring(0, anObjectName.length() - 1) + appendThis + "\"";
            } else {
                anObjectName += appendThis;
            }
            res.append(anObjectName);
            count++;
            if (count != objectList.size()) {
                res.append(separator);
            }
        }
        return res.toString();
    }

    protected static List<String> getQuotedIfSpacedAndEscaped(List<String> lst, String appendThis) {
        if (null == lst) {
            return null;
        }
        lst = quoteIfSpacePresent(lst);
        List<String> ret = new ArrayList<>(lst.size());
        for (String anObjectName : lst) {
            if (anObjectName.endsWith("\"")) {
                anObjectName = anObjectName.substring(0, anObjectName.length() - 1) + appendThis + "\"";
            } else {
                anObjectName += appendThis;
            }
            ret.add(anObjectName);
        } // for
        return ret;
    }

    //Slightly lower level operation. Join file names
    protected static String join(List<String> lst, String separator) {
        if (null == lst) {
            return null;
        }
        StringBuilder res = new StringBuilder();

        int count = 0;
        for (String anObjectName : lst) {
            res.append(anObjectName);
            count++;
            if (count != lst.size()) {
                res.append(separator);
            }
        }
        return res.toString();
    }

    /**
     * Returns the string for the object files associated with the given
     * configuration (project configuration). The object files have already been
     * quoted if they needed to be.
     *
     * @param projectDescriptor
     * @param conf
     * @param separator Separator to be put between the object files.
     *
     * @return The necessary list of object files or an empty string if no
     * object files are needed to build the given configuration.
     */
    protected static String getQuotedIfSpacedObjectFilesAsString(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, String separator) {
        StringBuilder res = new StringBuilder();
        int count = 0;

        // A list of object files.
        List<String> objectList = getQuotedIfSpacedObjectFiles(projectDescriptor, conf);
        //This list is quoted if it contains spaces
        for (String anObjectName : objectList) {
            res.append(anObjectName);
            count++;
            if (count != objectList.size()) {
                res.append(separator);
            }
        }
        return res.toString();
    }

    /**
     *
     * @param projectDescriptor
     * @param conf
     * @return a list of strings, escaped, representing the object names
     */
    protected static List<String> getObjectFiles(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        List<String> res = new ArrayList<>();

        // Loop through files to build up the object list.
        Item[] items = projectDescriptor.getProjectItems();
        StringBuilder linkerText = new StringBuilder();

        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if ((itemConfiguration != null) && (!itemConfiguration.getExcluded().getValue())) {
                    if (itemConfiguration.isCompilerToolConfiguration()) {
                        if (!items[x].hasHeaderOrSourceExtension(false, false)) {
                            res.add(escapeOddCharacters(items[x].getObjectFilename(conf, false)));
                        }
                    }
                }
            }
        }

        return res;
    }

    /**
     *
     * @param projectDescriptor
     * @param conf
     * @return A list of strings with necessary elements quoted based on the
     * existence of spaces in the name
     */
    protected static List<String> getQuotedIfSpacedObjectFiles(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        List<String> res = new ArrayList<>();

        // Loop through files to build up the object list.
        Item[] items = projectDescriptor.getProjectItems();
        StringBuilder linkerText = new StringBuilder();

        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if ((itemConfiguration != null) && (!itemConfiguration.getExcluded().getValue())) {
                    if (itemConfiguration.isCompilerToolConfiguration()) {
                        if (!items[x].hasHeaderOrSourceExtension(false, false)) {
                            res.add(quoteIfSpacePresent(items[x].getObjectFilename(conf, false)));
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * This function takes a list of strings and converts it into a property format which can be parsed by Java
     * An empty list, results in
     * MYPROPERTY=
     *
     * A list with one entry:
     * MyProperty=Value1
     *
     * A list with two entries:
     * MyProperty=Value1;Value2
     *
     */
    protected static String convertToPropertyListOfStrings(List<String> strings) {
        StringBuilder propertyValue = new StringBuilder();

        if (strings != null) {
            int stringListSize = strings.size();
            int i = 0;
            for (String aString : strings) {
                propertyValue.append(aString);
                i++;
                if (i != stringListSize) {
                    propertyValue.append(";");
                }
            }
        }
        return propertyValue.toString();
    }

    /**
     * Same as convertToPropertyListOfStrings, but each entry is quoted if it
     * contains spaces. Under windows slashes are turned into back slashes
     * unless <code>forceUnixSlashes</code> is set.
     *
     */
    protected static String convertToPropertyListOfQuotedIfSpacedStrings(List<String> strings, boolean forceUnixSlashes) {
        StringBuilder propertyValue = new StringBuilder();

        if (strings != null) {
            int stringListSize = strings.size();
            int i = 0;
            for (String aString : strings) {
                if (Utilities.isWindows() && !forceUnixSlashes) {
                    aString = aString.replace("/", "\\");
                }
                propertyValue.append(quoteIfSpacePresent(aString));
                i++;
                if (i != stringListSize) {
                    propertyValue.append(";");
                }
            }
        }
        return propertyValue.toString();
    }

    /**
     * Create the list of properties that are going to be used in the generation of the makefile.
     * These properties correspond to the default property list
     */
    protected void createDefaultProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        if (defaultProperties == null) {
            defaultProperties = new Properties();
        } else {
            defaultProperties.clear();
        }

        // Get the list of object files from the project
        List<String> objectList = getQuotedIfSpacedObjectFiles(projectDescriptor, conf);

        defaultProperties.put(DEFAULT_PROPERTY_OBJECT_LIST, convertToPropertyListOfStrings(objectList));

        /*
         * Other object files, that is, those which belong to the object file folder
         */
        List<String> otherObjectList = projectDescriptor.getFilesFromLogicalFolder("ObjectFiles", conf);
        List<String> othernonescapedObjectList = projectDescriptor.getNonEscapedFilesFromLogicalFolder("ObjectFiles", conf);
        defaultProperties.put(DEFAULT_PROPERTY_OTHER_OBJECT_FILES, convertToPropertyListOfStrings(otherObjectList));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES, convertToPropertyListOfQuotedIfSpacedStrings(othernonescapedObjectList, false));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES_UNIX_SLASHES, convertToPropertyListOfQuotedIfSpacedStrings(othernonescapedObjectList, true));

        /*
         * Add the library files to the property list
         */
        List<String> libraryList = projectDescriptor.getFilesFromLogicalFolder("LibraryFiles", conf);
        List<String> debugLibraryList = new ArrayList<String>();
        debugLibraryList.addAll(libraryList);
        List<String> nonescapedLibraryList = projectDescriptor.getNonEscapedFilesFromLogicalFolder("LibraryFiles", conf);
        List<String> debugNonescapedLibraryList = new ArrayList<String>();
        debugNonescapedLibraryList.addAll(nonescapedLibraryList);
        /*
         * Now do the project libraries
         */
        LibrariesConfiguration libsConf = conf.getLinkerConfiguration().getLibrariesConfiguration();
        for (LibraryItem libItem : libsConf.getValue()) {
            if (libItem instanceof LibraryItem.ProjectItem) {
                LibraryItem.ProjectItem projectLibItem = (LibraryItem.ProjectItem) libItem;
                String libFile = projectLibItem.getOutputFile();
                libraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(libFile));
                nonescapedLibraryList.add(libFile);
                String debugLibFile = projectLibItem.getDebugOutputFile();
                debugLibraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(debugLibFile));
                debugNonescapedLibraryList.add(debugLibFile);
            } else if (libItem instanceof LibraryItem.FileItem) {
                String libPath = libItem.getPath();
                libraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(libPath));
                debugLibraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(libPath));
                nonescapedLibraryList.add(libPath);
                debugNonescapedLibraryList.add(libPath);
            }
        }

        defaultProperties.put(DEFAULT_PROPERTY_LKR_FILE, getLinkerGldFileName(projectDescriptor, conf));
        defaultProperties.put(DEFAULT_PROPERTY_LIBRARY_FILES, convertToPropertyListOfStrings(libraryList));
        defaultProperties.put(DEFAULT_PROPERTY_DEBUG_LIBRARY_FILES, convertToPropertyListOfStrings(debugLibraryList));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES, convertToPropertyListOfQuotedIfSpacedStrings(nonescapedLibraryList, false));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES, convertToPropertyListOfQuotedIfSpacedStrings(nonescapedLibraryList, true));
        defaultProperties.put(DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES, convertToPropertyListOfQuotedIfSpacedStrings(debugNonescapedLibraryList, false));
        defaultProperties.put(DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES, convertToPropertyListOfQuotedIfSpacedStrings(debugNonescapedLibraryList, true));

        String finalValue = conf.getOutputFilePattern();
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_IMAGE, finalValue);
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_TARGET_DIR, getDirName(finalValue));
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION, getFileMinusExtension(finalValue));

        defaultProperties.put(DEFAULT_PROPERTY_OUTPUT_SUFFIX, "${OUTPUT_SUFFIX}");
        defaultProperties.put(DEFAULT_PROPERTY_DEBUGGABLE_SUFFIX, "${DEBUGGABLE_SUFFIX}");

        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_SOURCES, SOURCE_FILES_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECTS, OBJECT_FILES_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCES, SOURCE_FILES_QUOTED_IF_SPACED_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS, OBJECT_FILES_QUOTED_IF_SPACED_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS_EXPANDED, getQuotedIfSpacedObjectFilesAsString(projectDescriptor, conf, " "));

        defaultProperties.put(DEFAULT_PROPERTY_RM, REMOVE_FILE_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_MV, MOVE_FILE_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CP, CP_FILE_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_MKDIR, MAKE_DIR_MACRO_VALUE);

        defaultProperties.put(DEFAULT_PROPERTY_NEWLINE, "\n\t");
        defaultProperties.put(DEFAULT_PROPERTY_NEWLINE_NO_TAB, "\n");
        defaultProperties.put(DEFAULT_PROPERTY_OBJECT_DIRECTORY, OBJECT_DIRECTORY_MACRO_VALUE);

        defaultProperties.put(DEFAULT_PROPERTY_IF_WINDOWS, IF_WINDOWS);
        defaultProperties.put(DEFAULT_PROPERTY_IF_LINUX, IF_LINUX);
        defaultProperties.put(DEFAULT_PROPERTY_IF_MAC, IF_MAC);

        defaultProperties.put(DEFAULT_PROPERTY_ELSE, "else");
        defaultProperties.put(DEFAULT_PROPERTY_ENDIF, "endif");

        defaultProperties.put(DEFAULT_PROPERTY_MP_JAVA_PATH, MP_JAVA_PATH_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_DEPENDENCY_GENERATOR, DEPENDENCY_GENERATOR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_WINDOWS, areWeRunningWindows());

        defaultProperties.put(DEFAULT_PROPERTY_ASSEMBLER, ASSEMBLER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_COMPILER, COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CPP_COMPILER, CPP_COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_BASIC_COMPILER, BASIC_COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_PREPROCESSOR, PREPROCESSOR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_LINKER, LINKER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_ARCHIVER, ARCHIVER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_BASICCOMPILER, BASICCOMPILER_MACRO_VALUE);

        defaultProperties.put(DEFAULT_PROPERTY_COMPILER_DIR, COMPILER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CPP_COMPILER_DIR, CPP_COMPILER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_ASSEMBLER_DIR, ASSEMBLER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_LINKER_DIR, LINKER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_ARCHIVER_DIR, ARCHIVER_DIR_MACRO_VALUE);

        defaultProperties.put(DEFAULT_PROPERTY_OBJECTDIR, OBJECT_DIRECTORY_MACRO_VALUE);

        defaultProperties.put(DEFAULT_PROPERTY_FIXDEPS, FIXDEPS_MACRO_VALUE);

        String folderSeparator = System.getProperty("file.separator");
        if (folderSeparator.equals("\\")) {
            folderSeparator = "\\\\";
        }
        defaultProperties.put(DEFAULT_PROPERTY_FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR, folderSeparator);

        defaultProperties.put(DEFAULT_PROPERTY_SIMULATOR, isSimulator(conf.getPlatformTool().getValue()));
    }

    /**
     * Creates the runtime object specified by runtimeClassName. The object
     * fills in the given rule properties.
     *
     */
    protected static void createRuntimeObjectForMakeRule(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, Properties ruleProperties,
            String runtimeClassName) throws MakefileWriterException {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class runtimeClass = classLoader.loadClass(runtimeClassName);

            Class[] parameterTypes = new Class[]{MakeConfigurationBook.class, MakeConfiguration.class, Properties.class};
            Constructor constructor = runtimeClass.getConstructor(parameterTypes);

            constructor.newInstance(new Object[]{projectDescriptor, conf, ruleProperties});
        } catch (InstantiationException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        } catch (InvocationTargetException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        } catch (NoSuchMethodException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        } catch (SecurityException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: " + ex.getMessage());
        }
    }

    /**
     * Creates the runtime properties object for an option configuration
     * object, specified by runtimeClassName.
     *
     * @return the created object, or null if it could not be created
     */
    public static LanguageToolRuntimePropertiesAccessor createRuntimeObjectForOpt(
            MakeConfigurationBook projectDescriptor, MakeConfiguration conf,
            String runtimeClassName) throws MakefileWriterException {
        Object object = null;
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class runtimeClass = classLoader.loadClass(runtimeClassName);

            Class[] parameterTypes = new Class[]{MakeConfigurationBook.class, MakeConfiguration.class};
            Constructor constructor = runtimeClass.getConstructor(parameterTypes);

            object = constructor.newInstance(new Object[]{projectDescriptor, conf});
        } catch (InstantiationException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, InstantiationException: " + ex.getMessage());
        } catch (IllegalAccessException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, IllegalAccessException: " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, IllegalArgumentException: " + ex.getMessage());
        } catch (InvocationTargetException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, InvocationTargetException: " + ex.getMessage());
        } catch (NoSuchMethodException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, NoSuchMethodException: " + ex.getMessage());
        } catch (SecurityException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, SecurityException: " + ex.getMessage());
        } catch (ClassNotFoundException ex) {
            object = null;
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, ClassNotFoundException: " + ex.getMessage());
        }
        return (LanguageToolRuntimePropertiesAccessor) object;
    }

    /**
     * Convenience method for putting a string into the debug string and/or
     * into the production string.
     *
     * @param debugString
     * @param productionString
     * @param debug
     * @param production
     * @param message
     */
    protected void append(StringBuilder debugString, StringBuilder productionString, boolean debug, boolean production, String message) {
        if (debug) {
            debugString.append(message);
        }
        if (production) {
            productionString.append(message);
        }
    }

    /**
     * Returns the list of source files associated with the given
     * configuration (project configuration).
     *
     * @param projectDescriptor
     * @param conf
     *
     * @return The list of source files, empty if no source files are needed
     * to build the given configuration.
     */
    public static List<String> getListOfSourceFilesInProjects(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf) {
        List<String> res = new ArrayList<>();

        Item[] items = projectDescriptor.getProjectItems();

        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if ((itemConfiguration != null) && (!itemConfiguration.getExcluded().getValue())) {
                    if (itemConfiguration.isCompilerToolConfiguration()) {
                        if (!items[x].hasHeaderOrSourceExtension(false, false)) {
                            res.add(items[x].getPath());
                        }
                    }
                }
            } // for
        }
        return res;
    }

    /**
     * Writes long values into a response file through a series of echo
     * statements.
     *
     */
    class Redirector {

        protected String debugName = null;
        protected String prodName = null;
        protected int MAX_LINE_LENGTH;
        protected final int WINDOWS_MAX_LENGTH = 700;
        protected final int UNIX_MAX_LENGTH = 16384;
        protected boolean firstDebug = true;
        protected boolean firstProd = true;

        protected final String APPEND_SYMBOL = ">>";
        protected final String CREATE_SYMBOL = ">";

        public Redirector(String debugName, String prodName) throws MakefileWriterException {
            this.debugName = debugName;
            this.prodName = prodName;
            if (Utilities.isUnix()) {
                MAX_LINE_LENGTH = UNIX_MAX_LENGTH - 200;
            } else {
                MAX_LINE_LENGTH = WINDOWS_MAX_LENGTH - 200;
            }
        }

        protected String getRedirSymbol(boolean debug) {
            String redirSymbol = APPEND_SYMBOL;
            if (debug && firstDebug) {
                redirSymbol = CREATE_SYMBOL;
                firstDebug = false;
            }
            if (!debug && firstProd) {
                redirSymbol = CREATE_SYMBOL;
                firstProd = false;
            }
            return redirSymbol;
        }

        protected String turnIntoEchoStatement(String value, boolean debug) {
            StringBuilder res = null;

            if (Utilities.isWindows()) {
                res = new StringBuilder("\t@cmd /C \"gnuecho -n ");
            } else {
                res = new StringBuilder("\t@echo -n ");
            }

            String respFileName = debug ? debugName : prodName;
            String redirSymbol = getRedirSymbol(debug);

            res.append("\"");
            res.append(value.replace("\"", "\\\""));
            res.append("\"");
            res.append(" ");
            res.append(redirSymbol);
            res.append(" ");
            res.append(respFileName);

            if (Utilities.isWindows()) {
                res.append("\"");
            }
            res.append("\n");
            return res.toString();
        }

        /**
         * Emit echo statements with the value so that it gets sent to a
         * response file and stored.
         *
         */
        public String emit(String value, boolean debug, String separator) throws MakefileWriterException {
            if (separator.length() == 0) {
                return turnIntoEchoStatement(value, debug);
            } else {
                List<String> names = chop(value, separator);
                StringBuilder res = new StringBuilder();
                StringBuilder currLine = new StringBuilder();

                for (String s : names) {
                    currLine.append(s);
                    currLine.append(separator);
                    if (currLine.length() >= MAX_LINE_LENGTH) {
                        res.append(turnIntoEchoStatement(currLine.toString(), debug));
                        currLine = new StringBuilder();
                    }
                }
                if (currLine.length() > 0) {
                    res.append(turnIntoEchoStatement(currLine.toString(), debug));
                }
                return res.toString();
            }
        }

        /**
         * Split a list of names separated by the separator characters, where
         * some names may be quoted.
         *
         * @param original
         * @param separator
         * @return A list of names
         * @throws MakefileWriterException
         */
        public List<String> chop(String original, String separator) throws MakefileWriterException {
            boolean done = false;
            String rest = original;
            List<String> names = new ArrayList<>();

            while (!done) {
                rest = rest.trim();
                if (rest.length() == 0) {
                    done = true;
                    continue;
                }

                String regExp = "[" + separator + "]+";
                String[] nextTokens = rest.split(regExp, 2);
                String nextToken = nextTokens[0];

                if (nextTokens.length == 1) {
                    done = true;
                }

                if (nextToken.startsWith("\"")) {
                    // Find second enclosing quote
                    int til = rest.substring(1).indexOf("\"");

                    if (til == -1) {
                        quit(String.format("XMLBaseMakefileWriter::Chopper::chop:\n" + "Badly formatted line. Missing \""));
                    }
                    nextToken = rest.substring(0, til + 2);
                    rest = rest.substring(til + 2);
                    // Add next token
                    names.add(nextToken);
                } else if (nextToken.startsWith("\\\"")) {
                    // Find second enclosing escaped quote
                    int til = rest.substring(1).indexOf("\\\"");

                    if (til == -1) {
                        quit(String.format("XMLBaseMakefileWriter::Chopper::chop:\n" + "Badly formatted line. Missing \""));
                    }
                    nextToken = rest.substring(0, til + 3);
                    rest = rest.substring(til + 3);
                    // Add next token
                    names.add(nextToken);
                } else {
                    if (nextTokens.length == 2) {
                        rest = nextTokens[1];
                    }
                    names.add(nextToken);
                }
            }
            return names;
        }

        protected void quit(String message) throws MakefileWriterException {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::Redirector::quit, error:" + message);
            throw new MakefileWriterException(message);
        }

    } // Redirector

    protected Chopper getChopper(String firstTimePrefix, String afterFirstTimePrefix) throws MakefileWriterException {
        return new Chopper(firstTimePrefix, afterFirstTimePrefix);
    }

    /**
     * Splits long command lines into several lines, each starting with a
     * prefix.
     */
    class Chopper {

        protected int maxLineLength = 2000;
        protected String firstTimePrefix = null;
        protected String afterFirstTimePrefix = null;
        protected boolean firstDebug = true;
        protected boolean firstProd = true;

        public Chopper(String firstTimePrefix, String afterFirstTimePrefix) throws MakefileWriterException {
            this.firstTimePrefix = firstTimePrefix;
            this.afterFirstTimePrefix = afterFirstTimePrefix;
            String property = System.getProperty("mplab-chop-ar-len");

            if (property != null) {
                try {
                    int val = Integer.parseInt(property);
                    if (val > 0) {
                        maxLineLength = val;
                    }
                } catch (NumberFormatException ex) {
                }
            }
        }

        public void setMaxLineLength(int max) {
            maxLineLength = max;
        }

        protected String turnIntoEchoStatement(String value, boolean debug) {
            StringBuilder res = null;

            boolean first = false;
            String prefix = afterFirstTimePrefix;
            if (debug && firstDebug) {
                prefix = firstTimePrefix;
                firstDebug = false;
                first = true;
            }
            if (!debug && firstProd) {
                prefix = firstTimePrefix;
                firstProd = false;
                first = true;
            }
            res = new StringBuilder((first ? "" : "\t") + prefix + " " + value);
            res.append("\n");
            return res.toString();
        }

        /**
         * Split the value into lines no longer than the maximum line length,
         * each starting with the proper prefix.
         *
         * @param value
         * @param debug
         * @return the resulting lines
         * @throws MakefileWriterException
         */
        public String emit(String value, boolean debug) throws MakefileWriterException {
            List<String> names = chop(value);
            StringBuilder res = new StringBuilder();
            StringBuilder currLine = new StringBuilder();

            for (String s : names) {
                currLine.append(s);
                currLine.append(" ");
                if (currLine.length() >= maxLineLength) {
                    res.append(turnIntoEchoStatement(currLine.toString(), debug));
                    currLine = new StringBuilder();
                }
            }
            if (currLine.length() > 0) {
                res.append(turnIntoEchoStatement(currLine.toString(), debug));
            }
            return res.toString();
        }

        /**
         * Split a list of names separated by white space, where some names may
         * be quoted.
         *
         * @param original
         * @return A list of names
         * @throws MakefileWriterException
         */
        public List<String> chop(String original) throws MakefileWriterException {
            boolean done = false;
            String rest = original;
            List<String> names = new ArrayList<>();

            while (!done) {
                rest = rest.trim();
                if (rest.length() == 0) {
                    done = true;
                    continue;
                }

                String nextTokens[] = rest.split("[ ]+", 2);
                String nextToken = nextTokens[0];

                if (nextTokens.length == 1) {
                    done = true;
                }

                if (nextToken.startsWith("\"")) {
                    // Find second enclosing quote
                    int til = rest.substring(1).indexOf("\"");

                    if (til == -1) {
                        quit(String.format("XMLBaseMakefileWriter::Chopper::chop:\n" + "Badly formatted line. Missing \""));
                    }
                    nextToken = rest.substring(0, til + 2);
                    rest = rest.substring(til + 2);
                    // Add next token
                    names.add(nextToken);
                } else {
                    if (nextTokens.length == 2) {
                        rest = nextTokens[1];
                    }
                    names.add(nextToken);
                }
            }
            return names;
        }

        protected void quit(String message) throws MakefileWriterException {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::Chopper::quit, error:" + message);
            throw new MakefileWriterException(message);
        }

    } // Chopper

    /**
     * Emit a make rule into a pair of strings containing the debug and the
     * production version
     *
     * @param projectDescriptor
     * @param conf
     * @param makefileWriterInfo
     * @param rule
     * @param ruleProperties
     * @return A pair of debug, production strings for a makefile rule
     * @throws MakefileWriterException
     */
    protected Pair<String, String> emitMakeRule(MakeConfigurationBook projectDescriptor, MakeConfiguration conf,
            MakefileWriterXML makefileWriterInfo, MakeRuleEmitterXML rule, Properties ruleProperties, boolean putChecksumInUserID, boolean normalizeHexFile, boolean skipRuleCommandLine) throws MakefileWriterException {
        StringBuilder lineProduction = new StringBuilder();
        StringBuilder lineDebug = new StringBuilder();
        String target = rule.getTarget();
        if ((target != null) && (target.length() > 0)) {
            AttributeWithTextAndProperties targetAttribute = new AttributeWithTextAndProperties(ruleProperties, target, "");
            String prerequisites = rule.getPrerequisites();
            AttributeWithTextAndProperties prerequisiteAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisites, ";");
            String prerequisitesNoSource = rule.getPrerequisitesNoSource();
            AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisitesNoSource, ";");
            append(lineDebug, lineProduction, true, true, targetAttribute.getExpandedValue());
            append(lineDebug, lineProduction, true, true, ": ");
            append(lineDebug, lineProduction, true, true, prerequisiteAttribute.getExpandedValue() + " " + prerequisiteNoSourceAttribute.getExpandedValue() + " nbproject/Makefile-${CND_CONF}.mk");
            // Add extra custom dependencies
            String extraDependenciesProduction = " ${OTHER_OBJECT_FILES} ${LIBRARY_FILES} ${LINKER_FILE}";
            String extraDependenciesDebug = " ${OTHER_OBJECT_FILES} ${DEBUG_LIBRARY_FILES}  ${LINKER_FILE}";
            AttributeWithTextAndProperties prerequisiteExtraProduction = new AttributeWithTextAndProperties(ruleProperties, extraDependenciesProduction, " ");
            AttributeWithTextAndProperties prerequisiteExtraDebug = new AttributeWithTextAndProperties(ruleProperties, extraDependenciesDebug, " ");
            append(lineDebug, lineProduction, false, true, prerequisiteExtraProduction.getExpandedValue());
            append(lineDebug, lineProduction, true, false, prerequisiteExtraDebug.getExpandedValue());
            String loadableDependencies = getLoadableDependencies(conf);
            append(lineDebug, lineProduction, false, true, loadableDependencies);
            String message = skipRuleCommandLine ? "\n" : "\n\t";
            append(lineDebug, lineProduction, true, true, message);
            if (skipRuleCommandLine) {
                return new Pair(lineDebug.toString(), lineProduction.toString());
            }

            Redirector redirector = null;
            Chopper chopper = null;
            String redirectorSeparator = "";
            boolean redirecting = false;
            boolean chopping = false;

            for (BasicEmitter emitter : rule.getEmitters()) {
                //Make sure the emitter gets the rule properties so it can
                //do what it has to do.
                emitter.setProperties(ruleProperties);
                if (emitter instanceof RedirectStart) {
                    if (emitter.emit()) {
                        RedirectStart redEmitter = (RedirectStart) emitter;

                        redirectorSeparator = redEmitter.getChopSeparator();
                        if (redEmitter.isChop()) {
                            chopping = true;

                            AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties(ruleProperties,
                                    redEmitter.getFirstPrefix(), " ");
                            String expandedFirstPrefix = attribute.getExpandedValue();
                            attribute = new AttributeWithTextAndProperties(ruleProperties,
                                    redEmitter.getRestPrefix(), " ");
                            String expandedRestPrefix = attribute.getExpandedValue();
                            chopper = new Chopper(expandedFirstPrefix, expandedRestPrefix);
                        } else {
                            redirecting = true;
                            String respFileDebug = "nbproject/" + conf.getName() + ".debug";
                            String respFileProd = "nbproject/" + conf.getName() + ".production";
                            redirector = new Redirector(respFileDebug, respFileProd);
                        }
                        continue;
                    }
                } else if (emitter instanceof RedirectStop) {
                    if (emitter.emit()) {
                        if (redirecting) {
                            redirecting = false;
                        }
                        if (chopping) {
                            chopping = false;
                        }
                    }
                    continue;
                } else if (emitter instanceof RedirectChange) {
                    // We are changing the separator on the fly
                    RedirectChange redChangeEmitter = (RedirectChange) emitter;
                    redirectorSeparator = redChangeEmitter.getChopSeparator();

                }

                Pair<String, String> lines = emitPieceOfCommandLine(projectDescriptor, conf, null, ruleProperties, emitter);

                if (redirecting) {
                    lineDebug.append(redirector.emit(lines.first, true, redirectorSeparator));
                    lineProduction.append(redirector.emit(lines.second, false, redirectorSeparator));

                } else if (chopping) {
                    lineDebug.append(chopper.emit(lines.first, true));
                    lineProduction.append(chopper.emit(lines.second, false));
                } else {
                    lineDebug.append(lines.first);
                    lineProduction.append(lines.second);
                }
            }

            if (rule.isFinal()) {
                String fileName = defaultProperties.getProperty(DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION);
                if (putChecksumInUserID) {
                    lineProduction.append("\n\t@echo \"Calculating checksum\"\n");
                    String deviceName = assembly.GetDeviceName();
                    lineProduction.append("\t@" + MP_JAVA_PATH_MACRO_VALUE + "java -jar \"" + getPathToIDEBin() + CHECKSUM_JAR
                            + "\" -i " + deviceName + " " + fileName + ".hex " + getRedirectToNullString() + "\n");
                }
                if (normalizeHexFile) {
                    lineProduction.append("\n\t@echo Normalizing hex file\n");
                    String messageFile = "\"" + getPathToIDEDat() + "en_msgs.txt\"";
                    lineProduction.append("\t@\"" + getPathToIDEBin() + "hexmate\" --edf=" + messageFile + " " + fileName + ".hex -o" + fileName + ".hex\n");
                }
                LoadingConfiguration loading = conf.getLoading();
                boolean containsDebugFiles = false;
                if (loading != null) {
                    VectorConfiguration<LoadableItem> extraLoadables = loading.getExtraLoadables();
                    List<LoadableItem> hexLoadables = new LinkedList<>();
                    if ((extraLoadables != null) && (extraLoadables.getValue().size() > 0)) {
                        Iterator<LoadableItem> itr = extraLoadables.getValue().iterator();
                        while (itr.hasNext()) {
                            LoadableItem loadableItem = itr.next();
                            if (loadableItem == null) {
                                continue;
                            }
                            String path = loadableItem.getPath();
                            if ((path != null) && path.regionMatches(true, path.lastIndexOf('.'), ".hex", 0, 4)) {
                                hexLoadables.add(loadableItem);
                            } else {
                                // Anything that is not a hex file cannot be merged into a production image
                                containsDebugFiles = true;
                            }
                        }
                        if (containsDebugFiles) {
                            lineProduction.append("\n\t$(error ");
                            lineProduction.append(getString("XMLBaseMakefileWriter.ERROR_DEBUG_LOADABLES_CANNOT_BE_USED_FOR_PRODUCTION"));
                            lineProduction.append(")");
                        }
                    }
                    if (!containsDebugFiles && conf.canHaveLoadableItem() && (hexLoadables != null) && (hexLoadables.size() > 0)) {
                        lineProduction.append("\n\t@echo \"Creating unified hex file\"\n");
                        String messageFile = "\"" + getPathToIDEDat() + "en_msgs.txt\"";
                        lineProduction.append("\t@\"" + getPathToIDEBin() + "hexmate\" --edf=" + messageFile);
                        lineProduction.append(getHexMateOptionForWormParts());
                        lineProduction.append(" " + fileName + ".hex");
                        for (LoadableItem item : hexLoadables) {
                            lineProduction.append(" ");
                            if (item.isProject()) {
                                if (item.getMakeArtifact().getBuild()) {
                                    lineProduction.append(quoteIfSpacePresent(((LoadableItem.ProjectItem) item).getFinalLoadableFile()));
                                }
                            } else {
                                lineProduction.append(quoteIfSpacePresent(item.getPath()));
                            }
                        }
                        lineProduction.append(" -o" + quoteIfSpacePresent(conf.getUnifiedLoadableFilePattern()));
                        lineProduction.append("\n");
                    }
                }
            }
            append(lineDebug, lineProduction, true, true, "\n");

        } else {
            String prerequisitesAttribute = rule.getPrerequisites();
            AttributeWithPropertyOrFiles attribute =
                    new AttributeWithPropertyOrFiles(ruleProperties,
                    prerequisitesAttribute, ";",
                    getListOfSourceFilesInProjects(projectDescriptor, conf));
            String prerequisitesNoSource = rule.getPrerequisitesNoSource();
            AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisitesNoSource, ";");
            for (String currentSourceFile : attribute.getExpandedValueAsList()) {
                // Find project item by path
                Item item = projectDescriptor.findProjectItemByPath(currentSourceFile);
                if (item == null) {
                    quit(String.format("XMLBaseMakefileWriter::emitMakeRule:\n" + "Error: file %s is missing. \n" + "Aborting make creation",
                            currentSourceFile));
                }

                /**
                 * Get the corresponding target file.
                 *
                 */
                String currentTargetFile = getTargetFileFromSourceFile(projectDescriptor, conf, currentSourceFile);

                // Keep the original source name, before quoting and escaping
                String originalCurrentSourceFile = currentSourceFile;
                String currentQuotedIfSpacedSourceFile = quoteIfSpacePresent(normalizeDriveLetter(currentSourceFile));
                currentSourceFile = escapeOddCharacters(normalizeDriveLetter(currentSourceFile));

                if (currentTargetFile == null) {
                    continue;
                }
                String currentQuotedIfSpacedTargetFile = quoteIfSpacePresent(currentTargetFile);
                String currentUnquotedTargetFile = currentTargetFile;

                currentTargetFile = escapeOddCharacters(currentTargetFile);

                if (DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE.contentEquals(DEFAULT_PROPERTY_CURRENT_SOURCE_FILE)) {
                    DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE = DEFAULT_PROPERTY_CURRENT_SOURCE_FILE;
                }
                if (DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT.contentEquals(DEFAULT_PROPERTY_CURRENT_OBJECT)) {
                    DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT = DEFAULT_PROPERTY_CURRENT_OBJECT;
                }
                /**
                 * Inject the current object and source names into the rule
                 * properties.
                 */
                Properties thisRulesProperties = new Properties(ruleProperties);
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECT, currentTargetFile);
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT, currentQuotedIfSpacedTargetFile);
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT, currentUnquotedTargetFile);
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT_MINUS_EXTENSION, getFileMinusExtension(currentUnquotedTargetFile));

                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_SOURCE_FILE, currentSourceFile);
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE, currentQuotedIfSpacedSourceFile);

                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECT_DIR, getDirName(currentTargetFile));
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR, getFileNameQuoted(getDirName(currentTargetFile)));
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES, useUnixSlashes(getFileNameQuoted(getDirName(currentTargetFile))));

                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION, getFileMinusExtension(currentTargetFile));

                String currentQuotedIfSpacedTargetFileMinusExtension = getFileMinusExtension(currentQuotedIfSpacedTargetFile);
                if (currentQuotedIfSpacedTargetFile.endsWith("\"")) {
                    currentQuotedIfSpacedTargetFileMinusExtension = currentQuotedIfSpacedTargetFileMinusExtension + "\"";
                }
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_MINUS_EXTENSION, currentQuotedIfSpacedTargetFileMinusExtension);

                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_UNQUOTED_SOURCE, originalCurrentSourceFile);
                thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR, escapeOddCharacters(getFileNameRoot(originalCurrentSourceFile)));
                String sourceAbsPath = getAbsPath(projectDescriptor, originalCurrentSourceFile);
                thisRulesProperties.put(DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH, sourceAbsPath);
                thisRulesProperties.put(DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION, getFileMinusExtension(sourceAbsPath));
                thisRulesProperties.put(DEFAULT_CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION, quoteIfSpacePresent(getFileMinusExtension(sourceAbsPath)));

                if (rule.isPhony()) {
                    append(lineDebug, lineProduction, true, true, ".PHONY: " + currentTargetFile + "\n");
                }

                append(lineDebug, lineProduction, true, true, currentTargetFile);
                append(lineDebug, lineProduction, true, true, ": ");

                String sourceWithNoSpaces = currentSourceFile;
                append(lineDebug, lineProduction, true, true, sourceWithNoSpaces + " " + prerequisiteNoSourceAttribute.getExpandedValue() + " nbproject/Makefile-${CND_CONF}.mk");

                append(lineDebug, lineProduction, true, true, "\n\t");
                // First, remove the old dependency file
                if (makefileWriterInfo.isAddDependencies()) {
                    if (needsPreprocessor(currentSourceFile)) {
                        {
                            AttributeWithTextAndProperties textEmitterForRmDependencies = new AttributeWithTextAndProperties(thisRulesProperties,
                                    TEXT_EMITTER_TEXT_FOR_RM_DEP, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForRmDependencies.getExpandedValue());
                        }
                    }
                }

                StringBuilder emitterCommandLineDebug = new StringBuilder();
                StringBuilder emitterCommandLineRelease = new StringBuilder();

                String commandLineProvider = rule.getCommandLineProvider();
                boolean relevant = false;

                // Now actually produce the compile
                for (BasicEmitter emitter : rule.getEmitters()) {
                    //Make sure the emitter gets the rule properties so it can
                    //do what it has to do.
                    emitter.setProperties(ruleProperties);
                    Pair<String, String> lines = emitPieceOfCommandLine(projectDescriptor, conf, item.getPath(), thisRulesProperties, emitter);
                    lineDebug.append(lines.first);
                    lineProduction.append(lines.second);

                    if (commandLineProvider != null && !commandLineProvider.isEmpty()) {
                        // Collect the compiler options (without the compiler itself) for the compiler macros provider
                        if (emitter.isRelevantForCompilerMacros()) {
                            if (!relevant && (lines.first.contains(COMPILER_MACRO_VALUE) || lines.first.contains(CPP_COMPILER_MACRO_VALUE))) {
                                lines.first = MakefileVariablesExpander.substringExcluding(COMPILER_MACRO_VALUE, lines.first);
                                lines.second = MakefileVariablesExpander.substringExcluding(COMPILER_MACRO_VALUE, lines.second);
                                lines.first = MakefileVariablesExpander.substringExcluding(CPP_COMPILER_MACRO_VALUE, lines.first);
                                lines.second = MakefileVariablesExpander.substringExcluding(CPP_COMPILER_MACRO_VALUE, lines.second);
                                relevant = true;
                            }
                            if (relevant){
                                if (lines.first.contains(COMPILER_EXTRA_MACRO_VALUE)) {
                                    String escapedForm = MakefileVariablesExpander.escapeMacroLiteralsForRegexUsage(COMPILER_EXTRA_MACRO_VALUE);
                                    lines.first = lines.first.replaceAll(escapedForm, "");
                                    lines.second = lines.second.replaceAll(escapedForm, "");
                                }
                                emitterCommandLineDebug.append(lines.first);
                                emitterCommandLineRelease.append(lines.second);
                            }
                        }
                    }

                }
                append(lineDebug, lineProduction, true, true, "\n");
                if (commandLineProvider != null && !commandLineProvider.isEmpty()) {
                    addToMapOfUniqueCommandLines(commandLineProvider, currentSourceFile, emitterCommandLineDebug.toString(), true);
                    addToMapOfUniqueCommandLines(commandLineProvider, currentSourceFile, emitterCommandLineRelease.toString(), false);
                }
                // Generate the dependency file with the preprocessor
                if (makefileWriterInfo.isAddDependencies()) {
                    if (needsPreprocessor(currentSourceFile)) {
                        {
                            append(lineDebug, lineProduction, true, true, "\t");
                            {
                                AttributeWithTextAndProperties textEmitterForDependencies1 = new AttributeWithTextAndProperties(thisRulesProperties,
                                        TEXT_EMITTER_TEXT_FOR_CPP_1, "");
                                append(lineDebug, lineProduction, true, true, textEmitterForDependencies1.getExpandedValue());

                                String cppArgs = getIncludeAndMacrosCommandLineForCpp(item, conf);

                                append(lineDebug, lineProduction, true, true, cppArgs);
                                append(lineDebug, lineProduction, true, true, "\n\t");
                                {
                                    AttributeWithTextAndProperties textEmitterForDependencies2 = new AttributeWithTextAndProperties(thisRulesProperties,
                                            TEXT_EMITTER_TEXT_FOR_CPP_2, "");
                                    append(lineDebug, lineProduction, true, true, textEmitterForDependencies2.getExpandedValue());
                                }
                                {
                                    AttributeWithTextAndProperties textEmitterForDependencies3 = new AttributeWithTextAndProperties(thisRulesProperties,
                                            TEXT_EMITTER_TEXT_FOR_CPP_3, "");
                                    append(lineDebug, lineProduction, true, true, textEmitterForDependencies3.getExpandedValue());
                                }
                                {
                                    AttributeWithTextAndProperties textEmitterForDependencies4 = new AttributeWithTextAndProperties(thisRulesProperties,
                                            TEXT_EMITTER_TEXT_FOR_CPP_4, "");
                                    append(lineDebug, lineProduction, true, true, textEmitterForDependencies4.getExpandedValue());
                                }
                                //Run fixDeps on the generated dependency file
                                {
                                    AttributeWithTextAndProperties textEmitterForDependencies5 = new AttributeWithTextAndProperties(thisRulesProperties,
                                            TEXT_EMITTER_TEXT_FOR_CPP_5, "");
                                    append(lineDebug, lineProduction, true, true, textEmitterForDependencies5.getExpandedValue());
                                }
                            }
                        }
                    }
                }

            }
        }
        return new Pair(lineDebug.toString(), lineProduction.toString());
    }

    protected Pair<String, String> emitPieceOfCommandLine(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, String itemPath, Properties ruleProperties, BasicEmitter emitter) throws MakefileWriterException {
        String debug = "";
        String production = "";

        if (emitter instanceof TextEmitter) {
            TextEmitter te = (TextEmitter) emitter;

            if (te.emit()) {
                AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties(ruleProperties,
                        te.getText(), te.getSeparatorAttribute());
                String value = attribute.getExpandedValue();

                if (te.isOnlyDebug()) {
                    debug = value;
                } else if (te.isOnlyProduction()) {
                    production = value;
                } else {
                    debug = value;
                    production = value;
                }
            }
        } else if (emitter instanceof OptionEmitter) {
            OptionEmitter oe = (OptionEmitter) emitter;

            if (oe.emit()) {
                String emissions = getEmissionsFromOptionEmitter(projectDescriptor,
                        conf, itemPath, oe);

                if (emissions.contains("'")) {
                    emissions = emissions.replace("'", "\\'");
                }

                if (oe.isExpand()) {
                    AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties(ruleProperties,
                            emissions, "");
                    emissions = attribute.getExpandedValue();
                }

                if (oe.isOnlyDebug()) {
                    debug = emissions;
                } else if (oe.isOnlyProduction()) {
                    production = emissions;
                } else {
                    debug = emissions;
                    production = emissions;
                }
            }
        } else if (emitter instanceof RedirectStart
                || emitter instanceof RedirectStop
                || emitter instanceof RedirectChange) {
            // Redirect emitters produce no command line text here
        } else {
            quit("XMLBaseMakefileWriter::emitPieceOfCommandLine, found unkown" + " BasicEmitter. Class " + emitter.toString());
        }
        return new Pair(debug, production);
    }

    protected String getEmissionsFromOptionEmitter(MakeConfigurationBook desc,
            MakeConfiguration conf, String itemPath, OptionEmitter oe)
            throws MakefileWriterException {
        StringBuilder res = new StringBuilder();

        String group = oe.getGroup();
        String id = oe.getIdref();
        String prefix = oe.getPrefix();
        String separator = oe.getSeparatorAttribute();
        boolean transform = oe.getTransform();
        String from = oe.getFrom();
        String to = oe.getTo();

        OptionConfiguration confObject = desc.getSynthesizedOptionConfiguration(conf.getName(), id, itemPath);

        LanguageToolchainMeta toolchainMeta = conf.getLanguageToolchain().getToolchainMeta();
        String optRuntimeClassName = toolchainMeta.getConfigurationObjectRuntimePropertiesClassName(id);
        Object o = null;
        if ((optRuntimeClassName != null) && (optRuntimeClassName.length() > 0)) {
            if (mapOfRuntimePropertiesForOPT.containsKey(optRuntimeClassName)) {
                o = mapOfRuntimePropertiesForOPT.get(optRuntimeClassName);
            } else {
                o = createRuntimeObjectForOpt(desc, conf, optRuntimeClassName);
                mapOfRuntimePropertiesForOPT.put(optRuntimeClassName, (Properties) o);
            }
        }

        String version = conf.getLanguageToolchain().findToolchain().getVersion();
        InputStream supportHistoryStream = toolchainMeta.openConfigurationObjectSupportHistoryStream(Thread.currentThread().getContextClassLoader(), id);
        List<String> emissions = confObject.getEmissions((Properties) o, group, version, supportHistoryStream);
        if (emissions == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::getEmissionsFromOptionEmitter, Could not get emissions from conf object " + id + " for group " + group);
        } else {
            int i = 0;
            boolean emittedSomething = false;
            for (String emission : emissions) {
                if (!emittedSomething && emission.length() > 0 && prefix != null && prefix.length() > 0) {
                    res.append(prefix);
                    emittedSomething = true;
                }
                if (emission.length() > 0) {
                    emittedSomething = true;
                }
                res.append(transform(emission, transform, from, to));
                i++;
                if (i != emissions.size()) {
                    res.append(separator);
                }
            }
        }
        return res.toString();
    }

    protected static String transform(String emission, boolean doIt, String from,
            String to) {
        String res = emission;

        if (doIt) {
            res = emission.replace(from, to);
        }
        return res;
    }

    protected String getTargetFileFromSourceFile(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String currentSourceFile) throws MakefileWriterException {
        String res = null;

        // Find project item by name
        for (Item item : projectDescriptor.getProjectItems()) {
            if (item.getPath().equals(currentSourceFile)) {
                ItemConfiguration itemConfiguration = item.getItemConfiguration(conf);
                if (itemConfiguration != null) {
                    if (itemConfiguration.getExcluded().getValue()) {
                        return res;
                    }
                    if (!itemConfiguration.isCompilerToolConfiguration()) {
                        quit("XMLBaseMakefileWriter::getTargetFileFromSourceFile, source file " + currentSourceFile + " is not a compilable target");
                    }
                    if (item.hasHeaderOrSourceExtension(false, false)) { // means we want to exclude source file
                        return res;
                    }
                    res = item.getObjectFilename(conf, false);
                }
            }
        }
        return res;
    }

    public static final String getDirName(String path) {
        int sep = path.lastIndexOf('/');
        if (sep == -1) {
            sep = path.lastIndexOf('\\');
        }
        if (sep != -1) {
            return path.substring(0, sep);
        }
        return "";
    }

    public static final String getBaseName(String path) {
        String res = path;
        int sep = path.lastIndexOf('/');
        if (sep == -1) {
            sep = path.lastIndexOf('\\');
        }
        if (sep != -1 && sep < (path.length() - 1)) {
            res = path.substring(sep + 1);
        }
        return res;
    }

    public static final String getFileMinusExtension(String path) {
        String res = path;
        int lastPeriodIndex = path.lastIndexOf(".");
        if (lastPeriodIndex > 0) {
            res = path.substring(0, lastPeriodIndex);
        }
        return res;
    }

    /**
     * Run a shell command and get the output (at most a line if
     * singleLineExpected)
     *
     */
    protected String getCommandOutput(String command, boolean singleLineExpected) throws MakefileWriterException {
        StringBuilder buf = new StringBuilder();
        ArrayList<String> envp = new ArrayList<>();

        try {
            Process process = Runtime.getRuntime().exec(command, envp.toArray(new String[envp.size()]));
            if (process == null) {
                quit("XMLBaseMakefileWriter::getCommandOutput, could not create process for command: " + command);
            }
            InputStream is = process.getInputStream();
            if (is == null) {
                quit("XMLBaseMakefileWriter::getCommandOutput, could not get input stream for command: " + command);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            if (reader == null) {
                quit("XMLBaseMakefileWriter::getCommandOutput, could not get bueffered reader for command: " + command);
            }
            String line;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
                if (singleLineExpected) {
                    break;
                }
                buf.append('\n');
            }
            is.close();

        } catch (IOException ex) {
            quit("XMLBaseMakefileWriter::getCommandOutput, received IOException: " + ex.getMessage());
        }
        return buf.toString();
    }

    /**
     *
     * @param conf
     * @param bw
     * @param tool
     * @throws IOException
     */
    protected void writeGnuMacroForTool(MakeConfiguration conf, Writer bw, int tool, String macroName) throws IOException {
        LanguageToolchain cs = null;
        LanguageTool t = null;

        cs = conf.getLanguageToolchain().findToolchain();
        boolean ok = false;
        if (cs != null) {
            t = cs.getTool(tool);
            if (t != null) {
                String path = t.getPath();
                if ((path != null) && (path.length() > 0)) {
                    String normalizedPath = GnuNormalize(path);
                    bw.write(macroName + "=" + normalizedPath + "\n");
                    addToMacroMaps(macroName, normalizedPath);
                    ok = true;
                }
            }
        }
        if (!ok) {
            bw.write("# " + macroName + " is not defined\n");
        }

    }

    protected void writeGnuMacroToolDirectory(MakeConfiguration conf, Writer bw, String macroName, int tool) throws IOException {
        LanguageToolchain cs = null;
        LanguageTool t = null;

        cs = conf.getLanguageToolchain().findToolchain();
        boolean ok = false;
        if (cs != null) {
            t = cs.getTool(tool);
            if (t != null) {
                String path = t.getPath();
                if ((path != null) && (path.length() > 0)) {
                    String normalizedPath = GnuNormalize(getDirName(path));
                    bw.write(macroName + "=" + normalizedPath + "\n");
                    addToMacroMaps(macroName, normalizedPath);
                    ok = true;
                }
            }
        }
        if (!ok) {
            bw.write("# " + macroName + " is not defined\n");
        }

    }

    public static String getPathToIDEBin() throws MakefileWriterException {
        return getPathToThisClass() + RELATIVE_POSITION_TO_BIN_DIR;
    }

    public static String getPathToIDEDat() throws MakefileWriterException {
        return getPathToThisClass() + RELATIVE_POSITION_TO_DAT_DIR;
    }

    public static String getPathToThisClass() throws MakefileWriterException {
        String pathToThisClass = PathRetrieval.getPath(XMLBaseMakefileWriter.class);

        if (pathToThisClass == null) {
            quit("XMLBaseMakefileWriter::getPathToThisClass, could not find path to this class");
        }
        if (pathToThisClass.startsWith("/")) {
            // Drop the leading slash in front of a windows drive letter
            if ((pathToThisClass.length() > 3) && (pathToThisClass.charAt(2) == ':')) {
                pathToThisClass = pathToThisClass.substring(1);
            }

        }
        char lastChar = pathToThisClass.charAt(pathToThisClass.length() - 1);
        if (lastChar != '/') {
            pathToThisClass = pathToThisClass + "/";
        }
        return pathToThisClass;
    }

    /**
     * Formats each argument as " command arg", optionally escaping the
     * argument with escapeOddCharactersKeepingDriveLetters.
     *
     * @param command
     * @param args
     * @param escapeChars
     * @return A string format according to the given arguments
     */
    protected String formatCommandLineArgument(String command, List<String> args, boolean escapeChars) {
        StringBuilder res = new StringBuilder();

        if (args != null) {
            for (String arg : args) {
                res.append(" ");
                res.append(command);
                res.append(" ");
                if (escapeChars) {
                    res.append(MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters(arg));
                } else {
                    res.append(arg);
                }
            }
        }
        return res.toString();
    }

    protected String formatCommandLinePathArgument(String command, List<FSPath> args, boolean escapeChars) {

        StringBuilder res = new StringBuilder();

        if (args != null) {
            for (FSPath arg : args) {
                res.append(" ");
                res.append(command);
                res.append(" ");
                if (escapeChars) {
                    res.append(MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters(arg.getURL().toString()));
                } else {
                    res.append(arg);
                }

            }
        }
        return res.toString();
    }

    protected String getIncludeAndMacrosCommandLineForCpp(Item item, MakeConfiguration conf) {
        StringBuilder res = new StringBuilder();

        /**
         * Put in user macros
         */
        res.append(formatCommandLineArgument("-D", item.getUserMacroDefinitions(conf), false));

        /**
         * Put in system macros
         *
         */
        res.append(formatCommandLineArgument("-D", item.getSystemMacroDefinitions(conf), false));

        /**
         * Put in user include
         */
        res.append(formatCommandLinePathArgument("-I", item.getUserIncludePaths(conf), true));

        /**
         * Put in system include
         *
         */
        res.append(formatCommandLinePathArgument("-I", item.getSystemIncludePaths(conf), true));
        res.append(" ");
        res.append(item.getDependencyExtraOptions());

        return res.toString();
    }

    /**
     * Lists each source file on a line. For compiled files the line is in the
     * form "Source"::"Object"; header or source-extension files are listed
     * alone.
     *
     * @return the trace file contents
     */
    protected String getTraceFileInfo(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, boolean debug) {
        StringBuilder res = new StringBuilder();

        Item[] items = projectDescriptor.getProjectItems();
        StringBuilder linkerText = new StringBuilder();

        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if ((itemConfiguration != null) && (!itemConfiguration.getExcluded().getValue())) {
                    if (items[x].hasHeaderOrSourceExtension(false, false)) {
                        res.append("\"");
                        res.append(items[x].getPath());
                        res.append("\"");
                        res.append("\n");
                    } else if (itemConfiguration.isCompilerToolConfiguration()) {
                        res.append("\"");
                        res.append(conf.expandMacros(items[x].getPath(), debug));
                        res.append("\"");
                        res.append(TRACE_FILE_SEPARATOR);
                        res.append("\"");
                        res.append(conf.expandMacros(items[x].getObjectFilename(conf, true), debug));
                        res.append("\"");
                        res.append("\n");
                    }
                }
            }
        }
        return res.toString();

    }

    /**
     * Builds a string in the form of baseDir/<Configuration>.<debug|production>.traceinfo
     *
     */
    protected String getTraceFileName(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug) {
        return projectDescriptor.getBaseDir() + "/" + conf.getName() + "." + (debug ? "debug" : "production") + "." + TRACE_EXTENSION;
    }

    /**
     * Builds a string in the form of "itidproc" "<trace file name>"
     *
     */
    protected String getTraceLine(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug) throws MakefileWriterException {
        return "\"" + getPathToIDEBin() + TRACE_UTILITY + "\" \"" + getTraceFileName(projectDescriptor, conf, debug) + "\"";
    }

    /**
     * Create a trace file in the form <Configuration>.debug.traceinfo
     * or <Configuration>.production.traceinfo according to the value
     * of debug
     *
     * @param projectDescriptor
     * @param conf
     * @param debug The dimension for the trace info
     *
     */
    protected void createTraceFile(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug) throws IOException {
        FileOutputStream fos = null;
        try {
            String traceFileName = getTraceFileName(projectDescriptor, conf, debug);
            fos = new FileOutputStream(traceFileName);
            String info = getTraceFileInfo(projectDescriptor, conf, debug);
            fos.write(info.getBytes());
            fos.close();
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    /**
     * Get the assembly provider defined in the project.
     *
     * @param projectDescriptor
     * @return The assembly
     * @throws MakefileWriterException if something went wrong
     */
    protected Assembly getAssembly(MakeConfigurationBook projectDescriptor) throws MakefileWriterException {
        if (projectDescriptor == null) {
            quit("XMLBaseMakefileWriter::getAssembly, project descriptor is null");
        }
        Project project = projectDescriptor.getProject();
        if (project == null) {
            quit("XMLBaseMakefileWriter::getAssembly, project is null");
        }
        AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
        if (provider == null) {
            quit("XMLBaseMakefileWriter::getAssembly, assembly provider is null");
        }
        Assembly a = provider.getAssembly();
        if (a == null) {
            quit("XMLBaseMakefileWriter::getAssembly, assembly is null");
        }
        return a;
    }

    protected boolean needsPreprocessor(String currentSourceFile) {
        if (currentSourceFile.toLowerCase().endsWith(".c")
                || currentSourceFile.toLowerCase().endsWith(".cpp")
                || currentSourceFile.toLowerCase().endsWith(".cc"))
        {
            return true;
        }
        return false;
    }

    protected static String getFileNameRoot(String path) {
        String res = null;
        int sep = path.lastIndexOf('/');
        if (sep == -1) {
            sep = path.lastIndexOf('\\');
        }
        if (sep != -1) {
            if (sep == path.length() - 1) {
                res = "";
            } else {
                res = path.substring(sep + 1);
            }
        }
        if (res == null) {
            res = getFileMinusExtension(path);
        } else {
            res = getFileMinusExtension(res);
        }
        return res;
    }

    /**
     * Emit the extra make code of the toolchain
     *
     * @param projectDescriptor
     * @param conf
     * @param makeCode
     *
     */
    protected String emitMakeCode(MakeConfigurationBook projectDescriptor,
            MakeConfiguration conf, MakeCode makeCode) throws MakefileWriterException {
        StringBuilder res = new StringBuilder("");

        if (makeCode != null) {
            //Make rule code
            // ---------------------------------------------------------------
            String runtimeClassName = makeCode.getRuntimeClass();
            if ((runtimeClassName != null) && (runtimeClassName.length() > 0)) {
                createRuntimeObjectForMakeRule(projectDescriptor, conf, defaultProperties, runtimeClassName);
            }
            //Emitters here
            List<TextEmitter> emitters = makeCode.getEmitters();
            if ((emitters != null) && (emitters.size() > 0)) {
                for (TextEmitter te : emitters) {
                    AttributeWithTextAndProperties textAttribute = new AttributeWithTextAndProperties(defaultProperties, te.getText(), "");
                    res.append(textAttribute.getExpandedValue());
                }
            }
        }

        return res.toString();
    }

    /**
     *
     * @return The java path used to run the MPLAB X classes
     */
    protected String getJavaPath() {
        String res = System.getProperty("java.home");
        if (res == null) {
            return res;
        }

        if ((res.charAt(res.length() - 1) != '/') && (res.charAt(res.length() - 1) != '\\')) {
            res = res + "/";
        }

        res = res + "bin/";
        return GnuNormalize(res);
    }

    final boolean areWeRunningWindows() {
        String os = System.getProperty("os.name").toLowerCase();
        if (os.indexOf("win") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Check if a debugger name is simulator
     *
     * @param debuggerName
     * @return
     */
    boolean isSimulator(String debuggerName) {
        boolean result = false;
        if ("Simulator".equalsIgnoreCase(debuggerName)) {
            result = true;
        }
        return result;
    }

    /**
     * Given a path for a file in a project, get the abs path for it
     *
     * @param projectDescriptor
     * @param path
     * @return
     */
    protected String getAbsPath(MakeConfigurationBook projectDescriptor, String path) {
        String res = path;
        if (CndPathUtilities.isPathAbsolute(path) == false) {
            Item item = projectDescriptor.findProjectItemByPath(path);
            if (item != null) {
                res = item.getAbsPath();
            }
        }
        return XMLBaseMakefileWriter.fixBaskSlashes(res);
    }

    /**
     * Quotes the string so it can be assigned to a make macro
     *
     * @param s
     * @return
     */
    protected String GnuNormalize(String s) {
        int n = s.length();
        StringBuilder ret = new StringBuilder(n + 2);

        ret.append('"');
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                ret.append('\\');
            } else {
                ret.append(c);
            }
        }
        ret.append('"');
        return ret.toString();
    }

    public static List<String> quoteIfSpacePresent(List<String> lst) {
        if (null == lst) {
            return null;
        }
        List<String> ret = new ArrayList<>(lst.size());
        for (String s : lst) {
            ret.add(quoteIfSpacePresent(s));
        }
        return ret;
    }

    public static String quoteIfSpacePresent(String s) {
        int n = s.length();
        StringBuilder ret = new StringBuilder();
        if (s.contains(" ")) {
            ret.append('"');
        }
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            ret.append(c);
        }
        if (s.contains(" ")) {
            ret.append('"');
        }
        return ret.toString();
    }

    /**
     * Turns back slashes into forward slashes, except those escaping a space,
     * and drops a trailing slash or back slash
     *
     * @param targetName
     * @return
     */
    public static String fixBaskSlashes(String targetName) {
        String targetNameWithEscapedSpaces = targetName;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < targetNameWithEscapedSpaces.length(); i++) {
            char c = targetNameWithEscapedSpaces.charAt(i);
            boolean skip = false;
            if (c == '\\') {
                if (i == (targetNameWithEscapedSpaces.length() - 1)) {
                    // At the end, so skip
                    continue;
                } // else at least one more char; if it is a space keep the escape
                else if (targetNameWithEscapedSpaces.charAt(i + 1) != ' ') {
                    sb.append("/");
                    continue;
                }
            } else if (c == '/') {
                if (i == (targetNameWithEscapedSpaces.length() - 1)) {
                    // At the end, so skip
                    continue;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String getMkdirName() {
        return Utilities.isWindows() ? WINDOWS_MKDIR_NAME : UNIX_MKDIR_NAME;
    }

    protected String getString(String s) {
        if (bundle == null) {
            bundle = NbBundle.getBundle(XMLBaseMakefileWriter.class);
        }
        return bundle.getString(s);
    }

    /**
     * Returns the string with the escape back slashes in front of the odd
     * characters removed, so that it can be quoted.
     *
     * @param s
     * @return
     */
    public static String unEscapeOddCharacters(String s) {
        String res = s;
        for (char c : ODD_CHARS) {
            String escapedChar = "\\" + c;
            if (s.contains(escapedChar)) {
                res = res.replace(escapedChar, String.valueOf(c));
            }

        }
        return res;
    }

    /**
     * Returns the path unescaped and quoted. Under windows slashes are turned
     * into back slashes.
     *
     * @param path
     * @return
     */
    public static String getFileNameQuoted(String path) {
        String res = unEscapeOddCharacters(path);
        if (Utilities.isWindows()) {
            res = res.replace("/", "\\");
        }
        res = "\"" + res + "\"";
        return res;
    }

    /**
     * Returns the path with all slashes in unix style.
     *
     * @param path
     * @return
     */
    public static String useUnixSlashes(String path) {
        String res = path;
        if ((path != null) && (path.length() > 0)) {
            res = path.replace("\\", "/");
        }
        return res;
    }

    protected static String getRedirectToNullString() {
        return Utilities.isWindows() ? WINDOWS_TO_NULL : UNIX_TO_NULL;
    }

    /**
     * Get the first file in the linker folder.
     *
     * @param projectDescriptor
     * @param conf
     * @return
     */
    public static String getLinkerGldFileName(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        List<String> filesInGldDir = projectDescriptor.getFilesFromLinkerFolder(conf);
        String res = "";
        if ((filesInGldDir != null) && (filesInGldDir.size() > 0)) {
            res = filesInGldDir.get(0);
        }
        return res;
    }

    /**
     * Returns the extra loadables as make prerequisites. Loadable projects
     * that are not built are left out.
     *
     * @param conf
     * @return
     */
    protected String getLoadableDependencies(MakeConfiguration conf) {
        StringBuilder res = new StringBuilder("");

        LoadingConfiguration loading = conf.getLoading();
        if (loading != null) {
            VectorConfiguration<LoadableItem> extraLoadables = loading.getExtraLoadables();
            if ((extraLoadables != null) && (extraLoadables.getValue().size() > 0)) {
                for (LoadableItem item : extraLoadables.getValue()) {
                    res.append(" ");
                    if (item.isProject()) {
                        if (item.getMakeArtifact().getBuild()) {
                            res.append(escapeOddCharacters(((LoadableItem.ProjectItem) item).getFinalLoadableFile()));
                        }
                    } else {
                        res.append(escapeOddCharacters(item.getPath()));
                    }
                }
            }
        }
        return res.toString();
    }

    @Override
    public void makeFileGenerationDone(MakeConfigurationBook confDescriptor, MakeConfiguration conf) {
        Boolean isDebug = ProjectsBuildCache.wasLastBuildDebug(confDescriptor.getProject(), conf);
        if (isDebug == null) {
            isDebug = true;
        }
        processCompilerMacros(confDescriptor, conf, isDebug);
    }

    private void processCompilerMacros(MakeConfigurationBook confDescriptor, MakeConfiguration conf, boolean isDebug) {
        expandCommandLines(makefileVariablesMapDebug, mapOfUniqueCommandLineOptionsDebug);
        expandCommandLines(makefileVariablesMapProduction, mapOfUniqueCommandLineOptionsRelease);

        for (String commandLineOptionProvider : mapOfUniqueCommandLineOptionsDebug.keySet()) {
            CompilerMacrosProviderInterface macrosProvider = createInstanceOfType(commandLineOptionProvider, CompilerMacrosProviderInterface.class);
            macrosProvider.process(confDescriptor, conf, mapOfUniqueCommandLineOptionsDebug.get(commandLineOptionProvider), mapOfUniqueCommandLineOptionsRelease.get(commandLineOptionProvider), isDebug);
        }

    }

    private void expandCommandLines(Map<String, String> macroMap, Map<String, Set<CommandLineSourceFilesAssociation>> commandLinesMap) {
        try {
            MakefileVariablesExpander.expandVariableMap(macroMap);
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.SEVERE, e.getMessage());
        }

        for (String key : commandLinesMap.keySet()) {
            Set<CommandLineSourceFilesAssociation> associations = commandLinesMap.get(key);
            Set<CommandLineSourceFilesAssociation> processedAssociations = new HashSet<CommandLineSourceFilesAssociation>();
            for (CommandLineSourceFilesAssociation assoc : associations) {
                String processed = MakefileVariablesExpander.expandVariablesInString(assoc.commandLine, macroMap);
                CommandLineSourceFilesAssociation newObject = new CommandLineSourceFilesAssociation(processed, assoc.sourceFiles);
                processedAssociations.add(newObject);
            }
            commandLinesMap.put(key, processedAssociations);
        }
    }

    private void addToMapOfUniqueCommandLines(String key, String sourceFile, String makeCommandLineOptions, boolean isDebug) {
        if ((key == null) || key.isEmpty()) {
            return;
        }
        Map<String, Set<CommandLineSourceFilesAssociation>> commandLinesMap = isDebug? mapOfUniqueCommandLineOptionsDebug: mapOfUniqueCommandLineOptionsRelease;
        Set<CommandLineSourceFilesAssociation> values = commandLinesMap.get(key);
        if (null == values) {
            values = new HashSet<CommandLineSourceFilesAssociation>();
            commandLinesMap.put(key, values);
        }
        CommandLineSourceFilesAssociation existing = null;
        for (CommandLineSourceFilesAssociation value : values) {
            if (value.commandLine.equals(makeCommandLineOptions)) {
                existing = value;
                break;
            }
        }

        if (existing == null) {
            values.add(new CommandLineSourceFilesAssociation(makeCommandLineOptions, sourceFile));
        } else {
            existing.sourceFiles.add(sourceFile);
        }
    }

    private static <A> A createInstanceOfType(final String className, Class<A> classToCastTo) {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            return null;
        }
        if (className == null) {
            return null;
        }
        if (className.length() == 0) {
            return null;
        }

        try {
            Class loadedClass = classLoader.loadClass(className);
            Object instance = loadedClass.newInstance();
            MPLABLogger.mplog.log(Level.FINEST, "Loaded MakefileWriter class '".concat(className).concat("'."));
            return (A) instance;
        } catch (ClassNotFoundException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
            return null;
        } catch (InstantiationException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
            return null;
        } catch (IllegalAccessException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
            return null;
        } catch (IllegalArgumentException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
            return null;
        }
    }

    private static void logFailureToLoadClass(final Level logLevel, String childClassName, Class parent, Exception e) {
        MPLABLogger.mplog.log(logLevel,
                "Failed to load".concat(parent.getClass().getSimpleName()).concat("class '").concat(childClassName).concat("'.  Reason: ").concat(e.toString())
                .concat("."));
    }
}
