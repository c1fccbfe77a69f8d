/*
 * Names the IAR option names whose states hold C, assembler and linker search paths; they are
 * matched by substring.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar;

public enum IARProjectToken{
    C_SEARCH_PATHS("CCIncludePath"),
    ASM_SEARCH_PATHS("AUserInclude"), //case sensitive
    LKR_SEARCH_PATHS("XInclude");

    private final String token;

    IARProjectToken(String token){
        this.token = token;
    }
    
    public String token(){
        return token;
    }
}
