/*
 * Names each bracketed section heading of a legacy MPLAB 8 project file and, in the nested MCPKey,
 * each key allowed in a section, paired with that section. Some keys are literal names, others
 * regular expressions, and the tool-settings and tool-locking keys are MessageFormat templates as
 * well. A key is therefore meaningful only together with its parent() section.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

/**
 * This class represents the sections defined in a legacy MPLAB 8 project file.
 *
 */
public enum MCPSection {

    PATHINFO("[PATH_INFO]"),
    HEADER("[HEADER]"),
    CATFILTERS("[CAT_FILTERS]"),
    CATSUBFOLDERS("[CAT_SUBFOLDERS]"),
    FILESUBFOLDERS("[FILE_SUBFOLDERS]"),
    GENERATEDFILES("[GENERATED_FILES]"),
    OTHERFILES("[OTHER_FILES]"),
    FILEINFO("[FILE_INFO]"),
    SUITEINFO("[SUITE_INFO]"),
    TOOLSETTINGS("[TOOL_SETTINGS]"),
    ACTIVEFILESETTINGS("[ACTIVE_FILE_SETTINGS]"),
    INSTRUMENTEDTRACE("[INSTRUMENTED_TRACE]"),
    VAULT("[VAULT]"),
    CUSTOMBUILD("[CUSTOM_BUILD]"),
    TOOLLOCKING("[TOOL_LOCKING]");

    /**
     * Includes the square brackets as they appear in the file.
     */
    private final String heading;

    private MCPSection(String heading) {
        this.heading = heading;
    }

    public String heading() {
        return heading;
    }

    /**
     * MCPProject keys and legal sections for those keys
     */
    public enum MCPKey {

        /**
         * One key text can recur under several sections, e.g. file_[0-9]{3} under FILESUBFOLDERS,
         * GENERATEDFILES, OTHERFILES and FILEINFO, so key and parent must be checked together.
         */
        HEADER_MAGICCOOKIE("magic_cookie", HEADER),
        HEADER_FILEVERSION("file_version", HEADER),
        HEADER_DEVICE("device", HEADER),
        PATH_BUILDDIR("BuildDirPolicy", PATHINFO),
        PATH_DIRBIN("dir_bin", PATHINFO),
        PATH_DIRTMP("dir_tmp", PATHINFO),
        PATH_DIRSIN("dir_sin", PATHINFO),
        PATH_DIRINC("dir_inc", PATHINFO),
        PATH_DIRLIB("dir_lib", PATHINFO),
        CATFILTER_SRC("filter_src", CATFILTERS),
        CATFILTER_INC("filter_inc", CATFILTERS),
        CATFILTER_OBJ("filter_obj", CATFILTERS),
        CATFILTER_LIB("filter_lib", CATFILTERS),
        CATFILTER_LKR("filter_lkr", CATFILTERS),
        CATFOLDER_SRC("subfolder_src", CATSUBFOLDERS),
        CATFOLDER_INC("subfolder_inc", CATSUBFOLDERS),
        CATFOLDER_OBJ("subfolder_obj", CATSUBFOLDERS),
        CATFOLDER_LIB("subfolder_lib", CATSUBFOLDERS),
        CATFOLDER_LKR("subfolder_lkr", CATSUBFOLDERS),
        /**
         * Regular expression for three-digit numbered entries: as a whole-string match, file_007
         * matches while file_7 and file_0007 do not.
         */
        FILESUB_FILE("file_[0-9]{3}", FILESUBFOLDERS),
        GENFILE_FILE("file_[0-9]{3}", GENERATEDFILES),
        OTHERFILE_FILE("file_[0-9]{3}", OTHERFILES),
        FILEINFO_NAME("file_[0-9]{3}", FILEINFO),
        /**
         * {0} is a MessageFormat placeholder that must be filled with a tool identifier before the
         * key is used as a pattern. For example, TS{0}[0-9]{3} with the identifier filled in
         * matches that tool's per-file entry.
         */
        TOOLSETTINGS_BUILD("TS{0}", TOOLSETTINGS),
        TOOLSETTINGS_ALTERNATE("TS{0}_alt", TOOLSETTINGS),
        TOOLSETTINGS_FILE("TS{0}[0-9]{3}", TOOLSETTINGS),
        TOOLSETTINGS_FILEALT("TS{0}[0-9]{3}_alt", TOOLSETTINGS),
        /**
         * Unlike the other per-file tool keys, this one belongs to ACTIVEFILESETTINGS, not
         * TOOLSETTINGS.
         */
        TOOLSETTINGS_FILEACTIVE("TS{0}[0-9]{3}_active", ACTIVEFILESETTINGS),
        INSTTRACE_ENABLE("enable", INSTRUMENTEDTRACE),
        INSTTRACE_TRANSPORT("transport", INSTRUMENTEDTRACE),
        INSTTRACE_FORMAT("format", INSTRUMENTEDTRACE),
        VAULT_GUID("vault", VAULT),
        /**
         * Bare three-digit pattern, e.g. 012, for numbered vault entries.
         */
        VAULT_ENUM("[0-9]{3}", VAULT),
        CUSTOMBUILD_PREBUILD_ENABLED("pre-buildenabled", CUSTOMBUILD),
        CUSTOMBUILD_PREBUILD("pre-build", CUSTOMBUILD),
        CUSTOMBUILD_POSTBUILD_ENABLED("post-buildenabled", CUSTOMBUILD),
        CUSTOMBUILD_POSTBUILD("post-build", CUSTOMBUILD),
        TOOLLOCKING_LOCKED("NameToolsAreLocked", TOOLLOCKING),
        /**
         * Like the TS keys, this is a {0} template to be formatted before use.
         */
        TOOLLOCKING_GUID("T{0}", TOOLLOCKING),
        SUITE_GUID("suite_guid", SUITEINFO),
        SUITE_STATE("suite_state", SUITEINFO);
        private final String key;
        private final MCPSection parent;

        private MCPKey(String key, MCPSection parent) {
            this.key = key;
            this.parent = parent;
        }

        public String key() {
            return key;
        }

        public MCPSection parent() {
            return parent;
        }
    }
}
