/*
 * Lists each legacy language tool as a GUID, a configuration object ID, a role token (assembler,
 * compiler, linker or archiver) and an owning MP8LanguageSuite, which may be null. Derived values
 * come from the suite: toolchainID returns its langID, and directoryOption picks the suite's
 * option name for the node's role. GUIDs repeat across nodes (ASM30 and ASM24, MPASM and C18MPASM,
 * the eight HITECH_* nodes), so a GUID cannot identify a node on its own. getLanguageToolNode
 * identifies a node by configuration object ID plus toolchain ID instead, and isHITECH flags the
 * nodes whose GUID is shared.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

public enum MP8LanguageToolNode {
    /**
     * Arguments are GUID, configuration object ID, role token and owning suite. The C24 nodes
     * reuse the GUIDs and configuration object IDs of the C30 nodes, so only the suite's toolchain
     * ID tells each pair apart.
     */
    ASM30(                  "7d9c6ece785d44cbba2217bf2e119622",    "C30-AS",              LegacyProjectToken.ASSEMBLER,MP8LanguageSuite.C30_SUITE),
    C30(                    "25ac22bd23784fdbbfb67345a15512d3",    "C30",                 LegacyProjectToken.COMPILER, MP8LanguageSuite.C30_SUITE),
    LINK30(                 "7dac9a1d4c4545d6b25ad117c74e8f5a",    "C30-LD",              LegacyProjectToken.LINKER,   MP8LanguageSuite.C30_SUITE),
    LIB30(                  "509e58611e2a483b8b6bca8db7f2dd78",    "",                    LegacyProjectToken.ARCHIVER, MP8LanguageSuite.C30_SUITE),
    ASM24(                  "7d9c6ece785d44cbba2217bf2e119622",    "C30-AS",              LegacyProjectToken.ASSEMBLER,MP8LanguageSuite.C24_SUITE),
    C24(                    "25ac22bd23784fdbbfb67345a15512d3",    "C30",                 LegacyProjectToken.COMPILER, MP8LanguageSuite.C24_SUITE),
    LINK24(                 "7dac9a1d4c4545d6b25ad117c74e8f5a",    "C30-LD",              LegacyProjectToken.LINKER,   MP8LanguageSuite.C24_SUITE),
    LIB24(                  "509e58611e2a483b8b6bca8db7f2dd78",    "",                    LegacyProjectToken.ARCHIVER, MP8LanguageSuite.C24_SUITE),
    ASM32(                  "cb0af4b84022429d8f998a56782b2c6d",    "C32-AS",              LegacyProjectToken.ASSEMBLER,MP8LanguageSuite.C32_SUITE),
    C32(                    "9c698e0acbc94effae7db569f93e7322",    "C32",                 LegacyProjectToken.COMPILER, MP8LanguageSuite.C32_SUITE),
    LINK32(                 "77f59da13c534677ac5fa03eb0125170",    "C32-LD",              LegacyProjectToken.LINKER,   MP8LanguageSuite.C32_SUITE),
    LIB32(                  "0396c0a190524e4f8b84ef0162b1b4e9",    "",                    LegacyProjectToken.ARCHIVER, MP8LanguageSuite.C32_SUITE),
    /**
     * C16, C17, PROBAS and BAS have no suite and an empty configuration object ID, so toolchainID
     * and directoryOption both return "" for them.
     */
    C16(                    "dc778fde83a246129aca68bff0f9affe",    "",                    LegacyProjectToken.COMPILER, null),
    C17(                    "8dcacf83ce064e4bbbfbe1b989f7b435",    "",                    LegacyProjectToken.COMPILER, null),
    C18(                    "c2af05e714164625923de114db6e2b96",    "C18",                 LegacyProjectToken.COMPILER, MP8LanguageSuite.C18_SUITE),
    C18MPASM(               "dd2213a8631047b183769430cdfc013f",    "C18-AS",              LegacyProjectToken.ASSEMBLER,MP8LanguageSuite.C18_SUITE),
    LINKC18(                "bfd27fba4a024c0ea5e5b812f3e7707c",    "C18-LD",              LegacyProjectToken.LINKER,   MP8LanguageSuite.C18_SUITE),
    MPASM(                  "dd2213a8631047b183769430cdfc013f",    "MPASMWIN-AS",         LegacyProjectToken.ASSEMBLER,MP8LanguageSuite.MPASMWIN),
    MPLIB(                  "ade93a55c7c74d4da4ba59305f7d0391",    "",                    LegacyProjectToken.ARCHIVER, MP8LanguageSuite.MPASMWIN),
    MPLINK(                 "bfd27fba4a024c0ea5e5b812f3e7707c",    "MPASMWIN-LD",         LegacyProjectToken.LINKER,   MP8LanguageSuite.MPASMWIN),
    PROBAS(                 "93846ffd35cd416eb3d04f674940d866",    "",                    LegacyProjectToken.ASSEMBLER,null),
    BAS(                    "057b0ae509c64fa0aa72e9177036fcfd",    "",                    LegacyProjectToken.ASSEMBLER,null),
    /**
     * These eight nodes share one GUID. Each hi-tech suite gets a COMP and a LINK node with the
     * same configuration object IDs, and the nodes are told apart only by suite.
     */
    HITECH_PICC_COMP(       "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-COMP",        LegacyProjectToken.COMPILER, MP8LanguageSuite.HITECH_PICC),
    HITECH_PICC_LINK(       "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-LINK",        LegacyProjectToken.LINKER,   MP8LanguageSuite.HITECH_PICC),
    HITECH_DSPICC_COMP(     "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-COMP",        LegacyProjectToken.COMPILER, MP8LanguageSuite.HITECH_PICC_DSPIC),
    HITECH_DSPICC_LINK(     "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-LINK",        LegacyProjectToken.LINKER,   MP8LanguageSuite.HITECH_PICC_DSPIC),
    HITECH_PICC18_COMP(     "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-COMP",        LegacyProjectToken.COMPILER, MP8LanguageSuite.HITECH_PICC18),
    HITECH_PICC18_LINK(     "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-LINK",        LegacyProjectToken.LINKER,   MP8LanguageSuite.HITECH_PICC18),
    HITECH_PICC32_COMP(     "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-COMP",        LegacyProjectToken.COMPILER, MP8LanguageSuite.HITECH_PICC32),
    HITECH_PICC32_LINK(     "3ff1d5f2e53048509f70f61d55bd1ac9",    "HI-TECH-LINK",        LegacyProjectToken.LINKER,   MP8LanguageSuite.HITECH_PICC32),
    PBP_COMPILER(           "93846ffd35cd416eb3d04f674940d866",    "PBPW",                LegacyProjectToken.COMPILER, MP8LanguageSuite.PICBASICPRO),
    CCS_COMPILER(           "1bc4cbe685174656adce144170246122",    "ccscompiler",         LegacyProjectToken.COMPILER, MP8LanguageSuite.CCS_SUITE),
    XC16_COMPILER(          "f9ce474d6a6c401da11ebee01b244d79",    "C30",                 LegacyProjectToken.COMPILER, MP8LanguageSuite.XC16_SUITE),
    XC16_ASSEMBLER(         "8493b2edd539495186c924d5331f0393",    "C30-AS",              LegacyProjectToken.ASSEMBLER,MP8LanguageSuite.XC16_SUITE),
    XC16_LINK(              "21a8aa9be75c40b6b3ae9cbc16ff2ef9",    "C30-LD",              LegacyProjectToken.LINKER,   MP8LanguageSuite.XC16_SUITE),
    /**
     * The XC8 nodes reuse the HI-TECH-COMP and HI-TECH-LINK configuration object IDs but belong to
     * XC8_SUITE. Its toolchain ID "XC8" keeps them distinct in getLanguageToolNode, and isHITECH
     * does not include them.
     */
    XC8_COMPILER(           "f42384dac7ed4a02880f0f5e88735ce2",    "HI-TECH-COMP",        LegacyProjectToken.COMPILER, MP8LanguageSuite.XC8_SUITE),
    XC8_LINKER(             "f42384dac7ed4a02880f0f5e88735ce2",    "HI-TECH-LINK",        LegacyProjectToken.LINKER,   MP8LanguageSuite.XC8_SUITE),
    XC32_COMPILER(          "1f324efac0ba4a8fa85ab21644939cad",    "C32",                 LegacyProjectToken.COMPILER, MP8LanguageSuite.XC32_SUITE),
    XC32_LINKER(            "29d3b6ccdcab46598011fff75bb7f8d7",    "C32-LD",              LegacyProjectToken.LINKER,   MP8LanguageSuite.XC32_SUITE),
    XC32_ASSEMBLER(         "6f324298632347818c4343fa5e6f3646",    "C32-AS",              LegacyProjectToken.ASSEMBLER, MP8LanguageSuite.XC32_SUITE),
    XC32_LIBRARY(           "ad4c3fbdb6bb4f50ab4e35bf132d4d60",    "C32-AR",              LegacyProjectToken.ARCHIVER, MP8LanguageSuite.XC32_SUITE),
    /**
     * This empty GUID is why the constructor checks the length before splitting.
     */
    XC32_CPLUSPLUS(         "",                                    "C32CPP",              LegacyProjectToken.COMPILER, MP8LanguageSuite.XC32_SUITE);
    
    private final String GUID;
    /**
     * The same GUID in 8-4-4-4-12 grouped form, computed once at construction.
     */
    private final String GuidWithDashes;
    private final String configObjID;
    private final LegacyProjectToken projectToken;
    private final MP8LanguageSuite toolchainLang;

    private MP8LanguageToolNode(String GUID, String configObjID, LegacyProjectToken projectToken, MP8LanguageSuite toolchainLang) {
        this.GUID = GUID;
        this.configObjID = configObjID;
        // A non-empty GUID is cut at indices 8, 12, 16 and 20 and must have at least 32
        // characters, or substring throws while the enum initializes. Exactly 32 characters yield
        // a 36-character result with four dashes, and any characters past index 32 are dropped.
        if(this.GUID.length() > 0)
            GuidWithDashes = GUID.substring(0,8)+"-"+GUID.substring(8,12)+"-"+GUID.substring(12,16)+"-"+GUID.substring(16,20)+"-"+GUID.substring(20,32);
        else
            GuidWithDashes = "";
        this.projectToken = projectToken;
        this.toolchainLang = toolchainLang;
    }
    
    public String guid() {return GUID;}
    
    public String guidWithDashes() {return GuidWithDashes;}
    
    /**
     * Returns "" rather than null for nodes without a suite, so the equals comparison in
     * getLanguageToolNode never receives null from here.
     */
    public String toolchainID() {
        if(toolchainLang != null)
            return toolchainLang.langID();
        else
            return "";
    }
    
    public String configObjID() {return configObjID;}
    
    public LegacyProjectToken projectToken() {return projectToken;}
    
    public MP8LanguageSuite toolchainLang() {return toolchainLang;}
    
    /**
     * Maps the node's role to the matching option of its suite. For example, ASM30 gets
     * C30_SUITE's "extra-include-directories-for-assembler" and LINK30 gets
     * "extra-lib-directories". Every suite's archiver option is empty, so ARCHIVER nodes always
     * get "", as do nodes without a suite.
     */
    public String directoryOption() {
        // The null checks must come first, because switching on a null enum throws
        // NullPointerException.
        if(projectToken != null && toolchainLang != null) {
            switch(projectToken) {
                case ASSEMBLER:
                    return toolchainLang.assemblerInclude();
                case COMPILER:
                    return toolchainLang.compilerInclude();
                case LINKER:
                    return toolchainLang.linkerInclude();
                case ARCHIVER:
                    return toolchainLang.libInclude();
                // Any other token value falls through to the empty result.
                default:
                    break;
            }
        }
        return "";
    }
    
    /**
     * Reads the suite's preprocessor option directly. For example, XC16_COMPILER gives
     * "extra-include-directories-for-preprocessor" and C18 gives "".
     */
    public String preprocOption() {
        return toolchainLang.preprocInclude();
    }

    // The GUIDs for the HITECH PIC compilers are all the same. Need to differentiate
    // which compiler is being used and match it with the MP8 compiler tag
    public boolean isHITECH() {
        // Exactly the eight nodes tied to the four hi-tech-* suites. The XC8 nodes, which share a
        // GUID only with each other, are left out.
        return (HITECH_DSPICC_COMP == this || HITECH_DSPICC_LINK == this || 
                HITECH_PICC18_COMP == this || HITECH_PICC18_LINK == this || 
                HITECH_PICC32_COMP == this || HITECH_PICC32_LINK == this || 
                HITECH_PICC_COMP == this || HITECH_PICC_LINK == this); 
    }
    /**
     * Compares the configuration object ID and the suite-derived toolchain ID, both
     * case-sensitively, and returns the first match or null. For example, ("HI-TECH-COMP",
     * "hi-tech-picc18") skips HITECH_PICC_COMP and HITECH_DSPICC_COMP and returns
     * HITECH_PICC18_COMP. The pair ("", "") returns C16, the first node with neither value.
     */
    public static MP8LanguageToolNode getLanguageToolNode(String configID, String langID) {
        for(MP8LanguageToolNode t:MP8LanguageToolNode.values()) {
            if(t.configObjID().equals(configID) && t.toolchainID().equals(langID))
                return t;
        }
        return null;
    }
}
