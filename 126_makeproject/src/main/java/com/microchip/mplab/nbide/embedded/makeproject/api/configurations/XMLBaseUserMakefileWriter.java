package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;

import java.io.IOException;
import java.io.Writer;

import org.netbeans.modules.cnd.utils.CndPathUtilities;

public class XMLBaseUserMakefileWriter extends XMLBaseMakefileWriter {
    
    public XMLBaseUserMakefileWriter() {
    }
    
    public XMLBaseUserMakefileWriter(String localName) {
        super(localName);
    }

    @Override
    public void writePrelude(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer, Writer bawLocal) throws IOException,
                                                                                          MakefileWriterException {
        String deviceName = conf.getDevice().getValue();
        String platformName = conf.getPlatformTool().getValue();
        if (deviceName == null || deviceName.length() == 0 || platformName == null || platformName.length() == 0) {
            notAnMPLABProject = true;
            return;
        }
        notAnMPLABProject = false;

        assembly = null;
        assembly = getAssembly(confDescriptor);     
        sdc = null;
        sdc = getStreamDataController();
                
        writer.write("#\n");
        writer.write("# Generated Makefile - do not edit!\n");
        writer.write("#\n");
        writer.write("# Edit the Makefile in the project folder instead (../Makefile).");
        writer.write("#\n");
    }

    @Override
    public void writeBuildTargets(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Writer writer, Writer bwLocal) throws IOException {
        if (notAnMPLABProject) {
            writer.write(".build-conf:\n");
            writer.write("\t@echo \"Missing MPLAB information. You must convert this project to an MPLAB project first.\"\n");
            return;
        }
       
        String buildProduct = conf.getImageName().getValue();
        if (!CndPathUtilities.isAbsolute(buildProduct)) {
            buildProduct = CndPathUtilities.toAbsolutePath(projectDescriptor.getProjectDirFileObject(), buildProduct);
            buildProduct = CndPathUtilities.normalizeSlashes(buildProduct);	
        }
        
        String debugProduct = conf.getDebugImageName().getValue();
        if (!CndPathUtilities.isAbsolute(debugProduct)) {
            debugProduct = CndPathUtilities.toAbsolutePath(projectDescriptor.getProjectDirFileObject(), debugProduct);
            debugProduct = CndPathUtilities.normalizeSlashes(debugProduct);	
        }

        
        if (areWeRunningWindows()) {
            bwLocal.write("SHELL=cmd.exe\n");
        }
        StringBuilder buildConf = new StringBuilder(".build-conf: ");
	buildConf.append(" ${BUILD_SUBPROJECTS}\n");
        writer.write(buildConf.toString());

        createDefaultProperties(projectDescriptor, conf);
        String cwd = conf.getWorkingDirectory().getValue();
        
        String patternWithoutLetter = normalizeDriveLetter(conf.getOutputFilePattern());
        
        writer.write("\t${MAKE}  -f nbproject/Makefile-" + conf.getName()+".mk " + patternWithoutLetter+"\n\n");
        
                writer.write("# ------------------------------------------------------------------------------------\n");
        writer.write("# Rules for buildStep: build and debug\n");
        writer.write("ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n");
        writer.write(patternWithoutLetter + ": " + debugProduct+" "+"nbproject/Makefile-" + conf.getName()+".mk "+"\n");
        writer.write("else\n");
        writer.write(patternWithoutLetter + ": " + buildProduct+" "+"nbproject/Makefile-" + conf.getName()+".mk "+"\n");
        writer.write("endif\n\n");
        
        // debug
        writer.write(".PHONY: " + debugProduct + "\n");
        writer.write(debugProduct + ": \n");
         writer.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(cwd)) + " && " + conf.getDebugBuildCommand().getValue() + "\n\n");

        // build
        writer.write(".PHONY: " + buildProduct + "\n");
        writer.write(buildProduct + ": \n");
        writer.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(cwd)) + " && " + conf.getBuildCommand().getValue() + "\n\n");
        writer.write("\n");
        writeSubProjectBuildTargets(projectDescriptor, conf, bwLocal);
        writeSubProjectCleanTargets(projectDescriptor, conf, bwLocal);
    }

    @Override
    public void writeBuildTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
        // not implemented
    }

    @Override
    public void writeCompileTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
        writer.write("Compile Targets");
    }

    @Override
    public void writeLinkTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
        writer.write("Link Targets");
    }

    @Override
    public void writeArchiveTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
        writer.write("Archive Targets");
    }

    @Override
    public void writeMakefileTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer) throws IOException {
        writer.write("Makefile Target");
    }
    
    @Override
    public void writeCleanTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer, Writer bwLocal) throws IOException {
        String cwd = conf.getWorkingDirectory().getValue();
        writer.write("# Clean Targets\n");
        writer.write( ".clean-conf: ${CLEAN_SUBPROJECTS}");
        writer.write("\n");
        writer.write("\t" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(cwd)) + " && " + conf.getCleanCommand().getValue() + "\n\n");
    }

    @Override
    public void writeDependencyChecking(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer writer, Writer bwLocal) throws IOException,
                                                                                               MakefileWriterException {
    }
    
}
