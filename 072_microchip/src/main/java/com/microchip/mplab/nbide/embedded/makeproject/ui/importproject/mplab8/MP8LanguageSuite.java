/*
 * Describes each legacy language suite as a fixed record: a toolchain ID, a configuration-data ID,
 * the option names used for extra include or library directories by the assembler, compiler,
 * linker, archiver and preprocessor, and one or more GUID strings. The three static lookups scan
 * the constants in declaration order and return the first match, or null if nothing matches. Where
 * IDs repeat, the earlier constant therefore wins. The predicate methods and hitechSuites group
 * constants by identity, so callers can handle suites whose GUIDs cannot tell them apart.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum MP8LanguageSuite {
    /**
     * Arguments follow the constructor order: toolchain ID, configuration ID, then the assembler,
     * compiler, linker, archiver and preprocessor option names, then the GUIDs. C30_SUITE,
     * C24_SUITE and XC16_SUITE share the configuration ID "C30Global". C30_SUITE and C24_SUITE
     * also share their GUID, so only the toolchain ID separates those two.
     */
    C30_SUITE("C30",                    "C30Global",        "extra-include-directories-for-assembler",  "extra-include-directories",   "extra-lib-directories",  "",  "extra-include-directories-for-preprocessor", "479dde594d56455e855efff59a3db57e"),
    C24_SUITE("C24",                    "C30Global",        "extra-include-directories-for-assembler",  "extra-include-directories",   "extra-lib-directories",  "",  "extra-include-directories-for-preprocessor", "479dde594d56455e855efff59a3db57e"),
    /**
     * C32_SUITE is the only suite with several GUIDs, and XC32_SUITE shares its "C32Global"
     * configuration ID.
     */
    C32_SUITE("C32",                    "C32Global",        "extra-include-directories-for-assembler",  "extra-include-directories",   "extra-lib-directories",  "",  "extra-include-directories-for-preprocessor", "7826b7b1a8b24be998c4f4c5ac73f9ed","14495c2381f843f38a44859c583d7760","9280e11fe69f4a929f135e488a450837","74ce120931964563adf0ba4002c61277"),
    C18_SUITE("C18",                    "C18LanguageToolchain", "",                                     "extra-include-directories",   "extra-lib-directories",  "",  "",                                           "5b7d72dd986147bd9f602be967bf8416"),
    MPASMWIN("MPASMWIN",               "mpasmsuite",       "",                                         "", "extra-lib-directories",  "",  "",      "6b3daa7859c146ddb6aadbdae4e06484"),
    /**
     * The four hi-tech-* suites carry the same GUID, so a GUID match alone cannot pick one of
     * them.
     */
    HITECH_PICC18("hi-tech-picc18",    "hi-tech-picc18",   "extra-include-directories",                "extra-include-directories",   "",  "",  "", "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC("hi-tech-picc",        "hi-tech-picc",     "extra-include-directories",                "extra-include-directories",   "",      "",      "", "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC_DSPIC("hi-tech-dspicc","hi-tech-dspicc",   "",                                         "extra-include-directories",   "",      "",      "", "507d93fd16f14270980f0c7c0207e6d3"),
    HITECH_PICC32("hi-tech-picc32",    "hi-tech-picc32",   "",                                         "extra-include-directories",   "",      "",      "", "507d93fd16f14270980f0c7c0207e6d3"),
    PICBASICPRO("PICBASIC-PRO",        "PICBASIC-PRO",     "",                                         "", "",      "",      "",      "ee7a2c7f2b6645ee8d51645216e7fabf"),
    CCS_SUITE("CCSC",                  "CCSC",             "",                                         "extra-include-directories",  "",      "",      "", "ba86bf994c074ce2a9e7c2a337910996"),
    XC16_SUITE("XC16",                 "C30Global",        "extra-include-directories-for-assembler",  "extra-include-directories",   "extra-lib-directories", "",  "extra-include-directories-for-preprocessor", "9bccb495cd65480aba7663d8e78b117f"),
    XC8_SUITE("XC8",                   "XC8-config-global","",	"extra-include-directories",   "",      "",      "", "3817138597b24ec5bf2cc2c027ba5b04"),
    XC32_SUITE("XC32",                 "C32Global",        "extra-include-directories-for-preprocessor",  "extra-include-directories",   "extra-lib-directories", "",  "extra-include-directories-for-preprocessor", "62d235d82db249cdaf245489a6015337");
    
    private final String langID;
    private final String assemblerInclude;
    private final String compilerInclude;
    private final String linkerInclude;
    private final String libInclude;
    private final String preprocInclude;
    private final String configID;
    private final List<String> guidList;
    
    /**
     * The parameters are stored under other names: toolchainID becomes langID, configDataID
     * becomes configID, linkerOption becomes linkerInclude and libOption becomes libInclude. The
     * archiver option is empty for every constant declared above.
     */
    private MP8LanguageSuite(String toolchainID, String configDataID, String assemblerOption, String compilerOption, String linkerOption, String libOption, String preprocOption, String ... guidList) {
        langID = toolchainID;
        configID = configDataID;
        assemblerInclude = assemblerOption;
        compilerInclude = compilerOption;
        linkerInclude = linkerOption;
        libInclude = libOption;
        preprocInclude = preprocOption;
        // Arrays.asList gives a fixed-size list backed by the varargs array, and guid() hands out
        // this same list, so add or remove on it throws UnsupportedOperationException.
        this.guidList = Arrays.asList(guidList);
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
     * Both IDs must match exactly and case-sensitively. For example, ("C30Global", "XC16") skips
     * C30_SUITE and C24_SUITE and returns XC16_SUITE. An unknown or null pair returns null.
     */
    public static MP8LanguageSuite getLanguageSuite(String configID, String langID) {
        for(MP8LanguageSuite t:MP8LanguageSuite.values()) {
            if(t.configID().equals(configID) && t.langID().equals(langID))
                return t;
        }
        return null;
    }
    
    /**
     * Toolchain IDs are distinct across the constants, so at most one can match. Null or unknown
     * input returns null.
     */
    public static MP8LanguageSuite getToolchainLangByID(String sID) {
        for(MP8LanguageSuite t:MP8LanguageSuite.values()) {
            if(t.langID().equals(sID))
                return t;
        }   
        return null;
    }

    /**
     * Because the loop stops at the first match in declaration order, "C30Global" always yields
     * C30_SUITE and "C32Global" always yields C32_SUITE. C24_SUITE, XC16_SUITE and XC32_SUITE are
     * never returned here.
     */
    public static MP8LanguageSuite getToolsuiteByConfigID(String cID) {
        for(MP8LanguageSuite t:MP8LanguageSuite.values()) {
            if(t.configID().equals(cID))
                return t;
        }   
        return null;
    }

    // PICC, PICC18, PICC32, and DSPICC compilers share a GUID, so they have to be picked explicitly.
    public boolean isHitechSuite() {
        // Covers the same five constants that hitechSuites returns, XC8_SUITE included, unlike
        // isHITECHUniversalPlugin.
        if(this == HITECH_PICC || this == HITECH_PICC18 || this == HITECH_PICC32 || this == HITECH_PICC_DSPIC || this == XC8_SUITE)
            return true;
        else
            return false;
    }

    // Hi-Tech suites that have to be asked for explicitly when upgrading
    public static List<MP8LanguageSuite> hitechSuites() {
        // A new mutable list is built on each call, so a caller may change it without affecting
        // what other callers receive.
        List<MP8LanguageSuite> hitechList = new ArrayList<>();
        hitechList.add(HITECH_PICC);
        hitechList.add(HITECH_PICC18);
        hitechList.add(HITECH_PICC32);
        hitechList.add(HITECH_PICC_DSPIC);
        hitechList.add(XC8_SUITE);
        return hitechList;
    }

    // True means this is one of Hi-Tech's GUIDs that functions for many different plugins
    public boolean isHITECHUniversalPlugin() {
        // Same set as isHitechSuite minus XC8_SUITE, which leaves exactly the four suites that
        // carry the shared GUID.
        boolean result = false;
        result |= this == MP8LanguageSuite.HITECH_PICC;
        result |= this == MP8LanguageSuite.HITECH_PICC18;
        result |= this == MP8LanguageSuite.HITECH_PICC32;
        result |= this == MP8LanguageSuite.HITECH_PICC_DSPIC;
        return result;
    }
    /**
     * True only for XC16_SUITE, XC32_SUITE and XC8_SUITE. XC8_SUITE is the one constant for which
     * both this and isHitechSuite return true.
     */
    public boolean isHITECHXC() {
        boolean result = false;
        result |= this == MP8LanguageSuite.XC16_SUITE;
        result |= this == MP8LanguageSuite.XC32_SUITE;
        result |= this == MP8LanguageSuite.XC8_SUITE;
        return result;
    }
}
