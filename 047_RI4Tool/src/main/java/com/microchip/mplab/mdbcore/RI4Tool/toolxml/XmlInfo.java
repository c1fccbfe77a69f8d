/*
 * Maps a tool type to the namespace prefix and file name of its tool XML inside a tool pack.
 * Several types share one description: snap and pkob4 use "pk4" and "pk4.pk4", and atmelIce, edbg,
 * medbg, nedbg and powerDebugger use "icd4" and "icd4.icd4".
 */
package com.microchip.mplab.mdbcore.RI4Tool.toolxml;

public class XmlInfo {
    
    private final ToolType  tType;

    public enum ToolType { pk4, icd4, icd5, ice4, pkob4, atmelIce, edbg, medbg, nedbg, powerDebugger, snap,
                            pk5, pm5pa, pkbasic  }

    public XmlInfo( final ToolType type) {
        this.tType    = type;
    }
    
    public String getToolXMLNameSpace( ) {
        // Every current ToolType has a case here, so the trailing empty string is reached only by
        // a constant added without one.
        switch ( this.tType ) {
            case ice4:
                return("ri4");

            case pkob4:
            case pk4:
            case snap:
                return("pk4");

            case icd4:
            case atmelIce:
            case edbg:
            case medbg:
            case nedbg:
            case powerDebugger:
                return("icd4");
                
            case icd5:
                return("icd5");

            case pk5:
                return("pk5");
                
            case pm5pa:
                return("pm5pa");
                
            case pkbasic:
                return("pkbasic");
        }
        return("");
    }
    
    public String getToolXMLFileName( ) {
        // Each file name is the prefix repeated around a dot, except ice4, whose prefix is "ri4"
        // but whose file is "ice4.ice4".
        switch ( this.tType ) {
            case ice4:
                return("ice4.ice4");

            case pkob4:
            case pk4:
            case snap:
                return("pk4.pk4");

            case icd4:
            case atmelIce:
            case edbg:
            case medbg:
            case nedbg:
            case powerDebugger:
                return("icd4.icd4");
                
            case icd5:
                return("icd5.icd5");

            case pk5:
                return("pk5.pk5");
                
            case pm5pa:
                return("pm5pa.pm5pa");
                
            case pkbasic:
                return("pkbasic.pkbasic");
        }
        return("");
    }


    /**
     * Base of every namespace URI; the parser appends the tool prefix to it.
     */
    public static final String getCrownkingNamespace( ) {
        return("http://crownking/");
    }
    
}
