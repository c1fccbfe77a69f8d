package com.microchip.mplab.nbide.embedded.makeproject.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakefileWriterException;
import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.MakefileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Writes a project's makefiles into its nbproject folder: Makefile-impl.mk (targets common to
 * all configurations), Makefile-variables.mk (each configuration's artifact), and for each given
 * configuration Makefile-&lt;conf&gt;.mk with its Makefile-local-&lt;conf&gt;.mk, through the
 * configuration's MakefileWriter.
 */
public class ConfigurationMakefileWriter {

    /**
     * The writer used unless the toolchain names its own.
     */
    public static final String DEFAULT_MAKEFILE_WRITER = "com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseMakefileWriter";
    /**
     * The writer of a configuration built by the user's own makefile: its targets run its commands.
     */
    public static final String USER_MAKEFILE_WRITER = "com.microchip.mplab.nbide.embedded.makeproject.api.configurations.XMLBaseUserMakefileWriter";

    private final MakeConfigurationBook projectDescriptor;
    private final List<MakeConfiguration> confs;

    public ConfigurationMakefileWriter(MakeConfigurationBook projectDescriptor, List<MakeConfiguration> confs) {
        this.projectDescriptor = projectDescriptor;
        this.confs = confs;
    }

    public void write() throws IOException, MakefileWriterException {
        File nbproject = new File(projectDescriptor.getBaseDir(), "nbproject");
        writeMakefileImpl(new File(nbproject, "Makefile-impl.mk"));
        for (MakeConfiguration conf : confs) {
            writeMakefileConf(nbproject, conf);
        }
        writeMakefileVariables(new File(nbproject, "Makefile-variables.mk"));
    }

    /**
     * Shows an error to the user (a dialog in the IDE, the console elsewhere).
     */
    public static void showError(String msg) {
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg, NotifyDescriptor.ERROR_MESSAGE));
    }

    private static Writer open(File f) throws IOException {
        return new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
    }

    private String projectName() {
        return new File(projectDescriptor.getBaseDir()).getName();
    }

    private void writeMakefileImpl(File f) throws IOException {
        Configuration[] all = projectDescriptor.getConfs().getConfs();
        Configuration active = projectDescriptor.getConfs().getActive();
        StringBuilder allNames = new StringBuilder();
        for (Configuration c : all) {
            allNames.append(c.getName()).append(' ');
        }
        try (Writer bw = open(f)) {
            bw.write("#\n# Generated Makefile - do not edit!\n#\n");
            bw.write("# Edit the Makefile in the project folder instead (../Makefile). Each target\n");
            bw.write("# has a pre- and a post- target defined where you can add customization code.\n#\n");
            bw.write("# This makefile implements macros and targets common to all configurations.\n\n");
            bw.write("# Subprojects are built and cleaned unless SUB=no\n");
            bw.write("SUB_no=NO\nSUBPROJECTS=${SUB_${SUB}}\n");
            bw.write("BUILD_SUBPROJECTS_=.build-subprojects\nBUILD_SUBPROJECTS_NO=\nBUILD_SUBPROJECTS=${BUILD_SUBPROJECTS_${SUBPROJECTS}}\n");
            bw.write("CLEAN_SUBPROJECTS_=.clean-subprojects\nCLEAN_SUBPROJECTS_NO=\nCLEAN_SUBPROJECTS=${CLEAN_SUBPROJECTS_${SUBPROJECTS}}\n\n");
            bw.write("# Project Name\nPROJECTNAME=" + projectName() + "\n\n");
            bw.write("# Active Configuration\nDEFAULTCONF=" + (active == null ? "" : active.getName()) + "\nCONF=${DEFAULTCONF}\n\n");
            bw.write("# All Configurations\nALLCONFS=" + allNames + "\n\n");
            bw.write("# build\n.build-impl: .build-pre\n\t${MAKE} -f nbproject/Makefile-${CONF}.mk SUBPROJECTS=${SUBPROJECTS} .build-conf\n\n");
            bw.write("# clean\n.clean-impl: .clean-pre\n\t${MAKE} -f nbproject/Makefile-${CONF}.mk SUBPROJECTS=${SUBPROJECTS} .clean-conf\n\n");
            bw.write("# clobber\n.clobber-impl: .clobber-pre .depcheck-impl\n");
            for (Configuration c : all) {
                bw.write("\t${MAKE} SUBPROJECTS=${SUBPROJECTS} CONF=" + c.getName() + " clean\n");
            }
            bw.write("\n# all\n.all-impl: .all-pre .depcheck-impl\n");
            for (Configuration c : all) {
                bw.write("\t${MAKE} SUBPROJECTS=${SUBPROJECTS} CONF=" + c.getName() + " build\n");
            }
            bw.write("\n# dependency checking support\n.depcheck-impl:\n\n");
            bw.write("# configuration validation\n.validate-impl:\n");
            bw.write("\t@if [ ! -f nbproject/Makefile-${CONF}.mk ]; then \\\n");
            bw.write("\t    echo \"Error: can not find the makefile for configuration '${CONF}' in project ${PROJECTNAME}\"; \\\n");
            bw.write("\t    exit 1; \\\n\tfi\n\n");
            bw.write("# help\n.help-impl: .help-pre\n");
            bw.write("\t@echo \"This makefile supports the following configurations:\"\n\t@echo \"    ${ALLCONFS}\"\n");
            bw.write("\t@echo \"and the following targets: build, clean, clobber, all, help\"\n");
        }
    }

    private void writeMakefileVariables(File f) throws IOException {
        try (Writer bw = open(f)) {
            bw.write("#\n# Generated - do not edit!\n#\n");
            bw.write("CND_BASEDIR=`pwd`\n");
            for (Configuration c : projectDescriptor.getConfs().getConfs()) {
                MakeConfiguration conf = (MakeConfiguration) c;
                String dir = "dist/" + conf.getName() + "/production";
                String name = projectName() + ".production." + conf.getOutputFilenameSuffix(false);
                bw.write("# " + conf.getName() + " configuration\n");
                bw.write("CND_ARTIFACT_DIR_" + conf.getName() + "=" + dir + "\n");
                bw.write("CND_ARTIFACT_NAME_" + conf.getName() + "=" + name + "\n");
                bw.write("CND_ARTIFACT_PATH_" + conf.getName() + "=" + dir + "/" + name + "\n");
            }
        }
    }

    private void writeMakefileConf(File nbproject, MakeConfiguration conf) throws IOException, MakefileWriterException {
        String localName = "nbproject/Makefile-local-" + conf.getName() + ".mk";
        MakefileWriter writer = createMakefileWriter(conf.isUserMakefileConfiguration() ? USER_MAKEFILE_WRITER : DEFAULT_MAKEFILE_WRITER, localName);
        try (Writer bw = open(new File(nbproject, "Makefile-" + conf.getName() + ".mk"));
                Writer bwLocal = open(new File(nbproject, "Makefile-local-" + conf.getName() + ".mk"))) {
            writer.writePrelude(projectDescriptor, conf, bw, bwLocal);
            writer.writeBuildTargets(projectDescriptor, conf, bw, bwLocal);
            writer.writeCleanTarget(projectDescriptor, conf, bw, bwLocal);
            writer.writeDependencyChecking(projectDescriptor, conf, bw, bwLocal);
        }
        writer.makeFileGenerationDone(projectDescriptor, conf);
    }

    /**
     * The writer class is loaded by name, and made with its (local makefile name) constructor.
     */
    private static MakefileWriter createMakefileWriter(String className, String localName) throws MakefileWriterException {
        try {
            Class<?> klass = Class.forName(className, true, ConfigurationMakefileWriter.class.getClassLoader());
            return (MakefileWriter) klass.getConstructor(String.class).newInstance(localName);
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new MakefileWriterException("No makefile writer " + className + ": " + ex);
        }
    }
}
