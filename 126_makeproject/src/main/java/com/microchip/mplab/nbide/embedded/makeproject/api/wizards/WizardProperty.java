package com.microchip.mplab.nbide.embedded.makeproject.api.wizards;

/**
 * The properties the new-project wizard panels put into the WizardDescriptor and the iterator
 * reads back when it creates the project; key() is the property name.
 */
public enum WizardProperty {
    /**
     * The keys, not the constant names, are what the descriptor stores; a panel and the iterator
     * agree only while the key stays the same.
     */
    APPLICATION_TYPE("applicationType"),
    PROJECT_DIR("projdir"),
    PROJECT_NAME("name"),
    PROJECT_FILENAME("projectFilename"),
    PROJECT_ENCODING("projectEncoding"),
    PROJECT_PARSER("projectParser"),
    MAKE_FILENAME("makefilename"),
    MAIN_CLASS("mainClass"),
    SOURCE_ROOT("sourceRoot"),
    SIMPLE_MODE("simpleMode"),
    HOST_PROJECT_DIR("hostProjectDir"),
    SOURCE_PROJECT_DIR("sourceProjectDir"),
    OVERWRITE_EXISTING_PROJECT("overwriteExistingProject"),
    DELETE_SOURCES("deleteSources"),
    COPY_FILES("copyFiles"),
    LAST_PROJECT_FOLDER_LOCATION("lastProjectFolderLocation"),
    DEVICE("device"),
    DEVICE_HEADER_PRESENT("deviceHeaderPresent"),
    HEADER("header"),
    PLUGINBOARD("pluginBoard"),
    PLUGIN_BOARD_PRESENT("pluginBoardPresent"),
    PLATFORM_TOOL_META_ID("platformToolMetaID"),
    PLATFORM_TOOL_SERIAL("platformToolSerial"),
    LANGUAGE_TOOL_META_ID("languageToolMetaID"),
    LANGUAGE_TOOLCHAIN_DIR("languageToolchainDir"),
    LANGUAGE_TOOL_VERSION("languageToolVersion"),
    USERMAKEFILE_BUILD_COMMAND("userMakefileBuildCommand"),
    USERMAKEFILE_DEBUG_BUILD_COMMAND("userMakefileDebugBuildCommand"),
    USERMAKEFILE_CLEAN_COMMAND("userMakefileCleanCommand"),
    USERMAKEFILE_IMAGE_NAME("userMakefileImageName"),
    USERMAKEFILE_DEBUG_IMAGE_NAME("userMakefileDebugImageName"),
    USERMAKEFILE_WORKING_DIRECTORY("userMakefileWorkingDirectory"),
    USERMAKEFILE_INCLUDE_PATHS("userMakefileIncludePaths"),
    USERMAKEFILE_MACROS("userMakefileMacros"),
    /** The image the wizard shows beside its panels (the platform's own property name). */
    WIZARD_PANEL_IMAGE("WizardPanel_image");

    private final String key;

    private WizardProperty(String key) {
        this.key = key;
    }

    /**
     * Use key(), not name(): PROJECT_DIR.key() is "projdir", while its name() is "PROJECT_DIR".
     */
    public String key() {
        return key;
    }
}
