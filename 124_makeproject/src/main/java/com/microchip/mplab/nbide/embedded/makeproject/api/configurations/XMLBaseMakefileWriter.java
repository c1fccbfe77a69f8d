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
import com.microchip.mplab.nbide.embedded.makeproject.api.actions.ActionUtils;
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

public class XMLBaseMakefileWriter implements MakefileWriter {

    public static final String BUILD_COMPARISON = "buildComparison";
    public static final String BIN2HEX_IMAGE_ADDRESS = "imageAddress";
    protected static String WINDOWS_TO_NULL = "2> NUL 1> NUL";
    protected static String UNIX_TO_NULL = "2> /dev/null 1> /dev/null";

    protected static void quit(String message) throws MakefileWriterException {
        MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::quit, error:" + message);
        throw new MakefileWriterException(message);
    }
    protected Assembly assembly = null;
    protected StreamingDataController sdc = null;
    protected static final String WINDOWS_MKDIR_NAME = "gnumkdir";
    protected static final String UNIX_MKDIR_NAME = "mkdir";
    protected boolean notAnMPLABProject = false;
    protected Properties defaultProperties;
    protected static final String OS_DIFFERENT = "***** WARNING: This make file contains OS dependent code. The OS this makefile is being run is different from the OS it was created in.";
    protected static final String TRACE_UTILITY = "itidproc";
    protected static final String TRACE_EXTENSION = "traceinfo";
    protected static final String TRACE_FILE_SEPARATOR = "::";
    //===========================================================================
//====================== Os Specific Information ============================
//*************For Make files that are OS independent**********************   
    protected static final String OS_CURRENT = "OS_CURRENT";
    protected static final String WINDOWS_UNAME = "MINGW32";
    protected static final String LINUX_UNAME = "Linux";
    protected static final String MAC_UNAME = "Darwin";
    protected static final String IF_WINDOWS = "ifneq (,$(findstring " + WINDOWS_UNAME + ",$(" + OS_CURRENT + ")))";
    protected static final String IF_LINUX = "ifneq (,$(findstring " + LINUX_UNAME + ",$(" + OS_CURRENT + ")))";
    protected static final String IF_MAC = "ifneq (,$(findstring " + MAC_UNAME + ",$(" + OS_CURRENT + ")))";
    //===========================================================================
//==================== Properties and constant Strings ======================
//===========================================================================
    protected static final String DEFAULT_PROPERTY_OBJECT_LIST = "OBJECT_LIST";
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECT = "CURRENT_OBJECT_FILE";
    protected static final String DEFAULT_PROPERTY_LKR_FILE = "LINKER_FILE";
    protected static String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILE";
    protected static String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_MINUS_EXTENSION = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILE_MINUS_EXTENSION";
    protected static final String DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT = "CURRENT_UNQUOTED_OBJECT_FILE";
    protected static final String DEFAULT_PROPERTY_CURRENT_UNQUOTED_SOURCE = "CURRENT_UNQUOTED_SOURCE_FILE";
    protected static final String DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT_MINUS_EXTENSION = "CURRENT_UNQUOTED_OBJECT_FILE_MINUS_EXTENSION";
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION = "CURRENT_OBJECT_FILE_MINUS_EXTENSION";
    protected static final String DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR = "CURRENT_CURRENT_SOURCE_NAME_ROOT_NO_DIR";
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECT_DIR = "CURRENT_OBJECT_DIR";
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR = "CURRENT_QUOTED_IF_SPACED_OBJECT_DIR";
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES = "CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES";
    protected static final String DEFAULT_PROPERTY_CURRENT_SOURCES = "CURRENT_SOURCE_FILES";
    protected static final String DEFAULT_PROPERTY_CURRENT_OBJECTS = "CURRENT_OBJECT_FILES";
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCES = "CURRENT_QUOTED_IF_SPACED_SOURCE_FILES";
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILES";
    protected static final String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS_EXPANDED = "CURRENT_QUOTED_IF_SPACED_OBJECT_FILES_EXPANDED";
    protected static final String DEFAULT_PROPERTY_CURRENT_SOURCE_FILE = "CURRENT_SOURCE_FILE";
    protected static String DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE = "CURRENT_QUOTED_IF_SPACED_SOURCE_FILE";
    protected static final String DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH = "CURRENT_SOURCE_FILE_ABS_PATH";
    protected static final String DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION = "CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION";
    protected static final String DEFAULT_CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION = "CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION";
    protected static final String DEFAULT_PROPERTY_FINAL_IMAGE = "FINAL_IMAGE_NAME";
    protected static final String DEFAULT_PROPERTY_FINAL_TARGET_DIR = "FINAL_TARGET_DIR";
    protected static final String DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION = "FINAL_IMAGE_NAME_MINUS_EXTENSION";
    protected static final String DEFAULT_PROPERTY_OUTPUT_SUFFIX = "OUTPUT_SUFFIX";
    protected static final String DEFAULT_PROPERTY_DEBUGGABLE_SUFFIX = "DEBUGGABLE_SUFFIX";
    protected static final String DEFAULT_PROPERTY_RM = "RM";
    protected static final String DEFAULT_PROPERTY_MV = "MV";
    protected static final String DEFAULT_PROPERTY_CP = "CP";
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
   //===========================================================================
//======================Macro Names and Macro Values=======================
//===========================================================================
    protected static final String SOURCE_FILES_MACRO_NAME = "SOURCEFILES";
    protected static final String OBJECT_FILES_MACRO_NAME = "OBJECTFILES";
    protected static final String SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME = "SOURCEFILES_QUOTED_IF_SPACED";
    protected static final String OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME = "OBJECTFILES_QUOTED_IF_SPACED";
    protected static final String POSSIBLE_DEPFILES_MACRO_NAME = "POSSIBLE_DEPFILES";
    protected static final String SOURCE_FILES_MACRO_VALUE = "${" + SOURCE_FILES_MACRO_NAME + "}";
    protected static final String OBJECT_FILES_MACRO_VALUE = "${" + OBJECT_FILES_MACRO_NAME + "}";
    protected static final String SOURCE_FILES_QUOTED_IF_SPACED_MACRO_VALUE = "${" + SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME + "}";
    protected static final String OBJECT_FILES_QUOTED_IF_SPACED_MACRO_VALUE = "${" + OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME + "}";
    protected static final String REMOVE_FILE_MACRO_NAME = "RM";
    protected static final String REMOVE_FILE_MACRO_VALUE = "${" + REMOVE_FILE_MACRO_NAME + "}";
    protected static final String MOVE_FILE_MACRO_NAME = "MV";
    protected static final String MOVE_FILE_MACRO_VALUE = "${" + MOVE_FILE_MACRO_NAME + "}";
    protected static final String CP_FILE_MACRO_NAME = "CP";
    protected static final String CP_FILE_MACRO_VALUE = "${" + CP_FILE_MACRO_NAME + "}";
    protected static final String MAKE_DIR_MACRO_NAME = DEFAULT_PROPERTY_MKDIR;
    protected static final String MAKE_DIR_MACRO_VALUE = "${" + DEFAULT_PROPERTY_MKDIR + "}";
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
    protected static final String BASICCOMPILER_MACRO_NAME = BASIC_COMPILER_MACRO_NAME;
    protected static final String BASICCOMPILER_MACRO_VALUE = BASIC_COMPILER_MACRO_VALUE;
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
    protected static final String BASICCOMPILER_DIR_MACRO_NAME = BASIC_COMPILER_DIR_MACRO_NAME;
    protected static final String BASICCOMPILER_DIR_MACRO_VALUE = BASIC_COMPILER_DIR_MACRO_VALUE;
    protected static final String PATH_TO_IDE_BIN_MACRO_NAME = "PATH_TO_IDE_BIN";
    protected static final String PATH_TO_IDE_BIN_MACRO_VALUE = "${" + PATH_TO_IDE_BIN_MACRO_NAME + "}";
    protected static final String DEFAULT_PROPERTY_ASSEMBLER = "MP_AS";
    protected static final String DEFAULT_PROPERTY_COMPILER = "MP_CC";
    protected static final String DEFAULT_PROPERTY_CPP_COMPILER = "MP_CPPC";
    protected static final String DEFAULT_PROPERTY_BASIC_COMPILER = "MP_BC";
    protected static final String DEFAULT_PROPERTY_PREPROCESSOR = "MP_CCP";
    protected static final String DEFAULT_PROPERTY_LINKER = "MP_LD";
    protected static final String DEFAULT_PROPERTY_ARCHIVER = "MP_AR";
    protected static final String DEFAULT_PROPERTY_BASICCOMPILER = DEFAULT_PROPERTY_BASIC_COMPILER;
    protected static final String DEFAULT_PROPERTY_COMPILER_DIR = "MP_CC_DIR";
    protected static final String DEFAULT_PROPERTY_CPP_COMPILER_DIR = "MP_CPPC_DIR";
    protected static final String DEFAULT_PROPERTY_LINKER_DIR = "MP_LD_DIR";
    protected static final String DEFAULT_PROPERTY_ASSEMBLER_DIR = "MP_AS_DIR";
    protected static final String DEFAULT_PROPERTY_ARCHIVER_DIR = "MP_AR_DIR";
    protected static final String DEFAULT_PROPERTY_FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR = "FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR";
    protected static final String DEFAULT_PROPERTY_OTHER_OBJECT_FILES = "OTHER_OBJECT_FILES";
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES = "QUOTED_IF_SPACED_OTHER_OBJECT_FILES";
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES_UNIX_SLASHES = "QUOTED_IF_SPACED_OTHER_OBJECT_FILES_UNIX_SLASHES";
    protected static final String DEFAULT_PROPERTY_LIBRARY_FILES = "LIBRARY_FILES";
    protected static final String DEFAULT_PROPERTY_DEBUG_LIBRARY_FILES = "DEBUG_LIBRARY_FILES";
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES = "QUOTED_IF_SPACED_LIBRARY_FILES";
    protected static final String DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES = "QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES";
    protected static final String DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES = "DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES";
    protected static final String DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES = "DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES";
    protected static final String DEFAULT_PROPERTY_OBJECTDIR = "OBJECTDIR";
    protected static final String DEFAULT_PROPERTY_MPLAB_X_CLASSPATH = MPLAB_X_CLASSPATH_MACRO_NAME;
    protected static final String DEFAULT_PROPERTY_MP_JAVA_PATH = MP_JAVA_PATH_MACRO_NAME;
    protected static final String DEFAULT_PROPERTY_DEPENDENCY_GENERATOR = DEPENDENCY_GENERATOR_MACRO_NAME;
    protected static final String DEFAULT_PROPERTY_FIXDEPS = FIXDEPS_MACRO_NAME;
    protected static final String DEFAULT_PROPERTY_SIMULATOR = "SIMULATOR";
    protected static final String DEPENDENCY_GENERATOR_NAME = "extractobjectdependencies.jar";
    protected static final String PREPROCESSOR_TOOL_NAME = "mplab-cpp";
    protected static final String TEMP_FILE_NAME = "__temp_cpp_output__";
    String TEXT_EMITTER_TEXT_FOR_RM_DEP
            = "@${" + DEFAULT_PROPERTY_RM + "}"
            + " ${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.d "
            + "${" + DEFAULT_PROPERTY_NEWLINE + "}";
    String TEXT_EMITTER_TEXT_FOR_CPP_1
            = "@${" + DEFAULT_PROPERTY_PREPROCESSOR + "} "
            + " -MMD "
            + "${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.temp "
            + "${" + DEFAULT_PROPERTY_CURRENT_SOURCE_FILE + "}"
            + " " + TEMP_FILE_NAME;
    String TEXT_EMITTER_TEXT_FOR_CPP_2
            = "@printf \"%s/\" ${" + DEFAULT_PROPERTY_CURRENT_OBJECT_DIR + "} > "
            + "${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.d"
            + "${" + DEFAULT_PROPERTY_NEWLINE + "}";
    String TEXT_EMITTER_TEXT_FOR_CPP_3
            = "@cat "
            + "${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.temp "
            + " >> ${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.d"
            + "${" + DEFAULT_PROPERTY_NEWLINE + "}";
    String TEXT_EMITTER_TEXT_FOR_CPP_4 = "@${"
            + DEFAULT_PROPERTY_RM + "} "
            + "${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.temp "
            + "${NEWLINE}";

    String TEXT_EMITTER_TEXT_FOR_CPP_5 = "@" + FIXDEPS_MACRO_VALUE + " " + "${" + DEFAULT_PROPERTY_CURRENT_OBJECT + "}.d" + "${NEWLINE_NO_TAB}";
    protected static final String RELATIVE_POSITION_TO_BIN_DIR = "../../bin/";
    protected static final String RELATIVE_POSITION_TO_DAT_DIR = "../../dat/";
    //===========================================================================
//================= Properties for comparison build =========================
//===========================================================================  
    protected static final String IF_COMPARISON_BUILD = "ifeq ($(COMPARE_BUILD), true)\n";
    //===========================================================================
//================= Properties for sub image address ========================
//===========================================================================
    protected static final String IFDEF_SUB_IMAGE_ADDRESS = "ifdef SUB_IMAGE_ADDRESS\n";
    private Map<String, Properties> mapOfRuntimePropertiesForOPT = new HashMap<String, Properties>();

    protected static final String IF_DEBUG_RUN = "ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n";
    //===========================================================================
//================= dependency file inclusion =================
//===========================================================================
    protected static final String CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES_FOR_LINUX
            = "DEPFILES=$(shell \"${" + PATH_TO_IDE_BIN_MACRO_NAME + "}\"mplabwildcard "
            + "${" + POSSIBLE_DEPFILES_MACRO_NAME + "}"
            + ")\n"
            + "ifneq (${DEPFILES},)\n"
            + "include ${DEPFILES}\n"
            + "endif\n";
    protected static final String CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES
            = "DEPFILES=$(shell mplabwildcard "
            + "${" + POSSIBLE_DEPFILES_MACRO_NAME + "}" + ")\n"
            + "ifneq (${DEPFILES},)\n"
            + "include ${DEPFILES}\n"
            + "endif\n";
    protected static final String COMMENT_TO_EXPLAIN_LOCAL_FILE
            = "#\n"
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
            + "#\n";
    protected static final String INFORMATION_MESSAGE = "ifneq ($(INFORMATION_MESSAGE), )\n"
            + "\t@echo $(INFORMATION_MESSAGE)\n"
            + "endif\n";
    protected static final char[] ODD_CHARS = new char[]{' ', '\t', '\'', '*', '"', '[', ']', '(', ')', ';'};
    protected String includeLocalFileName;
    private final Map<String, Set<CommandLineSourceFilesAssociation>> mapOfUniqueCommandLineOptionsDebug   = new HashMap<String, Set<CommandLineSourceFilesAssociation>>();
    private final Map<String, Set<CommandLineSourceFilesAssociation>> mapOfUniqueCommandLineOptionsRelease = new HashMap<String, Set<CommandLineSourceFilesAssociation>>();
    
    private final Map<String, String> makefileVariablesMapProduction = new HashMap<String, String>();
    private final Map<String, String> makefileVariablesMapDebug = new HashMap<String, String>();
    private Map<String, String> makefileVariablesForLongLineDetection = null;
    private List<MultiCoreUtils.SubordinateImagePaths> subordinatePaths;
    protected static String changeDirectoryCommand = "cd";
    
    public XMLBaseMakefileWriter() {
        if (areWeRunningWindows()) {
            changeDirectoryCommand = "cd /D";
        }
    }

    public XMLBaseMakefileWriter(String localName) {
        this();
        this.includeLocalFileName = localName;
    }

    @Override
    public void writePrelude(MakeConfigurationBook descriptor, MakeConfiguration configuration, Writer makefileWriter, Writer makeLocalFileWriter) throws IOException, MakefileWriterException {
        String deviceName = configuration.getDevice().getValue();
        String toolName = configuration.getPlatformTool().getValue();
        if (deviceName == null || deviceName.length() == 0 || toolName == null || toolName.length() == 0) {
            this.notAnMPLABProject = true;
            return;
        }
        notAnMPLABProject = false;
        assembly = null;
        assembly = getAssembly(descriptor);
        sdc = null;
        sdc = getStreamDataController();
        makefileWriter.write("#\n");
        makefileWriter.write("# Generated Makefile - do not edit!\n");
        makefileWriter.write("#\n");
        makefileWriter.write("# Edit the Makefile in the project folder instead (../Makefile). Each target\n");
        makefileWriter.write("# has a -pre and a -post target defined where you can add customized code.\n");
        makefileWriter.write("#\n");
        makefileWriter.write("# This makefile implements configuration specific macros and targets.\n");
        makefileWriter.write("\n");
        makefileWriter.write("\n");
        makefileWriter.write("# Include project Makefile\n");
        makefileWriter.write("ifeq \"${IGNORE_LOCAL}\" \"TRUE\"\n");
        makefileWriter.write("# do not include local makefile. User is passing all local related variables already\n");
        makefileWriter.write("else\n");
        makefileWriter.write("include " + descriptor.getProjectMakefileName() + "\n");
        makefileWriter.write("# Include makefile containing local settings\n");
        makefileWriter.write("ifeq \"$(wildcard " + this.includeLocalFileName + ")\" \"" + this.includeLocalFileName + "\"\n");
        makefileWriter.write("include " + this.includeLocalFileName + "\n");
        makefileWriter.write("endif\n");
        makefileWriter.write("endif\n");
        makefileWriter.write("\n");

        makefileWriter.write("# Environment\n");

        String mkdirName = XMLBaseMakefileWriter.getMkdirName();
//===========================================================================
//======================= write to makeLocalFile the  =======================
//====================paths to the tools and such============================
//===========================================================================

        makeLocalFileWriter.write("#\n");
        makeLocalFileWriter.write("# Generated Makefile - do not edit!\n");
        makeLocalFileWriter.write("#\n");

        makeLocalFileWriter.write(COMMENT_TO_EXPLAIN_LOCAL_FILE);

        if (areWeRunningWindows()) {
            makeLocalFileWriter.write("SHELL=cmd.exe\n");
        }

        String pathToBin = XMLBaseMakefileWriter.getPathToIDEBin();
        makeLocalFileWriter.write(PATH_TO_IDE_BIN_MACRO_NAME + "=" + pathToBin + "\n");
        addToMacroMaps(PATH_TO_IDE_BIN_MACRO_NAME, pathToBin);
        makeLocalFileWriter.write("# Adding MPLAB X bin directory to path.\n");
        makeLocalFileWriter.write("PATH:="
                + pathToBin
                + ":$(PATH)\n");

        // now write to the makefile the un-normalized (no enclosing "" for whitespaces)
        // progs (mkdir, rm, mv, cp)
        makefileWriter.write(MAKE_DIR_MACRO_NAME
                + "=" + mkdirName + " -p\n");
        addToMacroMaps(MAKE_DIR_MACRO_NAME, mkdirName);
        makefileWriter.write(REMOVE_FILE_MACRO_NAME + "=rm -f \n");
        addToMacroMaps(REMOVE_FILE_MACRO_NAME, "rm -f");
        makefileWriter.write(MOVE_FILE_MACRO_NAME
                + "=mv \n");
        addToMacroMaps(MOVE_FILE_MACRO_NAME, "mv");
        makefileWriter.write(CP_FILE_MACRO_NAME
                + "=cp \n");
        addToMacroMaps(CP_FILE_MACRO_NAME, "cp");
        makefileWriter.write("\n");
        makefileWriter.write("# Macros\n");

//========================denote configuration============================
//========================================================================
        makefileWriter.write("CND_CONF=" + configuration.getName() + "\n");
        addToMacroMaps("CND_CONF", configuration.getName());
//==========================write out the linked resources================  
        for (String linkedResourceKey : descriptor.getLinkedResources().keySet()) {
            String linkedResourceValue = descriptor.getLinkedResourceValue(linkedResourceKey);
            linkedResourceKey = linkedResourceKey.replace("$", "");
            linkedResourceKey = linkedResourceKey.replace("{", "");
            linkedResourceKey = linkedResourceKey.replace("}", "");
            makefileWriter.write(linkedResourceKey + "=" + linkedResourceValue + "\n");
        }
        makefileWriter.write("ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n");
        makefileWriter.write("IMAGE_TYPE=debug" + "\n");
        makefileWriter.write(DEFAULT_PROPERTY_OUTPUT_SUFFIX
                + "=" + configuration.getOutputFilenameSuffix(true));
        makefileWriter.write("\n");
        makefileWriter.write(DEFAULT_PROPERTY_DEBUGGABLE_SUFFIX
                + "=" + configuration.getDebuggableFilenameSuffix(true));
        makefileWriter.write("\n");
        makefileWriter.write("FINAL_IMAGE"
                + "=" + configuration.getMakefileConfiguration().getMakeConfiguration().getOutputFilePattern());
        makefileWriter.write("\n");

        makefileWriter.write("else\n");
        makefileWriter.write("IMAGE_TYPE=production\n");
        makefileWriter.write(DEFAULT_PROPERTY_OUTPUT_SUFFIX
                + "=" + configuration.getOutputFilenameSuffix(false));
        makefileWriter.write("\n");
        makefileWriter.write(DEFAULT_PROPERTY_DEBUGGABLE_SUFFIX
                + "=" + configuration.getDebuggableFilenameSuffix(false));
        makefileWriter.write("\n");
        makefileWriter.write("FINAL_IMAGE"
                + "=" + configuration.getMakefileConfiguration().getMakeConfiguration().getOutputFilePattern());
        makefileWriter.write("\n");
        makefileWriter.write("endif\n");
        makefileWriter.write("\n");
//=========================BUILD COMPARISON COMMAND========================  
        makefileWriter.write(IF_COMPARISON_BUILD);
        String buildComparison = "";
        Pair<Boolean, String> buildComparisonCapability = ActionUtils.getCapability(BUILD_COMPARISON, descriptor, configuration);
        if (buildComparisonCapability != null && buildComparisonCapability.first) {
            buildComparison = buildComparisonCapability.second;
        }
        makefileWriter.write("COMPARISON_BUILD=" + buildComparison);
        makefileWriter.write("\n" + "else\n");
        makefileWriter.write("COMPARISON_BUILD=");
        makefileWriter.write("\n" + "endif\n");

        makefileWriter.write("\n");
//=========================SUB IMAGE ADDRESS COMMAND======================= 
        makefileWriter.write(IFDEF_SUB_IMAGE_ADDRESS);
        Pair<Boolean, String> hasImageAddressCapability = ActionUtils.getCapability(BIN2HEX_IMAGE_ADDRESS, descriptor, configuration);
        if (hasImageAddressCapability != null && hasImageAddressCapability.first) {
            makefileWriter.write("SUB_IMAGE_ADDRESS_COMMAND=" + hasImageAddressCapability.second + " $(SUB_IMAGE_ADDRESS)");
        }
        makefileWriter.write("\n" + "else\n");
        makefileWriter.write("SUB_IMAGE_ADDRESS_COMMAND=");
        makefileWriter.write("\n" + "endif\n");
        makefileWriter.write("\n");

        // these are some important internal macros we want to be able to save
        addToMacroMaps("IMAGE_TYPE", "production", "debug");
        addToMacroMaps("OUTPUT_SUFFIX", configuration.getOutputFilenameSuffix(false), configuration.getOutputFilenameSuffix(true));
        addToMacroMaps("DEBUGGABLE_SUFFIX", configuration.getDebuggableFilenameSuffix(false), configuration.getDebuggableFilenameSuffix(true));
        addToMacroMaps("FINAL_IMAGE", configuration.getMakefileConfiguration().getMakeConfiguration().getOutputFilePattern());

// ObjectDir
        makefileWriter.write("# Object Directory\n");
        makefileWriter.write(DEFAULT_PROPERTY_OBJECT_DIRECTORY + "=" + "build/${CND_CONF}/${IMAGE_TYPE}" + "\n");
        addToMacroMaps(DEFAULT_PROPERTY_OBJECT_DIRECTORY, "build/${CND_CONF}/${IMAGE_TYPE}");

        makefileWriter.write("\n");

// DistDir
        makefileWriter.write("# Distribution Directory\n");
        makefileWriter.write("DISTDIR=dist/${CND_CONF}/${IMAGE_TYPE}\n");
        addToMacroMaps("DISTDIR", "dist/${CND_CONF}/${IMAGE_TYPE}");

        makefileWriter.write("\n");
        makefileWriter.write("# Source Files Quoted if spaced\n");
        subordinatePaths = MultiCoreUtils.getMasterPathsToSubordinateImage(descriptor.getProject(), configuration);
        String str = join(quoteIfSpacePresent(getListOfSourceFilesInProjects(descriptor, configuration)), " ");
        makefileWriter.write(SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME + "=" + str);
        if (configuration.isMasterConfiguration()) {
            String strSlaves = MultiCoreUtils.getQuotedIfSpacedSlaveSourceFilesAsString(subordinatePaths);
            makefileWriter.write(" " + strSlaves);
        }
        makefileWriter.write("\n");

        addToMacroMaps(SOURCE_FILES_QUOTED_IF_SPACED_MACRO_NAME, str);
        makefileWriter.write("\n");
        makefileWriter.write("# Object Files Quoted if spaced\n");
        str = getQuotedIfSpacedObjectFilesAsString(descriptor, configuration, " ");
        makefileWriter.write(OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME + "=" + str);
        if (configuration.isMasterConfiguration()) {
            String strSlaves = MultiCoreUtils.getQuotedIfSpacedSlaveObjectFilesAsString(subordinatePaths);
            makefileWriter.write(" " + strSlaves);
        }
        makefileWriter.write("\n");
        addToMacroMaps(OBJECT_FILES_QUOTED_IF_SPACED_MACRO_NAME, str);

        str = getQuotedIfSpacedObjectFilesAndEscapedAsString(descriptor, configuration, " ", ".d");
        makefileWriter.write(POSSIBLE_DEPFILES_MACRO_NAME + "=" + str + "\n");
        addToMacroMaps(POSSIBLE_DEPFILES_MACRO_NAME, str);

        makefileWriter.write("\n");
        makefileWriter.write("# Object Files\n");
        str = getObjectFilesAsString(descriptor, configuration, " ");
        makefileWriter.write(OBJECT_FILES_MACRO_NAME + "=" + str);
        if (configuration.isMasterConfiguration()) {
            String strSlaves = MultiCoreUtils.escapeOddCharactersSlaveObjectFilesAsString(subordinatePaths);
            makefileWriter.write(" " + strSlaves);
        }
        makefileWriter.write("\n");
        addToMacroMaps(OBJECT_FILES_MACRO_NAME, str);

        makefileWriter.write("\n");
        makefileWriter.write("# Source Files\n");
        str = getSourceFilesAsString(descriptor, configuration, " ");
        makefileWriter.write(SOURCE_FILES_MACRO_NAME + "=" + str);
        if (configuration.isMasterConfiguration()) {
            String strSlaves = MultiCoreUtils.joinSlaveSourceFilesAsString(subordinatePaths);
            makefileWriter.write(" " + strSlaves);
        }
        makefileWriter.write("\n");
        addToMacroMaps(SOURCE_FILES_MACRO_NAME, str);

        makefileWriter.write("\n");
        makefileWriter.write("\n");
        makefileWriter.write("CFLAGS=\n");
        makefileWriter.write("ASFLAGS=\n");
        makefileWriter.write("LDLIBSOPTIONS=\n");

        makefileWriter.write("\n");
//======================= write to makeLocalFile the  ======================
//================paths to the tools and such============================
//=========================================================================
        makeLocalFileWriter.write("# Path to java used to run MPLAB X when this makefile was created" + "\n");

        str = getJavaPath();
        makeLocalFileWriter.write(MP_JAVA_PATH_MACRO_NAME
                + "=" + str + "\n");
        addToMacroMaps(MP_JAVA_PATH_MACRO_NAME, str);

        makeLocalFileWriter.write("OS_CURRENT=\"$(shell uname -s)\"\n");

        makefileWriter.write("############# Tool locations ##########################################\n");
        makefileWriter.write("# If you copy a project from one host to another, the path where the  #\n");
        makefileWriter.write("# compiler is installed may be different.                             #\n");
        makefileWriter.write("# If you open this project with MPLAB X in the new host, this         #\n");
        makefileWriter.write("# makefile will be regenerated and the paths will be corrected.       #\n");
        makefileWriter.write("#######################################################################\n");
        writeGnuMacroForTool(configuration, makeLocalFileWriter, 0, COMPILER_MACRO_NAME);
        writeGnuMacroForTool(configuration, makeLocalFileWriter, 1, CPP_COMPILER_MACRO_NAME);
        writeGnuMacroForTool(configuration, makeLocalFileWriter, 11, BASIC_COMPILER_MACRO_NAME);
        writeGnuMacroForTool(configuration, makeLocalFileWriter, 4, ASSEMBLER_MACRO_NAME);
        writeGnuMacroForTool(configuration, makeLocalFileWriter, 9, LINKER_MACRO_NAME);
        writeGnuMacroForTool(configuration, makeLocalFileWriter, 10, ARCHIVER_MACRO_NAME);

        str = (MP_JAVA_PATH_MACRO_VALUE
                + "java -jar " + "\"" + pathToBin + DEPENDENCY_GENERATOR_NAME + "\"");
        String path = str;
        makeLocalFileWriter.write(DEPENDENCY_GENERATOR_MACRO_NAME + "="
                + path + "\n");
        addToMacroMaps(DEPENDENCY_GENERATOR_MACRO_NAME, path);
        // this is a tool that replaces the sed/cat/printf statements in make
        // to modify generated dependencies
        makefileWriter.write("# " + "fixDeps replaces a bunch of sed/cat/printf statements that slow down the build\n");
        makefileWriter.write(FIXDEPS_MACRO_NAME + "="
                + FIXDEPS_APP_NAME + "\n");
        addToMacroMaps(FIXDEPS_MACRO_NAME, FIXDEPS_APP_NAME);

        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, COMPILER_DIR_MACRO_NAME, 0);
        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, CPP_COMPILER_DIR_MACRO_NAME, 1);
        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, BASIC_COMPILER_DIR_MACRO_NAME, 11);
        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, ASSEMBLER_DIR_MACRO_NAME, 4);
        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, LINKER_DIR_MACRO_NAME, 9);
        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, ARCHIVER_DIR_MACRO_NAME, 10);
        writeGnuMacroToolDirectory(configuration, makeLocalFileWriter, BASIC_COMPILER_DIR_MACRO_NAME, 11);

        makefileWriter.write("\n");

        this.initializeMacroMapForLongLineDetection();
    }
    
    private void initializeMacroMapForLongLineDetection(){
        this.makefileVariablesForLongLineDetection = new HashMap<String, String>(this.makefileVariablesMapDebug);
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
        this.makefileVariablesMapProduction.put(macroName, macroValueProduction);
        this.makefileVariablesMapDebug.put(macroName, macroValueDebug);
    }
    
    private int maxMakeLength; 
    
    protected StreamingDataController getStreamDataController() throws MakefileWriterException {
        return assembly.getLookup().lookup(StreamingDataController.class);
    }

    public boolean isInstrumentedTraceEnabled(MakeConfigurationBook descriptor, MakeConfiguration configuration) throws MakefileWriterException {
        boolean res = false;
        if (sdc == null) {
            res = false;
        } else {
            // trace select 2 is instrumented trace
            if (sdc.isTraceEnabled() && sdc.getTraceSelect(0) == 2) {
                res = true;
            }
        }
        return res;
    }

    protected boolean isUserIDPresent() {
        boolean res = false;
        if (assembly == null) {
            return res;
        }
        xPIC pic = assembly.GetDevice();
        if (pic == null) {
            return res;
        }
        res = pic.hasUserID();
        return res;
    }

    protected String getHexMateOptionForWormParts() {
        String res = "";
        if (assembly == null) {
            return res;
        }
        xPIC pic = assembly.GetDevice();
        if (pic == null) {
            return res;
        }
        if (pic.hasWORM() == false) {
            return res;
        }
        Pair<Long, Long> wormRange = pic.getWORMRangeInProgramMemory();
        long beg = wormRange.first;
        xMemTraits memTraits = pic.getMemTraits();
        xMemTraits.WordTraits codeWordTraits;
        if (memTraits == null) {
            return res;
        }
        codeWordTraits = memTraits.getCodeWordTraits();
        if (codeWordTraits == null) {
            return res;
        }
        long addrInc = codeWordTraits.getAddrInc();
        long wordSize = codeWordTraits.getWordSize();
        if (addrInc == 0l || wordSize == 0l
                || addrInc == -1 || wordSize == -1) {
            return res;
        }
        long factor = wordSize / addrInc;
        res = String.format(" -break=%X ", (factor * beg));

        return res;
    }

    @Override
    public int getMaxLengthOfLineInMakefile(){
        return this.maxMakeLength;
    }
    
    @Override
    public void writeBuildTargets(
            MakeConfigurationBook descriptor, MakeConfiguration conf, Writer bw, Writer bwLocal)
            throws IOException, MakefileWriterException {
        
        if (notAnMPLABProject) {
            bw.write(".build-conf:\n");
            bw.write("\t@echo \"Missing MPLAB information. You must convert this project to an MPLAB project first.\"\n");
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::writeBuildTargets, Missing MPLAB information. You must convert this project to an MPLAB project first.");
            return;
        }
        this.maxMakeLength = -1;
        boolean isGenericPluginInvolved = conf.getLanguageToolchain().getToolchainMeta().isGenericToolchain();
        boolean skipLinkerRules = false;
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
            if (mcc != null && isUserIDPresent() && mcc.isPutChecksumInUserID()) {
                putChecksumInUserID = true;
            }
            if (mcc != null && mcc.isNormalizeHexFile()) {
                normalizeHexFile = true;
            }
        }

        LanguageToolchainMeta ltcd = conf.getLanguageToolchain().getToolchainMeta();
        MakefileWriterXML makefileWriterInfo = ltcd.getMakefileWriterInfo();
        Build buildInfo = null;
        if (pre || post) {
            PrePostBuildStepMacroHandler macroHandlers = new PrePostBuildStepMacroHandler(descriptor, conf);
            // writes out a make snippet defining the macros available to the pre and post build steps
            bw.write(macroHandlers.getMacrosForPrePostStepAsMakeCode());
        }
        if(makefileWriterInfo.isAddDependencies()){
            bw.write("# This makefile will use a C preprocessor to generate dependency files\n");
            bw.write(PREPROCESSOR_MACRO_NAME + "="
                        + PREPROCESSOR_TOOL_NAME + "\n" + "\n");
        }
        StringBuilder buildConf = new StringBuilder(".build-conf: ");
        if (isInstrumentedTraceEnabled(descriptor, conf)) {
            buildConf.append(" trace");
        }

        if (pre) {
            buildConf.append(" .pre");
        }
        buildConf.append(" " + "${BUILD_SUBPROJECTS}");
        buildConf.append("\n");
        bw.write(buildConf.toString());
        if (makefileWriterInfo.isCheckOs()) {
        }
        createDefaultProperties(descriptor, conf);
        // the runtime class of the makefile writer adds its own properties to the default ones
        String makefileWriterRuntimeProperties = makefileWriterInfo.getRuntimeClass();
        if (makefileWriterRuntimeProperties != null && makefileWriterRuntimeProperties.length() > 0) {
            createRuntimeObjectForMakeRule(descriptor, conf, defaultProperties, makefileWriterRuntimeProperties);
        }

        String output = normalizeDriveLetter(conf.getOutputFilePattern());
        bw.write("ifneq ($(INFORMATION_MESSAGE), )\n"
                + "\t@echo $(INFORMATION_MESSAGE)\n"
                + "endif\n");
        bw.write("\t${MAKE}  -f nbproject/Makefile-" + conf.getName() + ".mk " + output + "\n");
        if (post) {
            bw.write("\t@echo \"--------------------------------------\"\n");
            bw.write("\t@echo \"" + getString("XMLBaseMakefileWriter.TELL_USER_HE_INCLUDED_POST") + " [" + mcc.getPostBuildStep() + "]\"\n");
            bw.write("\t@" + mcc.getPostBuildStep() + "\n");
            bw.write("\t@echo \"--------------------------------------\"\n");
        }
        bw.write("\n");
// let's write out the trace call now
        if (isInstrumentedTraceEnabled(descriptor, conf)) {
            bw.write(".PHONY: trace\n");
            bw.write("trace:\n");
            bw.write("ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n");
            bw.write("\t" + getTraceLine(descriptor, conf, true) + "\n");
            bw.write("else\n");
            bw.write("\t" + getTraceLine(descriptor, conf, false) + "\n");
            bw.write("endif\n");
            createTraceFile(descriptor, conf, true);
            createTraceFile(descriptor, conf, false);
        }
        if (conf.isArchiverConfiguration()) {
            buildInfo = makefileWriterInfo.getLibraryBuild();
        } else if (conf.isApplicationConfiguration()) {
            buildInfo = makefileWriterInfo.getApplicationBuild();
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::writeBuildTargets, configuration is neither application nor library");
            return;
        }
        MakeCode makeCode = makefileWriterInfo.getMakeCode();
        String extraMakeCode = emitMakeCode(descriptor, conf, makeCode);
        String []macros = extraMakeCode.split("\n");
        if(macros.length > 0){
            for(String macro : macros){
                String []pair = macro.split("=");
                if(pair.length > 1){
                    addToMacroMaps(pair[0], pair[1]);
                }
            }
        }
        bw.write(extraMakeCode);
        //IMPORTANT TO CLEAR THIS LIST. IT IS USED AND REUSED BY emitMakeRule
        mapOfRuntimePropertiesForOPT.clear();
// here's the meat, every rule one after the other
        MakeRuleEmitterXML slaveProjectImageCreationRule = null;
        Properties slaveProjectImageCreationRuleProperties = null;
        Build stepsToEmit = buildInfo;
        for (BuildStep step : stepsToEmit.getBuildSteps()) {
            step.setProperties(defaultProperties);
            // step enabled
            if (!step.emit()
                    || (false == conf.isSlaveConfiguration() && "subordinate".equalsIgnoreCase(step.getID()))
                    || (false == conf.isMasterConfiguration() && "assemble_subordinate".equalsIgnoreCase(step.getID()))
                    ) {
                continue;
            }
            String stepName = step.getID();
            MakeRuleEmitterXML rule = makefileWriterInfo.getMakeRuleByID(stepName);
            if (rule == null) {
                quit("XMLBaseMakefileWriter::writeBuildTargets, Error getting make rule for step " + stepName);
            }
            Properties ruleProperties = new Properties();
            ruleProperties.putAll(defaultProperties);
            String runtimeClassName = rule.getRuntimeClass();
            if (runtimeClassName != null && runtimeClassName.length() > 0) {
                createRuntimeObjectForMakeRule(descriptor, conf, ruleProperties, runtimeClassName);
            }

            if (isGenericPluginInvolved && "link".equals(stepName)) {
                final String value = conf.readOptionValue(descriptor, conf, "GenericLinker", "linkerOptions-skipLinker");//NOI18N
                skipLinkerRules = Boolean.TRUE.toString().equalsIgnoreCase(value);
            }
            if ("subordinate".equalsIgnoreCase(step.getID())) {
                slaveProjectImageCreationRule = rule;
                slaveProjectImageCreationRuleProperties = ruleProperties;
                continue;
            }
            bw.write("# ------------------------------------------------------------------------------------\n");
            bw.write("# Rules for buildStep: " + stepName + "\n");
            Pair<String, String> rulePair = emitMakeRule(descriptor, conf, makefileWriterInfo, rule, ruleProperties, putChecksumInUserID, normalizeHexFile, skipLinkerRules);
            checkForLongLines(rulePair.first, rulePair.second);
            bw.write(IF_DEBUG_RUN);
            bw.write(rulePair.first);
            bw.write("else\n");
            bw.write(rulePair.second);
            bw.write("endif\n\n");
        }
        if (pre) {
            bw.write(".pre:\n");
            bw.write("\t@echo \"--------------------------------------\"\n");
            bw.write("\t@echo \"" + getString("XMLBaseMakefileWriter.TELL_USER_HE_INCLUDED_PRE")
                    + " [" + mcc.getPreBuildStep() + "]\"\n");
            bw.write("\t@" + mcc.getPreBuildStep() + "\n");
            bw.write("\t@echo \"--------------------------------------\"\n");
        }
//======================================================================
//===================writes out sub-project targets======================
//======================================================================
        writeSubProjectBuildTargets(descriptor, conf, bw);
        writeSubProjectCleanTargets(descriptor, conf, bw);
        if(slaveProjectImageCreationRule != null && slaveProjectImageCreationRuleProperties != null && conf.isSlaveConfiguration()){
            this.writeSubordinateProjectImageCreationTarget(
                descriptor, 
                conf, 
                bw, 
                makefileWriterInfo, 
                slaveProjectImageCreationRule, 
                slaveProjectImageCreationRuleProperties, 
                putChecksumInUserID, 
                normalizeHexFile, 
                skipLinkerRules);
        }
    }

    private void checkForLongLines(String line){
        String[] lines = line.split("\n");
        for(String l: lines){
            String expandedLine = MakefileVariablesExpander.expandVariablesInString(l, this.makefileVariablesForLongLineDetection);
            if(expandedLine.length() > this.maxMakeLength){
                this.maxMakeLength = expandedLine.length();
            }
        }
    }
    
    private void checkForLongLines(String release, String debug) {
        checkForLongLines(release);
        checkForLongLines(debug);
    }

    @Override
    public void writeBuildTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
    }

    @Override
    public void writeCompileTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
    }

    @Override
    public void writeLinkTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
    }

    @Override
    public void writeArchiveTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
    }

    @Override
    public void writeMakefileTarget(
            MakeConfigurationBook descriptor, MakeConfiguration conf, Writer bw)
            throws IOException {
        MakefileConfiguration makefileConfiguration = conf.getMakefileConfiguration();
        makefileConfiguration.getOutput().getValue();
        String cwd = makefileConfiguration.getBuildCommandWorkingDirValue();
        String command = makefileConfiguration.getBuildCommand().getValue();
        bw.write("# Build Targets\n");
        bw.write(".build-conf" + ": " + "${BUILD_SUBPROJECTS}" + "\n");
        bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(cwd)) + " && " + command + "\n");
    }

    @Override
    public void writeCleanTarget(
            MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal)
            throws IOException {
        bw.write("# Clean Targets\n");
        bw.write(".clean-conf" + ": " + "${CLEAN_SUBPROJECTS}" + "\n");
        bw.write("\t" + XMLBaseMakefileWriter.REMOVE_FILE_MACRO_VALUE + " -r " + "build/" + conf.getName() + "\n");
        bw.write("\t" + XMLBaseMakefileWriter.REMOVE_FILE_MACRO_VALUE + " -r " + "dist/" + conf.getName() + "\n");
    }

    @Override
    public void writeSubProjectBuildTargets(
            MakeConfigurationBook conf, MakeConfiguration configuration, Writer bw)
            throws IOException {
        bw.write("\n");
        bw.write("# Subprojects\n");
        bw.write(".build-subprojects" + ":\n");
        if (configuration.isLinkerConfiguration()) {
            LibrariesConfiguration libsConf = configuration.getLinkerConfiguration().getLibrariesConfiguration();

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
              //Loop over prebuilt lib as well
              LoadingConfiguration loadingConf = configuration.getLoading();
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

        if (configuration.isMasterConfiguration()) {

            SubordinatesConfiguration subConf = configuration.getSubordinatesConfiguration();
            for (SubordinateProjectItem item : subConf.getProjects().getValue()) {
                MakeArtifact makeArtifact = item.getMakeArtifact();
                if (makeArtifact == null || !makeArtifact.getBuild()) {
                    continue;
                }
                String location = makeArtifact.getWorkingDirectory();
                String buildcommand = makeArtifact.getBuildCommand(false);
                String buildcommandDebug = makeArtifact.getBuildCommand(true);
                String imageName = item.getImageName();
                String imageNameCommand = " SUB_IMAGE_NAME=" + imageName;
                String imageAddress = item.getSlaveAddress();
                String subImageAddressCommand = "";
                Boolean hasAddress = (imageAddress != null && !imageAddress.isEmpty()) ? Boolean.TRUE : Boolean.FALSE;
                if (hasAddress) {
                    subImageAddressCommand = " SUB_IMAGE_ADDRESS=" + imageAddress;
                }
                String slaveImageCommands = imageNameCommand + subImageAddressCommand;
                // the master project builds each subordinate project, then asks it for its sub image
                bw.write(IF_DEBUG_RUN);
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + buildcommandDebug + "\n");
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + buildcommandDebug + slaveImageCommands + " " + ".build-sub-images-impl" + "\n");
                bw.write("else\n");
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + buildcommand + "\n");
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + buildcommand + slaveImageCommands + " " + ".build-sub-images-impl" + "\n");
                bw.write("endif\n");
            }
        }
        bw.write("\n");
    }

    public void writeSubProjectCleanTargets(
            MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw)
            throws IOException {
        bw.write("\n");
        bw.write("# Subprojects\n");
        bw.write(".clean-subprojects" + ":\n");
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

        if (conf.isMasterConfiguration()) {
        
        SubordinatesConfiguration subConf = conf.getSubordinatesConfiguration();
        for (SubordinateProjectItem item : subConf.getProjects().getValue()) {
            MakeArtifact makeArtifact = item.getMakeArtifact();
                if (makeArtifact == null || !makeArtifact.getBuild()) {
                    continue;
                }
                String location = makeArtifact.getWorkingDirectory();
                bw.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(location)) + " && " + makeArtifact.getCleanCommand() + "\n");
            }

        
        }
        bw.write("\n");
    }

    // Writes the target a master project calls to have this subordinate project create its image.
    private void writeSubordinateProjectImageCreationTarget(
            MakeConfigurationBook descriptor,
            MakeConfiguration conf,
            Writer bw,
            MakefileWriterXML makefileWriterInfo,
            MakeRuleEmitterXML rule,
            Properties ruleProperties,
            boolean putChecksumInUserID,
            boolean normalizeHexFile,
            boolean skipLinkerRules)
            throws IOException, MakefileWriterException {
        bw.write("\n");
        bw.write("# Target called by master project, if any (multi core devices)\n");
        bw.write(".create-sub-image" + ": ");
        bw.write("dist/${CND_CONF}/${IMAGE_TYPE}/$(SUB_IMAGE_NAME).s\n");
        Pair<String, String> rulePair = emitMakeRule(descriptor, conf, makefileWriterInfo, rule, ruleProperties, putChecksumInUserID, normalizeHexFile, skipLinkerRules);
        checkForLongLines(rulePair.first, rulePair.second);
        bw.write(IF_DEBUG_RUN);
        bw.write(rulePair.first);
        bw.write("else\n");
        bw.write(rulePair.second);
        bw.write("endif\n\n");

        bw.write("\n");

            }
    
    @Override
    public void writeDependencyChecking(
            MakeConfigurationBook confDescriptor,
            MakeConfiguration conf, Writer writer1, Writer writer2)
            throws IOException, MakefileWriterException {
        if (conf.getDependencyChecking().getValue()) {
            if (!conf.isMakefileConfiguration() && conf.getLanguageToolchain().isValid()) {
                writer1.write("\n" +
                      "# Enable dependency checking\n" +
                      ".dep.inc: .depcheck-impl\n\n");
                if (!Utilities.isWindows()) {
                    writer1.write(CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES_FOR_LINUX);
                } else {
                    writer1.write(CODE_TO_INCLUDE_ALL_DEPENDENCY_FILES_HANDLING_SPACES);
                }
            }
        }
    }

    public static String normalizeDriveLetter(String path) {
        if (path.length() > 1  && path.charAt(1) == ':') {
          // paths with a drive letter are kept as they are
          return path;
      }
// for mac and linux do nothing
      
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
            if (c
                    == ' '
                    || c
                    == '\t'
                    || c
                    == '\''
                    || c
                    == '*'
                    || c
                    == '"'
                    || c
                    == '['
                    || c
                    == ']'
                    || c
                    == '('
                    || c
                    == ')'
                    || c
                    == ';') {
                ret.append('\\');
            }
            ret.append(c);
        }
        
        return ret.toString();
    }


    protected static String getSourceFilesAsString(MakeConfigurationBook descriptor, MakeConfiguration configuration, String sep) {
        List<String> objectList = getListOfSourceFilesInProjects(descriptor, configuration);
        return join(objectList, sep);
    }

    protected static String getObjectFilesAsString(MakeConfigurationBook descriptor, MakeConfiguration configuration, String sep) {
//=========================================================================
        StringBuilder res = new StringBuilder();
        int count = 0;
        List<String> objectList = getObjectFiles(descriptor, configuration);
        for (String anObjectName : objectList) {
            res.append(anObjectName);
            count++;
            if (count != objectList.size()) {
                res.append(sep);
            }
        }
        return res.toString();
    }

    protected static String getQuotedIfSpacedObjectFilesAndEscapedAsString(MakeConfigurationBook descriptor, MakeConfiguration configuration, String sep, String suffix) {
//=========================================================================
        StringBuilder res = new StringBuilder();
        int count = 0;
        List<String> objectList = getQuotedIfSpacedObjectFiles(descriptor, configuration);
        // the suffix goes inside the closing quote of quoted names
        for (String anObjectName : objectList) {
            if (anObjectName.endsWith("\"")) {
                anObjectName = anObjectName.substring(0, anObjectName.length() - 1) + suffix + "\"";
            } else {
                anObjectName = anObjectName + suffix;
            }
            res.append(anObjectName);
            count++;
            if (count != objectList.size()) {
                res.append(sep);
            }
        }
        return res.toString();
    }


    protected static List<String> getQuotedIfSpacedAndEscaped(List<String> lst, String suffix) {
        if (null == lst) {
            return null;
        }
        lst = quoteIfSpacePresent(lst);
        List<String> ret = new ArrayList<String>(lst.size());
        for (String anObjectName : lst) {
            if (anObjectName.endsWith("\"")) {
                anObjectName = anObjectName.substring(0, anObjectName.length() - 1) + suffix + "\"";
            } else {
                anObjectName = anObjectName + suffix;
            }
            ret.add(anObjectName);
        }
        return ret;
    }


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

    protected static String getQuotedIfSpacedObjectFilesAsString(MakeConfigurationBook descriptor, MakeConfiguration configuration, String sep) {
//=========================================================================
        StringBuilder res = new StringBuilder();
        int count = 0;
        List<String> objectList = getQuotedIfSpacedObjectFiles(descriptor, configuration);
        for (String anObjectName : objectList) {
            res.append(anObjectName);
            count++;
            if (count != objectList.size()) {
                res.append(sep);
            }
        }
        return res.toString();
    }

    protected static List<String> getObjectFiles(MakeConfigurationBook descriptor,
            MakeConfiguration configuration) {
        List<String> res = new ArrayList<String>();
        Item[] items = descriptor.getProjectItems();
        StringBuilder libraryList = new StringBuilder();
        if (configuration.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                //===============================================================
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(configuration);
                //===============================================================
                if (itemConfiguration
                        == null) {
                    continue;
                }
                if (itemConfiguration.getExcluded().getValue()
                        || !itemConfiguration.isCompilerToolConfiguration()) {
                    continue;
                }
                if (items[x].hasHeaderOrSourceExtension(false, false)) {
                    continue;
                }
                String anObjectName = items[x].getObjectFilename(configuration, false);
                res.add(escapeOddCharacters(anObjectName));
            }
        }
        return res;
    }

    protected static List<String> getQuotedIfSpacedObjectFiles(MakeConfigurationBook descriptor,
            MakeConfiguration configuration) {
        List<String> res = new ArrayList<String>();
        Item[] items = descriptor.getProjectItems();
        StringBuilder libraryList = new StringBuilder();
        if (configuration.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                //===============================================================
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(configuration);
                //===============================================================
                if (itemConfiguration
                        == null) {
                    continue;
                }
                if (itemConfiguration.getExcluded().getValue()
                        || !itemConfiguration.isCompilerToolConfiguration()) {
                    continue;
                }
                if (items[x].hasHeaderOrSourceExtension(false, false)) {
                    continue;
                }
                // only difference to getObjectFiles is quote if space present
                String anObjectName = items[x].getObjectFilename(configuration, false);
                anObjectName = quoteIfSpacePresent(anObjectName);
                res.add(anObjectName);
            }
        }
        return res;
    }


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


    protected void createDefaultProperties(
            MakeConfigurationBook descriptor, MakeConfiguration configuration) {
        if (this.defaultProperties == null) {
            this.defaultProperties = new Properties();
        } else {
            defaultProperties.clear();
        }
        List<String> objectList = getQuotedIfSpacedObjectFiles(descriptor, configuration);
        defaultProperties.put(DEFAULT_PROPERTY_OBJECT_LIST, XMLBaseMakefileWriter.convertToPropertyListOfStrings(objectList));
        List<String> otherObjectList = descriptor.getFilesFromLogicalFolder("ObjectFiles", configuration);
        List<String> othernonescapedObjectList = descriptor.getNonEscapedFilesFromLogicalFolder("ObjectFiles", configuration);
        defaultProperties.put(DEFAULT_PROPERTY_OTHER_OBJECT_FILES, XMLBaseMakefileWriter.convertToPropertyListOfStrings(otherObjectList));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES, XMLBaseMakefileWriter.convertToPropertyListOfQuotedIfSpacedStrings(othernonescapedObjectList, false));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_OTHER_OBJECT_FILES_UNIX_SLASHES, XMLBaseMakefileWriter.convertToPropertyListOfQuotedIfSpacedStrings(othernonescapedObjectList, true));
        List<String> libraryList = descriptor.getFilesFromLogicalFolder("LibraryFiles", configuration);
        List<String> debugLibraryList = new ArrayList<String>(); // debug libraries
        debugLibraryList.addAll(libraryList);
        List<String> nonescapedLibraryList = descriptor.getNonEscapedFilesFromLogicalFolder("LibraryFiles", configuration);
        List<String> debugNonescapedLibraryList = new ArrayList<String>(); // debug libraries
        debugNonescapedLibraryList.addAll(nonescapedLibraryList);
        final LibrariesConfiguration libsConf = configuration.getLinkerConfiguration().getLibrariesConfiguration();
        
        for (final LibraryItem libItem : libsConf.getValue()) {
            if (libItem instanceof LibraryItem.ProjectItem) {
                final LibraryItem.ProjectItem projectLibItem = (LibraryItem.ProjectItem) libItem;
                final String libFile = projectLibItem.getOutputFile();
                libraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(libFile));
                nonescapedLibraryList.add(libFile);
                
                final String debugLibFile = projectLibItem.getDebugOutputFile();
                debugLibraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(debugLibFile));
                debugNonescapedLibraryList.add(debugLibFile);
                continue;
            }
            if (libItem instanceof LibraryItem.FileItem) {
                final String libPath = libItem.getPath();
                libraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(libPath));
                debugLibraryList.add(MakeConfigurationBook.escapeOddCharactersKeepingDriveLettersForMakeDependencies(libPath));
                nonescapedLibraryList.add(libPath);
                debugNonescapedLibraryList.add(libPath);
                continue;
            }
        }
        String lkr = getLinkerGldFileName(descriptor, configuration);
        defaultProperties.put(DEFAULT_PROPERTY_LKR_FILE, lkr);
        defaultProperties.put(DEFAULT_PROPERTY_LIBRARY_FILES, XMLBaseMakefileWriter.convertToPropertyListOfStrings(libraryList));
        defaultProperties.put(DEFAULT_PROPERTY_DEBUG_LIBRARY_FILES, XMLBaseMakefileWriter.convertToPropertyListOfStrings(debugLibraryList));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES, XMLBaseMakefileWriter.convertToPropertyListOfQuotedIfSpacedStrings(nonescapedLibraryList, false));
        defaultProperties.put(DEFAULT_PROPERTY_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES, XMLBaseMakefileWriter.convertToPropertyListOfQuotedIfSpacedStrings(nonescapedLibraryList, true));
        defaultProperties.put(DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES, XMLBaseMakefileWriter.convertToPropertyListOfQuotedIfSpacedStrings(debugNonescapedLibraryList, false));
        defaultProperties.put(DEFAULT_PROPERTY_DEBUG_QUOTED_IF_SPACED_LIBRARY_FILES_UNIX_SLASHES, XMLBaseMakefileWriter.convertToPropertyListOfQuotedIfSpacedStrings(debugNonescapedLibraryList, true));

//===========================================================================
        String finalValue = configuration.getOutputFilePattern();
//===========================================================================  
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_IMAGE, finalValue);
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_TARGET_DIR, getDirName(finalValue));
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION, getFileMinusExtension(finalValue));
        defaultProperties.put(DEFAULT_PROPERTY_OUTPUT_SUFFIX, "${OUTPUT_SUFFIX}");
        defaultProperties.put(DEFAULT_PROPERTY_DEBUGGABLE_SUFFIX, "${DEBUGGABLE_SUFFIX}");
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_SOURCES, XMLBaseMakefileWriter.SOURCE_FILES_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECTS, XMLBaseMakefileWriter.OBJECT_FILES_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCES, XMLBaseMakefileWriter.SOURCE_FILES_QUOTED_IF_SPACED_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS, XMLBaseMakefileWriter.OBJECT_FILES_QUOTED_IF_SPACED_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECTS_EXPANDED, XMLBaseMakefileWriter.getQuotedIfSpacedObjectFilesAsString(descriptor, configuration, " "));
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
        //============================
        // path to java in makefiles
        defaultProperties.put(DEFAULT_PROPERTY_MP_JAVA_PATH, MP_JAVA_PATH_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_DEPENDENCY_GENERATOR, DEPENDENCY_GENERATOR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_WINDOWS,  Boolean.valueOf(areWeRunningWindows()));
        //====================================
        //// handle tools
        defaultProperties.put(DEFAULT_PROPERTY_ASSEMBLER, ASSEMBLER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_COMPILER, COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CPP_COMPILER, CPP_COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_BASIC_COMPILER, BASIC_COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_PREPROCESSOR, PREPROCESSOR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_LINKER, LINKER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_ARCHIVER, ARCHIVER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_BASICCOMPILER, BASIC_COMPILER_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_COMPILER_DIR, COMPILER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_CPP_COMPILER_DIR, CPP_COMPILER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_LINKER_DIR, LINKER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_ARCHIVER_DIR, ARCHIVER_DIR_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_ASSEMBLER_DIR, ASSEMBLER_DIR_MACRO_VALUE);

        // if separator is a backslash, we need to escape it with a backslash for ALL code inserted
        // into make; backslashes don't play well in make.
        String folderSeparator = System.getProperty("file.separator");
        if (folderSeparator.equals("\\")) 
            folderSeparator="\\\\";
        defaultProperties.put(DEFAULT_PROPERTY_FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR, (folderSeparator));

        defaultProperties.put(DEFAULT_PROPERTY_FIXDEPS, FIXDEPS_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_SIMULATOR,  isSimulator(configuration.getPlatformTool().getValue()));
    }


    protected static void createRuntimeObjectForMakeRule(
            MakeConfigurationBook descriptor, MakeConfiguration conf, Properties ruleProperties, String runtimeClassName)
            throws MakefileWriterException {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            final Class<?> runtimeClass = classLoader.loadClass(runtimeClassName);
            Constructor ctor = runtimeClass.getConstructor(MakeConfigurationBook.class, MakeConfiguration.class, Properties.class);
            ctor.newInstance(descriptor, conf, ruleProperties);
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

    public static LanguageToolRuntimePropertiesAccessor createRuntimeObjectForOpt(
            MakeConfigurationBook descriptor, MakeConfiguration conf, String runtimeClassName) throws MakefileWriterException {
        Object runTimeObject = null;
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            final Class<?> runtimeClass = classLoader.loadClass(runtimeClassName);
            Constructor ctor = runtimeClass.getConstructor(MakeConfigurationBook.class, MakeConfiguration.class);
            runTimeObject = ctor.newInstance(descriptor, conf);
        } catch (InstantiationException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, InstantiationException: " + ex.getMessage());
            runTimeObject = null;
        } catch (IllegalAccessException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, IllegalAccessException: " + ex.getMessage());
            runTimeObject = null;
        } catch (IllegalArgumentException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, IllegalArgumentException: " + ex.getMessage());
            runTimeObject = null;
        } catch (InvocationTargetException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, InvocationTargetException: " + ex.getMessage());
            runTimeObject = null;
        } catch (NoSuchMethodException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, NoSuchMethodException: " + ex.getMessage());
            runTimeObject = null;
        } catch (SecurityException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, SecurityException: " + ex.getMessage());
            runTimeObject = null;
        } catch (ClassNotFoundException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, ClassNotFoundException: " + ex.getMessage());
            runTimeObject = null;
        }
        return (LanguageToolRuntimePropertiesAccessor) runTimeObject;
    }

    protected void append(StringBuilder debugString, StringBuilder productionString, boolean debug, boolean production, String message) {
        if (debug) {
            debugString.append(message);
        }
        if (production) {
            productionString.append(message);
        }
    }


    public static List<String> getListOfSourceFilesInProjects(MakeConfigurationBook descriptor, MakeConfiguration configuration) {
        List<String> res = new ArrayList<String>();
        Item[] items = descriptor.getProjectItems();
        if (configuration.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(configuration);
                if (itemConfiguration
                        == null) {
                    continue;
                }
                if (itemConfiguration.getExcluded().getValue()
                        || !itemConfiguration.isCompilerToolConfiguration()) {
                    continue;
                }
                if (items[x].hasHeaderOrSourceExtension(false, false)) {
                    continue;
                }
                String anObjectName = items[x].getPath();
                res.add(anObjectName);
            }
        }
        return res;
    }

    //=========================================================================================
//===============================DEBUG AND PRODUCTION REDIRECTION==========================    
    // writes long values into response files through echo statements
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
                MAX_LINE_LENGTH = 16184;
            } else {
                MAX_LINE_LENGTH = 500;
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
                res = new StringBuilder("\t@cmd /C \"");
                res.append("gnuecho -n ");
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

        public String emit(String value, boolean debug, String sep) throws MakefileWriterException {
            // this is the case where we're not splitting the args
            if (sep.length() == 0) {
                // we return one single echo statement
                return turnIntoEchoStatement(value, debug);
            }
            List<String> names = chop(value, sep);
            StringBuilder res = new StringBuilder();
            StringBuilder currLine = new StringBuilder();
            for (String s : names) {
                currLine.append(s);
                currLine.append(sep);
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

        public List<String> chop(String original, String sep) throws MakefileWriterException {
            boolean done = false;
            String rest = original;
            List<String> names = new ArrayList<String>();

            while (!done) {
                rest = rest.trim();
                if (rest.length() == 0) {
                    done = true;
                    continue;
                }
                // split at runs of the separator characters; quoted tokens are kept whole
                String regExp = "[" + sep + "]+";
                String[] nextTokens = rest.split(regExp, 2);
                String nextToken = nextTokens[0];
                if (nextTokens.length == 1) {
                    done = true;
                }
                if (nextToken.startsWith("\"")) {
                    int til = rest.substring(1).indexOf("\"");
                    if (til == -1) {
                        quit(String.format("XMLBaseMakefileWriter::Chopper::chop:\n"
                                + "Badly formatted line. Missing \""));
                    }
                    nextToken = rest.substring(0, til + 2);
                    rest = rest.substring(til + 2);
                    names.add(nextToken);
                    continue;
                }
                if (nextToken.startsWith("\\\"")) {
                    int til = rest.substring(1).indexOf("\\\"");
                    if (til == -1) {
                        quit(String.format("XMLBaseMakefileWriter::Chopper::chop:\n"
                                + "Badly formatted line. Missing \""));
                    }
                    nextToken = rest.substring(0, til + 3);
                    rest = rest.substring(til + 3);
                    names.add(nextToken);
                    continue;
                }

                if (nextTokens.length == 2) {
                    rest = nextTokens[1];
                }
                names.add(nextToken);
            }
            return names;
        }

        protected void quit(String message) throws MakefileWriterException {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::Redirector::quit, error:" + message);
            throw new MakefileWriterException(message);
        }
    }


    protected Chopper getChopper(String prefix1, String prefix2) throws MakefileWriterException {
        return new Chopper(prefix1, prefix2);
    }

    class Chopper {
        // Splits a long space separated value into several lines. The first line gets
        // firstTimePrefix, the following ones afterFirstTimePrefix.

        protected int maxLineLength = 2000;
        protected String firstTimePrefix = null;
        protected String afterFirstTimePrefix = null;
        protected boolean firstDebug = true;
        protected boolean firstProd = true;      // the chopper still has to multiplex between debug and prod

        public Chopper(String prefix1, String prefix2) throws MakefileWriterException {
            firstTimePrefix = prefix1;
            afterFirstTimePrefix = prefix2;
            String property = System.getProperty("mplab-chop-ar-len");
            if (property != null) {
                try {
                    int val = Integer.parseInt(property);
                    if (val > 0) {
                        maxLineLength = val;
                    }
                } catch (NumberFormatException ex) {
                    // ignore; keep default above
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

        public List<String> chop(String original) throws MakefileWriterException {
            boolean done = false;
            String rest = original;
            List<String> names = new ArrayList<String>();
            while (!done) {
                rest = rest.trim();
                if (rest.length() == 0) {
                    done = true;
                    continue;
                }
                String[] nextTokens = rest.split("[ ]+", 2);
                String nextToken = nextTokens[0];
                if (nextTokens.length == 1) {
                    done = true;
                }
                if (nextToken.startsWith("\"")) {
                    int til = rest.substring(1).indexOf("\"");
                    if (til == -1) {
                        quit(String.format("XMLBaseMakefileWriter::Chopper::chop:\n"
                                + "Badly formatted line. Missing \""));
                    }
                    nextToken = rest.substring(0, til + 2);
                    rest = rest.substring(til + 2);
                    names.add(nextToken);
                    continue;
                }
                if (nextTokens.length == 2) {
                    rest = nextTokens[1];
                }
                names.add(nextToken);
            }
            return names;
        }

        protected void quit(String message) throws MakefileWriterException {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::Chopper::quit, error:" + message);
            throw new MakefileWriterException(message);
        }
    }

    protected Pair<String, String> emitMakeRule(
            MakeConfigurationBook descriptor, MakeConfiguration configuration, MakefileWriterXML makefileWriterInfo, MakeRuleEmitterXML rule, Properties ruleProperties, boolean putChecksumInUserID, boolean normalizeHexFile, boolean skipRuleCommandLine)
            throws MakefileWriterException {
        StringBuilder lineProduction = new StringBuilder();
        StringBuilder lineDebug = new StringBuilder();
        String target = rule.getTarget();
        // rules without a target get one make rule per source file
        if (target == null || target.length() <= 0) {

            if (configuration.isMasterConfiguration() && MULTIPLE_ASSEMBLY_RULE.equals(rule.getId())) {
                this.emitMakeRuleForMasterProjectSubordinatesAssembly(
                        descriptor,
                        configuration,
                        makefileWriterInfo,
                        rule,
                        ruleProperties,
                        putChecksumInUserID,
                        normalizeHexFile,
                        skipRuleCommandLine,
                        lineProduction,
                        lineDebug);
            } else {
                String prerequisitesAttribute = rule.getPrerequisites();
                
                AttributeWithPropertyOrFiles attribute = new AttributeWithPropertyOrFiles(ruleProperties, prerequisitesAttribute, ";", getListOfSourceFilesInProjects(descriptor, configuration));
                String prerequisitesNoSource = rule.getPrerequisitesNoSource();
                AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisitesNoSource, ";");

                for (String currentSourceFile : attribute.getExpandedValueAsList()) {
                    Item item = descriptor.findProjectItemByPath(currentSourceFile);
                    if (item == null) {
                        quit(String.format("XMLBaseMakefileWriter::emitMakeRule:\nError: file %s is missing. \nAborting make creation", currentSourceFile));
                    }
                    String currentTargetFile = getTargetFileFromSourceFile(descriptor, configuration, currentSourceFile);
                    String originalCurrentSourceFile = currentSourceFile;
                    String currentQuotedIfSpacedSourceFile = quoteIfSpacePresent(normalizeDriveLetter(currentSourceFile));

                    currentSourceFile = escapeOddCharacters(normalizeDriveLetter(currentSourceFile));

                    if (currentTargetFile == null) {
                        continue;
                    }
                    String currentQuotedIfSpacedTargetFile = quoteIfSpacePresent(currentTargetFile);
                    String currentUnquotedTargetFile = currentTargetFile;
                    currentTargetFile = escapeOddCharacters(currentTargetFile);
                    if (XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE.contentEquals(DEFAULT_PROPERTY_CURRENT_SOURCE_FILE))
                    {
                        XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE = XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_SOURCE_FILE;
                    }
                    if (XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT.contentEquals(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT)) {
                        XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT = XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT;
                    }
                    Properties thisRulesProperties = new Properties(ruleProperties);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT, currentTargetFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT, currentQuotedIfSpacedTargetFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT, currentUnquotedTargetFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT_MINUS_EXTENSION, XMLBaseMakefileWriter.getFileMinusExtension(currentUnquotedTargetFile));
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_SOURCE_FILE, currentSourceFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE, currentQuotedIfSpacedSourceFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT_DIR, XMLBaseMakefileWriter.getDirName(currentTargetFile));
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR, XMLBaseMakefileWriter.getFileNameQuoted((XMLBaseMakefileWriter.getDirName(currentTargetFile))));
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES, useUnixSlashes((XMLBaseMakefileWriter.getFileNameQuoted(XMLBaseMakefileWriter.getDirName(currentTargetFile)))));
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION, XMLBaseMakefileWriter.getFileMinusExtension(currentTargetFile));
                    String currentQuotedIfSpacedTargetFileMinusExtension = XMLBaseMakefileWriter.getFileMinusExtension(currentQuotedIfSpacedTargetFile);
                    if (currentQuotedIfSpacedTargetFile.endsWith("\"")) {
                        currentQuotedIfSpacedTargetFileMinusExtension = currentQuotedIfSpacedTargetFileMinusExtension + "\"";
                    }
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_MINUS_EXTENSION, currentQuotedIfSpacedTargetFileMinusExtension);

                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_UNQUOTED_SOURCE, originalCurrentSourceFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR, XMLBaseMakefileWriter.escapeOddCharacters(XMLBaseMakefileWriter.getFileNameRoot(originalCurrentSourceFile)));
                    String sourceAbsPath = getAbsPath(descriptor, originalCurrentSourceFile);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH, sourceAbsPath);
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION, XMLBaseMakefileWriter.getFileMinusExtension(sourceAbsPath));
                    thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION, XMLBaseMakefileWriter.quoteIfSpacePresent(XMLBaseMakefileWriter.getFileMinusExtension(sourceAbsPath)));
                    if (rule.isPhony()) {
                        append(lineDebug, lineProduction, true, true, ".PHONY: " + currentTargetFile + "\n");
                    }
                    append(lineDebug, lineProduction, true, true, currentTargetFile);
                    append(lineDebug, lineProduction, true, true, ": ");
                    // writing dependencies.
                    append(lineDebug, lineProduction, true, true, currentSourceFile + " " + prerequisiteNoSourceAttribute.getExpandedValue() + " nbproject/Makefile-${CND_CONF}.mk");
                    append(lineDebug, lineProduction, true, true, "\n\t");
                    
                    if(makefileWriterInfo.isAddDependencies()){
                        if(needsPreprocessor(currentSourceFile)){
                            AttributeWithTextAndProperties textEmitterForRmDependencies = new AttributeWithTextAndProperties(thisRulesProperties, this.TEXT_EMITTER_TEXT_FOR_RM_DEP, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForRmDependencies.getExpandedValue());
                        }
                    }
                    StringBuilder emitterCommandLineDebug = new StringBuilder();
                    StringBuilder emitterCommandLineRelease = new StringBuilder();
                    String commandLineProvider = rule.getCommandLineProvider();
                    boolean relevant = false;
                    for (BasicEmitter emitter : rule.getEmitters()) {
                        emitter.setProperties(ruleProperties);
                        Pair<String, String> lines = emitPieceOfCommandLine(descriptor, configuration, item.getPath(), thisRulesProperties, emitter);
                        lineDebug.append(lines.first);
                        lineProduction.append(lines.second);
                        if(commandLineProvider != null && !commandLineProvider.isEmpty() && emitter.isRelevantForCompilerMacros()){
                            
                            if(!relevant && ( lines.first.contains(COMPILER_MACRO_VALUE) || lines.first.contains(CPP_COMPILER_MACRO_VALUE))){
                                lines.first = MakefileVariablesExpander.substringExcluding(COMPILER_MACRO_VALUE, lines.first);
                                lines.second = MakefileVariablesExpander.substringExcluding(COMPILER_MACRO_VALUE, lines.second);
                                lines.first = MakefileVariablesExpander.substringExcluding(CPP_COMPILER_MACRO_VALUE, lines.first);
                                lines.second = MakefileVariablesExpander.substringExcluding(CPP_COMPILER_MACRO_VALUE, lines.second);
                                relevant = true;
                            }
                            if(relevant){
                                if(lines.first.contains(COMPILER_EXTRA_MACRO_VALUE)){
                                    String escapedForm = MakefileVariablesExpander.escapeMacroLiteralsForRegexUsage(COMPILER_EXTRA_MACRO_VALUE);
                                    lines.first = lines.first.replaceAll(escapedForm, "");
                                    lines.second = lines.second.replaceAll(escapedForm, "");
                                }
                                emitterCommandLineDebug.append(lines.first);
                                emitterCommandLineRelease.append(lines.second);
                            }
                        }
                    }
                    append(lineDebug, lineProduction, true, true, "\n");
                    if(commandLineProvider != null && !commandLineProvider.isEmpty()) {
                      
                        boolean overridesDefaultOptions = item.getItemConfiguration(configuration).getOverriding().getValue();
                        addToMapOfUniqueCommandLines(commandLineProvider, currentSourceFile, emitterCommandLineDebug.toString(), true, overridesDefaultOptions);
                        addToMapOfUniqueCommandLines(commandLineProvider, currentSourceFile, emitterCommandLineRelease.toString(), false, overridesDefaultOptions);
                    }
                    //==========================EXTRACT DEPENDENCIES==========================
                    if(makefileWriterInfo.isAddDependencies()){
                        if(needsPreprocessor(currentSourceFile)){
                            append(lineDebug, lineProduction, true, true, "\t");// TAB
                            AttributeWithTextAndProperties textEmitterForDependencies1 = new AttributeWithTextAndProperties(thisRulesProperties, this.TEXT_EMITTER_TEXT_FOR_CPP_1, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForDependencies1.getExpandedValue() );
                            String cppArgs = getIncludeAndMacrosCommandLineForCpp(item, configuration);
                            append(lineDebug, lineProduction, true, true, cppArgs );
                            append(lineDebug, lineProduction, true, true, "\n\t");
                            AttributeWithTextAndProperties textEmitterForDependencies2 = new AttributeWithTextAndProperties(thisRulesProperties, this.TEXT_EMITTER_TEXT_FOR_CPP_2, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForDependencies2.getExpandedValue() );
                            AttributeWithTextAndProperties textEmitterForDependencies3 = new AttributeWithTextAndProperties(thisRulesProperties, this.TEXT_EMITTER_TEXT_FOR_CPP_3, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForDependencies3.getExpandedValue() );
                            AttributeWithTextAndProperties textEmitterForDependencies4 = new AttributeWithTextAndProperties(thisRulesProperties, this.TEXT_EMITTER_TEXT_FOR_CPP_4, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForDependencies4.getExpandedValue() );
                            AttributeWithTextAndProperties textEmitterForDependencies5 = new AttributeWithTextAndProperties(thisRulesProperties, this.TEXT_EMITTER_TEXT_FOR_CPP_5, "");
                            append(lineDebug, lineProduction, true, true, textEmitterForDependencies5.getExpandedValue() );

                        }
                    }
                }
            }
        } else {
            AttributeWithTextAndProperties targetAttribute = new AttributeWithTextAndProperties(ruleProperties, target, "");
            String prerequisites = rule.getPrerequisites();
            AttributeWithTextAndProperties prerequisiteAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisites, ";");
            String prerequisitesNoSource = rule.getPrerequisitesNoSource();
            AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisitesNoSource, ";");
            append(lineDebug, lineProduction, true, true, targetAttribute.getExpandedValue());
            append(lineDebug, lineProduction, true, true, ": ");
            append(lineDebug, lineProduction, true, true, prerequisiteAttribute.getExpandedValue() + " " + prerequisiteNoSourceAttribute.getExpandedValue() + " nbproject/Makefile-${CND_CONF}.mk");
            String extraDependenciesProduction = " ${OTHER_OBJECT_FILES} ${LIBRARY_FILES} ${LINKER_FILE}";
            String extraDependenciesDebug = " ${OTHER_OBJECT_FILES} ${DEBUG_LIBRARY_FILES}  ${LINKER_FILE}";
            AttributeWithTextAndProperties prerequisiteExtraProduction = new AttributeWithTextAndProperties(ruleProperties, extraDependenciesProduction, " ");
            AttributeWithTextAndProperties prerequisiteExtraDebug = new AttributeWithTextAndProperties(ruleProperties, extraDependenciesDebug, " ");
            append(lineDebug, lineProduction, false, true, prerequisiteExtraProduction.getExpandedValue());
            append(lineDebug, lineProduction, true, false, prerequisiteExtraDebug.getExpandedValue());
            String loadableDependencies = getLoadableDependencies(configuration);
            append(lineDebug, lineProduction, false, true, loadableDependencies);
            String message = skipRuleCommandLine ? "\n" : "\n\t";
            append(lineDebug, lineProduction, true, true, message);
            if (skipRuleCommandLine) {
                return new Pair<String, String>(lineDebug.toString(), lineProduction.toString());
            }
            Redirector redirector = null;
            Chopper chopper = null;
            String redirectorSeparator = "";
            boolean redirecting = false;
            boolean chopping = false;
            for (BasicEmitter emitter : rule.getEmitters()) {
                emitter.setProperties(ruleProperties);
                if (emitter instanceof RedirectStart) {
                    if (emitter.emit()) {
                        RedirectStart redEmitter = (RedirectStart) emitter;
                        redirectorSeparator = redEmitter.getChopSeparator();
                        if (redEmitter.isChop()) {
                            chopping = true;
                            AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties(ruleProperties, redEmitter.getFirstPrefix(), " ");
                            String expandedFirstPrefix = attribute.getExpandedValue();
                            attribute = new AttributeWithTextAndProperties(ruleProperties, redEmitter.getRestPrefix(), " ");
                            String expandedRestPrefix = attribute.getExpandedValue();
                            chopper = new Chopper(expandedFirstPrefix, expandedRestPrefix);
                            continue;
                        }
                        redirecting = true;
                        String respFileDebug = "nbproject/" + configuration.getName() + ".debug";
                        String respFileProd = "nbproject/" + configuration.getName() + ".production";
                        redirector = new Redirector(respFileDebug, respFileProd);
                        continue;
                    }
                } else {
                    if (emitter instanceof RedirectStop) {
                        if (emitter.emit()) {
                            if (redirecting) {
                                redirecting = false;
                            }
                            if (chopping) {
                                chopping = false;
                            }
                        }
                        continue;
                    }
                    if (emitter instanceof RedirectChange) {
                        RedirectChange redChangeEmitter = (RedirectChange) emitter;
                        redirectorSeparator = redChangeEmitter.getChopSeparator();
                    }
                }
                Pair<String, String> lines = emitPieceOfCommandLine(descriptor, configuration, null, ruleProperties, emitter);
                if (redirecting) {
                    lineDebug.append(redirector.emit(lines.first, true, redirectorSeparator));
                    lineProduction.append(redirector.emit(lines.second, false, redirectorSeparator));
                    continue;
                }
                if (chopping) {
                    lineDebug.append(chopper.emit(lines.first, true));
                    lineProduction.append(chopper.emit(lines.second, false));
                    continue;
                }
                lineDebug.append(lines.first);
                lineProduction.append(lines.second);
            }
            if (rule.isFinal()) {
                String fileName = defaultProperties.getProperty(DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION);
                if (putChecksumInUserID) {
                    lineProduction.append("\n\t@echo \"Calculating checksum\"\n");
                    String deviceName = assembly.GetDeviceName();
                    lineProduction.append("\t@" + MP_JAVA_PATH_MACRO_VALUE + "java -jar \"" + getPathToIDEBin() + CHECKSUM_JAR + "\" -i " + deviceName + " " + fileName + ".hex " + getRedirectToNullString() + "\n");
                }
                if (normalizeHexFile) {
                    lineProduction.append("\n\t@echo Normalizing hex file\n");
                    String messageFile = "\"" + getPathToIDEDat() + "en_msgs.txt\"";
                    lineProduction.append("\t@\"" + getPathToIDEBin() + "hexmate\" --edf=" + messageFile + " " + fileName + ".hex -o" + fileName + ".hex\n");
                }
                LoadingConfiguration loading = configuration.getLoading();
                boolean containsDebugFiles = false;
                if (loading != null) {
                    VectorConfiguration<LoadableItem> extraLoadables = loading.getExtraLoadables();
                    List<LoadableItem> hexLoadables = new LinkedList<LoadableItem>();
                    if (extraLoadables != null && extraLoadables.getValue().size() > 0) {
                        Iterator<LoadableItem> itr = extraLoadables.getValue().iterator();
                        while (itr.hasNext()) {
                            LoadableItem loadableItem = itr.next();
                            if (loadableItem == null) {
                                continue;
                            }
                            String path = loadableItem.getPath();
                            // only hex files can be merged into the production image
                            if (path != null && path.regionMatches(true, path.lastIndexOf('.'), ".hex", 0, 4)) {
                                hexLoadables.add(loadableItem);
                                continue;
                            }
                            containsDebugFiles = true;
                        }
                        if (containsDebugFiles) {
                            lineProduction.append("\n\t$(error ");
                            lineProduction.append(getString("XMLBaseMakefileWriter.ERROR_DEBUG_LOADABLES_CANNOT_BE_USED_FOR_PRODUCTION"));
                            lineProduction.append(")");
                        }
                    }
                    if (!containsDebugFiles && configuration.canHaveLoadableItem() && hexLoadables != null && hexLoadables.size() > 0) {
                        String emptyString = " ";
                        StringBuilder sb = new StringBuilder();
                        for (LoadableItem item : hexLoadables) {
                            if (item.isProject()) {
                                if (item.getMakeArtifact().getBuild()) {
                                    sb.append(emptyString);
                                    sb.append(quoteIfSpacePresent(((LoadableItem.ProjectItem) item).getFinalLoadableFile()));
                                }
                                continue;
                            }
                            sb.append(emptyString);
                            sb.append(quoteIfSpacePresent(item.getPath()));
                        }
                        if (sb.length() > 0) {
                            lineProduction.append("\n\t@echo \"Creating unified hex file\"\n");
                            String messageFile = "\"" + getPathToIDEDat() + "en_msgs.txt\"";
                            lineProduction.append("\t@\"" + getPathToIDEBin() + "hexmate\" --edf=" + messageFile);
                            lineProduction.append(getHexMateOptionForWormParts());
                            lineProduction.append(" " + fileName + ".hex");
                            lineProduction.append(sb);
                            lineProduction.append(" -o" + quoteIfSpacePresent(configuration.getUnifiedLoadableFilePattern()));
                            lineProduction.append("\n");
                        }
                    }
                }
            }
            append(lineDebug, lineProduction, true, true, "\n");
        }

        return new Pair<String,String>(lineDebug.toString(), lineProduction.toString());
    }

    protected void emitMakeRuleForMasterProjectSubordinatesAssembly(
            MakeConfigurationBook descriptor,
            MakeConfiguration configuration,
            MakefileWriterXML makefileWriterInfo,
            MakeRuleEmitterXML rule,
            Properties ruleProperties,
            boolean putChecksumInUserID,
            boolean normalizeHexFile,
            boolean skipRuleCommandLine,
            StringBuilder lineProduction,
            StringBuilder lineDebug)
            throws MakefileWriterException {
        String prerequisitesAttribute = rule.getPrerequisites();

        AttributeWithPropertyOrFiles attribute = new AttributeWithPropertyOrFiles(ruleProperties, prerequisitesAttribute, ";", MultiCoreUtils.getListOfSlaveSourceFiles(subordinatePaths));
        String prerequisitesNoSource = rule.getPrerequisitesNoSource();
        AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties(ruleProperties, prerequisitesNoSource, ";");

        for (String currentSourceFile : attribute.getExpandedValueAsList()) {

            String currentTargetFile = MultiCoreUtils.getObjectFileForSourceFile(subordinatePaths, currentSourceFile);
            String originalCurrentSourceFile = currentSourceFile;
            String currentQuotedIfSpacedSourceFile = quoteIfSpacePresent(normalizeDriveLetter(currentSourceFile));

            currentSourceFile = escapeOddCharacters(normalizeDriveLetter(currentSourceFile));

            if (currentTargetFile == null) {
                continue;
            }
            String currentQuotedIfSpacedTargetFile = quoteIfSpacePresent(currentTargetFile);
            String currentUnquotedTargetFile = currentTargetFile;
            currentTargetFile = escapeOddCharacters(currentTargetFile);
            if (XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE.contentEquals(DEFAULT_PROPERTY_CURRENT_SOURCE_FILE))
            {
                XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE = XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_SOURCE_FILE;
            }
            if (XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT.contentEquals(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT)) {
                XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT = XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT;
            }
            Properties thisRulesProperties = new Properties(ruleProperties);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT, currentTargetFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT, currentQuotedIfSpacedTargetFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT, currentUnquotedTargetFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_UNQUOTED_OBJECT_MINUS_EXTENSION, XMLBaseMakefileWriter.getFileMinusExtension(currentUnquotedTargetFile));
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_SOURCE_FILE, currentSourceFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_SOURCE_FILE, currentQuotedIfSpacedSourceFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT_DIR, XMLBaseMakefileWriter.getDirName(currentTargetFile));
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR, XMLBaseMakefileWriter.getFileNameQuoted(XMLBaseMakefileWriter.getDirName(currentTargetFile)));
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_DIR_UNIX_SLASHES, useUnixSlashes(XMLBaseMakefileWriter.getFileNameQuoted(XMLBaseMakefileWriter.getDirName(currentTargetFile))));
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION, XMLBaseMakefileWriter.getFileMinusExtension(currentTargetFile));

            String currentQuotedIfSpacedTargetFileMinusExtension = XMLBaseMakefileWriter.getFileMinusExtension(currentQuotedIfSpacedTargetFile);
            if (currentQuotedIfSpacedTargetFile.endsWith("\"")) {
                currentQuotedIfSpacedTargetFileMinusExtension = currentQuotedIfSpacedTargetFileMinusExtension + "\"";
            }
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_QUOTED_IF_SPACED_OBJECT_MINUS_EXTENSION, currentQuotedIfSpacedTargetFileMinusExtension);

            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_UNQUOTED_SOURCE, originalCurrentSourceFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR, XMLBaseMakefileWriter.escapeOddCharacters(XMLBaseMakefileWriter.getFileNameRoot(originalCurrentSourceFile)));
            String sourceAbsPath = getAbsPath(descriptor, originalCurrentSourceFile);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH, sourceAbsPath);
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_CURRENT_SOURCE_FILE_ABS_PATH_MINUS_EXTENSION, XMLBaseMakefileWriter.getFileMinusExtension(sourceAbsPath));
            thisRulesProperties.put(XMLBaseMakefileWriter.DEFAULT_CURRENT_SOURCE_FILE_QUOTED_IF_SPACED_ABS_PATH_MINUS_EXTENSION, XMLBaseMakefileWriter.quoteIfSpacePresent(XMLBaseMakefileWriter.getFileMinusExtension(sourceAbsPath)));

            append(lineDebug, lineProduction, true, true, currentTargetFile);
            append(lineDebug, lineProduction, true, true, ": ");
            // writing dependencies.
            append(lineDebug, lineProduction, true, true, currentSourceFile + " " + prerequisiteNoSourceAttribute.getExpandedValue() + " nbproject/Makefile-${CND_CONF}.mk");
            append(lineDebug, lineProduction, true, true, "\n\t");

            for (BasicEmitter emitter : rule.getEmitters()) {
                emitter.setProperties(ruleProperties);
                Pair<String, String> lines = this.emitPieceOfCommandLine(descriptor, configuration, currentSourceFile, thisRulesProperties, emitter);
                lineDebug.append(lines.first);
                lineProduction.append(lines.second);
            }

            append(lineDebug, lineProduction, true, true, "\n");


        }

    }

    protected Pair<String,String> emitPieceOfCommandLine(MakeConfigurationBook descriptor, MakeConfiguration configuration, String itemPath, Properties thisRulesProperties, BasicEmitter emitter) throws MakefileWriterException {
        String debug = "";
        String production = "";
        if (emitter instanceof TextEmitter) {
            TextEmitter te = (TextEmitter) emitter;
            if (te.emit()) {
                AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties(thisRulesProperties, te.getText(), te.getSeparatorAttribute());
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
                String emissions = getEmissionsFromOptionEmitter(descriptor, configuration, itemPath, oe);
                if (emissions.contains("'")) {
                    emissions = emissions.replace("'", "\\'");
                }
                if (oe.isExpand()) {
                    // take text from configuration object and then expand any variable
                    
                    AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties(thisRulesProperties, emissions, "");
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
        } else if (emitter instanceof RedirectStart ||
                emitter instanceof RedirectStop ||
                emitter instanceof RedirectChange) {
            // do nothing
        } else {
            quit("XMLBaseMakefileWriter::emitPieceOfCommandLine, found unkown BasicEmitter. Class " + emitter.toString());
        }
        
        return new Pair<String, String>(debug, production);
    }

    protected String getEmissionsFromOptionEmitter(MakeConfigurationBook desc, MakeConfiguration conf, String itemPath, OptionEmitter oe) throws MakefileWriterException {
        StringBuilder res = new StringBuilder();
        String group = oe.getGroup();
        String id = oe.getIdref();
        String prefix = oe.getPrefix();
        String separator = oe.getSeparatorAttribute();
        boolean transform = oe.getTransform();
        String from = oe.getFrom();
        String to = oe.getTo();
        OptionConfiguration confObject = desc.getSynthesizedOptionConfiguration(conf.getName(), id, itemPath);
        LanguageToolchainMeta ltcd = conf.getLanguageToolchain().getToolchainMeta();
        // runtime properties objects are created once per class and cached in mapOfRuntimePropertiesForOPT
        String optRuntimeClassName = ltcd.getConfigurationObjectRuntimePropertiesClassName(id);
        Object optionProperties = null;
        if (optRuntimeClassName != null && optRuntimeClassName.length() > 0) {
            if (mapOfRuntimePropertiesForOPT.containsKey(optRuntimeClassName)) {
                optionProperties = mapOfRuntimePropertiesForOPT.get(optRuntimeClassName);
            } else {
                optionProperties = createRuntimeObjectForOpt(desc, conf, optRuntimeClassName);
                ((Map) mapOfRuntimePropertiesForOPT).put(optRuntimeClassName, optionProperties);
            }
        }
        String version = conf.getLanguageToolchain().findToolchain().getVersion();
        InputStream supportHistoryStream = ltcd.openConfigurationObjectSupportHistoryStream(
                Thread.currentThread().getContextClassLoader(), id);
        List<String> emissions = confObject.getEmissions((Properties) optionProperties, group, version, supportHistoryStream);
        if (emissions == null) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::getEmissionsFromOptionEmitter, Could not get emissions from conf object " + id + " for group " + group);
            // do nothing then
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

    protected static String transform(String emission, boolean doIt, String from, String to) {
        String res = emission;
        if (doIt) {
            res = emission.replace(from, to);
        }
        return res;
    }


    protected String getTargetFileFromSourceFile(
            MakeConfigurationBook descriptor, MakeConfiguration configuration, String currentSourceFile)
            throws MakefileWriterException {
        String res = null;
        Item[] items = descriptor.getProjectItems();
        for (Item item : items) {
            if (item.getPath().equals(currentSourceFile)) {
                ItemConfiguration itemConfiguration = item.getItemConfiguration(configuration);
                if (itemConfiguration != null) {
                    if (itemConfiguration.getExcluded().getValue()) {
                        return res;
                    }
                    if (!itemConfiguration.isCompilerToolConfiguration()) {
                        quit("XMLBaseMakefileWriter::getTargetFileFromSourceFile,"
                             + " source file " + currentSourceFile
                             + " is not a compilable target");
                    }
                    if (item.hasHeaderOrSourceExtension(false, false)) {
                        return res;
                    }
                    res = item.getObjectFilename(configuration, false);
                }
            }
        }
        return res;
    }

    public static final String getDirName(String path) {
        int sep;
        sep = path.lastIndexOf('/');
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
        int sep;
        sep = path.lastIndexOf('/');
        if (sep == -1) {
            sep = path.lastIndexOf('\\');
        }
        if (sep != -1) {
            if (sep < (path.length() - 1)) {
                res = path.substring(sep + 1);
            }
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

    protected String getCommandOutput(String command, boolean singleLineExpected)
            throws MakefileWriterException {
        StringBuilder buf = new StringBuilder();
        ArrayList<String> envp = new ArrayList<String>();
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
                } else {
                    buf.append('\n');
                }
            }
            is.close();
        } catch (IOException ex) {
            quit("XMLBaseMakefileWriter::getCommandOutput, received IOException: " + ex.getMessage());
        }
        return buf.toString();
    }


    protected void writeGnuMacroForTool(MakeConfiguration conf, Writer bw, int tool, String gnuTok)
            throws IOException {
        LanguageToolchain toolchain = null;
        LanguageTool langTool = null;
        toolchain = conf.getLanguageToolchain().findToolchain();
        boolean ok = false;
        if (toolchain != null) {
            langTool = toolchain.getTool(tool);
            if (langTool != null) {
                String path = langTool.getPath();
                if (path != null && path.length() > 0) {
                    String normalizedPath = GnuNormalize(path);
                    bw.write(gnuTok + "=" + normalizedPath + "\n");
                    addToMacroMaps(gnuTok, normalizedPath);
                    ok = true;
                }
            }
        }
        if (!ok) {
            bw.write("# " + gnuTok + " is not defined\n");
        }
    }

    protected void writeGnuMacroToolDirectory(MakeConfiguration conf, Writer bw, String variable, int tool)
            throws IOException {
        LanguageToolchain toolchain = conf.getLanguageToolchain().findToolchain();
        boolean ok = false;
        if (toolchain != null) {
            LanguageTool langTool = toolchain.getTool(tool);
            if (langTool != null) {
                String path = langTool.getPath();
                if (path != null && path.length() > 0) {
                    String toolDir = getDirName(path);
                    String normalizedPath = GnuNormalize(toolDir);
                    bw.write(variable + "=" + normalizedPath + "\n");
                    addToMacroMaps(variable, normalizedPath);
                    ok = true;
                }
            }
        }
        if (!ok) {
            bw.write("# " + variable + " is not defined\n");
        }
    }

    public static String getPathToIDEBin() throws MakefileWriterException {
        return getPathToThisClass() + "../../bin/";
    }

    public static String getPathToIDEDat() throws MakefileWriterException {
        return getPathToThisClass() + "../../dat/";
    }

    public static String getPathToThisClass() throws MakefileWriterException {
        String pathToThisClass = PathRetrieval.getPath(XMLBaseMakefileWriter.class);
        pathToThisClass = CndPathUtilities.normalizeSlashes(System.getProperty("netbeans.home"));
        if (pathToThisClass == null) {
            quit("XMLBaseMakefileWriter::getPathToThisClass, could not find path to this class");
        }
        if (pathToThisClass.startsWith("/") && pathToThisClass.length() > 3 && pathToThisClass.charAt(2) == ':') {
            pathToThisClass = pathToThisClass.substring(1);
        }
        char lastChar = pathToThisClass.charAt(pathToThisClass.length() - 1);
        if (lastChar != '/') {
            pathToThisClass += "/";
        }
        pathToThisClass = pathToThisClass + "../mplab_ide/modules/";
        return pathToThisClass;
    }


    protected String formatCommandLineArgument(String cmdLineToken, List<String> list, boolean surroundWithQuotes) {
        StringBuilder res = new StringBuilder();
        if (list != null) {
            for (String arg : list) {
                res.append(" ");
                res.append(cmdLineToken);
                res.append(" ");
                if (surroundWithQuotes) {
                    res.append(MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters(arg));
                } else {
                    res.append(arg);
                }
            }
        }
        return res.toString();
    }


    protected String formatCommandLinePathArgument(String cmdLineToken, List<FSPath> list, boolean surroundWithQuotes) {
        StringBuilder res = new StringBuilder();
        if (list != null) {
            for (FSPath arg : list) {
                res.append(" ");
                res.append(cmdLineToken);
                res.append(" ");
                if (surroundWithQuotes) {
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
        //-D  
        res.append(formatCommandLineArgument("-D", item.getUserMacroDefinitions(conf), false));
        res.append(formatCommandLineArgument("-D", item.getSystemMacroDefinitions(conf), false));
        //-I  
        res.append(formatCommandLinePathArgument("-I", item.getUserIncludePaths(conf), true));
        res.append(formatCommandLinePathArgument("-I", item.getSystemIncludePaths(conf), true));
        res.append(" ");
        res.append(item.getDependencyExtraOptions());
        return res.toString();
    }

    protected String getTraceFileInfo(MakeConfigurationBook descriptor, MakeConfiguration configuration, boolean debug) {
        StringBuilder res = new StringBuilder();
        Item[] items = descriptor.getProjectItems();
        StringBuilder libraryList = new StringBuilder();
        if (configuration.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                //===============================================================
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(configuration);
                //===============================================================
                if (itemConfiguration
                        == null) {
                    continue;
                }
                if (itemConfiguration.getExcluded().getValue()) {
                    continue;
                }
                if (items[x].hasHeaderOrSourceExtension(false, false)) {
                    res.append("\"");
                    res.append(items[x].getPath());
                    res.append("\"");
                    res.append("\n");
                } else if (itemConfiguration.isCompilerToolConfiguration()) {
                    res.append("\"");
                    res.append(configuration.expandMacros(items[x].getPath(), debug));
                    res.append("\"");
                    res.append(TRACE_FILE_SEPARATOR);
                    res.append("\"");
                    res.append(configuration.expandMacros(items[x].getObjectFilename(configuration, true),debug));
                    res.append("\"");
                    res.append("\n");
                }
            }
        }
        return res.toString();
    }

    protected String getTraceFileName(MakeConfigurationBook descriptor, MakeConfiguration configuration, boolean debug) {
        return descriptor.getBaseDir() + "/" + configuration.getName() + "." + (debug ? "debug" : "production") + "." + XMLBaseMakefileWriter.TRACE_EXTENSION;
    }

    protected String getTraceLine(MakeConfigurationBook descriptor, MakeConfiguration configuration, boolean debug)
            throws MakefileWriterException {
        return "\"" + XMLBaseMakefileWriter.getPathToIDEBin() + XMLBaseMakefileWriter.TRACE_UTILITY + "\" \"" + getTraceFileName(descriptor, configuration, debug) + "\"";
    }

    protected void createTraceFile(MakeConfigurationBook descriptor, MakeConfiguration configuration, boolean debug)
            throws IOException {
        FileOutputStream fos = null;
        try {
            String traceFileName = getTraceFileName(descriptor, configuration, debug);
            fos = new FileOutputStream(traceFileName);
            String info = getTraceFileInfo(descriptor, configuration, debug);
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

    protected Assembly getAssembly(MakeConfigurationBook descriptor) throws MakefileWriterException {
        if (descriptor == null) {
            quit("XMLBaseMakefileWriter::getAssembly, project descriptor is null");
        }

        final Project project = descriptor.getProject();
        if (project == null) {
            quit("XMLBaseMakefileWriter::getAssembly, project is null");
        }

        final AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
        if (provider == null) {
            quit("XMLBaseMakefileWriter::getAssembly, assembly provider is null");
        }

        final Assembly result = provider.getAssembly();
        if (result == null) {
            quit("XMLBaseMakefileWriter::getAssembly, assembly is null");
        }
        return result;
    }

    protected boolean needsPreprocessor(String currentSourceFile) {
       if (currentSourceFile.toLowerCase().endsWith(".c") ||
               currentSourceFile.toLowerCase().endsWith(".cpp") ||
               currentSourceFile.toLowerCase().endsWith(".cc")) {
            return true;
        }
       return false;
    }

    protected static String getFileNameRoot(String path) {
        String res = null;
        int sep;
        sep = path.lastIndexOf('/');
        if (sep == -1) {
            sep = path.lastIndexOf('\\');
        }
        if (sep != -1) {
            if (sep == (path.length() - 1)) {
                res = "";
            // empty string;
            } else {
                res = path.substring(sep + 1);
            }
        }
        if (res == null) {
            // no directory part
            res = getFileMinusExtension(path);
        } else {
            res = getFileMinusExtension(res);
        }
        return res;
    }
    private static final String MULTIPLE_ASSEMBLY_RULE = "assemble_subordinate";

    protected String emitMakeCode(MakeConfigurationBook descriptor, MakeConfiguration configuration, MakeCode makeCode) throws MakefileWriterException {
        StringBuilder res = new StringBuilder("");
        if (makeCode == null) {
            return res.toString();
        }
        String runtimeClassName = makeCode.getRuntimeClass();
        if (runtimeClassName != null && runtimeClassName.length() > 0) {
            createRuntimeObjectForMakeRule(descriptor, configuration, this.defaultProperties, runtimeClassName);
        }
        List<TextEmitter> emitters = makeCode.getEmitters();
        if (emitters != null && emitters.size() > 0) {
            for (TextEmitter te : emitters) {
                AttributeWithTextAndProperties textAttribute = new AttributeWithTextAndProperties(this.defaultProperties, te.getText(), "");
                res.append(textAttribute.getExpandedValue());
            }
        }
        return res.toString();
    }

    protected String getJavaPath() {
        String res = System.getProperty("java.home");
        if (res == null) {
            return res;
        }
        if (res.charAt(res.length() - 1) != '/' &&
                res.charAt(res.length() - 1) != '\\') {
            res += "/";
        }
        res += "bin/";
        res = GnuNormalize(res);
        return res;
    }

    final boolean areWeRunningWindows(){
        String os = System.getProperty("os.name").toLowerCase();
        return os.indexOf("win") >= 0;
    }

    boolean isSimulator(String debugger) {
        boolean result = false;
        if ("Simulator".equalsIgnoreCase(debugger)) {
             result = true;
        }
        return result;
    }
    
    protected String getAbsPath(MakeConfigurationBook descriptor, String originalCurrentSourceFile) {
        String res = originalCurrentSourceFile;
        if (!CndPathUtilities.isPathAbsolute(originalCurrentSourceFile)) {
            Item item = descriptor.findProjectItemByPath(originalCurrentSourceFile);
            if (item != null) {
                res = item.getAbsPath();
            }
        }
        return fixBaskSlashes(res);
    }

    protected String GnuNormalize(String s) {
        int n = s.length();
        StringBuilder ret = new StringBuilder(n + 2); //  added 2 for the quotes
        ret.append('"');
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c
                    == '\\') {
                ret.append('\\');
            } else {
                ret.append(c);
            }
        }
        ret.append('"');

        return ret.toString();
    }
    
    /**
     * Applies quoteIfSpacePresent to every string of the list.
     * 
     * @param lst
     * @return the new list, or null if lst is null
     */
    public static List<String> quoteIfSpacePresent(List<String> lst) {
        if (null == lst) {
            return null;
        }
        List<String> ret = new ArrayList<String>(lst.size());
        for (String s : lst) {
            ret.add(XMLBaseMakefileWriter.quoteIfSpacePresent(s));
        }
        return ret;
    }

    /**
     * Surrounds the string with double quotes if it contains a space.
     * @param s
     * @return 
     */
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
     * Turns backslashes into forward slashes, except those that escape a space,
     * and drops a trailing slash or backslash.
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
                if (i == targetNameWithEscapedSpaces.length() - 1) {
                    continue;
                }
                if (targetNameWithEscapedSpaces.charAt(i + 1) != ' ') {
                    sb.append("/");
                    continue;
                }
            } else if (c == '/' && i == targetNameWithEscapedSpaces.length() - 1) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String getMkdirName(){
        return Utilities.isWindows() ? WINDOWS_MKDIR_NAME : UNIX_MKDIR_NAME;
    }
    
    protected ResourceBundle bundle;

    protected String getString(String s) {
        if (bundle == null) {
            bundle = NbBundle.getBundle(XMLBaseMakefileWriter.class);
        }
        return bundle.getString(s);
    }

    public static String unEscapeOddCharacters(String path){
        String res = path;
        for (final char c : ODD_CHARS) {
            String escapedChar = "\\" + c;
            if(path.contains(escapedChar)){
                res = res.replace(escapedChar, String.valueOf(c));
            }
        }
        return res;
    }
    
    public static String getFileNameQuoted(String path){
        String res = XMLBaseMakefileWriter.unEscapeOddCharacters(path);
        if(Utilities.isWindows()){
            // get rid of the forward slashes if running windows
            res = res.replace("/", "\\");
        }
        res = "\"" + res + "\"";
        return res;
    }
    
   
    public static String useUnixSlashes(String path) {
        String res = path;
        if(path != null && path.length() > 0){
            res = path.replace("\\", "/");
        }
        return res;
    }
     
     /**
      * Returns the redirection that sends errors and standard output to 'nothing'.
      * On windows a file named NUL will accomplish this, and on unixes /dev/null.
      * @return 
      */
    protected static String getRedirectToNullString() {
        return Utilities.isWindows() ? WINDOWS_TO_NULL : UNIX_TO_NULL;
    }
    
    public static String getLinkerGldFileName(MakeConfigurationBook descriptor, MakeConfiguration configuration) {
        List<String> filesInGldDir = descriptor.getFilesFromLinkerFolder(configuration);
        String res = "";
        if (filesInGldDir != null && filesInGldDir.size() > 0) {
            res = filesInGldDir.get(0);
        }
        return res;
    }
    
    protected String getLoadableDependencies(MakeConfiguration conf) {
        StringBuilder res = new StringBuilder("");
        LoadingConfiguration loading = conf.getLoading();
        if (loading != null) {
            VectorConfiguration<LoadableItem> extraLoadables = loading.getExtraLoadables();
            if (extraLoadables != null && extraLoadables.getValue().size() > 0) {
                for (LoadableItem item : extraLoadables.getValue()) {
                    res.append(" ");
                    if(item.isProject()){
                        if(item.getMakeArtifact().getBuild()) res.append(escapeOddCharacters(((LoadableItem.ProjectItem)item).getFinalLoadableFile()));
                    }else
                        res.append(escapeOddCharacters(item.getPath()));
                }
            }
        }
        return res.toString();
    }
    
    @Override
    public void makeFileGenerationDone(MakeConfigurationBook confDescriptor, MakeConfiguration conf){
        Boolean isDebug = ProjectsBuildCache.wasLastBuildDebug(confDescriptor.getProject(), conf);
        processCompilerMacros(confDescriptor, conf, isDebug);
    }
           
    private void processCompilerMacros(MakeConfigurationBook confDescriptor, MakeConfiguration conf, boolean isDebug) {
        expandCommandLines(makefileVariablesMapDebug, this.mapOfUniqueCommandLineOptionsDebug);
        expandCommandLines(makefileVariablesMapProduction, this.mapOfUniqueCommandLineOptionsRelease);
        // each key is the class name of a compiler macros provider
        for (final String key : this.mapOfUniqueCommandLineOptionsDebug.keySet()) {
            CompilerMacrosProviderInterface macrosProvider
                    = createInstanceOfType(key, CompilerMacrosProviderInterface.class);
            macrosProvider.process(
                    confDescriptor,
                    conf,
                    mapOfUniqueCommandLineOptionsDebug.get(key),      // command lines for debug configuration
                    mapOfUniqueCommandLineOptionsRelease.get(key),      // command lines for production configuration
                    isDebug);
        }
    }
    
    private void expandCommandLines(Map<String, String> macroMap, Map<String, Set<CommandLineSourceFilesAssociation>> commandLinesMap) {
        try {
            MakefileVariablesExpander.expandVariableMap(macroMap);
        } catch (Exception e) {
            MPLABLogger.mplog.log(Level.SEVERE, e.getMessage());
        }
        for (final String key : commandLinesMap.keySet()) {
            Set<CommandLineSourceFilesAssociation> associations = commandLinesMap.get(key);
            Set<CommandLineSourceFilesAssociation> processedAssociations = new HashSet<CommandLineSourceFilesAssociation>();
            for (final CommandLineSourceFilesAssociation assoc: associations) {
                String processed = MakefileVariablesExpander.expandVariablesInString(assoc.commandLine, macroMap);
                CommandLineSourceFilesAssociation newObject = new CommandLineSourceFilesAssociation(processed, assoc.sourceFiles);
                processedAssociations.add(newObject);
            }
            commandLinesMap.put(key, processedAssociations);
        } 
    }

    private void addToMapOfUniqueCommandLines(String key, String sourceFile, String makeCommandLineOptions, boolean isDebug, boolean overridesDefaultOptions) {
        if (key == null || key.isEmpty()){
            return;
        }
        
        final Map<String, Set<CommandLineSourceFilesAssociation>> commandLinesMap = isDebug ? this.mapOfUniqueCommandLineOptionsDebug: this.mapOfUniqueCommandLineOptionsRelease;
        
        Set<CommandLineSourceFilesAssociation> values = commandLinesMap.get(key);
        if (null == values) {
            values = new HashSet<CommandLineSourceFilesAssociation>();
            commandLinesMap.put(key, values);
        }
        CommandLineSourceFilesAssociation existing = null;
        for(CommandLineSourceFilesAssociation value : values) {
            if(value.commandLine.equals(makeCommandLineOptions)){
                existing = value;
                break;
            }
        }
        if(existing == null){
            CommandLineSourceFilesAssociation newAssociation = new CommandLineSourceFilesAssociation(makeCommandLineOptions, sourceFile);
            values.add(newAssociation);
            existing = newAssociation;
        }
        else {
            existing.sourceFiles.add(sourceFile);
        }
        
        if(!overridesDefaultOptions){
            if(!existing.sourceFiles.contains("DEFAULT_OPTIONS_MARKER")){
                existing.sourceFiles.add("DEFAULT_OPTIONS_MARKER");
            }
        }
        
    }

    private static <A> A createInstanceOfType(String className, Class<A> classToCastTo) {
        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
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

            final Class<?> loadedClass = classLoader.loadClass(className);
            final Object object = loadedClass.newInstance();
            
            MPLABLogger.mplog.log(Level.FINEST, "Loaded MakefileWriter class '".concat(className).concat("'."));
            return (A) object;

        } catch (ClassNotFoundException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
        } catch (InstantiationException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
        } catch (IllegalAccessException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
        } catch (IllegalArgumentException x) {
            logFailureToLoadClass(Level.FINEST, className, classToCastTo, x);
        }

        return null;

    }

    private static void logFailureToLoadClass(Level logLevel, String childClassName, Class parent, Exception e) {
        MPLABLogger.mplog.log(
                logLevel, 
                "Failed to load".concat(parent.getClass().getSimpleName()).concat("class '").concat(childClassName)
                .concat("'.  Reason: ").concat(e.toString()).concat(".")
        );
    }   

} // end of class
