/*
 * Lists command-line arguments and, in the nested SuiteOptions, the option category names that map
 * onto them. Each category holds one or more arguments, and containsArg tests whether a string is
 * among them.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents the arguments used in the command launch and how those
 * arguments map to properties in the MPLABX project.
 */
public enum MCPSuiteOpt {

    //Arguments
    BUILD_LIBRARY("build-library"),
    GENERIC_DEVICE("generic-device"),
    EXTENDED_MODE("extended-mode"),
    STACK_ANALYSIS("stack-analysis"),
    GENERATE_ABSOLUTE_CODE("generate-absolute-code"),
    GENERATE_RELOCATABLE_CODE("generate-relocatable-code"),
    /**
     * These two and NO_START_FILES store a leading dash, so arg() returns the flag text exactly as
     * written.
     */
    OMF_ELF("-omf=elf"), 
    OMF_COFF("-omf=coff"),
    GENERIC_16BIT("generic-16bit"),
    NO_START_FILES("-nostartfiles");

    private final String arg;

    private MCPSuiteOpt(String arg) {
        this.arg = arg;
    }

    public String arg() {
        return arg;
    }

    public enum SuiteOptions {

        BUILD_LIBRARY("build-library", MCPSuiteOpt.BUILD_LIBRARY),
        GENERIC_DEVICE("generic-device", MCPSuiteOpt.GENERIC_DEVICE),
        EXTENDED_MODE("extended-mode", MCPSuiteOpt.EXTENDED_MODE),
        /**
         * Several categories can share one argument: the plain, mcc18 and mpasm extended-mode
         * categories all emit EXTENDED_MODE.
         */
        EXTENDED_MODE_MCC18("extended-mode-mcc18", MCPSuiteOpt.EXTENDED_MODE),
        EXTENDED_MODE_MPASM("extended-mode-mpasm", MCPSuiteOpt.EXTENDED_MODE),
        STACK_ANALYSIS("stack-analysis", MCPSuiteOpt.STACK_ANALYSIS),
        STACK_ANALYSIS_MCC18("stack-analysis-mcc18", MCPSuiteOpt.STACK_ANALYSIS),
        STACK_ANALYSIS_MPLINK("stack-analysis-mplink", MCPSuiteOpt.STACK_ANALYSIS),
        GENERATE_ABSOLUTE_CODE("generate-absolute-code", MCPSuiteOpt.GENERATE_ABSOLUTE_CODE),
        GENERATE_RELOCATABLE_CODE("generate-relocatable-code", MCPSuiteOpt.GENERATE_RELOCATABLE_CODE),
        /**
         * The only entry with two arguments; containsArg is true for either -omf=elf or -omf=coff.
         */
        FILE_OUTPUT_FORMAT("output-file-format", MCPSuiteOpt.OMF_ELF, MCPSuiteOpt.OMF_COFF),
        /**
         * Category text generic-16-bit differs from the argument generic-16bit, so the two strings
         * are not interchangeable.
         */
        GENERIC_16BIT("generic-16-bit", MCPSuiteOpt.GENERIC_16BIT),
        NO_START_FILES("no-startup-files", MCPSuiteOpt.NO_START_FILES);

        private final List<MCPSuiteOpt> emissionList;
        //the key that we need to watch for in the project
        private String optionCat;

        private SuiteOptions(String optionCat, MCPSuiteOpt... emissionList) {
            // Arrays.asList yields a fixed-size list, so callers of emissionList cannot add or
            // remove arguments.
            this.emissionList = Arrays.asList(emissionList);
            this.optionCat = optionCat;
        }

        public List<MCPSuiteOpt> emissionList() {
            return emissionList;
        }

        public String optionCat() {
            return optionCat;
        }

        /**
         * Exact, case-sensitive match against each arg(); a null opt returns false.
         */
        public boolean containsArg(String opt) {
            for (MCPSuiteOpt suiteOpt : emissionList) {
                if (suiteOpt.arg().equals(opt)) {
                    return true;
                }
            }
            return false;
        }
    }
}
