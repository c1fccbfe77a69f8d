package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

/**
 * One build configuration of an embedded project: its device, header and plug-in board, its
 * debug/programming tool, its compiler toolchain, and what it builds (an application, a library
 * or a prebuilt image).
 */
public class MakeConfiguration extends Configuration {

    /**
     * Built by the user's own makefile.
     */
    public static final int TYPE_MAKEFILE = 0;
    /**
     * No constant has the value 1; isUserMakefileConfiguration also accepts 9.
     */
    public static final int TYPE_APPLICATION = 2;
    public static final int TYPE_LIBRARY = 3;
    /**
     * Loads a prebuilt image.
     */
    public static final int TYPE_FROMIMAGE = 4;

    /**
     * The type checks below compare this holder's value with the TYPE_ constants.
     */
    private final IntConfiguration configurationType;
    private final StringConfiguration device = new StringConfiguration(null, "");
    private final HeaderConfiguration header = new HeaderConfiguration(null, "");
    private final PluginBoardConfiguration pluginBoard = new PluginBoardConfiguration();
    private PlatformToolConfiguration platformTool = new PlatformToolConfiguration();
    private PlatformToolSNConfiguration platformToolSN = new PlatformToolSNConfiguration();
    private final LanguageToolchainConfiguration languageToolchain = new LanguageToolchainConfiguration();
    private MakeCustomizationConfiguration makeCustomization = new MakeCustomizationConfiguration();
    private final StringConfiguration prebuiltImage = new StringConfiguration(null, "");
    private LoadingConfiguration loading = new LoadingConfiguration();
    private LinkerConfiguration linkerConfiguration = new LinkerConfiguration();
    private final BooleanConfiguration dependencyChecking = new BooleanConfiguration(null, true);
    private final MakefileConfiguration makefileConfiguration = new MakefileConfiguration(this);
    /**
     * Must follow makefileConfiguration: field initializers run in order, and these two take its
     * build command and output as their defaults.
     */
    private final StringConfiguration debugBuildCommand = new StringConfiguration(makefileConfiguration.getBuildCommand(), "");
    private final StringConfiguration debugImageName = new StringConfiguration(makefileConfiguration.getOutput(), "");
    private final StringConfiguration userIncludedPaths = new StringConfiguration(null, "");
    private final StringConfiguration userMacros = new StringConfiguration(null, "");
    private final DevelopmentHostConfiguration developmentHost = new DevelopmentHostConfiguration();
    private final PlatformInfo platformInfo = new PlatformInfo();

    public MakeConfiguration(String baseDir, String name, int configurationType) {
        super(baseDir, name);
        this.configurationType = new IntConfiguration(null, configurationType);
    }

    public IntConfiguration getConfigurationType() {
        return configurationType;
    }

    public boolean isApplicationConfiguration() {
        return configurationType.getValue() == TYPE_APPLICATION;
    }

    public boolean isLibraryConfiguration() {
        return configurationType.getValue() == TYPE_LIBRARY;
    }

    /**
     * A library configuration is built by the archiver.
     */
    public boolean isArchiverConfiguration() {
        return isLibraryConfiguration();
    }

    /**
     * Application and library configurations compile their sources.
     */
    public boolean isCompileConfiguration() {
        return isApplicationConfiguration() || isLibraryConfiguration();
    }

    /**
     * Only an application is linked.
     */
    public boolean isLinkerConfiguration() {
        return isApplicationConfiguration();
    }

    public boolean isMakefileConfiguration() {
        return configurationType.getValue() == TYPE_MAKEFILE;
    }

    /**
     * A configuration built by the user's own makefile (type 9 as the user-makefile wizard makes it).
     */
    public boolean isUserMakefileConfiguration() {
        return isMakefileConfiguration() || configurationType.getValue() == 9;
    }

    /**
     * Whether this is a subordinate core's configuration of a multi-core project; this model
     * holds single-core configurations only.
     */
    public boolean isInferior() {
        return false;
    }

    /**
     * Recounts the languages of the book's files for this configuration. The model keeps no
     * per-language counts (the makefile writer asks each item for its tool), so nothing changes.
     */
    public void reCountLanguages(MakeConfigurationBook book) {
    }

    /**
     * A copy under the same name: the same device, tools, toolchain, build settings, libraries and
     * a clone of each auxiliary object.
     */
    @Override
    public Configuration copy() {
        // The type goes to the constructor because its holder is final.
        MakeConfiguration copy = new MakeConfiguration(getBaseDir(), getName(), configurationType.getValue());
        copy.device.setValue(device.getValue());
        copy.header.setValue(header.getValue());
        copy.pluginBoard.setValue(pluginBoard.getValue());
        // Replaceable parts are cloned into new objects; final holders instead get their values
        // set on the copy's own objects.
        copy.platformTool = platformTool.clone();
        copy.platformToolSN = platformToolSN.clone();
        copy.languageToolchain.setMetaID(languageToolchain.getMetaID().clone());
        copy.languageToolchain.setDir(languageToolchain.getDir().clone());
        copy.languageToolchain.setVersion(languageToolchain.getVersion().clone());
        copy.makeCustomization = makeCustomization.clone();
        copy.prebuiltImage.setValue(prebuiltImage.getValue());
        copy.loading = loading.clone();
        // Of the linker settings, only the library list is carried over.
        copy.linkerConfiguration.getLibrariesConfiguration().setValue(linkerConfiguration.getLibrariesConfiguration().clone().getValue());
        copy.dependencyChecking.setValue(dependencyChecking.getValue());
        copy.getBuildCommand().setValue(getBuildCommand().getValue());
        copy.getCleanCommand().setValue(getCleanCommand().getValue());
        copy.getWorkingDirectory().setValue(getWorkingDirectory().getValue());
        copy.getImageName().setValue(getImageName().getValue());
        copy.debugBuildCommand.setValue(debugBuildCommand.getValue());
        copy.debugImageName.setValue(debugImageName.getValue());
        copy.userIncludedPaths.setValue(userIncludedPaths.getValue());
        copy.userMacros.setValue(userMacros.getValue());
        copy.setCloneOf(this);
        for (ConfigurationAuxObject aux : getAuxObjects()) {
            // Each aux object is cloned against the copy, so the clone is tied to the copy and not
            // to this configuration.
            copy.addAuxObject(aux.clone(copy));
        }
        return copy;
    }

    /**
     * An option set just made for this configuration (no properties yet) starts from its
     * grammar's defaults, as one read from configurations.xml does; it is not marked changed.
     */
    public void initializeOptionConfigurationObject(OptionConfiguration optionConf) {
        // A set that already holds properties, or one without a grammar, is left as it is.
        if (optionConf.getProperties().isEmpty() && optionConf.getSignature() != null) {
            optionConf.initialize(null, this);
            optionConf.clearChanged();
        }
    }

    /**
     * The packaging of the configuration's built image.
     */
    public PackagingConfiguration getPackagingConfiguration() {
        // A new object on each call.
        return new PackagingConfiguration(this);
    }

    public boolean isPrebuiltImageConfiguration() {
        return configurationType.getValue() == TYPE_FROMIMAGE;
    }

    /**
     * The target device name.
     */
    public StringConfiguration getDevice() {
        return device;
    }

    public HeaderConfiguration getHeader() {
        return header;
    }

    public PluginBoardConfiguration getPluginBoard() {
        return pluginBoard;
    }

    public PlatformToolConfiguration getPlatformTool() {
        return platformTool;
    }

    public void setPlatformTool(PlatformToolConfiguration platformTool) {
        this.platformTool = platformTool;
    }

    public PlatformToolSNConfiguration getPlatformToolSN() {
        return platformToolSN;
    }

    public void setPlatformToolSN(PlatformToolSNConfiguration platformToolSN) {
        this.platformToolSN = platformToolSN;
    }

    public LanguageToolchainConfiguration getLanguageToolchain() {
        return languageToolchain;
    }

    public MakeCustomizationConfiguration getMakeCustomizationConfiguration() {
        return makeCustomization;
    }

    /**
     * The images loaded with this configuration's own.
     */
    public LoadingConfiguration getLoading() {
        return loading;
    }

    public void setLoading(LoadingConfiguration loading) {
        this.loading = loading;
    }

    public LinkerConfiguration getLinkerConfiguration() {
        return linkerConfiguration;
    }

    /**
     * Whether this configuration's image is linked with a library of the item's path.
     */
    public boolean isLibraryItemUsed(LibraryItem item) {
        return hasPath(linkerConfiguration.getLibrariesConfiguration(), item);
    }

    /**
     * Whether this configuration loads an image of the item's path with its own.
     */
    public boolean isLoadableItemUsed(LoadableItem item) {
        return hasPath(loading.getExtraLoadables(), item);
    }

    private static boolean hasPath(VectorConfiguration<? extends AbstractItem> items, AbstractItem item) {
        // Items match on their path strings only.
        return items.getValue().stream().anyMatch(i -> i.getPath().equals(item.getPath()));
    }

    /**
     * Whether the makefile includes the dependency files the compiles write.
     */
    public BooleanConfiguration getDependencyChecking() {
        return dependencyChecking;
    }

    public DevelopmentHostConfiguration getDevelopmentHost() {
        return developmentHost;
    }

    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    /**
     * The settings of a configuration built by the user's own makefile.
     */
    public MakefileConfiguration getMakefileConfiguration() {
        return makefileConfiguration;
    }

    /**
     * The folder a user-makefile configuration's commands run in.
     */
    public StringConfiguration getWorkingDirectory() {
        return makefileConfiguration.getBuildCommandWorkingDir();
    }

    public StringConfiguration getBuildCommand() {
        return makefileConfiguration.getBuildCommand();
    }

    /**
     * The command of a debug build: the build command until set.
     */
    public StringConfiguration getDebugBuildCommand() {
        return debugBuildCommand;
    }

    public StringConfiguration getCleanCommand() {
        return makefileConfiguration.getCleanCommand();
    }

    /**
     * The image the user's makefile builds.
     */
    public StringConfiguration getImageName() {
        return makefileConfiguration.getOutput();
    }

    /**
     * The include paths a user-makefile configuration's sources are read with.
     */
    public StringConfiguration getUserIncludedPaths() {
        return userIncludedPaths;
    }

    /**
     * The macros a user-makefile configuration's sources are read with.
     */
    public StringConfiguration getUserMacros() {
        return userMacros;
    }

    /**
     * The image of a debug build: the image until set.
     */
    public StringConfiguration getDebugImageName() {
        return debugImageName;
    }

    /**
     * Only an application's image can be merged with other loadable images.
     */
    public boolean canHaveLoadableItem() {
        return isApplicationConfiguration();
    }

    /**
     * The production image merged with the loadables: the image's name with ".unified.hex".
     */
    public String getUnifiedLoadableFilePattern() {
        // Unlike getOutputFilePattern, this is always the production folder and always .hex,
        // whatever the toolchain's suffix; ${CND_CONF} is left for expansion.
        return "dist/${CND_CONF}/production/" + getProjectName() + ".production.unified.hex";
    }

    /**
     * The text with the make macros of this configuration's image (CND_CONF, IMAGE_TYPE,
     * OUTPUT_SUFFIX, DEBUGGABLE_SUFFIX, OBJECTDIR, DISTDIR) resolved for a debug or a production
     * build.
     */
    public String expandMacros(String text, boolean debug) {
        String imageType = debug ? "debug" : "production";
        // Order matters. OBJECTDIR and DISTDIR expand to text that holds ${CND_CONF} and
        // ${IMAGE_TYPE}, which the later replacements resolve. For example, ${DISTDIR} for conf
        // "default" in a debug build becomes dist/default/debug.
        return text.replace("${OBJECTDIR}", "build/${CND_CONF}/${IMAGE_TYPE}")
                .replace("${DISTDIR}", "dist/${CND_CONF}/${IMAGE_TYPE}")
                .replace("${CND_CONF}", getName())
                .replace("${IMAGE_TYPE}", imageType)
                .replace("${OUTPUT_SUFFIX}", getOutputFilenameSuffix(debug))
                .replace("${DEBUGGABLE_SUFFIX}", getDebuggableFilenameSuffix(debug));
    }

    /**
     * The value of an option of one of the configuration's option sets (e.g. "GenericLinker"),
     * or null when the set or the option is not there.
     */
    public String readOptionValue(MakeConfigurationBook book, MakeConfiguration conf, String optionSetId, String optionName) {
        // Reads from conf, which need not be this configuration.
        ConfigurationAuxObject aux = conf.getAuxObject(optionSetId);
        // Also null when the object under that id is not a PropertiesConfiguration.
        if (aux instanceof PropertiesConfiguration) {
            return ((PropertiesConfiguration) aux).getProperties().getProperty(optionName);
        }
        return null;
    }

    /**
     * How the configuration's image is run: in the project folder.
     */
    public com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile getProfile() {
        return new com.microchip.mplab.nbide.embedded.makeproject.api.runprofiles.RunProfile(getBaseDir());
    }

    /**
     * The image a prebuilt configuration loads.
     */
    public StringConfiguration getPrebuiltImage() {
        return prebuiltImage;
    }

    /**
     * The suffix of the built image: the toolchain description's build gives it (its debuggable
     * extension for a debug image, its output extension else); without one "elf" for a debug or
     * production application, "a" for a library.
     */
    public String getOutputFilenameSuffix(boolean debug) {
        com.microchip.crownking.mplabinfo.Build build = getDescribedBuild();
        if (build != null) {
            return debug ? build.getDebuggableFilenameSuffix() : build.getOutputFilenameSuffix();
        }
        // With no described build, a library gets "a" for both debug and production.
        if (isLibraryConfiguration()) {
            return "a";
        }
        return debug ? "elf" : "hex";
    }

    /**
     * The suffix of the image the debugger reads (the description's debuggable extension).
     */
    public String getDebuggableFilenameSuffix(boolean debug) {
        com.microchip.crownking.mplabinfo.Build build = getDescribedBuild();
        if (build != null) {
            return build.getDebuggableFilenameSuffix();
        }
        return isLibraryConfiguration() ? "a" : "elf";
    }

    private com.microchip.crownking.mplabinfo.Build getDescribedBuild() {
        com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta meta = getLanguageToolchain().getToolchainMeta();
        com.microchip.crownking.mplabinfo.MakefileWriterXML writer = meta == null ? null : meta.getMakefileWriterInfo();
        if (writer == null) {
            return null;
        }
        // A library takes the library build; every other type takes the application build.
        return isLibraryConfiguration() ? writer.getLibraryBuild() : writer.getApplicationBuild();
    }

    /**
     * The project folder's name, which names the image.
     */
    public String getProjectName() {
        // Backslashes become slashes and trailing slashes are dropped, so "C:\work\Blink\" gives
        // "Blink".
        String dir = getBaseDir().replace('\\', '/');
        while (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return dir.substring(dir.lastIndexOf('/') + 1);
    }

    /**
     * The final image in make's terms, relative to the project folder: the prebuilt image itself,
     * else dist/&lt;conf&gt;/&lt;image type&gt;/&lt;project&gt;.${IMAGE_TYPE}.${OUTPUT_SUFFIX}.
     */
    public String getOutputFilePattern() {
        if (isPrebuiltImageConfiguration()) {
            // The prebuilt path is returned as stored.
            return getPrebuiltImage().getValue();
        }
        // For example, project Blink expanded for conf "default", production, with suffix hex
        // gives dist/default/production/Blink.production.hex.
        return "dist/${CND_CONF}/${IMAGE_TYPE}/" + getProjectName() + ".${IMAGE_TYPE}.${OUTPUT_SUFFIX}";
    }
}
