/*
 * Describes each supported toolchain for the ToolchainEnum contract. Each constant holds a
 * language ID, a configuration ID, the option keys that take extra include or library directories
 * for each tool, and a list of identifier strings. The overridden accessors return the fields as
 * set. An empty option key means that toolchain has no such setting, as MPASMWIN has only a linker
 * key.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

import java.util.Arrays;
import java.util.List;

public enum ToolchainLang implements ToolchainEnum{
    /**
     * Arguments follow the constructor order: language ID, configuration ID, then the assembler,
     * compiler, linker, library and preprocessor keys, then any number of identifiers.
     */
    C30                 ("C30", 
                        "C30LanguageToolchain",
			"extra-include-directories-for-assembler",
			"extra-include-directories",
			"extra-lib-directories",
			"",
			"extra-include-directories-for-preprocessor",
			"479dde594d56455e855efff59a3db57e"),
    /**
     * C32 is the only constant with more than one identifier; it passes four.
     */
    C32                 ("C32", 
                        "C32LanguageToolchain",
			"extra-include-directories-for-assembler",
			"extra-include-directories",
			"extra-lib-directories",
			"",
			"extra-include-directories-for-preprocessor",
			"7826b7b1a8b24be998c4f4c5ac73f9ed", 
                        "14495c2381f843f38a44859c583d7760",
                        "9280e11fe69f4a929f135e488a450837",
                        "74ce120931964563adf0ba4002c61277"),
    C18                 ("C18", 
                        "C18LanguageToolchain", 
			"",
			"extra-include-directories",
			"extra-lib-directories",
			"",
			"",
			"5b7d72dd986147bd9f602be967bf8416"),     
    /**
     * MPASMWIN gives only the linker key; its other four key slots are empty.
     */
    MPASMWIN            ("MPASMWIN", 
                        "MPASMLanguageToolchain", 
			"",
			"",
			"extra-lib-directories",
			"",
			"",
			"6b3daa7859c146ddb6aadbdae4e06484"),
    /**
     * The four HI-TECH constants use their language ID as the configuration ID, and all pass the
     * same single identifier.
     */
    HITECH_PICC18       ("hi-tech-picc18", 
                        "hi-tech-picc18", 
			"extra-include-directories",
			"extra-include-directories",
			"",
			"",
			"",
			"507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC         ("hi-tech-picc", 
                        "hi-tech-picc", 
			"extra-include-directories",
			"extra-include-directories",
			"",
			"",
			"",
			"507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC_DSPIC   ("hi-tech-dspicc", 
                        "hi-tech-dspicc",
			"",
			"extra-include-directories",
			"",
			"",
			"",
			"507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC32       ("hi-tech-picc32", 
                        "hi-tech-picc32",
			"",
			"extra-include-directories",
			"",
			"",
			"",
			"507d93fd16f14270980f0c7c0207e6d3");
    
    private final String langID;
    private final String assemblerInclude;
    private final String compilerInclude;
    private final String linkerInclude;
    /**
     * Every constant passes an empty string here, so libInclude() returns an empty string for
     * each.
     */
    private final String libInclude;
    private final String preprocInclude;
    private final String configID;
    /**
     * Fixed-size list from Arrays.asList, holding one entry per trailing argument in the order
     * given.
     */
    private final List<String> guidList;
    
    /**
     * Parameter order differs from the field order above, because configID comes second here. A
     * new constant must follow this order.
     */
    ToolchainLang(String langID, 
                    String configID,
                    String assemblerInclude,
                    String compilerInclude,
                    String linkerInclude,
                    String libInclude,
                    String preprocInclude,
                    String ...guidList)
    {
        this.langID = langID;
        this.configID = configID;
        this.assemblerInclude = assemblerInclude;
        this.compilerInclude = compilerInclude;
        this.linkerInclude = linkerInclude;
        this.libInclude = libInclude;
        this.preprocInclude = preprocInclude;
        this.guidList = Arrays.asList(guidList);
    }
    
    @Override
    public String langID(){
        return this.langID;
    }
    
    @Override
    public String configID(){
        return this.configID;
    }

    @Override
    public String assemblerInclude() {
        return this.assemblerInclude;
    }

    @Override
    public String compilerInclude() {
        return this.compilerInclude;
    }

    @Override
    public String linkerInclude() {
        return this.linkerInclude;
    }

    @Override
    public String libInclude() {
        return this.libInclude;
    }

    @Override
    public String preprocInclude() {
        return this.preprocInclude;
    }

    /**
     * Returns the stored list itself, so a set call on it changes the constant for every caller.
     */
    @Override
    public List<String> guid() {
        return this.guidList;
    }
    
}
