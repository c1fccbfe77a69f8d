/*
 * Pairs each suite option with a category string and one or more emitted values, read through
 * optionCat() and emissionList(). Several options share an emitted value, so the category, not the
 * emission, tells them apart.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.util.Arrays;
import java.util.List;

/**
 * This enum contains constants related to the MPLABX project
 */
public enum SuiteOptions {
    // suite options, each with its category and the values it emits
    BUILD_LIBRARY                   ("build-library", "build-library" ),
    GENERIC_DEVICE                  ("generic-device" , "generic-device" ),
    EXTENDED_MODE                   ("extended-mode" , "extended-mode" ),
    /**
     * The MCC18 and MPASM variants emit the same extended-mode value as EXTENDED_MODE and differ
     * only in category.
     */
    EXTENDED_MODE_MCC18             ("extended-mode-mcc18" , "extended-mode" ),
    EXTENDED_MODE_MPASM             ("extended-mode-mpasm" , "extended-mode" ),
    STACK_ANALYSIS                  ("stack-analysis" , "stack-analysis" ),
    STACK_ANALYSIS_MCC18            ("stack-analysis-mcc18" , "stack-analysis" ),
    STACK_ANALYSIS_MPLINK           ("stack-analysis-mplink" , "stack-analysis" ),
    GENERATE_ABSOLUTE_CODE          ("generate-absolute-code" , "generate-absolute-code" ),
    GENERATE_RELOCATABLE_CODE       ("generate-relocatable-code" , "generate-relocatable-code" ),
    /**
     * This is the only option with two emissions, listed elf first and then coff.
     */
    FILE_OUTPUT_FORMAT              ("output-file-format" , "-omf=elf" , "-omf=coff"),
    GENERIC_16BIT                   ("generic-16-bit" , "generic-16bit" ),
    NO_START_FILES                  ("no-start-files" , "-nostartfiles" );

    /**
     * Built by Arrays.asList over the varargs array, so the list is fixed size: add or remove
     * throws UnsupportedOperationException. A set call writes through to the shared constant.
     */
    private final List<String> emissionList;
    private String optionCat;
    
    SuiteOptions(String optionCat, String... emissionList){
        this.emissionList = Arrays.asList(emissionList);
        this.optionCat = optionCat;
    }
    
    public List<String> emissionList(){
        return this.emissionList;
    }
    
    public String optionCat(){
        return this.optionCat;
    }

}
