package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.remote.FilePathAdaptor;

import java.io.IOException;
import java.io.Writer;

public class XMLBaseUserMakefileWriter extends XMLBaseMakefileWriter {

    public XMLBaseUserMakefileWriter() {
    }

    public XMLBaseUserMakefileWriter(String localName) {
        super(localName);
    }

    @Override
    public void writePrelude(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal)
            throws IOException, MakefileWriterException {
        String device = conf.getDevice().getValue();
        String PlatformTool = conf.getPlatformTool().getValue();
        if (device == null || device.length() == 0 || PlatformTool == null || PlatformTool.length() == 0) {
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
            bw.write("# Edit the Makefile in the project folder instead (../Makefile)."); // NOI18N
            bw.write("#\n");
        }
    }

    @Override
    public void writeBuildTargets(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException {
        if (notAnMPLABProject) {
            bw.write(".build-conf:" + "\n");
            bw.write("	@echo \"Missing MPLAB information. You must convert this project to an MPLAB project first.\"" + "\n");
            return;
        }

        if (areWeRunningWindows()) {
            bwLocal.write("SHELL=cmd.exe" + "\n");
        }

        StringBuilder buildTarget = new StringBuilder(".build-conf: ");
        buildTarget.append(" ${BUILD_SUBPROJECTS}");
        buildTarget.append("\n");
        bw.write(buildTarget.toString());

        createDefaultProperties(projectDescriptor, conf);
        String workingDirectory = conf.getWorkingDirectory().getValue();

        String outputFile = normalizeDriveLetter(conf.getOutputFilePattern());
        bw.write("	${MAKE}  -f nbproject/Makefile-" + conf.getName() + ".mk " + outputFile + "\n");
        bw.write("\n");

        bw.write("# ------------------------------------------------------------------------------------\n");
        bw.write("# Rules for buildStep: build and debug\n");
        bw.write("ifeq ($(TYPE_IMAGE), DEBUG_RUN)\n");
        bw.write(outputFile + ": " + conf.getDebugImageName().getValue() + " " + "nbproject/Makefile-" + conf.getName() + ".mk" + " \n");
        bw.write("else\n");
        bw.write(outputFile + ": " + conf.getImageName().getValue() + " " + "nbproject/Makefile-" + conf.getName() + ".mk" + " \n");
        bw.write("endif\n");
        bw.write("\n");
        bw.write(conf.getDebugImageName().getValue() + ": " + "\n");
        bw.write("	" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(workingDirectory)) + " && " + conf.getDebugBuildCommand().getValue() + "\n");
        bw.write("\n");
        bw.write(conf.getImageName().getValue() + ": " + "\n");
        bw.write("	" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(workingDirectory)) + " && " + conf.getBuildCommand().getValue() + "\n");
        bw.write("\n");
        bw.write("\n");

        writeSubProjectBuildTargets(projectDescriptor, conf, bwLocal);
        writeSubProjectCleanTargets(projectDescriptor, conf, bwLocal);
    }

    @Override
    public void writeBuildTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
    }

    @Override
    public void writeCompileTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("Compile Targets");
    }

    @Override
    public void writeLinkTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("Link Targets");

    }

    @Override
    public void writeArchiveTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("Archive Targets");
    }

    @Override
    public void writeMakefileTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException {
        bw.write("Makefile Target");
    }

    @Override
    public void writeCleanTarget(MakeConfigurationBook confDescriptor,
            MakeConfiguration conf,
            Writer bw,
            Writer bwLocal) throws IOException {
        String workingDirectory = conf.getWorkingDirectory().getValue();

        bw.write("# Clean Targets" + '\n');
        bw.write(".clean-conf: ${CLEAN_SUBPROJECTS}");
        bw.write('\n');
        bw.write("	" + changeDirectoryCommand + " " + quoteIfSpacePresent(FilePathAdaptor.normalize(workingDirectory)) + " && " + conf.getCleanCommand().getValue() + '\n');
        bw.write('\n');

    }

    @Override
    public void writeDependencyChecking(MakeConfigurationBook confDescriptor,
            MakeConfiguration conf,
            Writer bw, Writer bwLocal) throws IOException, MakefileWriterException {
    }

}
