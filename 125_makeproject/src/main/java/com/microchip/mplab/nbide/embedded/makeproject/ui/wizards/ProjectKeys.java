/*
 * Names each key of a sectioned project file and ties it to the Section whose heading it sits
 * under. A caller gets the key text through key() and the block to look in through parent().
 * Constants are grouped by section, in the order the sections' comments give. Some key texts are
 * literal names. Others are patterns with a three-digit run or a {0} slot, so one constant stands
 * for a family of keys rather than one.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.wizards;

public enum ProjectKeys {
    // basic project parameters
    HEADER_MAGICCOOKIE  ("magic_cookie"                 , Section.HEADER),
    HEADER_FILEVERSION  ("file_version"                 , Section.HEADER),
    HEADER_DEVICE       ("device"                       , Section.HEADER),
    // path info
    PATH_BUILDDIR       ("BuildDirPolicy"               , Section.PATHINFO),
    PATH_DIRBIN         ("dir_bin"                      , Section.PATHINFO),
    PATH_DIRTMP         ("dir_tmp"                      , Section.PATHINFO),
    PATH_DIRSIN         ("dir_sin"                      , Section.PATHINFO),
    PATH_DIRINC         ("dir_inc"                      , Section.PATHINFO),
    PATH_DIRLIB         ("dir_lib"                      , Section.PATHINFO),
    // categories -- filter strings
    CATFILTER_SRC       ("filter_src"                   , Section.CATFILTERS),
    CATFILTER_INC       ("filter_inc"                   , Section.CATFILTERS),
    CATFILTER_OBJ       ("filter_obj"                   , Section.CATFILTERS),
    CATFILTER_LIB       ("filter_lib"                   , Section.CATFILTERS),
    CATFILTER_LKR       ("filter_lkr"                   , Section.CATFILTERS),
    // categories -- sub folders
    CATFOLDER_SRC       ("subfolder_src"                , Section.CATSUBFOLDERS),
    CATFOLDER_INC       ("subfolder_inc"                , Section.CATSUBFOLDERS),
    CATFOLDER_OBJ       ("subfolder_obj"                , Section.CATSUBFOLDERS),
    CATFOLDER_LIB       ("subfolder_lib"                , Section.CATSUBFOLDERS),
    CATFOLDER_LKR       ("subfolder_lkr"                , Section.CATSUBFOLDERS),
    // enumerations
    FILESUB_FILE        ("file_[0-9]{3}"                , Section.FILESUBFOLDERS),
    /**
     * FILESUB_FILE and these three share the key pattern file_[0-9]{3}. Read as a regular
     * expression, it matches exactly three digits, as in file_042. The key text alone cannot tell
     * these four apart, so parent() must be checked as well.
     */
    GENFILE_FILE        ("file_[0-9]{3}"                , Section.GENERATEDFILES),
    OTHERFILE_FILE      ("file_[0-9]{3}"                , Section.OTHERFILES),
    FILEINFO_NAME       ("file_[0-9]{3}"                , Section.FILEINFO),
    // tool settings
    TOOLSETTINGS_BUILD  ("TS{0}"                        , Section.TOOLSETTINGS),
    /**
     * Tool settings keys build on TS{0}. This one appends _alt, and the next two insert a
     * three-digit run, with or without _alt. So TOOLSETTINGS_FILE and TOOLSETTINGS_FILEALT differ
     * only by that suffix.
     */
    TOOLSETTINGS_ALTERNATE("TS{0}_alt"                  , Section.TOOLSETTINGS),
    TOOLSETTINGS_FILE   ("TS{0}[0-9]{3}"                , Section.TOOLSETTINGS),
    TOOLSETTINGS_FILEALT("TS{0}[0-9]{3}_alt"            , Section.TOOLSETTINGS),
    // trace config
    INSTTRACE_ENABLE    ("Enable"                       , Section.INSTRUMENTEDTRACE),
    INSTTRACE_TRANSPORT ("Transport"                    , Section.INSTRUMENTEDTRACE),
    INSTTRACE_FORMAT    ("Format"                       , Section.INSTRUMENTEDTRACE),
    // vault files
    VAULT_GUID          ("vault"                        , Section.VAULT),
    /**
     * Unlike the literal VAULT_GUID key, this key is only a three-digit run with no prefix, such
     * as 007.
     */
    VAULT_ENUM          ("[0-9]{3}"                     , Section.VAULT),
    // custom build
    CUSTOMBUILD_PREBUILD ("Pre-Build"                   , Section.CUSTOMBUILD),
    CUSTOMBUILD_POSTBUILD("Post-Build"                  , Section.CUSTOMBUILD),
    // tools lock
    TOOLLOCKING_LOCKED  ("NameToolsAreLocked"           , Section.TOOLLOCKING),
    /**
     * Pattern key with a {0} slot, sitting beside the literal TOOLLOCKING_LOCKED key in the same
     * section.
     */
    TOOLLOCKING_GUID    ("T{0}"                         , Section.TOOLLOCKING),
    // suite info
    SUITE_GUID          ("suite_guid"                   , Section.SUITEINFO),
    SUITE_STATE         ("suite_state"                  , Section.SUITEINFO);
    
    /**
     * Key text exactly as given in the constant, whether literal or pattern.
     */
    private final String key;
    /**
     * Section the key belongs to. Every declared constant passes one, so it is never null.
     */
    private final Section parent;
    
    private ProjectKeys(String key, Section parent) {
        this.key = key;
        this.parent = parent;
    }
    
    public String key() {
        return this.key;
    }
    
    /**
     * Pairing this with parent().heading() gives the bracketed block the key belongs in.
     */
    public Section parent() {
        return this.parent;
    }
}
