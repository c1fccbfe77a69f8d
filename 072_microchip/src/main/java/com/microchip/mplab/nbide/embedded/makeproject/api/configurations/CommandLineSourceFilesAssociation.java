/*
 * Pairs one command line with the source files compiled by it. The files go into a HashSet, so a
 * file given twice counts once, and both constructors fill that set.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * One compiler command line (options only) and the source files compiled with it.
 */
public class CommandLineSourceFilesAssociation {

    public final String commandLine;
    public final Set<String> sourceFiles = new HashSet<>();

    public CommandLineSourceFilesAssociation(String commandLine, String sourceFile) {
        this.commandLine = commandLine;
        sourceFiles.add(sourceFile);
    }

    public CommandLineSourceFilesAssociation(String commandLine, Collection<String> sourceFiles) {
        this.commandLine = commandLine;
        this.sourceFiles.addAll(sourceFiles);
    }
}
