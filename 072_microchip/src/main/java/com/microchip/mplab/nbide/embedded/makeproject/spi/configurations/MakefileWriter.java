/*
 * Declares the steps a makefile generator supplies for one configuration; each step takes the
 * book, the configuration and one or two writers. Methods that also receive bwLocal write into the
 * local settings file as well as the main makefile. getMaxLengthOfLineInMakefile and
 * makeFileGenerationDone take no writer.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakefileWriterException;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the makefile of one configuration (nbproject/Makefile-&lt;conf&gt;.mk, bw) and its local
 * settings (nbproject/Makefile-local-&lt;conf&gt;.mk, bwLocal), part by part, for
 * ConfigurationMakefileWriter.
 */
public interface MakefileWriter {

    /**
     * One of four methods that receive bwLocal, and one of three that may throw
     * MakefileWriterException as well as IOException.
     */
    void writePrelude(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException, MakefileWriterException;

    void writeBuildTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException, MakefileWriterException;

    void writeBuildTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException;

    void writeCompileTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException;

    void writeLinkTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException;

    void writeArchiveTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException;

    void writeMakefileTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException;

    /**
     * The only target writer that receives bwLocal without being able to throw
     * MakefileWriterException.
     */
    void writeCleanTarget(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException;

    void writeSubProjectBuildTargets(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw) throws IOException;

    void writeDependencyChecking(MakeConfigurationBook confDescriptor, MakeConfiguration conf, Writer bw, Writer bwLocal) throws IOException, MakefileWriterException;

    /**
     * Takes no book or configuration, so the limit it reports cannot vary with the configuration
     * being written.
     */
    int getMaxLengthOfLineInMakefile();

    /**
     * Receives the book and configuration but no writer, so it cannot add output to either file.
     */
    void makeFileGenerationDone(MakeConfigurationBook confDescriptor, MakeConfiguration conf);
}
