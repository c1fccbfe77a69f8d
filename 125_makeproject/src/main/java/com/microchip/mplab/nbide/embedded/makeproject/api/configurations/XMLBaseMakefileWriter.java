package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.AttributeWithPropertyOrFiles;
import com.microchip.crownking.mplabinfo.AttributeWithTextAndProperties;
import com.microchip.crownking.mplabinfo.BasicEmitter;
import com.microchip.crownking.mplabinfo.Build;
import com.microchip.crownking.mplabinfo.MakeRuleEmitterXML;
import com.microchip.crownking.mplabinfo.MakefileWriterXML;
import com.microchip.crownking.mplabinfo.OptionEmitter;
import com.microchip.crownking.mplabinfo.TextEmitter;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.OptSupport.RuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeArtifact;
import com.microchip.mplab.nbide.embedded.makeproject.api.MakeProjectOptions;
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
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.modules.cnd.utils.CndPathUtilitities;
import org.openide.util.Exceptions;

/**
 * 
 * Trying to factor out portions of MakefileWriter that are common across all MPLAB project types.
 * 
 */
public class XMLBaseMakefileWriter implements MakefileWriter {

    protected Assembly assembly = null;
    protected StreamingDataController sdc = null;
    protected boolean notAnMPLABProject = false;
    
    private static void quit( String message ) throws MakefileWriterException {
        throw new MakefileWriterException( message );
    }
    
    @Override
    public void writePrelude(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException, MakefileWriterException {
        String deviceName = conf.getDevice().getValue();
        String toolName = conf.getPlatformTool().getValue();
        
        if( (deviceName == null) || deviceName.length() == 0 || 
            (toolName == null) || toolName.length() == 0 ) {            
            // we need both of these to derive compiler paths. If we can't find them, we can't do anything here.
            // The error will be covered by writeBuildTargets().
            notAnMPLABProject = true;
            return;
        }
        
        notAnMPLABProject = false;
        
        assembly = null;
        assembly = getAssembly(confDescriptor);

        sdc = null;
        sdc = getStreamDataController();

        String s;
        
        s="#\n";
        bw.write(s);
        s="# Generated Makefile - do not edit!\n";
        bw.write(s);
        bw.write("#\n");
        s="# Edit the Makefile in the project folder instead (../Makefile). Each target\n";
        bw.write(s);
        s="# has a -pre and a -post target defined where you can add customized code.\n";
        bw.write(s);
        bw.write("#\n");
        s="# This makefile implements configuration specific macros and targets.\n";

        bw.write(s);
        bw.write("\n");

        s="\n";

        bw.write(s);

        bw.write("# Include project Makefile\n");
        s = "include " + confDescriptor.getProjectMakefileName() + "\n";
        bw.write(s);

        bw.write("\n");

        bw.write("# Environment\n");
        String mkdirBit = "mkdir -p";
        String rmBit = "rm -f ";
        s = "MKDIR=" + mkdirBit + "\n";
        bw.write(s);
        s = "RM=" + rmBit + "\n";
        bw.write(s);
        s = "CP=cp " + "\n";
        bw.write(s);

        s = "# Macros" + "\n";            // Macros
        bw.write(s);
        s = "CND_CONF=" + conf.getName() + "\n";
        bw.write(s);
        s = "\n";
        bw.write(s);

        s = "ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n";
        bw.write(s);
        s = "IMAGE_TYPE=debug\n";
        bw.write(s);

        String outputValue = conf.getMakefileConfiguration().getMakeConfiguration().getOutputValue();
        s = "FINAL_IMAGE=" + outputValue + "\n";
        bw.write(s);
        
        s = "else\n";
        bw.write(s);
        s = "IMAGE_TYPE=production\n";
        bw.write(s);

        outputValue = conf.getMakefileConfiguration().getMakeConfiguration().getOutputValue();
        s = "FINAL_IMAGE=" + outputValue + "\n";
        bw.write(s);
        
        
        s = "endif\n";
        bw.write(s);

        s = "# Object Directory\n";
        bw.write(s);

        s = "OBJECTDIR=build/${CND_CONF}/${IMAGE_TYPE}\n";
        bw.write(s);

        s = "# Distribution Directory\n";
        bw.write(s);

        s = "DISTDIR=dist/${CND_CONF}/${IMAGE_TYPE}\n";
        bw.write(s);

        bw.write("\n");

        s = "# Object Files\n";
        bw.write(s);
        s = "OBJECTFILES=" + getObjectFilesAsString(confDescriptor, conf, " ") + "\n";
        bw.write(s);

        s = "\n";
        bw.write(s);

        s = "\n";
        bw.write(s);

        s = "CFLAGS=\n";
        bw.write(s);        
     
        s = "ASFLAGS=\n";
        bw.write(s);        
     
        s = "LDLIBSOPTIONS=\n";
        bw.write(s);        
     
        s = "\n";
        bw.write(s);        

        String valueOfOriginalOS = getCommandOutput("uname -s", true);
        
        s = "OS_ORIGINAL=\"" + valueOfOriginalOS + "\"\n";
        bw.write(s);        
        
        s = "OS_CURRENT=\"$(shell uname -s)\"\n";
        bw.write(s);        
        
         // write the compiler locations...
        bw.write("############# Tool locations ##########################################\n");
        bw.write("# If you copy a project from one host to another, the path where the  #\n");
        bw.write("# compiler is installed may be different.                             #\n");
        bw.write("# If you open this project with MPLAB X in the new host, this         #\n");
        bw.write("# makefile will be regenerated and the paths will be corrected.       #\n");
        bw.write("#######################################################################\n");
        
        // tool indices: 0 C compiler, 11 basic compiler, 4 assembler, 9 linker, 10 archiver
        writeMacroForTool( conf, bw, 0, MP_CC );
        writeMacroForTool( conf, bw, 11, MP_BC );
        writeMacroForTool( conf, bw, 4, MP_AS );
        writeMacroForTool( conf, bw, 9, MP_LD );
        writeMacroForTool( conf, bw, 10, MP_AR );
        writeMacroForTool( conf, bw, 11, MP_BC );

        writeMacroToolDirectory( conf, bw, MP_CC_DIR, 0 );
        writeMacroToolDirectory( conf, bw, MP_BC_DIR, 11 );
        writeMacroToolDirectory( conf, bw, MP_AS_DIR, 4 );
        writeMacroToolDirectory( conf, bw, MP_LD_DIR, 9 );
        writeMacroToolDirectory( conf, bw, MP_AR_DIR, 10 );
        writeMacroToolDirectory( conf, bw, MP_BC_DIR, 11 );
    }        

    protected StreamingDataController getStreamDataController() throws MakefileWriterException {
        return assembly.getLookup().lookup(StreamingDataController.class);
    }

    public boolean isInstrumentedTraceEnabled(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) throws MakefileWriterException {
        boolean res = false;
        if( sdc == null) {
            res = false;
        } else {
            if (sdc.isTraceEnabled()) {
                int traceSelect =
                    sdc.getTraceSelect();
                StreamingDataController sdc = this.sdc;
                // 2 selects instrumented trace
                if ((traceSelect == 2)) {
                    res = true;
                }
            }
        }
        return res;

    }
    
    @Override
    public void writeBuildTargets(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Writer bw) throws IOException, MakefileWriterException {
        
        if( notAnMPLABProject ) {
            bw.write(".build-conf:\n");
            bw.write("\t@echo \"Missing MPLAB information. You must convert this project to an MPLAB project first.\"\n");
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::writeBuildTarge, Missing MPLAB information. You must convert this project to an MPLAB project first.");
            return;
        }
        
        
        LanguageToolchainMeta ltcd = conf.getLanguageToolchain().getLanguageToolchain();
        MakefileWriterXML makefileWriterInfo = ltcd.getMakefileWriterInfo();
        
        Build buildInfo = null;
        
        if( makefileWriterInfo.isAddDependencies() ) {
            bw.write("# This makefile will use a C preprocessor to generate dependency files\n");  
            String pathToCpp = getPathToCpp();
            bw.write("MP_CPP="+pathToCpp+TOOL_NAME_CPP+"\n");  
        }

        if (isInstrumentedTraceEnabled(projectDescriptor, conf)) {
            bw.write(".build-conf: trace ${BUILD_SUBPROJECTS}\n");
        } else {
            bw.write(".build-conf: ${BUILD_SUBPROJECTS}\n");
        }

        if( makefileWriterInfo.isCheckOs() ) {
            writeCheckOS(bw);
        }
            
        String output = normalizeDriveLetter(conf.getOutputValue());
        bw.write("\t${MAKE} " + MakeProjectOptions.getDefaultMakeOptions() + " -f nbproject/Makefile-" + conf.getName() + ".mk " + output + "\n\n");

        if (isInstrumentedTraceEnabled(projectDescriptor, conf)) {
            bw.write(".PHONY: trace\n");
            bw.write("trace:\n");
            bw.write("ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n");
            bw.write("\t" + getTraceLine(projectDescriptor, conf, true) + "\n");
            bw.write("else\n");
            bw.write("\t" + getTraceLine(projectDescriptor, conf, false) + "\n");
            bw.write("endif\n");

            createTraceFile( projectDescriptor, conf, true );
            createTraceFile( projectDescriptor, conf, false );
        }
        
        
        if( conf.isArchiverConfiguration()) {
            buildInfo = makefileWriterInfo.getLibraryBuild();
        } else if( conf.isApplicationConfiguration()) {
            buildInfo = makefileWriterInfo.getApplicationBuild();
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::writeBuildTargets, configuration is neither application nor library" );
            return;
        }
        
        createDefaultProperties( projectDescriptor, conf );
        
        for( String stepName:buildInfo.getBuildSteps()) {
            MakeRuleEmitterXML rule = makefileWriterInfo.getMakeRuleByID(stepName);
            if( rule == null ) {
                quit("XMLBaseMakefileWriter::writeBuildTargets, Error getting make rule for step "+stepName );
            }
            
            Properties ruleProperties = new Properties();
            ruleProperties.putAll( defaultProperties );
            
            String runtimeClassName = rule.getRuntimeClass();
            
            if( (runtimeClassName != null) && (runtimeClassName.length() > 0) ) { 
                createRuntimeObjectForMakeRule(projectDescriptor, conf, ruleProperties, runtimeClassName);
            }
            
            bw.write("# ------------------------------------------------------------------------------------\n");
            bw.write("# Rules for buildStep: "+stepName+"\n");
            Pair<String, String> p = emitMakeRule( projectDescriptor, conf, makefileWriterInfo, rule, ruleProperties );
            bw.write("ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n");
            bw.write(p.first);
            bw.write("else\n");
            bw.write(p.second);
            bw.write("endif\n\n");
        }
        writeSubProjectBuildTargets(projectDescriptor, conf, bw );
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
        String s;

        String cwd = makefileConfiguration.getBuildCommandWorkingDirValue();
        String command = makefileConfiguration.getBuildCommand().getValue();

        s = "# Build Targets\n";
        bw.write(s);
        s = ".build-conf: ${BUILD_SUBPROJECTS}\n";
        bw.write(s);
        s = "\tcd " + CndPathUtilitities.escapeOddCharacters(FilePathAdaptor.normalize(cwd)) + " && " + command + "\n";
        bw.write(s);
    }

    @Override    
    public void writeCleanTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        String s;

        bw.write("# Clean Targets\n");
        bw.write(".clean-conf:");

        bw.write('\n');
        s = "\t${RM} -r build/" + conf.getName() + "\n";
        bw.write(s);
        s = "\t${RM} -r dist/" + conf.getName() + "\n";
        bw.write(s);
    }
    
    @Override    
    public void writeSubProjectBuildTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("\n");

        bw.write("# Subprojects\n");
        bw.write(".build-subprojects:\n");

        LibrariesConfiguration librariesConfiguration = null;
        if (conf.isLinkerConfiguration()) {
            librariesConfiguration = conf.getLinkerConfiguration().getLibrariesConfiguration();
            for (LibraryItem item : librariesConfiguration.getValue()) {
                if (item instanceof LibraryItem.ProjectItem) {
                    LibraryItem.ProjectItem projectItem = (LibraryItem.ProjectItem)item;
                    MakeArtifact makeArtifact = projectItem.getMakeArtifact();
                    String location = makeArtifact.getWorkingDirectory();
                    if (!makeArtifact.getBuild()) {
                        continue;
                    }
                    bw.write("\tcd " + CndPathUtilitities.escapeOddCharacters(FilePathAdaptor.normalize(location)) + " && " +
                            makeArtifact.getBuildCommand() + "\n");
                }
            }
        }
        for (LibraryItem.ProjectItem item : conf.getRequiredProjectsConfiguration().getValue()) {
            MakeArtifact makeArtifact = item.getMakeArtifact();
            String location = makeArtifact.getWorkingDirectory();
            if (!makeArtifact.getBuild()) {
                continue;
            }
            bw.write("\tcd " + CndPathUtilitities.escapeOddCharacters(FilePathAdaptor.normalize(location)) + " && " +
                    makeArtifact.getBuildCommand() + "\n");
        }
        bw.write("\n");
    }
    
    @Override
    public void writeDependencyChecking(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
        if( conf.getDependencyChecking().getValue() ) {
            if( ! conf.isMakefileConfiguration() ) {
                // need a compiler set:
                if( conf.getCompilerSet().getCompilerSet() != null ) {
                    writer.write("\n");
                    writer.write("# Enable dependency checking\n");
                    writer.write(".dep.inc: .depcheck-impl\n");
                    writer.write("\n");
                    writer.write("include .dep.inc\n");
                }
            }
        }
    }
    
    /* Convert paths like D:\foo or C:/foo => /D\foo or /C/foo */

    protected String normalizeDriveLetter(String path) {
        if (path.length() > 1 && path.charAt(1) == ':') {
            return getDriveLetterPrefix() + path.charAt(0) + path.substring(2);
        }
        return path;
    }

    private String getDriveLetterPrefix() {
        return "/"; //NOI18N
    }
 
    protected static String escapeOddCharacters(String s) {
        int n = s.length();
        StringBuilder ret = new StringBuilder(n);

        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == ' ' || c == '\t' || c == ':' || c == '\'' || c == '*' || c == '"' || c == '[' || c == ']' || c == '(' || c == ')' || c == ';') {
                ret.append('\\');
            }
            ret.append(c);
        }
        return ret.toString();
    }
    
    private static String getObjectFilesAsString(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String separator) {
        StringBuilder res = new StringBuilder();

        int count = 0;
        List<String>objectList = getObjectFiles( projectDescriptor, conf );

        for( String anObjectName: objectList) {
                res.append(anObjectName);
                count++;
                if (count != objectList.size()) {
                    res.append(separator);
                }
        }
        return res.toString();
    }

    private static List<String> getObjectFiles(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        
        List<String>res = new ArrayList<String>();
        
        Item[] items = projectDescriptor.getProjectItems();
        StringBuilder objs = new StringBuilder();
        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if( itemConfiguration.getExcluded().getValue() ) {
                    continue;
                }

                if (itemConfiguration.isCompilerToolConfiguration()) {
                    if (!items[x].hasHeaderOrSourceExtension(false, false)) {
                        res.add(escapeOddCharacters(items[x].getObjectFilename(conf, false)));
                    }
                }
            }
        }
        return res;
    }
    
    private static String convertToPropertyListOfStrings( List<String>strings ) {
        StringBuilder propertyValue = new StringBuilder();
        if( strings != null ) {
            int stringListSize = strings.size();
            int i = 0;
            for( String aString:strings) {
                propertyValue.append(aString);
                if( (++i) != stringListSize ) {
                    propertyValue.append(";");
                }
            }
        }
        return propertyValue.toString();
    }

    protected Properties defaultProperties;
        
    private void createDefaultProperties( MakeConfigurationBook projectDescriptor, MakeConfiguration conf ) {
     
        if( defaultProperties == null ) {
            defaultProperties = new Properties();
        } else {
            defaultProperties.clear();
        }   

        List<String> objectList = getObjectFiles( projectDescriptor, conf ); // gets all of them!
        defaultProperties.put(DEFAULT_PROPERTY_OBJECT_LIST, convertToPropertyListOfStrings( objectList ) );
        
        List<String> otherObjectList = projectDescriptor.getFilesFromLogicalFolder("ObjectFiles");
        defaultProperties.put(DEFAULT_PROPERTY_OTHER_OBJECT_FILES, convertToPropertyListOfStrings( otherObjectList ) );
        
        List<String> libraryList = projectDescriptor.getFilesFromLogicalFolder("LibraryFiles");
        defaultProperties.put(DEFAULT_PROPERTY_LIBRARY_FILES, convertToPropertyListOfStrings( libraryList ) );
        
        String finalValue = conf.getOutputValue();
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_IMAGE, finalValue);
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_TARGET_DIR, getDirName(finalValue));
        defaultProperties.put(DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION, getFileMinusExtension(finalValue));
        
        // Macros
        defaultProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECTS, OBJECT_FILES_MACRO_VALUE);
        defaultProperties.put(DEFAULT_PROPERTY_RM, REMOVE_FILE_MACRO_VALUE );        
        defaultProperties.put(DEFAULT_PROPERTY_CP, CP_FILE_MACRO_VALUE );        
        defaultProperties.put(DEFAULT_PROPERTY_MKDIR, MAKE_DIR_MACRO_VALUE );        
        defaultProperties.put(DEFAULT_PROPERTY_NEWLINE, NEW_LINE_MACRO_VALUE );        
        defaultProperties.put(DEFAULT_PROPERTY_NEWLINE_NO_TAB, NEW_LINE_NO_TAB_MACRO_VALUE );        
        defaultProperties.put(DEFAULT_PROPERTY_OBJECTDIR, OBJECT_DIRECTORY_MACRO_VALUE );  
        
        defaultProperties.put(DEFAULT_PROPERTY_IF_WINDOWS, IF_WINDOWS);        
        defaultProperties.put(DEFAULT_PROPERTY_IF_LINUX, IF_LINUX);        
        defaultProperties.put(DEFAULT_PROPERTY_IF_MAC, IF_MAC);   
        defaultProperties.put(DEFAULT_PROPERY_ELSE, "else");
        defaultProperties.put(DEFAULT_PROPERY_ENDIF,  "endif" );
        
        defaultProperties.put(DEFAULT_PROPERTY_ASSEMBLER, ASSEMBLER_MACRO_VALUE);   
        defaultProperties.put(DEFAULT_PROPERTY_COMPILER, COMPILER_MACRO_VALUE);   
        defaultProperties.put(DEFAULT_PROPERTY_BASIC_COMPILER, BASIC_COMPILER_MACRO_VALUE);   
        defaultProperties.put(DEFAULT_PROPERTY_PREPROCESSOR, PREPROCESSOR_MACRO_VALUE);   
        defaultProperties.put(DEFAULT_PROPERTY_LINKER, LINKER_MACRO_VALUE);   
        defaultProperties.put(DEFAULT_PROPERTY_ARCHIVER, ARCHIVER_MACRO_VALUE);   
        defaultProperties.put(DEFAULT_PROPERTY_BASICCOMPILER, BASICCOMPILER_MACRO_VALUE );    
        defaultProperties.put(DEFAULT_PROPERTY_COMPILER_DIR, COMPILER_DIR_MACRO_VALUE );    
        defaultProperties.put(DEFAULT_PROPERTY_ASSEMBLER_DIR, ASSEMBLER_DIR_MACRO_VALUE );    
        defaultProperties.put(DEFAULT_PROPERTY_LINKER_DIR, LINKER_DIR_MACRO_VALUE );    
        defaultProperties.put(DEFAULT_PROPERTY_ARCHIVER_DIR, ARCHIVER_DIR_MACRO_VALUE );    
        defaultProperties.put(DEFAULT_PROPERTY_OBJECTDIR, OBJECT_DIRECTORY_MACRO_VALUE );    

        String folderSeparator = System.getProperty("file.separator");
        if( folderSeparator.equals("\\")) {
            folderSeparator = "\\\\";
        }
        defaultProperties.put(DEFAULT_PROPERTY_FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR, folderSeparator );    
    }
    
    private static void createRuntimeObjectForMakeRule( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Properties ruleProperties, String runtimeClassName ) throws MakefileWriterException {
        
        try  {
        
            // Runtime class name was specified, so create an instance of that class.  
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class<?> clazz = classLoader.loadClass(runtimeClassName);
         
            Constructor <?> ctor;
            
                ctor = clazz.getConstructor(MakeConfigurationBook.class, MakeConfiguration.class, Properties.class );
                ctor.newInstance(projectDescriptor, conf, ruleProperties );
                
        } catch (InstantiationException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        } catch (IllegalAccessException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        } catch (IllegalArgumentException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        } catch (InvocationTargetException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        } catch (NoSuchMethodException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        } catch (SecurityException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        } catch (ClassNotFoundException ex) {
            quit("XMLBaseMakefileWriter::createRuntimeObjectForMakeRule: "+ex.getMessage());
        }
    }
    
    public static LanguageToolRuntimePropertiesAccessor createRuntimeObjectForOpt( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String runtimeClassName ) throws MakefileWriterException {
        
        Object object;
        
        try  {
        
            // Runtime class name was specified, so create an instance of that class.  
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class<?> clazz = classLoader.loadClass(runtimeClassName);
         
            Constructor <?> ctor;
            
                ctor = clazz.getConstructor(MakeConfigurationBook.class, MakeConfiguration.class );
                object = ctor.newInstance(projectDescriptor, conf );
                
        } catch (InstantiationException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, InstantiationException: "+ex.getMessage());
            object = null;
        } catch (IllegalAccessException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, IllegalAccessException: "+ex.getMessage());
            object = null;
        } catch (IllegalArgumentException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, IllegalArgumentException: "+ex.getMessage());
            object = null;
        } catch (InvocationTargetException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, InvocationTargetException: "+ex.getMessage());
            object = null;
        } catch (NoSuchMethodException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, NoSuchMethodException: "+ex.getMessage());
            object = null;
        } catch (SecurityException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, SecurityException: "+ex.getMessage());
            object = null;
        } catch (ClassNotFoundException ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::createRuntimeObjectForOpt, ClassNotFoundException: "+ex.getMessage());
            object = null;
        }
        
        return (LanguageToolRuntimePropertiesAccessor) object;
    }

    
    private void append( StringBuilder debugString, StringBuilder productionString, boolean debug, boolean production, String message ) {
        if( debug ) {
            debugString.append(message);
        }
        if( production ) {
            productionString.append(message);
        }
    }
    
    private List<String> getListOfSourceFilesInProjects( MakeConfigurationBook projectDescriptor, MakeConfiguration conf ) {
        
        List<String>res = new ArrayList<String>();
        
        Item[] items = projectDescriptor.getProjectItems();
        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if( itemConfiguration.getExcluded().getValue() ) {
                    continue;
                }

                if (itemConfiguration.isCompilerToolConfiguration()) {
                    if (!items[x].hasHeaderOrSourceExtension(false, false)) {
                        res.add(items[x].getPath());
                    }
                }
            }
        }
        return res;
    }
    
    private static final String LINE_DELIMITER = "\n";
    
    private Pair<String,String> emitMakeRule( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, MakefileWriterXML makefileWriterInfo, MakeRuleEmitterXML rule, Properties ruleProperties ) 
        throws MakefileWriterException {
        
        StringBuilder lineProduction = new StringBuilder();
        StringBuilder lineDebug = new StringBuilder();
        
        String target = rule.getTarget();
        
        if( (target != null) && (target.length() > 0) ) {
            AttributeWithTextAndProperties targetAttribute = new AttributeWithTextAndProperties( ruleProperties, target, "" );
            String prerequisites = rule.getPrerequisites();
            AttributeWithTextAndProperties prerequisiteAttribute = new AttributeWithTextAndProperties( ruleProperties, prerequisites, ";" );
            
            String prerequisitesNoSource = rule.getPrerequisitesNoSource();
            AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties( ruleProperties, prerequisitesNoSource, ";" );

            append( lineDebug, lineProduction, true, true, targetAttribute.getExpandedValue() );
            append( lineDebug, lineProduction, true, true, ": ");
            append( lineDebug, lineProduction, true, true, prerequisiteAttribute.getExpandedValue()+" "+prerequisiteNoSourceAttribute.getExpandedValue()+" nbproject/Makefile-${CND_CONF}"+MAKEFILE_EXTENSION+LINE_DELIMITER+"\t" );
            
            for( BasicEmitter emitter:rule.getEmitters()) {
                Pair<String,String> lines = emitPieceOfCommandLine( projectDescriptor, conf, null, ruleProperties, emitter );
                lineDebug.append(lines.first);
                lineProduction.append(lines.second);
            }
            
            append( lineDebug, lineProduction, true, true, LINE_DELIMITER );    
        } else {
            
            String prerequisites = rule.getPrerequisites();
            AttributeWithPropertyOrFiles prerequisiteAttribute = new AttributeWithPropertyOrFiles( ruleProperties, prerequisites, ";", getListOfSourceFilesInProjects(projectDescriptor, conf) );
            
            String prerequisitesNoSource = rule.getPrerequisitesNoSource();
            AttributeWithTextAndProperties prerequisiteNoSourceAttribute = new AttributeWithTextAndProperties( ruleProperties, prerequisitesNoSource, ";" );
            
            for( String currentSourceFile:prerequisiteAttribute.getExpandedValueAsList() ) {
                
                Item item = projectDescriptor.findProjectItemByPath(currentSourceFile);
                
                String currentTargetFile = getTargetFileFromSourceFile(projectDescriptor, conf, currentSourceFile);
                String originalCurrentSourceFile = currentSourceFile;
                currentSourceFile = escapeOddCharacters(normalizeDriveLetter(currentSourceFile));
                
                if( currentTargetFile != null ) {
                    currentTargetFile = escapeOddCharacters(currentTargetFile);

                    Properties thisRulesProperties = new Properties( ruleProperties );

                    thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECT, currentTargetFile );
                    thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_SOURCE_FILE, currentSourceFile);
                    thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECT_DIR, getDirName(currentTargetFile));
                    thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION, getFileMinusExtension(currentTargetFile));
                    thisRulesProperties.put(DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR, escapeOddCharacters(getFileNameRoot(originalCurrentSourceFile)) );

                    if( rule.isPhony() ) {
                        append( lineDebug, lineProduction, true, true, ".PHONY: "+currentTargetFile+LINE_DELIMITER );
                    }
                    
                    append(lineDebug, lineProduction, true, true, currentTargetFile);
                    append(lineDebug, lineProduction, true, true, ": ");
                    append(lineDebug, lineProduction, true, true, currentSourceFile + " " + prerequisiteNoSourceAttribute.getExpandedValue() + " nbproject/Makefile-${CND_CONF}" + MAKEFILE_EXTENSION);
                    append(lineDebug, lineProduction, true, true, LINE_DELIMITER);
                    append(lineDebug, lineProduction, true, true, "\t");
                    
                    
                    if (makefileWriterInfo.isAddDependencies() && needsPreprocessor(currentSourceFile)) {
                        AttributeWithTextAndProperties textEmitterForRmDependencies = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_RM_DEP, "");
                        append(lineDebug, lineProduction, true, true, textEmitterForRmDependencies.getExpandedValue());
                    }
                    
                    for (BasicEmitter emitter : rule.getEmitters()) {
                        Pair<String, String> lines = emitPieceOfCommandLine(projectDescriptor, conf, currentSourceFile, thisRulesProperties, emitter);
                        lineDebug.append(lines.first);
                        lineProduction.append(lines.second);
                    }

                    append( lineDebug, lineProduction, true, true, LINE_DELIMITER );

                    if (makefileWriterInfo.isAddDependencies() && needsPreprocessor(currentSourceFile)) {
                        append(lineDebug, lineProduction, true, true, "\t");
                        AttributeWithTextAndProperties textEmitterForDependencies1 = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_1, "");
                        append(lineDebug, lineProduction, true, true, textEmitterForDependencies1.getExpandedValue());

                        String cppArgs = getIncludeAndMacrosCommandLineForCpp(item);
                        append(lineDebug, lineProduction, true, true, cppArgs);
                        append(lineDebug, lineProduction, true, true, LINE_DELIMITER+"\t");

                        AttributeWithTextAndProperties textEmitterForDependencies2 = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_2, "");
                        append(lineDebug, lineProduction, true, true, textEmitterForDependencies2.getExpandedValue());

                        AttributeWithTextAndProperties textEmitterIfWindows = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_3_IF_WINDOWS, "");
                        append(lineDebug, lineProduction, true, true, textEmitterIfWindows.getExpandedValue());

                        AttributeWithTextAndProperties textEmitterForDependencies3_Windows = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_3_WINDOWS,"");
                        append(lineDebug, lineProduction, true, true, textEmitterForDependencies3_Windows.getExpandedValue());

                        AttributeWithTextAndProperties textEmitterElse = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_3_ELSE, "");
                        append(lineDebug, lineProduction, true, true, textEmitterElse.getExpandedValue());

                        AttributeWithTextAndProperties textEmitterForDependencies3_Other = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_3_OTHER, "");
                        append(lineDebug, lineProduction, true, true, textEmitterForDependencies3_Other.getExpandedValue());

                        AttributeWithTextAndProperties textEmitterEnd = new AttributeWithTextAndProperties(thisRulesProperties, TEXT_EMITTER_TEXT_FOR_CPP_3_END,  "");
                        append(lineDebug, lineProduction, true, true, textEmitterEnd.getExpandedValue());

                        append(lineDebug, lineProduction, true, true, REMOVE_FILE_MACRO_VALUE+" "+TEMP_FILE_NAME+LINE_DELIMITER);
                    }
                
                }                
            }
        }
        
        return new Pair(lineDebug.toString(), lineProduction.toString());
    }

    private Pair<String,String> emitPieceOfCommandLine( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String itemPath, Properties ruleProperties, BasicEmitter emitter ) throws MakefileWriterException {
        String debug, production;
        debug = production = "";
        
        if( emitter instanceof TextEmitter ) {
            TextEmitter te = (TextEmitter) emitter;
            AttributeWithTextAndProperties attribute = new AttributeWithTextAndProperties( ruleProperties, te.getText(), te.getSeparatorAttribute() );
            String value = attribute.getExpandedValue();
            if( te.isOnlyDebug() ) {
                debug = value;
            } else if( te.isOnlyProduction() ) {
                production = value;
            } else {
                debug = production = value;
            }
        } else if( emitter instanceof OptionEmitter ) {
            OptionEmitter oe = (OptionEmitter) emitter;
            String group = oe.getGroup();
            String idref = oe.getIdref();
            String prefix = oe.getPrefix();
            String separator = oe.getSeparatorAttribute();
                    
            String emissions = getEmissionsFromOptionEmitter( projectDescriptor, conf, itemPath, group, idref, separator, prefix );
            debug = emissions;
            production = emissions;
        } else {
            quit("XMLBaseMakefileWriter::emitPieceOfCommandLine, found unkown BasicEmitter. Class "+emitter.toString());   // will throw
        }
        
        return new Pair(debug, production);
    }
    
    private String getEmissionsFromOptionEmitter( MakeConfigurationBook desc, MakeConfiguration conf, String itemPath, String group, String id, String separator, String prefix ) throws MakefileWriterException {
        
        StringBuilder res = new StringBuilder();
        
        OptionConfiguration confObject = desc.getSynthesizedOptionConfiguration(conf.getName(), id, itemPath );
        
        LanguageToolchainMeta toolchainMeta = conf.getLanguageToolchain().getLanguageToolchain();
        String optRuntimeClassName = toolchainMeta.getConfigurationObjectRuntimePropertiesClassName(id);
        
        RuntimeProperties properties = null;
        if( (optRuntimeClassName != null) && (optRuntimeClassName.length() > 0) ) { 
            LanguageToolRuntimePropertiesAccessor accessor = createRuntimeObjectForOpt(desc, conf, optRuntimeClassName);
            if( accessor != null ) {
                properties = accessor.getProps();
            }
        }
        
        List<String> emissions = confObject.getEmissions( properties, group );
        if( emissions == null ) {
            MPLABLogger.mplog.log(Level.SEVERE, "XMLBaseMakefileWriter::getEmissionsFromOptionEmitter, Could not get emissions from conf object "+id+" for group "+group);
        } else {
            int i=0;
            boolean emittedSomething = false;
            for( String emission:emissions) {
                // the prefix goes only before the first non-empty emission
                if( (!emittedSomething) && (emission.length() > 0) && (prefix != null) && (prefix.length() > 0) ) {
                    res.append(prefix);
                    emittedSomething = true;
                }
                if( emission.length() > 0 ) {
                    emittedSomething = true;
                }
                res.append(emission);
                
                i++;
                if( i != emissions.size() ) {
                   res.append(separator);
                }
            }
        }
        
        return res.toString();   
    }

    private String getTargetFileFromSourceFile( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, String currentSourceFile ) throws MakefileWriterException {
        String res = null;
        for( Item item:projectDescriptor.getProjectItems() ) {
            if( item.getPath().equals(currentSourceFile) ) {
                // found the file name
                ItemConfiguration itemConfiguration = item.getItemConfiguration(conf);
                if( itemConfiguration.getExcluded().getValue()) {
                    return res; // skip excluded items
                }
                
                if( !itemConfiguration.isCompilerToolConfiguration() ) {
                    quit("XMLBaseMakefileWriter::getTargetFileFromSourceFile, source file "+currentSourceFile+" is not a compilable target" );
                }

                if( item.hasHeaderOrSourceExtension(false, false) ) {
                    return res;
                }
                res = item.getObjectFilename(conf, false);
            }
        }
        
        return res;
    }
    
    public static final String getDirName( String path ) {
        int sep = path.lastIndexOf('/');
        if( sep == -1 ) {
           sep = path.lastIndexOf('\\');
        }
        
        if( sep != -1 )
            return path.substring(0,sep);
        else
            return null;
    }

    public static final String getBaseName( String path ) {
        String res = path;
        
        int sep = path.lastIndexOf('/');
        if( sep == -1 ) {
           sep = path.lastIndexOf('\\');
        }
        
        if( (sep != -1) && (sep < (path.length()-1)) ) {
            res = path.substring(sep+1);
        }
        
        return res;
    }
    
    public static final String getFileMinusExtension( String path ) {
        String res = path;
        int lastPeriodIndex = path.lastIndexOf(".");
        if (lastPeriodIndex > 0) {
            res = path.substring(0, lastPeriodIndex);
        }
        return res;
    }
    
    private String getCommandOutput(String command, boolean singleLineExpected ) throws MakefileWriterException {
        StringBuilder buf = new StringBuilder();
        
        Process process;
            
        ArrayList<String>envp = new ArrayList<String>();
        
        try {
            process = Runtime.getRuntime().exec(command, envp.toArray(new String[envp.size()]));

            if( process == null ) {                
                quit("XMLBaseMakefileWriter::getCommandOutput, could not create process for command: "+command);
            }
            
            InputStream is = process.getInputStream();
            
            if( is == null ) {
                quit("XMLBaseMakefileWriter::getCommandOutput, could not get input stream for command: "+command);
            }
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            if( reader == null ) {
                quit("XMLBaseMakefileWriter::getCommandOutput, could not get bueffered reader for command: "+command);
            }

            String line;
            while( (line=reader.readLine()) != null ) {
                buf.append(line);
                if( singleLineExpected )
                    break;
                buf.append('\n');
            }
             
            is.close();
        }catch (IOException ex) {
            quit("XMLBaseMakefileWriter::getCommandOutput, received IOException: "+ex.getMessage());
        }
        
        return buf.toString();
    }

    private void writeMacroForTool( MakeConfiguration conf, Writer bw, int tool, String macroName ) throws IOException {
        LanguageToolchain cs = null;
        LanguageTool t = null;
        
        
        cs = conf.getCompilerSet().getCompilerSet();
        boolean ok = false;
        
        if( cs != null ) {
            t = cs.getTool(tool);
            if( t != null) {
                String path = t.getPath(); 
                if( (path != null) && (path.length() > 0) ) {
                    
                    String normalizedPath = MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters( path );
                    bw.write(macroName+"="+normalizedPath+"\n");
                    ok = true;
                }
            }
        }
        if( !ok ) {
            bw.write("# "+macroName+" is not defined\n");                         
        }
    }

    private void writeMacroToolDirectory( MakeConfiguration conf, Writer bw, String macroName, int tool ) throws IOException {
        LanguageToolchain cs = null;
        LanguageTool t = null;
        
        cs = conf.getCompilerSet().getCompilerSet();
        boolean ok = false;
        
        if( cs != null ) {
            t = cs.getTool(tool);
            if( t != null) {
                String path = t.getPath(); 
                if( (path != null) && (path.length() > 0) ) {
                    String normalizedPath = MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters( getDirName(path) );
                    bw.write(macroName+"="+normalizedPath+"\n");
                    ok = true;
                }
            }
        }
        if( !ok ) {
            bw.write("# "+macroName+" is not defined\n");                         
        }
    }
    
    private String getPathToCpp() throws MakefileWriterException {
        
        String pathToThisClass = PathRetrieval.getPath(XMLBaseMakefileWriter.class);
        if (pathToThisClass == null) {
            quit("XMLBaseMakefileWriter::getPathToCpp, could not find path to this class");
        }
        
        // if it starts with "/" and the 3rd char is ":", we have something like "/c:/foo/bar/baz". In this case, change to c:/foo/bar/baz
        if( pathToThisClass.startsWith("/") && (pathToThisClass.length() > 3) && (pathToThisClass.charAt(2) == ':')) {
            pathToThisClass = pathToThisClass.substring(1);
        }
        
        char lastChar = pathToThisClass.charAt(pathToThisClass.length() - 1 );
        
        // add trailing slash if needed
        if( lastChar != '/' ) {
            pathToThisClass=pathToThisClass+"/";
        }
        
        return MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters(pathToThisClass+RELATIVE_POSITION_TO_BIN_DIR);        
    }
    
    private String formatCommandLineArgument( String command, List<String> args, boolean escapeChars ) {
        StringBuilder res = new StringBuilder();
        
        if( args != null ) {
            for( String arg:args) {
                res.append(" ");
                res.append(command);
                res.append(" ");
                if( escapeChars ) {
                    res.append(MakeConfigurationBook.escapeOddCharactersKeepingDriveLetters(arg));
                } else {
                    res.append(arg);
                }
            }
        }
        
        return res.toString();
    }
    
    private String getIncludeAndMacrosCommandLineForCpp( Item item ) {
        StringBuilder res = new StringBuilder();
        res.append(formatCommandLineArgument("-D", item.getUserMacroDefinitions(), false));
        res.append(formatCommandLineArgument("-D", item.getSystemMacroDefinitions(), false));
        res.append(formatCommandLineArgument("-I", item.getUserIncludePaths(), true));
        res.append(formatCommandLineArgument("-I", item.getSystemIncludePaths(), true));
        res.append(" ");
        res.append(item.getDependencyExtraOptions());
        return res.toString();
    }
    
    private void writeCheckOS( Writer bw ) throws IOException {
        bw.write(CHECK_OS_CODE);
    }
    
    private String getTraceFileInfo( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug ) {
        StringBuilder res = new StringBuilder();
        
        Item[] items = projectDescriptor.getProjectItems();
        StringBuilder objs = new StringBuilder();
        if (conf.isCompileConfiguration()) {
            for (int x = 0; x < items.length; x++) {
                ItemConfiguration itemConfiguration = items[x].getItemConfiguration(conf);
                if( itemConfiguration.getExcluded().getValue() ) {
                    continue;
                }

                if( items[x].hasHeaderOrSourceExtension( false, false )) {
                    res.append("\"");
                    res.append(items[x].getPath());
                    res.append("\"");
                    res.append("\n");
                }else if (itemConfiguration.isCompilerToolConfiguration()) {
                    res.append("\"");
                    res.append(conf.expandMacros(items[x].getPath(),debug));
                    res.append("\"");
                    res.append(TRACE_FILE_SEPARATOR);
                    res.append("\"");
                    res.append(conf.expandMacros(items[x].getObjectFilename(conf,true),debug));
                    res.append("\"");
                    res.append("\n");
                }
            }
        }
        return res.toString();
    }

    private String getTraceFileName( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug ) {
        return projectDescriptor.getBaseDir() + "/" + conf.getName() + "."+(debug?"debug":"production")+ "." + TRACE_EXTENSION; 
    }
    
    private String getTraceLine( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug ) 
            throws MakefileWriterException {
        return getPathToCpp()+TRACE_UTILITY+" \"" + getTraceFileName(projectDescriptor, conf, debug)+ "\""; 
    }

    private void createTraceFile( MakeConfigurationBook projectDescriptor, MakeConfiguration conf, boolean debug ) 
            throws IOException {
        FileOutputStream fos = null;
        try {
            String traceFileName = getTraceFileName(projectDescriptor,conf,debug);

            fos = new FileOutputStream(traceFileName);
            
            String info = getTraceFileInfo(projectDescriptor,conf,debug);

            fos.write( info.getBytes() );
            fos.close();
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            try {
                if( fos != null ) {
                    fos.close();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    private Assembly getAssembly( MakeConfigurationBook projectDescriptor ) throws MakefileWriterException {
        
        if( projectDescriptor == null ) {
            quit("XMLBaseMakefileWriter::getAssembly, project descriptor is null");
        }
        
        Project project = projectDescriptor.getProject();
        if( project == null ) {
            quit("XMLBaseMakefileWriter::getAssembly, project is null");
        }

        AssemblyProvider provider = project.getLookup().lookup(AssemblyProvider.class);
        if( provider == null ) {
            quit("XMLBaseMakefileWriter::getAssembly, assembly provider is null");
        }

        Assembly a = provider.getAssembly();
        if( a == null ) {
            quit("XMLBaseMakefileWriter::getAssembly, assembly is null");
        }
        
        return a;
    }
    
    private boolean needsPreprocessor( String currentSourceFile ) {
        if( !currentSourceFile.toLowerCase().endsWith(".c") && !currentSourceFile.toLowerCase().endsWith(".cpp") && !currentSourceFile.toLowerCase().endsWith(".cc") ) {
            return false;
        }
        return true;
    }
    
    private static String getFileNameRoot( String path ) {
        String res = null;
        
        int sep = path.lastIndexOf('/');
        if( sep == -1 ) {
           sep = path.lastIndexOf('\\');
        }
        
        if( sep != -1 ) {
            if( sep == (path.length() - 1)) {
                res = "";
            } else {
                res = path.substring(sep+1); // remove the file separator
            }
        }

        if( res == null ) {
            res = getFileMinusExtension( path );
        } else {
            res = getFileMinusExtension( res );
        }
        
        return res;
    }
    
    private static final String CHECK_OS_CODE = "ifneq ($(OS_CURRENT),$(OS_ORIGINAL))\n" +
                                                "\t@echo \"***** WARNING: This make file contains OS dependent code. The OS this makefile is being run is different from the OS it was created in.\"\n" +
                                                "endif\n";

    private static final String DEFAULT_PROPERTY_OBJECT_LIST = "OBJECT_LIST";
    private static final String DEFAULT_PROPERTY_CURRENT_OBJECT = "CURRENT_OBJECT_FILE";
    private static final String DEFAULT_PROPERTY_CURRENT_OBJECT_MINUS_EXTENSION = "CURRENT_OBJECT_FILE_MINUS_EXTENSION";
    private static final String DEFAULT_PROPERTY_CURRENT_SOURCE_NAME_ROOT_NO_DIR = "CURRENT_CURRENT_SOURCE_NAME_ROOT_NO_DIR";
    private static final String DEFAULT_PROPERTY_CURRENT_OBJECT_DIR = "CURRENT_OBJECT_DIR";
    private static final String DEFAULT_PROPERTY_CURRENT_OBJECTS = "CURRENT_OBJECT_FILES";
    private static final String DEFAULT_PROPERTY_CURRENT_SOURCE_FILE = "CURRENT_SOURCE_FILE";
    private static final String DEFAULT_PROPERTY_FINAL_IMAGE = "FINAL_IMAGE_NAME";
    private static final String DEFAULT_PROPERTY_FINAL_TARGET_DIR = "FINAL_TARGET_DIR";
    private static final String DEFAULT_PROPERTY_FINAL_IMAGE_MINUS_EXTENSION = "FINAL_IMAGE_NAME_MINUS_EXTENSION";
    private static final String DEFAULT_PROPERTY_RM = "RM";
    private static final String DEFAULT_PROPERTY_CP = "CP";
    private static final String DEFAULT_PROPERTY_MKDIR = "MKDIR";
    private static final String DEFAULT_PROPERTY_EXECUTABLE = "EXECUTABLE";
    private static final String DEFAULT_PROPERTY_NEWLINE = "NEWLINE";
    private static final String DEFAULT_PROPERTY_NEWLINE_NO_TAB = "NEWLINE_NO_TAB";
    private static final String DEFAULT_PROPERTY_OBJECT_DIRECTORY = "OBJECTDIR";
    private static final String DEFAULT_PROPERTY_IF_WINDOWS = "IF_WINDOWS";
    private static final String DEFAULT_PROPERTY_IF_LINUX = "IF_LINUX";
    private static final String DEFAULT_PROPERTY_IF_MAC = "IF_MAC";
    private static final String DEFAULT_PROPERY_ELSE = "ELSE";
    private static final String DEFAULT_PROPERY_ENDIF = "ENDIF";
    private static final String OBJECT_FILES_MACRO_NAME = "OBJECTFILES";
    private static final String OBJECT_FILES_MACRO_VALUE = "${"+OBJECT_FILES_MACRO_NAME+"}";
    private static final String REMOVE_FILE_MACRO_NAME = "RM";
    private static final String REMOVE_FILE_MACRO_VALUE = "${"+REMOVE_FILE_MACRO_NAME+"}";
    private static final String CP_FILE_MACRO_NAME = "CP";
    private static final String CP_FILE_MACRO_VALUE = "${"+CP_FILE_MACRO_NAME+"}";
    private static final String MAKE_DIR_MACRO_NAME = "MKDIR";
    private static final String MAKE_DIR_MACRO_VALUE = "${"+MAKE_DIR_MACRO_NAME+"}";
    private static final String NEW_LINE_MACRO_VALUE = "\n\t"; // NewLine followed by a tab   
    private static final String NEW_LINE_NO_TAB_MACRO_VALUE = "\n"; // NewLine without a tab   
    private static final String OBJECT_DIRECTORY_MACRO_NAME = "OBJECTDIR";
    private static final String OBJECT_DIRECTORY_MACRO_VALUE = "${"+OBJECT_DIRECTORY_MACRO_NAME+"}";
    
    private static final String ASSEMBLER_MACRO_NAME = "MP_AS";
    private static final String ASSEMBLER_MACRO_VALUE = "${"+ASSEMBLER_MACRO_NAME+"}";
    private static final String COMPILER_MACRO_NAME = "MP_CC";
    private static final String COMPILER_MACRO_VALUE = "${"+COMPILER_MACRO_NAME+"}";
    private static final String BASIC_COMPILER_MACRO_NAME = "MP_BC";
    private static final String BASIC_COMPILER_MACRO_VALUE = "${"+BASIC_COMPILER_MACRO_NAME+"}";
    private static final String PREPROCESSOR_MACRO_NAME = "MP_CPP";
    private static final String PREPROCESSOR_MACRO_VALUE = "${"+PREPROCESSOR_MACRO_NAME+"}";
    private static final String LINKER_MACRO_NAME = "MP_LD";
    private static final String LINKER_MACRO_VALUE = "${"+LINKER_MACRO_NAME+"}";
    private static final String ARCHIVER_MACRO_NAME = "MP_AR";
    private static final String ARCHIVER_MACRO_VALUE = "${"+ARCHIVER_MACRO_NAME+"}";

    private static final String BASICCOMPILER_MACRO_NAME = "MP_BC";
    private static final String BASICCOMPILER_MACRO_VALUE = "${"+BASICCOMPILER_MACRO_NAME+"}";
    
    private static final String COMPILER_DIR_MACRO_NAME = "MP_CC_DIR";
    private static final String COMPILER_DIR_MACRO_VALUE = "${"+COMPILER_DIR_MACRO_NAME+"}";
    private static final String BASIC_COMPILER_DIR_MACRO_NAME = "MP_BC_DIR";
    private static final String BASIC_COMPILER_DIR_MACRO_VALUE = "${"+BASIC_COMPILER_DIR_MACRO_NAME+"}";
    private static final String ASSEMBLER_DIR_MACRO_NAME = "MP_AS_DIR";
    private static final String ASSEMBLER_DIR_MACRO_VALUE = "${"+ASSEMBLER_DIR_MACRO_NAME+"}";
    private static final String LINKER_DIR_MACRO_NAME = "MP_LD_DIR";
    private static final String LINKER_DIR_MACRO_VALUE = "${"+LINKER_DIR_MACRO_NAME+"}";
    private static final String ARCHIVER_DIR_MACRO_NAME = "MP_AR_DIR";
    private static final String ARCHIVER_DIR_MACRO_VALUE = "${"+ARCHIVER_DIR_MACRO_NAME+"}";
    private static final String BASICCOMPILER_DIR_MACRO_NAME = "MP_BC_DIR";
    private static final String BASICCOMPILER_DIR_MACRO_VALUE = "${"+BASICCOMPILER_DIR_MACRO_NAME+"}";
 
    private static final String DEFAULT_PROPERTY_ASSEMBLER = ASSEMBLER_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_COMPILER = COMPILER_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_BASIC_COMPILER = BASIC_COMPILER_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_PREPROCESSOR = "MP_CCP";
    private static final String DEFAULT_PROPERTY_LINKER = LINKER_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_ARCHIVER = ARCHIVER_MACRO_NAME;
    
    private static final String DEFAULT_PROPERTY_BASICCOMPILER = "MP_BC";
 
    private static final String DEFAULT_PROPERTY_COMPILER_DIR = COMPILER_DIR_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_LINKER_DIR = LINKER_DIR_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_ASSEMBLER_DIR = ASSEMBLER_DIR_MACRO_NAME;
    private static final String DEFAULT_PROPERTY_ARCHIVER_DIR = ARCHIVER_DIR_MACRO_NAME;

    private static final String DEFAULT_PROPERTY_FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR = "FOLDER_CHAR_SEPARATOR_FOR_TOOL_DIR";
    
    private static final String DEFAULT_PROPERTY_OTHER_OBJECT_FILES = "OTHER_OBJECT_FILES";
    private static final String DEFAULT_PROPERTY_LIBRARY_FILES = "LIBRARY_FILES";
    private static final String DEFAULT_PROPERTY_OBJECTDIR = "OBJECTDIR";
            
    private static final String TOOL_NAME_CPP = "mplab-cpp";                            // MPLAB C Preprocessor
    private static final String TEMP_FILE_NAME = "__temp_cpp_output__";

    private static final String RELATIVE_POSITION_TO_BIN_DIR = "../../bin/";
    
    String TEXT_EMITTER_TEXT_FOR_RM_DEP = REMOVE_FILE_MACRO_VALUE+" ${CURRENT_OBJECT_FILE}.d ${NEWLINE}";

    String TEXT_EMITTER_TEXT_FOR_CPP_1 = "${MP_CCP}  -MMD ${CURRENT_OBJECT_FILE}.temp ${CURRENT_SOURCE_FILE} "+TEMP_FILE_NAME;
    
    String TEXT_EMITTER_TEXT_FOR_CPP_2 = "printf \"%s/\" ${CURRENT_OBJECT_DIR} > ${CURRENT_OBJECT_FILE}.d${NEWLINE_NO_TAB}";

    String TEXT_EMITTER_TEXT_FOR_CPP_3_IF_WINDOWS = "${IF_WINDOWS}${NEWLINE}";
    
    String TEXT_EMITTER_TEXT_FOR_CPP_3_WINDOWS = "cat ${CURRENT_OBJECT_FILE}.temp | sed -e 's/\\\\\\ /__SPACES__/g' -e's/\\\\$$/__EOL__/g' -e 's/\\\\/\\//g' -e 's/__SPACES__/\\\\\\ /g' -e 's/__EOL__/\\\\/g' >> ${CURRENT_OBJECT_FILE}.d${NEWLINE_NO_TAB}";
    String TEXT_EMITTER_TEXT_FOR_CPP_3_ELSE = "${ELSE}${NEWLINE}";
    String TEXT_EMITTER_TEXT_FOR_CPP_3_OTHER = "cat ${CURRENT_OBJECT_FILE}.temp >> ${CURRENT_OBJECT_FILE}.d${NEWLINE_NO_TAB}";
    String TEXT_EMITTER_TEXT_FOR_CPP_3_END = "${ENDIF}${NEWLINE}";
    
    private static final String IF_WINDOWS = "ifneq (,$(findstring MINGW32,$(OS_CURRENT)))";
    private static final String IF_LINUX = "ifneq (,$(findstring Linux,$(OS_CURRENT)))";
    private static final String IF_MAC = "ifneq (,$(findstring Darwin,$(OS_CURRENT)))";
    
    private static final String MAKEFILE_EXTENSION = ".mk";
    private static final String MP_CC = "MP_CC";
    private static final String MP_BC = "MP_BC";
    
    private static final String MP_AS_DIR = "MP_AS_DIR";
    private static final String MP_CC_DIR = "MP_CC_DIR";
    
    private static final String MP_AS = "MP_AS";
    private static final String MP_LD = "MP_LD";
    private static final String MP_AR = "MP_AR";

    private static final String MP_LD_DIR = "MP_LD_DIR";
    private static final String MP_AR_DIR = "MP_AR_DIR";
    private static final String MP_BC_DIR = "MP_BC_DIR";
    
    private static final String OS_CURRENT = "OS_CURRENT";
    private static final String WINDOWS_UNAME = "MINGW32";
    private static final String LINUX_UNAME = "Linux";
    private static final String MAC_UNAME = "Darwin";
    private static final String OS_DIFFERENT = "***** WARNING: This make file contains OS dependent code. The OS this makefile is being run is different from the OS it was created in.";
    
    private static final String TRACE_UTILITY = "itidproc";
    private static final String TRACE_EXTENSION = "traceinfo";
    private static final String TRACE_FILE_SEPARATOR = "::";
    private static final String IF_DEBUG_RUN = "ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n";
}
