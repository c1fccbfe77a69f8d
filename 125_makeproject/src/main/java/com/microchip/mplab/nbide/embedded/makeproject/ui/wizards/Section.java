/*
 * Holds the bracketed heading line for each block of the sectioned project file, returned
 * unchanged by heading(). ProjectKeys constants point at these to say which block a key lives in.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

public enum Section {
    PATHINFO            ("[PATH_INFO]"              ),
    HEADER              ("[HEADER]"                 ),
    CATFILTERS          ("[CAT_FILTERS]"            ),
    CATSUBFOLDERS       ("[CAT_SUBFOLDERS]"         ),
    FILESUBFOLDERS      ("[FILE_SUBFOLDERS]"        ),
    GENERATEDFILES      ("[GENERATED_FILES]"        ),
    OTHERFILES          ("[OTHER_FILES]"            ),
    FILEINFO            ("[FILE_INFO]"              ),
    SUITEINFO           ("[SUITE_INFO]"             ),
    TOOLSETTINGS        ("[TOOL_SETTINGS]"          ),
    /**
     * No ProjectKeys constant names ACTIVEFILESETTINGS as its parent.
     */
    ACTIVEFILESETTINGS  ("[ACTIVE_FILE_SETTINGS]"   ),
    INSTRUMENTEDTRACE   ("[INSTRUMENTED_TRACE]"     ),
    VAULT               ("[VAULT]"                  ),
    CUSTOMBUILD         ("[CUSTOM_BUILD]"           ),
    TOOLLOCKING         ("[TOOL_LOCKING]"           );
    
    /**
     * Includes the square brackets, so it reads as the whole heading line.
     */
    private final String heading;
    
    Section(String heading) {
        this.heading = heading;
    }
    
    public String heading(){
        return this.heading;
    }

    
}
