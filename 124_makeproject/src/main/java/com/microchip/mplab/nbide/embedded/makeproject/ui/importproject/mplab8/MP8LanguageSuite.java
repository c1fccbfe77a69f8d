/*
 * Maps each toolchain of a legacy project file to the names that file uses. Each suite has a
 * language ID, a config root ID, the option keys for assembler, compiler, linker, library and
 * preprocessor include directories, and one or more GUIDs. Lookups go by config ID, by language ID
 * or by both. Each lookup scans the constants in declaration order and returns the first match, or
 * null if none matches. The predicates isHitechSuite, isHITECHUniversalPlugin and isHITECHXC, and
 * the list from hitechSuites, group fixed sets of suites.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Enumeration to hold the Language Suites that correspond the Language Tool
 * and Config roots in MPLAB 8 project files.
 */
public enum MP8LanguageSuite {

    /**
     * The arguments follow the constructor order: language ID, config ID, then the assembler,
     * compiler, linker, library and preprocessor include keys, then the GUIDs.
     */
    C30_SUITE("C30",
            "C30Global",
            "extra-include-directories-for-assembler",
            "extra-include-directories",
            "extra-lib-directories",
            "",
            "extra-include-directories-for-preprocessor",
            "479dde594d56455e855efff59a3db57e"),
    /**
     * Shares its config ID and GUID with C30_SUITE and differs only in language ID, so
     * getToolsuiteByConfigID("C30Global") returns C30_SUITE, the first declared.
     */
    C24_SUITE("C24",
            "C30Global",
            "extra-include-directories-for-assembler",
            "extra-include-directories",
            "extra-lib-directories",
            "",
            "extra-include-directories-for-preprocessor",
            "479dde594d56455e855efff59a3db57e"),
    /**
     * Declares four GUIDs, so guid() returns a four-element list for this suite.
     */
    C32_SUITE("C32",
            "C32Global",
            "extra-include-directories-for-assembler",
            "extra-include-directories",
            "extra-lib-directories",
            "",
            "extra-include-directories-for-preprocessor",
            "7826b7b1a8b24be998c4f4c5ac73f9ed", "14495c2381f843f38a44859c583d7760", "9280e11fe69f4a929f135e488a450837", "74ce120931964563adf0ba4002c61277"),
    C18_SUITE("C18",
            "C18LanguageToolchain",
            "",
            "extra-include-directories",
            "extra-lib-directories",
            "",
            "",
            "5b7d72dd986147bd9f602be967bf8416"),
    MPASMWIN("MPASMWIN",
            "mpasmsuite",
            "",
            "",
            "extra-lib-directories",
            "",
            "",
            "6b3daa7859c146ddb6aadbdae4e06484"),
    /**
     * The five suites from here through HITECH_PICC32 share one GUID, and each uses its language
     * ID also as its config ID.
     */
    HITECH_PICC18_STD("hi-tech-picc18-std",
            "hi-tech-picc18-std",
            "extra-include-directories",
            "extra-include-directories",
            "",
            "",
            "",
            "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC18("hi-tech-picc18",
            "hi-tech-picc18",
            "extra-include-directories",
            "extra-include-directories",
            "",
            "",
            "",
            "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC("hi-tech-picc",
            "hi-tech-picc",
            "extra-include-directories",
            "extra-include-directories",
            "",
            "",
            "",
            "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC_DSPIC("hi-tech-dspicc",
            "hi-tech-dspicc",
            "",
            "extra-include-directories",
            "",
            "",
            "",
            "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC32("hi-tech-picc32",
            "hi-tech-picc32",
            "",
            "extra-include-directories",
            "",
            "",
            "",
            "507d93fd16f14270980f0c7c0207e6d3"),
    PICBASICPRO("PICBASIC-PRO",
            "PICBASIC-PRO",
            "",
            "",
            "",
            "",
            "",
            "ee7a2c7f2b6645ee8d51645216e7fabf"),
    CCS_SUITE("CCSC",
            "CCSC",
            "",
            "extra-include-directories",
            "",
            "",
            "",
            "ba86bf994c074ce2a9e7c2a337910996"),
    /**
     * A third suite on C30Global; only getLanguageSuite("C30Global", "XC16") reaches it.
     */
    XC16_SUITE("XC16",
            "C30Global",
            "extra-include-directories-for-assembler",
            "extra-include-directories",
            "extra-lib-directories",
            "",
            "extra-include-directories-for-preprocessor",
            "9bccb495cd65480aba7663d8e78b117f"),
    XC8_SUITE("XC8",
            "XC8-config-global",
            "",
            "extra-include-directories",
            "",
            "",
            "",
            "3817138597b24ec5bf2cc2c027ba5b04"),
    XC32_SUITE("XC32",
            "C32Global",
            "extra-include-directories-for-preprocessor",
            "extra-include-directories",
            "extra-lib-directories",
            "",
            "extra-include-directories-for-preprocessor",
            "62d235d82db249cdaf245489a6015337");
    /**
     * Language IDs are distinct across all constants, unlike config IDs and GUIDs.
     */
    private final String langID;
    private final String assemblerInclude;
    private final String compilerInclude;
    private final String linkerInclude;
    private final String libInclude;
    private final String preprocInclude;
    private final String configID;
    /**
     * A fixed-size list view of the varargs array, so callers of guid() cannot add or remove
     * entries.
     */
    private final List<String> guidList;

    /**
     * The config ID is the second parameter, ahead of the include keys, although its field is
     * declared after them.
     */
    MP8LanguageSuite(String langID, String configID, String assemblerInclude, String compilerInclude, String linkerInclude, String libInclude, String preprocInclude, String... guidlist) {
        this.langID = langID;
        this.configID = configID;
        this.assemblerInclude = assemblerInclude;
        this.compilerInclude = compilerInclude;
        this.linkerInclude = linkerInclude;
        this.libInclude = libInclude;
        this.preprocInclude = preprocInclude;
        this.guidList = Arrays.asList(guidlist);
    }

    public String langID() {
        return langID;
    }

    public String configID() {
        return configID;
    }

    public String assemblerInclude() {
        return assemblerInclude;
    }

    public String compilerInclude() {
        return compilerInclude;
    }

    public String linkerInclude() {
        return linkerInclude;
    }

    public String libInclude() {
        return libInclude;
    }

    public String preprocInclude() {
        return preprocInclude;
    }

    public List<String> guid() {
        return guidList;
    }
    
    /**
     * Requires both IDs to match, which makes it the only lookup that separates suites sharing a
     * config ID; matching is case-sensitive, and it returns null when no pair fits.
     */
    public static MP8LanguageSuite getLanguageSuite(final String configID, final String langID){
        for (MP8LanguageSuite t : MP8LanguageSuite.values()){
            if (t.configID().equals(configID) && t.langID().equals(langID)){
                return t;
            }
        }
        return null;
    }
    
    /**
     * Because language IDs are unique, at most one constant can match; it returns null for an
     * unknown ID.
     */
    public static MP8LanguageSuite getToolchainLangByID(final String sID) {
        for (MP8LanguageSuite t : MP8LanguageSuite.values()) {
            if (t.langID().equals(sID)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns the first declared match: C30Global belongs to C30, C24 and XC16, and C32Global to
     * C32 and XC32.
     */
    public static MP8LanguageSuite getToolsuiteByConfigID(final String cID) {
        for (MP8LanguageSuite t : MP8LanguageSuite.values()) {
            if (t.configID().equals(cID)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Covers the same five suites that hitechSuites lists; HITECH_PICC18_STD is not among them.
     */
    public boolean isHitechSuite(){
        return this == MP8LanguageSuite.HITECH_PICC
                || this == MP8LanguageSuite.HITECH_PICC18
                || this == MP8LanguageSuite.HITECH_PICC32
                || this == MP8LanguageSuite.HITECH_PICC_DSPIC
                || this == MP8LanguageSuite.XC8_SUITE;
    }
    
    /**
     * Builds a new mutable list on each call, in the order HITECH_PICC, HITECH_PICC18,
     * HITECH_PICC32, HITECH_PICC_DSPIC, XC8_SUITE, so a caller's changes affect no other caller.
     */
    public static List<MP8LanguageSuite> hitechSuites(){
        List<MP8LanguageSuite> hitechList = new ArrayList<MP8LanguageSuite>();
        hitechList.add(HITECH_PICC);
        hitechList.add(HITECH_PICC18);
        hitechList.add(HITECH_PICC32);
        hitechList.add(HITECH_PICC_DSPIC);
        hitechList.add(XC8_SUITE);
        return hitechList;
    }
    
    /**
     * Each |= folds one identity test into the result, so it is true for the four hi-tech-named
     * constants it lists and false for XC8_SUITE and HITECH_PICC18_STD.
     */
    public boolean isHITECHUniversalPlugin(){
        boolean result = false;
        result |= this == MP8LanguageSuite.HITECH_PICC;
        result |= this == MP8LanguageSuite.HITECH_PICC18;
        result |= this == MP8LanguageSuite.HITECH_PICC32;
        result |= this == MP8LanguageSuite.HITECH_PICC_DSPIC;
        return result;
    }
    
    /**
     * XC8_SUITE is the only suite that is true both here and in isHitechSuite.
     */
    public boolean isHITECHXC(){
        boolean result = false;
        result |= this == MP8LanguageSuite.XC16_SUITE;
        result |= this == MP8LanguageSuite.XC32_SUITE;
        result |= this == MP8LanguageSuite.XC8_SUITE;
        return result;
    }
    
}
