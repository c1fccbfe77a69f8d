/*
 * Ties each kind of legacy project entry to its lookup keys: the path key in the path-info
 * section, the category subfolder key, the folder name and the category filter key, matching the
 * key texts of MCPSection.MCPKey.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

/**
 * Enumerates project tokens found in the legacy project format
 */
public enum LegacyProjectToken {

    /**
     * An empty string marks a key this kind lacks; ARCHIVER and CHAIN have none, and COMPILER and
     * HEADER share dir_inc as their search path.
     */
    COMPILER("dir_inc", "subfolder_src", "SourceFiles", "filter_src"),
    LINKER("dir_lib", "subfolder_lib", "LibraryFiles", "filter_lib"),
    HEADER("dir_inc", "subfolder_inc", "HeaderFiles", "filter_inc"),
    ASSEMBLER("dir_sin", "", "", ""),
    ARCHIVER("", "", "", ""),
    OTHER("", "", "OtherFiles", ""),
    OBJECT("", "subfolder_obj", "ObjectFiles", "filter_obj"),
    LINKERSCRIPT("dir_lkr", "subfolder_lkr", "LinkerScript", "filter_lkr"),
    CHAIN("", "", "", "");

    private final String searchPath;
    private final String subfolder;
    private final String folderName;
    private final String filter;

    private LegacyProjectToken(String searchPath, String subfolder, String folderName, String filter) {
        this.searchPath = searchPath;
        this.subfolder = subfolder;
        this.folderName = folderName;
        this.filter = filter;
    }

    public String searchPath() {
        return searchPath;
    }

    public String subfolder() {
        return subfolder;
    }

    public String folderName() {
        return folderName;
    }

    public String filter() {
        return filter;
    }
}
