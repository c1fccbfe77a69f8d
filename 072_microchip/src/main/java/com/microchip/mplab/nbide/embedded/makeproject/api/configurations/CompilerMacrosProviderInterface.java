package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.Set;

/**
 * Named by a make rule (commandlineprovider): given, once the makefile is written, the distinct
 * compile command lines of the rule with the sources compiled by each, to work out the
 * compiler's macros for the project.
 */
public interface CompilerMacrosProviderInterface {

    void process(MakeConfigurationBook confDescriptor, MakeConfiguration conf,
            Set<CommandLineSourceFilesAssociation> debugCommandLines,
            Set<CommandLineSourceFilesAssociation> productionCommandLines, boolean isDebug);
}
