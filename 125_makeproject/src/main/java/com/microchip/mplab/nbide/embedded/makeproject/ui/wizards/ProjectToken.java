/*
 * Bundles, for each kind of project member, the search path key, sub folder key, logical folder
 * name and filter key, returned unchanged by four accessors. An empty string marks a slot the kind
 * has no value for, as ASSEMBLER has only a search path.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

public enum ProjectToken {
    // Each token holds the legacy project's search path key, sub folder key, logical folder
    // name and filter key for one kind of project member.
    COMPILER            ("dir_inc"      , "subfolder_src"   , "SourceFiles"     , "filter_src"),
    /**
     * These key strings match key texts in ProjectKeys, such as dir_lib and filter_lib.
     */
    LINKER              ("dir_lib"      , "subfolder_lib"   , "LibraryFiles"    , "filter_lib"),
    /**
     * HEADER shares the dir_inc search path with COMPILER.
     */
    HEADER              ("dir_inc"      , "subfolder_inc"   , "HeaderFiles"     , "filter_inc"),  
    ASSEMBLER           ("dir_sin"      , ""                , ""                , ""),
    /**
     * LIBRARY and CHAIN carry empty strings in all four slots.
     */
    LIBRARY             (""             , ""                , ""                , ""),
    /**
     * OTHER has only a folder name, with no search path, sub folder or filter key.
     */
    OTHER               (""             , ""                , "OtherFiles"      , ""),  
    OBJECT              (""             , "subfolder_obj"   , "ObjectFiles"     , "filter_obj"),
    LINKERSCRIPT        ("dir_lkr"      , "subfolder_lkr"   , "LinkerScript"    , "filter_lkr"),
    CHAIN               (""             , ""                , ""                , "");
    
    private final String searchPath;
    private final String subfolder;
    private final String folderName;
    private final String filter;
    
    ProjectToken(String searchPath, String subfolder, String folderName, String filter) {
        this.searchPath = searchPath;
        this.subfolder = subfolder;
        this.folderName = folderName;
        this.filter = filter;
    }
    
    public String searchPath(){
        return this.searchPath;
    }
    
    public String subfolder(){
        return this.subfolder;
    }
    
    public String folderName(){
        return this.folderName;
    }
    
    public String filter(){
        return this.filter;
    }    
}
