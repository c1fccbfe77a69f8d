/*
 * Reads a legacy project file, an INI-like text of bracketed sections and key=value lines, into
 * per-section Properties, builds the list of project files from the file sections, and turns the
 * stored suite and tool option strings into OptionBook settings for a new MakeConfiguration.
 * load() must run first: it parses the text and derives the current language suite and the tools
 * named in the tool settings. constructFileList(), reconcileMissingFiles() and relativizePaths()
 * then shape the file list and the search paths. parseOptions() walks a toolchain's configuration
 * objects and sends each one through getOptions() to suite or node parsing. The sectioned
 * properties, the file list with its number map, and the lazily filled build-step and extension
 * caches are shared by all these steps.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionBook;
import com.microchip.crownking.opt.OptionCategory;
import com.microchip.crownking.opt.OptionGrammarCache;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Folder;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeCustomizationConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.CustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.OptionCustomizerNode;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedFile;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.ConvertedProject;
import com.microchip.mplab.nbide.embedded.makeproject.ui.wizards.HITECHConverter;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;
import org.xml.sax.SAXException;

/**
 * Implements ConvertedProject by handing out its legacy file list. Instances come only from
 * load(), because the constructor is private.
 */
public class ParseLegacyProject implements ConvertedProject {
    /**
     * Looked up at class load; in the code shown its only use is the message thrown by
     * IteratorFromEnumeration.remove().
     */
    private static final ResourceBundle importSummary = ResourceBundle.getBundle("com/microchip/mplab/nbide/embedded/makeproject/ui/wizards/Bundle");
    
    /**
     * The two extensions differ only in the case of the letter, so any test that tells them apart
     * must compare case-sensitively.
     */
    public static final String cppExtension = ".C";
    public static final String cExtension = ".c";
    /**
     * Written by setProjectLibType() each time an output format is chosen; hashCode() includes it
     * but equals() does not compare it.
     */
    private boolean projectConvertedToELF = false;
    /**
     * Kept in step with legacyFilemap by addLegacyFile() and removeLegacyFile();
     * constructFileList() sorts it by numeric file number.
     */
    private final List<LegacyFile> legacyFileList;
    /**
     * Keyed by the three-digit file number string, so a second file with the same number replaces
     * the map entry while the list keeps both.
     */
    private final Map<String, LegacyFile> legacyFilemap;
    /**
     * Holds files moved out of legacyFileList by reconcileMissingFiles();
     * containsFileExtension(String, boolean) can search them too, which is how hasLibs() still
     * sees absent libraries.
     */
    private List<LegacyFile> missingFileList = null;
    private final Properties globalProperties; //key/value pairs found outside of any section
    /**
     * Filled at the end of load() by getLanguageTools(); getOptions() reads it for every tool ID,
     * so it must be set before options are parsed.
     */
    private List<MP8LanguageToolNode> projectLanguageTools = null;
    /**
     * Resolved from the suite GUID in load(); when that GUID matches no known suite it stays null
     * and getOptions() returns null for every suite ID.
     */
    private MP8LanguageSuite currentLanguageSuite = null;
    /**
     * The legacy project file passed to load(); used for getProjectPath(), toString(), equals()
     * and hashCode().
     */
    private File fFile;
    /**
     * Maps a section heading, brackets included, to its key/value pairs; load() stores every key
     * lowercased, so lookups must use lowercase names.
     */
    private final Map<String, Properties> properties;
    /**
     * Must match the whole line: one bracketed run of letters and underscores, such as
     * "[abc_def]". Group 1 keeps the brackets, so section keys carry them too.
     */
    private static final Pattern sectionPattern = Pattern.compile("(\\[[a-zA-Z_]+\\]){1}");
    /**
     * The key is one or more characters that are neither whitespace nor '=', and the value is all
     * that follows the first '='. "a=b=c" gives key "a" and value "b=c"; a line that starts with a
     * space matches nothing and is skipped.
     */
    private static final Pattern keyValuePattern = Pattern.compile("([\\S&&[^=]]+)=(.*)");
    /**
     * Lazy cache for getCustomBuildSteps(); once filled, later property changes no longer reach
     * it.
     */
    private Map<MCPSection.MCPKey, String> customBuildSteps = null;
    
    /**
     * Pairs a macro token of the legacy build-step text with its replacement;
     * getCustomBuildSteps() applies every pair, in declaration order, to the pre-build and
     * post-build commands.
     */
    public static enum CustomBuildMacro {
        // an empty MPLAB X macro means the MPLAB 8 macro is simply removed
        OUTPUT_DIR("$(OutputDir)", ""),
        INTERMEDIATE_DIR("$(IntermediateDir)", ""),
        PROJECT_PATH("$(ProjectPath)", ""),
        PROJECT_DIR("$(ProjectDir)", "${ProjectDir}"),
        PROJECT_NAME("$(ProjectName)", ""),
        TARGET_PATH("$(TargetPath)", "${ImagePath}"),
        TARGET_DIR("$(TargetDir)", "${ImageDir}"),
        TARGET_NAME("$(TargetName)", "${ImageName}"),
        DEVICE("$(Device)", "${Device}");
        private final String macroIn8;
        private final String macroInX;

        private CustomBuildMacro(String macroIn8, String macroInX) {
            this.macroIn8 = macroIn8;
            this.macroInX = macroInX;
        }

        public String macroIn8() {
            return macroIn8;
        }

        public String macroInX() {
            return macroInX;
        }
    }

    /**
     * Returns the internal list itself, not a copy, so files later removed by
     * reconcileMissingFiles() also disappear from what callers hold.
     */
    @Override
    public List<? extends ConvertedFile> getFileList() {
        return legacyFileList;
    }

    /**
     * Chosen by getProjectType() from the suite state text.
     */
    public static enum ProjectType {

        APPLICATION,
        LIBRARY
    }

    /**
     * Result of isValid(); NEED_HITECH_RESAVE is returned directly and so wins over
     * BAD_FILE_VERSION.
     */
    public static enum ProjectCheck {

        OK,
        BAD_FILE_VERSION,
        NEED_HITECH_RESAVE
    }

    /**
     * Token rewrites for map-file options: processCXXStyleOptions() applies them to "-Map"
     * arguments, and parseOptions() searches for the MAPFILE_TARGETBASE replacement in the
     * converted map-file option.
     */
    private static enum ReplaceOptions {

        MAPFILE_BINDIR("$(BINDIR_)", "${DISTDIR}/"),
        MAPFILE_TARGETBASE("$(TARGETBASE)", "${IMAGE_TYPE}");
        private final String original;
        private final String replacement;

        private ReplaceOptions(String original, String replacement) {
            this.original = original;
            this.replacement = replacement;
        }

        public String original() {
            return original;
        }

        public String replacement() {
            return replacement;
        }
    }

    /**
     * Each trace mode carries the value returned by streamingDataMedium(); NATIVE and DISABLED
     * carry the same value, so that value alone does not tell them apart.
     */
    public static enum InstrumentedTraceMode {

        NATIVE(0), SPI(2), PORT(1), DISABLED(0);
        private final int streamingDataMedium;

        private InstrumentedTraceMode(int streamingDataMedium) {
            this.streamingDataMedium = streamingDataMedium;
        }

        public int streamingDataMedium() {
            return streamingDataMedium;
        }
    }

    /**
     * Links a legacy trace transport number (mplab8Medium) to an index within its mode and to the
     * mode itself. getInstrumentedTraceMode() looks entries up by mplab8Medium; 11 and 12 have no
     * entry and so fall back to NATIVE.
     */
    public static enum TraceMedium {

        MACROSDISABLED(0, 0, InstrumentedTraceMode.DISABLED),
        NATIVE(1, 0, InstrumentedTraceMode.NATIVE),

        PORTA(2, 0, InstrumentedTraceMode.PORT),
        PORTBHI(3, 1, InstrumentedTraceMode.PORT),
        PORTC(4, 2, InstrumentedTraceMode.PORT),
        PORTD(5, 3, InstrumentedTraceMode.PORT),
        PORTDHI(6, 4, InstrumentedTraceMode.PORT),
        PORTE(7, 5, InstrumentedTraceMode.PORT),
        PORTF(8, 6, InstrumentedTraceMode.PORT),
        PORTG(9, 7, InstrumentedTraceMode.PORT),
        PORTGHI(10, 8, InstrumentedTraceMode.PORT),
        SPI1(13, 0, InstrumentedTraceMode.SPI),
        SPI2(14, 1, InstrumentedTraceMode.SPI);
        private final int mplab8Medium;
        private final int streamingDataMedium;
        private final InstrumentedTraceMode mode;

        private TraceMedium(int mplab8Medium, int streamingDataMedium, InstrumentedTraceMode mode) {
            this.mplab8Medium = mplab8Medium;
            this.streamingDataMedium = streamingDataMedium;
            this.mode = mode;
        }

        public int mplab8Medium() {
            return mplab8Medium;
        }

        public int streamingDataMedium() {
            return streamingDataMedium;
        }

        public InstrumentedTraceMode mode() {
            return mode;
        }
    }

    /**
     * Reads the pre-build and post-build commands and their enable flags from the custom build
     * section, then rewrites the legacy macros in the two commands. Example: "copy $(TargetPath)
     * $(OutputDir)x" becomes "copy ${ImagePath} x", because OUTPUT_DIR maps to an empty string.
     * The result is cached on first call.
     */
    public Map<MCPSection.MCPKey, String> getCustomBuildSteps() {
        if (customBuildSteps == null) {
            // EnumMap iterates in MCPKey declaration order, not insertion order; keys absent from
            // the file are stored with a null value.
            Map<MCPSection.MCPKey, String> buildSteps = new EnumMap<MCPSection.MCPKey, String>(MCPSection.MCPKey.class);
            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD, this.getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_PREBUILD.key()));
            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD, this.getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD.key()));
            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD_ENABLED, this.getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD_ENABLED.key()));
            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD_ENABLED, this.getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_PREBUILD_ENABLED.key()));
            // Putting a new value for a key that already exists is not a structural change, so
            // updating entries during this iteration is allowed.
            for (Map.Entry<MCPSection.MCPKey, String> e : buildSteps.entrySet()) {
                MCPSection.MCPKey key = e.getKey();
                switch (key) {
                    case CUSTOMBUILD_PREBUILD:
                    case CUSTOMBUILD_POSTBUILD:
                        String val = e.getValue();
                        // A missing command stays null and no macro replacement is attempted.
                        if (val != null) {
                            for (CustomBuildMacro m : CustomBuildMacro.values()) {
                                val = val.replace(m.macroIn8(), m.macroInX());
                                buildSteps.put(key, val);
                            }
                        }
                        break;
                }
            }
            customBuildSteps = buildSteps;
        }
        return customBuildSteps;
    }

    /**
     * Copies the cached build steps into the configuration. An apply flag is true only when its
     * legacy value is exactly "1" and the matching command is non-empty. Example: prebuild "" with
     * enabled "1" gives apply=false, and prebuild "make" with enabled "0" also gives false.
     */
    private void assignBuildSteps(MakeConfiguration conf) {
        MakeCustomizationConfiguration mcc = conf.getMakeCustomizationConfiguration();
        Map<MCPSection.MCPKey, String> buildSteps = getCustomBuildSteps();
        for (Map.Entry<MCPSection.MCPKey, String> e : buildSteps.entrySet()) {
            MCPSection.MCPKey key = e.getKey();
            switch (key) {
                case CUSTOMBUILD_PREBUILD:
                    mcc.setPreBuildStep(e.getValue());
                    break;
                case CUSTOMBUILD_POSTBUILD:
                    mcc.setPostBuildStep(e.getValue());
                    break;
                case CUSTOMBUILD_PREBUILD_ENABLED:
                    String prebuildStep = buildSteps.get(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD);
                    if (prebuildStep == null || prebuildStep.isEmpty()) {
                        mcc.setApplyPreBuildStep(false);
                    } else {
                        boolean b = ("1".equals(e.getValue()));
                        mcc.setApplyPreBuildStep(b);
                    }
                    break;
                case CUSTOMBUILD_POSTBUILD_ENABLED:
                    String postbuildStep = buildSteps.get(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD);
                    if (postbuildStep == null || postbuildStep.isEmpty()) {
                        mcc.setApplyPostBuildStep(false);
                    } else {
                        boolean b = ("1".equals(e.getValue()));
                        mcc.setApplyPostBuildStep(b);
                    }
                    break;
            }
        }
    }

    /**
     * For each configuration object ID of the toolchain, creates an OptionConfiguration and, when
     * an option language exists for it, fills it from the legacy options. IDs without a language
     * are added with default settings. Suite values are captured only when the suite's ID is
     * reached, so tools listed before the suite see a null suite and suite book. A null book from
     * getOptions() ends the walk and returns only the configurations built so far; any caught
     * exception is printed and also yields the partial list. A null meta gives an empty list.
     */
    public List<ConfigurationAuxObject> parseOptions(String objID, LanguageToolchainMeta meta, String projectName, MakeConfiguration conf, MakeProject project) {
        List<ConfigurationAuxObject> configList = new ArrayList<ConfigurationAuxObject>();
        if (meta != null) {
            List<String> languageToolIDS = meta.getConfigurationObjectIDs();
            try {
                MP8LanguageSuite suite = null;
                OptionConfiguration suiteConfiguration = null;
                OptionBook suiteLanguage = null;
                for (String languageToolID : languageToolIDS) {
                    OptionConfiguration opt = new OptionConfiguration(languageToolID, meta.getSignature(languageToolID));

                    // Only IDs with an option language stream get parsed options; the others still
                    // reach configList at the end of the loop.
                    if (opt.openOptionLanguageStream() != null) {
                        boolean optionIsSuite = MP8LanguageSuite.getLanguageSuite(languageToolID, meta.getID()) != null;
                        if (optionIsSuite) {
                            suite = MP8LanguageSuite.getLanguageSuite(languageToolID, meta.getID());
                            suiteConfiguration = opt;
                        }
                        // Runtime properties come from the tool's customizer node, if it has one,
                        // and decide how the option grammar is built.
                        Properties props = ParseLegacyProject.getLanguageRuntimeProperties(languageToolID, meta, conf, project);
                        OptionBook lang = getOptions(languageToolID, meta.getID(), objID, opt.getSignature(), props, optionIsSuite);
                        // A failed suite or tool transition yields null here; the current
                        // configuration is then not added.
                        if (null == lang) {
                            return configList;
                        }
                        if (null != lang && optionIsSuite) {
                            suiteLanguage = lang;
                        }
                        MP8LanguageToolNode tool = getLanguageToolNode(languageToolID, meta.getID());
                        if (tool != null) {
                            // CCS: tokens the grammar could not parse are passed through as appended flags
                            if (tool == MP8LanguageToolNode.CCS_COMPILER && !lang.getOptionGrammar().getUnmatchedTokens().isEmpty()) {
                                StringBuilder flags = new StringBuilder(5);
                                for (String s : lang.getOptionGrammar().getUnmatchedTokens()) {
                                    flags.append(" ").append(s);
                                }
                                opt.setAppendix(flags.toString());
                            } else if (tool == MP8LanguageToolNode.XC32_LINKER || tool == MP8LanguageToolNode.LINK32) {
                                if (suiteLanguage != null && suiteLanguage.getOptionGrammar().getUnmatchedTokens() != null) {
                                    for (String s : suiteLanguage.getOptionGrammar().getUnmatchedTokens()) {
                                        if (MCPSuiteOpt.SuiteOptions.NO_START_FILES.containsArg(s)) {
                                            lang.assignOption(MCPSuiteOpt.SuiteOptions.NO_START_FILES.optionCat(), true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // HITECH tools both forward their unparsed tokens and apply the build
                        // steps; other tools only forward tokens, and the suite only applies build
                        // steps. The build steps can therefore be assigned several times, always
                        // with the same cached values.
                        if (tool != null && tool.isHITECH()) {
                            // Assign Unparsed Options
                            assignUnmatchedTokens(lang.getOptionGrammar().getUnmatchedTokens(), suite, suiteConfiguration, suiteLanguage, meta, opt);
                            assignBuildSteps(conf);
                        } else if (!optionIsSuite) {
                            assignUnmatchedTokens(lang.getOptionGrammar().getUnmatchedTokens(), suite, suiteConfiguration, suiteLanguage, meta, opt);
                        } else {
                            // suite configuration: apply the custom build steps
                            assignBuildSteps(conf);
                        }
                        // If the map-file value holds the IMAGE_TYPE macro, the project name, with
                        // spaces turned into underscores, plus a dot is put before it. Example:
                        // name "My App" and "${DISTDIR}/${IMAGE_TYPE}.map" give
                        // "${DISTDIR}/My_App.${IMAGE_TYPE}.map".
                        String mapFile = lang.getOptionValueAsString("map-file");
                        if (mapFile != null && mapFile.contains(ReplaceOptions.MAPFILE_TARGETBASE.replacement())) {
                            mapFile = mapFile.replace(ReplaceOptions.MAPFILE_TARGETBASE.replacement(), new StringBuilder(projectName.replace(" ", "_")).append(".").append(ReplaceOptions.MAPFILE_TARGETBASE.replacement()).toString());
                            lang.assignOption("map-file", mapFile);
                        }
                        // The book's final state is exported as Properties and becomes the
                        // configuration's settings.
                        Properties langProps = lang.store();
                        opt.assignProperties(langProps);
                    }
                    configList.add(opt);
                }
                return configList;
            } catch (Anomaly ex) {
                Exceptions.printStackTrace(ex);
            } catch (SAXException ex) {
                Exceptions.printStackTrace(ex);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } catch (ParserConfigurationException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return configList;
    }

    /**
     * Gives tokens that a tool grammar could not parse a second chance with the suite grammar, for
     * the listed suites only; a null suite fails the check, so nothing happens before the suite is
     * seen. The suite book's current values are copied into a fresh book and the tokens are parsed
     * on top of it. Any non-empty result is merged into the suite configuration. Tokens still
     * unparsed become the tool's appendix, joined by single spaces, except for HITECH suites.
     */
    private void assignUnmatchedTokens(List<String> unmatchedTokens, MP8LanguageSuite suite, OptionConfiguration suiteConfiguration, OptionBook suiteLanguage, LanguageToolchainMeta meta, OptionConfiguration opt) throws Anomaly, ParserConfigurationException, SAXException, IOException {
        boolean validSuite = (suite == MP8LanguageSuite.C32_SUITE);
        validSuite |= (suite == MP8LanguageSuite.C30_SUITE);
        validSuite |= (suite == MP8LanguageSuite.C18_SUITE);
        validSuite |= (suite == MP8LanguageSuite.XC8_SUITE);
        validSuite |= (suite == MP8LanguageSuite.XC16_SUITE);
        validSuite |= (suite == MP8LanguageSuite.XC32_SUITE);

        if (!unmatchedTokens.isEmpty() && validSuite) {
            OptionConfiguration subOpt;
            // Built from the suite signature with no runtime properties, so only the values copied
            // below carry over from the suite book.
            OptionBook tempLang = OptionGrammarCache.getInstance().createOptionBook(suiteConfiguration.getSignature(), null);
            for (OptionCategory oc : suiteLanguage.getOptionCategories()) {
                for (Option o : oc.getOptions()) {
                    // The boolean value is tried first; the string value is copied only when an
                    // option has no boolean value, and options with neither are left at their
                    // defaults.
                    Object val = o.getValueAsBoolean();
                    if (val != null) {
                        tempLang.assignOption(o.getID(), ((Boolean) val).booleanValue());
                    } else {
                        val = o.getValueAsString();
                        if (val != null) {
                            tempLang.assignOption(o.getID(), (String) val);
                        }
                    }
                }
            }
            tempLang.getOptionGrammar().parse(tempLang, unmatchedTokens, false);
            Properties newSuiteProps = tempLang.store();
            if (!newSuiteProps.isEmpty()) {
                subOpt = new OptionConfiguration(suite.configID(), meta.getSignature(suite.configID()));
                subOpt.assignProperties(newSuiteProps);
                suiteConfiguration.merge(subOpt);
            }
            if (!suite.isHitechSuite() && !tempLang.getOptionGrammar().getUnmatchedTokens().isEmpty()) {
                StringBuilder s = new StringBuilder(10);
                for (String o : tempLang.getOptionGrammar().getUnmatchedTokens()) {
                    s.append(o).append(" ");
                }
                opt.setAppendix(s.toString().trim());
            }
        }
    }

    /**
     * Initial sizes of 200 only set capacity; the collections still grow as needed.
     */
    private ParseLegacyProject() {
        globalProperties = new Properties();
        properties = new HashMap<String, Properties>(200);
        legacyFileList = new ArrayList<LegacyFile>(200);
        legacyFilemap = new HashMap<String, LegacyFile>(200);
        customBuildSteps = null;
        missingFileList = new ArrayList<LegacyFile>(200);
        extensionMap = new HashMap<String, List<LegacyFile>>();
    }

    /**
     * Linear scan for the first tool node whose configuration object ID and toolchain language ID
     * both match; null when none matches.
     */
    public static MP8LanguageToolNode getLanguageToolNode(String sID, String langID) {
        for (MP8LanguageToolNode t : MP8LanguageToolNode.values()) {
            if (t.configObjID().equals(sID) && t.toolchainLang().langID().equals(langID)) {
                return t;
            }
        }
        return null;
    }

    /**
     * A plain substring test, so "build-library" anywhere in the suite state makes the project a
     * library.
     */
    public ProjectType getProjectType() {
        if (getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_STATE.key()).contains("build-library")) {
            return ProjectType.LIBRARY;
        } else {
            return ProjectType.APPLICATION;
        }
    }

    String getProjectPath() {
        return fFile.getPath();
    }

    /**
     * Does nothing when both File objects are equal, which compares path strings. Failures to open
     * either stream propagate as IOException; a failed transfer is only printed. Both channels are
     * closed in the finally block.
     */
    public static void copyFileStream(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.equals(destFile)) {
            FileChannel src = new FileInputStream(sourceFile).getChannel();
            FileChannel dest = new FileOutputStream(destFile).getChannel();

            try {
                dest.transferFrom(src, 0, src.size());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } finally {
                dest.close();
                src.close();
            }
        }
    }

    /**
     * Chooses the destination folder from the file's relative path and copies the file there. If
     * the path contains "..", the text after the first ".." is placed under dirF's parent: dirF
     * "/new/proj" and "../lib" give "/new//lib", which File normalizes to "/new/lib". Otherwise
     * the path goes under dirF. If the folder can neither be created nor found, dirF is used. Copy
     * errors are printed, and only the subfolder and other flag carry over to the new LegacyFile.
     */
    public LegacyFile copyFile(File dirF, LegacyFile f) {
        File destFilePath = null;
        LegacyFile destFile = null;
        if (f.getRelativePath().length() > 0) {
            String relativePath = f.getRelativePath();
            if (relativePath.contains("..")) {
                relativePath = relativePath.substring(relativePath.indexOf("..") + 2);
                destFilePath = new File(dirF.getParent() + File.separator + relativePath);
                // mkdirs() returns false when the folder already exists, so isDirectory()
                // separates that case from a real failure.
                if (!destFilePath.mkdirs() && !destFilePath.isDirectory()) {
                    destFilePath = null;
                }
            } else {
                destFilePath = new File(dirF + File.separator + relativePath);
                if (!destFilePath.mkdirs() && !destFilePath.isDirectory()) {
                    destFilePath = null;
                }
            }
        } else {
            destFilePath = dirF;
        }
        if (destFilePath == null) {
            destFilePath = dirF;
        }
        destFile = new LegacyFile(destFilePath, f.getName());

        try {
            copyFileStream(f.getFile(), destFile.getFile());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        destFile.setSubfolder(f.getSubfolder());
        destFile.setOther(f.isOther());
        return destFile;
    }

    /**
     * Lowercases only the last character of the full path when the name ends in an uppercase C or
     * H, e.g. "Main.C" becomes "Main.c". The test looks only at that last character. The new
     * LegacyFile keeps the subfolder, flags, relative path and file number; other names return the
     * same object.
     */
    private LegacyFile convertExtensionToC(LegacyFile newFile) {
        LegacyFile lf = newFile;
        if (newFile.getName().endsWith("C") || newFile.getName().endsWith("H")) {
            String name = newFile.getPath();
            StringBuilder newName = new StringBuilder(name.length());
            newName.append(name.substring(0, name.length() - 1));
            newName.append(Character.toLowerCase(name.charAt(name.length() - 1)));

            lf = new LegacyFile(newName.toString(), newFile.getSubfolder(), newFile.isOther(), newFile.isGenerated(), newFile.getRelativePath());
            lf.setFileNumber(newFile.getFileNumber());
        }
        return lf;
    }

    /**
     * Copies the tool's search path into its directory option. For the four assembler tools, a
     * project file ending in uppercase ".S" (endsWith is case-sensitive) also sends the compiler's
     * include path to the assembler's preprocessor include option.
     */
    private void processSearchPaths(MP8LanguageToolNode toolID, OptionBook outputLanguage) {
        String directoryString = getProperty(MCPSection.PATHINFO.heading(), toolID.projectToken().searchPath());
        if (directoryString != null) {
            outputLanguage.assignOption(toolID.directoryOption(), directoryString);
        }
        if ((toolID == MP8LanguageToolNode.ASM30 || toolID == MP8LanguageToolNode.ASM32 ||
             toolID == MP8LanguageToolNode.XC32_ASSEMBLER || toolID == MP8LanguageToolNode.XC16_ASSEMBLER) && containsFileExtension(".S")) {
            /* files with an uppercase ".S" extension are preprocessed, so the
             * assembler's preprocessor gets the compiler's include directories.
             */
            directoryString = getProperty(MCPSection.PATHINFO.heading(), LegacyProjectToken.COMPILER.searchPath());
            if (directoryString != null) {
                String preprocDirective = toolID.toolchainLang().preprocInclude();
                outputLanguage.assignOption(preprocDirective, directoryString);
            }
        }
    }

    /**
     * Adds the folder of each .h, .gld and .inc file to the compiler, linker or assembler search
     * path. When files are copied, their relative path is used because the copies keep that
     * layout; otherwise the absolute parent folder is used. .gld folders go to LINKER, not
     * LINKERSCRIPT.
     */
    private void reconcileIncludeSearchPaths(boolean copyFiles) {
        for (LegacyFile lf : legacyFileList) {
            String newFilePath = (copyFiles) ? lf.getRelativePath() : lf.getFile().getParent();
            if (lf.getFile().getName().endsWith(".h")) {
                appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.COMPILER, newFilePath);
            } else if (lf.getFile().getName().endsWith(".gld")) {
                appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.LINKER, newFilePath);
            } else if (lf.getFile().getName().endsWith(".inc")) {
                appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.ASSEMBLER, newFilePath);
            }
        }
    }

    /**
     * Search paths are ";"-separated and duplicates are found by exact string comparison. Example:
     * with "a;b", adding "b" changes nothing and adding "c" gives "a;b;c"; an empty or missing
     * value is replaced by the path alone.
     */
    private void appendSearchPath(MCPSection section, LegacyProjectToken pt, String path) {
        String appendProperty = this.getProperty(section.heading(), pt.searchPath());
        if (appendProperty == null || appendProperty.length() <= 0) {
            this.setProperty(section.heading(), pt.searchPath(), path);
        } else {
            List<String> allPaths = Arrays.asList(appendProperty.split(";"));
            if (!allPaths.contains(path)) {
                this.setProperty(section.heading(), pt.searchPath(), appendProperty + ";" + path);
            }
        }
    }

    /**
     * Rewrites the search paths of the legacy project relative to the new project root.
     *
     * @param originalPath folder of the legacy project
     * @param rootPath root folder of the new project
     * @param copyFiles whether the project files are copied into the new project
     */
    public void relativizePaths(File originalPath, File rootPath, boolean copyFiles) {
        List<String> pathKeys = new ArrayList<String>();
        pathKeys.add(LegacyProjectToken.ASSEMBLER.searchPath());
        pathKeys.add(LegacyProjectToken.COMPILER.searchPath());
        pathKeys.add(LegacyProjectToken.LINKERSCRIPT.searchPath());
        pathKeys.add(LegacyProjectToken.LINKER.searchPath());
        // Runs first so that folders taken from the file list are rewritten by the loop below as
        // well.
        reconcileIncludeSearchPaths(copyFiles);
        for (String key : pathKeys) {
            List<String> pathList = new ArrayList<String>();
            String dirList = this.getProperty(MCPSection.PATHINFO.heading(), key);
            if (dirList != null) {
                for (String p : dirList.split(";")) {
                    StringBuilder pathName = new StringBuilder(100);
                    // Accepts "." alone or a path that starts with an optional dot and then a
                    // backslash; group 2 is the rest. ".\src" gives originalPath + "/src", and "."
                    // gives originalPath. Because the dot is optional, a path starting with a
                    // backslash is also taken as relative to the legacy folder.
                    Matcher thisFolderPattern = Pattern.compile("\\.?([\\\\{1}](.+))*").matcher(p);
                    if (thisFolderPattern.matches() && p.length() > 0) {
                        if (thisFolderPattern.group(2) != null) {
                            pathName.append(originalPath.getPath());
                            pathName.append(File.separator);
                            pathName.append(thisFolderPattern.group(2));
                        } else {
                            pathName.append(originalPath.getPath());
                        }
                    } else if (p.contains("..\\")) {
                        int pathIndex;
                        File pathNav = new File(originalPath.getPath());
                        pathIndex = p.indexOf("..\\");
                        while (pathIndex > -1) {
                            pathNav = pathNav.getParentFile();
                            pathIndex = (p.indexOf("..\\", pathIndex + 1));
                        }
                        pathName.append(pathNav.getPath());
                        pathName.append(File.separator);
                        pathName.append(p.substring(p.lastIndexOf("..\\") + 3));
                    } else if (p.equals("..")) {
                        File pathNav = originalPath.getParentFile();
                        if (pathNav != null) {
                            pathName.append(pathNav.getPath());
                        }
                    } else {
                        // Relative entries are placed under the legacy folder; absolute ones are
                        // kept as they are.
                        if (!new File(p).isAbsolute()) {
                            pathName.append(originalPath.getPath()).append(File.separator);
                        }
                        pathName.append(p);
                    }
                    if (pathName.length() > 0) {
                        // On platforms whose separator is not a backslash, the remaining
                        // backslashes from the legacy text are converted.
                        if (!File.separator.equals("\\")) {
                            pathName = new StringBuilder(pathName.toString().replace("\\", File.separator));
                        }
                        // An empty result means the folder is the new project root itself, which
                        // is stored as "."; trailing slashes come from URI relativization of
                        // existing directories.
                        String newProperty = getRelativePathForMake(rootPath, new File(pathName.toString()), true);
                        if (newProperty != null && newProperty.length() > 0) {
                            // drop a trailing slash
                            if (newProperty.charAt(newProperty.length() - 1) == '/') {
                                newProperty = newProperty.substring(0, newProperty.length() - 1);
                            }
                            if (!pathList.contains(newProperty)) {
                                pathList.add(newProperty);
                            }
                        } else if (newProperty != null) {
                            pathList.add(".");
                        }
                    }
                }
                // Every kept entry is followed by ";", e.g. "src;../lib;", and the rebuilt value
                // replaces the old one.
                StringBuilder newValue = new StringBuilder(100);
                for (String p : pathList) {
                    newValue.append(p).append(";");
                }
                setProperty(MCPSection.PATHINFO.heading(), key, newValue.toString());
            }
        }
        // Adds "." to the compiler, assembler and linker paths unless it is already an entry; the
        // linker-script path is not given it.
        appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.COMPILER, ".");
        appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.ASSEMBLER, ".");
        appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.LINKER, ".");
    }

    /**
     * File numbers are assumed unique; a duplicate number replaces the map entry but both files
     * stay in the list.
     */
    protected void addLegacyFile(LegacyFile file) {
        legacyFileList.add(file);
        legacyFilemap.put(file.getFileNumber(), file);
    }

    /**
     * List.remove() removes the first element equal to the file, and the map entry is removed by
     * number.
     */
    protected void removeLegacyFile(LegacyFile file) {
        legacyFileList.remove(file);
        legacyFilemap.remove(file.getFileNumber());
    }

    // File Numbers should be unique; therefore use a map.
    protected LegacyFile getLegacyFile(String fileNumber) {
        // Null or empty numbers throw; an unknown number returns null.
        if (fileNumber == null || fileNumber.isEmpty()) {
            throw new IllegalArgumentException("fileNumber cannot be null or empty");
        }
        if (legacyFilemap.containsKey(fileNumber)) {
            return legacyFilemap.get(fileNumber);
        } else {
            return null;
        }
    }

    /**
     * Looks up the customizer node registered for the tool ID. The three lists from meta are read
     * as parallel, by the first index of the ID. When a class name is present the node is created
     * through the context class loader, bound to the configuration, and has its panel built before
     * its option-language context properties are returned. An ID not listed, or an empty class
     * name, gives empty Properties.
     */
    public static Properties getLanguageRuntimeProperties(String id, LanguageToolchainMeta meta, MakeConfiguration conf, MakeProject mp) {
        List<String> customizerIDs = meta.getToolCustomizerNodeIDRefs();
        List<String> customizerNames = meta.getToolCustomizerNodeNames();
        List<String> customizerClassNames = meta.getToolCustomizerNodeClassNames();

        for (String customizerID : customizerIDs) {
            if (id.equals(customizerID)) {
                int i = customizerIDs.indexOf(id);
                String name = customizerNames.get(i);
                String className = customizerClassNames.get(i);
                if (className.isEmpty()) {
                    break;
                } else {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    List<CustomizerNode> children = new ArrayList<CustomizerNode>();
                    OptionCustomizerNode node = OptionCustomizerNode.createImpl(cl, className, id, name, children.toArray(new CustomizerNode[children.size()]), meta.getSignature(id));
                    node.setConfiguration(conf);
                    node.getPanel(mp, null);
                    return node.getOptionLanguageContextProperties();
                }
            }
        }
        return new Properties();
    }

    /**
     * Creates a fresh book from the signature, then fills it from the legacy options. Suite IDs
     * need a known current suite and a valid suite transition, and are parsed with the target
     * suite. Tool IDs look in projectLanguageTools for a legacy tool with the same project token.
     * If none is found, or the ID is not a known tool, the blank book is returned unparsed. Null
     * means the transition is not allowed, or per-file parsing found nothing to apply.
     */
    public OptionBook getOptions(String languageNodeID, String languageSuiteID, String fileID, OptionLanguage.Signature signature, Properties runtimeProperties, boolean suite) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        OptionBook returnLang = OptionGrammarCache.getInstance().createOptionBook(signature, runtimeProperties);
        if (suite) {
            // suite logic
            MP8LanguageSuite suiteID = MP8LanguageSuite.getLanguageSuite(languageNodeID, languageSuiteID);
            if (currentLanguageSuite != null) {
                if (ParseLegacyProject.validateSuiteTransition(currentLanguageSuite, suiteID)) {
                    returnLang = parseSuiteOptions(suiteID, returnLang);
                } else {
                    returnLang = null;
                }
            } else {
                returnLang = null;
            }
        } else {

            // tool logic
            MP8LanguageToolNode toTool = getLanguageToolNode(languageNodeID, languageSuiteID);
            MP8LanguageToolNode fromTool = null;
            if (toTool != null) {
                for (MP8LanguageToolNode t : projectLanguageTools) {
                    if (toTool.projectToken() == t.projectToken()) {
                        fromTool = t;
                        break;
                    }
                }
                if (fromTool != null) {
                    // Between two HITECH tools the target is also used as the source, so the
                    // transition check compares the tool with itself and the target's settings key
                    // is read.
                    if (fromTool.isHITECH() && toTool.isHITECH()) {
                        fromTool = toTool;
                    }
                    if (ParseLegacyProject.validateNodeTransition(fromTool, toTool)) {
                        returnLang = parseNodeOptions(fromTool, fileID, returnLang);
                    } else { //error condition
                        returnLang = null;
                    }
                }
            }
        }
        return returnLang;
    }

    /**
     * The suite state is split on single spaces, parsed by the suite grammar, then post-processed
     * for suite-specific flags by assignSuiteOptions(). Without a suite state the book is returned
     * unchanged.
     */
    private OptionBook parseSuiteOptions(MP8LanguageSuite suite, OptionBook outputLanguage) {
        MCPSection toolSection = MCPSection.SUITEINFO;
        String toolKey = "suite_state";
        String toolOpts = getProperty(toolSection.heading(), toolKey.toLowerCase());
        List<String> toolOptionsList = new ArrayList<String>();
        if (toolOpts != null) {
            toolOptionsList.addAll(Arrays.asList(toolOpts.split(" ")));
            outputLanguage.getOptionGrammar().parse(outputLanguage, toolOptionsList, true);
            outputLanguage = assignSuiteOptions(outputLanguage, toolOpts, suite);
        }
        return outputLanguage;

    }

    /**
     * Builds the tool-settings key "ts{" + dashed GUID + "}", with the file number appended for
     * per-file options, e.g. "...}003". Whole-project options are always parsed. A file's options
     * are parsed only when the file is known and flagged as having build options; otherwise, or
     * with a null tool, the result is null.
     */
    private OptionBook parseNodeOptions(MP8LanguageToolNode toolID, String fileID, OptionBook outputLanguage) {
        String toolSection;
        if (toolID != null) {
            StringBuilder toolKey = new StringBuilder(100);
            toolKey.append("ts{").append(toolID.guidWithDashes()).append("}");
            LegacyFile f = null;
            boolean isFile = !fileID.isEmpty();
            // file-specific build options are appended to the key.
            toolSection = MCPSection.TOOLSETTINGS.heading();
            if (isFile) {
                toolKey.append(fileID);
                f = getLegacyFile(fileID);
            }
            if (!isFile || (f != null && f.hasBuildOptions())) {
                return parseNodeBuildOptions(toolKey.toString(), toolSection, toolID, isFile, outputLanguage);
            }
        }
        return null;
    }

    /**
     * Reads the raw option string under the lowercased key. XC8 and HITECH tools go through
     * HITECHConverter; for a file, a result not flagged "1" as file-specific, or an AssertionError
     * from the converter, gives null. Other tools use processCXXStyleOptions(), and every
     * true-emission option whose emission text is absent from the raw string is set to false. Only
     * this second branch removes entries from needsFalse. Search paths are applied in every
     * non-null case.
     */
    private OptionBook parseNodeBuildOptions(String toolKey, String toolSection, MP8LanguageToolNode toolID, boolean isFile, OptionBook outputLanguage) {
        String toolOpts = getProperty(toolSection, toolKey.toLowerCase());
        List<MP8FalseOption.OptionToNode> trueEmissions = MP8FalseOption.getTrueEmissionForId(toolID);
        List<MP8FalseOption.OptionToNode> needsFalse = new ArrayList<MP8FalseOption.OptionToNode>(trueEmissions);
        // With no stored options, nothing is parsed, but the false assignments and search paths
        // below still apply.
        if (toolOpts != null && !toolOpts.isEmpty()) {

            List<String> optionsList = Collections.emptyList();
            
            if (toolID == MP8LanguageToolNode.XC8_COMPILER || toolID == MP8LanguageToolNode.XC8_LINKER || toolID.isHITECH()) {
                try {
                    Map<HITECHConverter.HTOption, String> commandLine = HITECHConverter.convertRawOptions(toolOpts);
                    if (isFile && !("1".equals(commandLine.get(HITECHConverter.HTOption.FILESPECIFIC)))) {
                        return null;
                    }
                    optionsList = HITECHConverter.buildArgs(commandLine, commandLine);
                } catch (AssertionError ae) {
                    return null;
                }
            } else {
                optionsList = processCXXStyleOptions(toolOpts, toolID);
                for (MP8FalseOption.OptionToNode otn : trueEmissions) {
                    if (toolOpts.contains(otn.getEmission())) {
                        needsFalse.remove(otn);
                    }
                }
            }
            if (!optionsList.isEmpty()) {
                outputLanguage.getOptionGrammar().parse(outputLanguage, optionsList, true);
            }
        }
        // add false options
        for (MP8FalseOption.OptionToNode otn : needsFalse) {
            outputLanguage.assignOption(otn.getOptionId(), false);
        }
        processSearchPaths(toolID, outputLanguage);
        return outputLanguage;
    }

    /**
     * Splits on single spaces, so doubled spaces yield empty tokens. Each "-Map" token has its
     * legacy macros rewritten and moves to the end of the list. Example:
     * "-Map=$(BINDIR_)$(TARGETBASE).map" becomes "-Map=${DISTDIR}/${IMAGE_TYPE}.map". Every token
     * starting with "-o", including longer options with that prefix, is dropped.
     */
    private List<String> processCXXStyleOptions(String toolOpts, MP8LanguageToolNode toolId) {
        List<String> toolOptionsList = new ArrayList<String>();
        String opt = "";
        toolOptionsList.addAll(Arrays.asList(toolOpts.split(" ")));
        List<MP8FalseOption.OptionToNode> trueEmissions = MP8FalseOption.getTrueEmissionForId(toolId);
        List<MP8FalseOption.OptionToNode> needsFalse = new ArrayList<MP8FalseOption.OptionToNode>(trueEmissions);
        // Iterates over a copy, so the list can be changed inside the loop.
        for (String s : new ArrayList<String>(toolOptionsList)) {
            // MPLAB 8 macros in the map file option are replaced with their MPLAB X equivalents
            if (s.startsWith("-Map")) {
                opt = s;
                for (ReplaceOptions r : ReplaceOptions.values()) {
                    if (s.contains(r.original())) {
                        s = s.replace(r.original(), r.replacement());
                    }
                }
                toolOptionsList.remove(opt);
                toolOptionsList.add(s);
            } else if (s.startsWith("-o")) {
                toolOptionsList.remove(s);
            } else {
                for (MP8FalseOption.OptionToNode otn : trueEmissions) {
                    if (s.contains(otn.getEmission())) {
                        needsFalse.remove(otn);
                    }
                }
            }
        }
        for (MP8FalseOption.OptionToNode otn : needsFalse) {
        }
        return toolOptionsList;
    }

    /**
     * Groups suites into 8-bit, 16-bit and 32-bit families. A suite may move to itself or to the
     * XC suite of its family, and C30 may also move to C24. Example: C18_SUITE to XC8_SUITE is
     * true, C18_SUITE to XC16_SUITE is false. Suites outside the listed cases return false, even
     * for themselves.
     */
    public static boolean validateSuiteTransition(MP8LanguageSuite from, MP8LanguageSuite to) {
        switch (from) {
            case C18_SUITE:
            case HITECH_PICC:
            case HITECH_PICC18:
            case XC8_SUITE:
            case MPASMWIN:
                if (to == MP8LanguageSuite.XC8_SUITE) {
                    return true;
                } else {
                    return from == to;
                }
            case C30_SUITE:
            case HITECH_PICC_DSPIC:
            case XC16_SUITE:
                if (MP8LanguageSuite.C30_SUITE == from && MP8LanguageSuite.C24_SUITE == to) {
                    return true;
                }
                if (to == MP8LanguageSuite.XC16_SUITE) {
                    return true;
                } else {
                    return from == to;
                }
            case C32_SUITE:
            case HITECH_PICC32:
            case XC32_SUITE:
                if (to == MP8LanguageSuite.XC32_SUITE) {
                    return true;
                } else {
                    return from == to;
                }
            default:
                return false;
        }
    }

    /**
     * Source and target must share a project token, so a compiler only maps to a compiler. The
     * families then follow the suite rules. Within the 16-bit tools a C30 tool may also move to
     * C24.
     */
    public static boolean validateNodeTransition(MP8LanguageToolNode from, MP8LanguageToolNode to) {
        if (from.projectToken() == to.projectToken()) {
            switch (from) {
                case ASM24:
                case C24:
                case LIB24:
                case LINK24:
                case ASM30:
                case C30:
                case LIB30:
                case LINK30:
                case XC16_ASSEMBLER:
                case XC16_COMPILER:
                case XC16_LINK:
                    // This test is on toolchainLang(), so any C30-suite tool may move to any
                    // C24-suite tool that shares its project token.
                    if (from.toolchainLang() == MP8LanguageSuite.C30_SUITE && to.toolchainLang() == MP8LanguageSuite.C24_SUITE) {
                        return true;
                    }
                    if (to.toolchainLang() == MP8LanguageSuite.XC16_SUITE) {
                        return true;
                    } else {
                        return from == to;
                    }
                case HITECH_PICC18_COMP:
                case HITECH_PICC18_LINK:
                case HITECH_PICC_COMP:
                case HITECH_PICC_LINK:
                case XC8_COMPILER:
                case XC8_LINKER:
                    // The shared project token was checked above, so this pairs a compiler only
                    // with the XC8 compiler and a linker only with the XC8 linker.
                    if (to == MP8LanguageToolNode.XC8_COMPILER || to == MP8LanguageToolNode.XC8_LINKER) {
                        return true;
                    } else {
                        return from == to;
                    }
                case ASM32:
                case C32:
                case HITECH_PICC32_COMP:
                case HITECH_PICC32_LINK:
                case LIB32:
                case LINK32:
                case XC32_ASSEMBLER:
                case XC32_COMPILER:
                case XC32_LIBRARY:
                case XC32_LINKER:
                    if (to == MP8LanguageToolNode.XC32_ASSEMBLER || to == MP8LanguageToolNode.XC32_LIBRARY || to == MP8LanguageToolNode.XC32_LINKER || to == MP8LanguageToolNode.XC32_COMPILER) {
                        return true;
                    } else {
                        return from == to;
                    }
                // Tools outside the listed families may only map to themselves.
                default:
                    return from == to;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the library and object category filters, each a ";"-separated glob list such as
     * "*.lib;*.a". It reports true when any project file, missing ones included, ends with the
     * text from a glob's first dot. Missing or empty filters are skipped.
     */
    public boolean hasLibs() {
        List<String> filterList = Arrays.asList(new String[]{this.getProperty(MCPSection.CATFILTERS.heading(), MCPSection.MCPKey.CATFILTER_LIB.key()), this.getProperty(MCPSection.CATFILTERS.heading(), MCPSection.MCPKey.CATFILTER_OBJ.key())});
        for (String filter : filterList) {
            if (filter == null || filter.isEmpty()) {
                continue;
            }
            for (String glob : filter.split(";")) {
                if (containsFileExtension(glob, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * @param arg - the OMF contained in the project.
     * @param hasLibs - whether the project contains libraries or objects; if so, a COFF project stays COFF
     * @return true if the project should be converted to ELF
     */
    public boolean convertProjectToELF(MCPSuiteOpt arg, boolean hasLibs) {
        // Only a COFF project converts to ELF, and only without libraries or objects; ELF and any
        // other argument return false.
        if (arg == MCPSuiteOpt.OMF_COFF) {
            // a COFF project without libraries or objects can be converted to ELF
            return (!hasLibs);
        } else if (arg == MCPSuiteOpt.OMF_ELF) {
            return false;
        }
        return false;
    }

    /**
     * Records the ELF decision and writes the text after the first '=' of the chosen argument into
     * the output format option. When converting, the ELF argument's value is used; otherwise the
     * passed argument's value is used.
     */
    private void setProjectLibType(MCPSuiteOpt arg, OptionBook input, boolean hasLibs) {
        projectConvertedToELF = convertProjectToELF(arg, hasLibs);
        if (projectConvertedToELF) {
            if (MCPSuiteOpt.OMF_ELF.arg().contains("=")) {
                String elf = MCPSuiteOpt.OMF_ELF.arg().split("=")[1];
                input.assignOption(MCPSuiteOpt.SuiteOptions.FILE_OUTPUT_FORMAT.optionCat(), elf);
            }
        } else if (MCPSuiteOpt.OMF_COFF.arg().contains("=")) {
            String coff = arg.arg().split("=")[1];
            input.assignOption(MCPSuiteOpt.SuiteOptions.FILE_OUTPUT_FORMAT.optionCat(), coff);
        }
    }

    /**
     * Post-processes the suite state token by token. For C18, stack analysis and extended mode
     * each turn on three related options; for MPASMWIN they turn on one each. For C30 and XC16, an
     * output format token decides COFF or ELF through setProjectLibType(), and a generic 16-bit
     * token sets its option. Without any format token those two suites are treated as COFF, so a
     * project without libraries is converted to ELF. Other suites are returned unchanged.
     */
    private OptionBook assignSuiteOptions(OptionBook inputLanguage, String options, MP8LanguageSuite suite) {
        // Assertions only run with the JVM's -ea flag; without it, a null here fails later as a
        // NullPointerException.
        assert inputLanguage != null;
        assert options != null;
        assert suite != null;
        String[] parsedOptions = options.split(" ");
        boolean outputFormatFound = false;

        // Holds the book's monitor across all assignments; this only excludes other code that
        // synchronizes on the same book.
        synchronized (inputLanguage) {
            for (String opt : parsedOptions) {
                switch (suite) {
                    case C18_SUITE:
                        if (MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.containsArg(opt)) {
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.optionCat(), true);
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS_MCC18.optionCat(), true);
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS_MPLINK.optionCat(), true);
                        } else if (MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.containsArg(opt)) {
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.optionCat(), true);
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE_MCC18.optionCat(), true);
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE_MPASM.optionCat(), true);
                        }
                        break;
                    case MPASMWIN:
                        if (MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.containsArg(opt)) {
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.optionCat(), true);
                        } else if (MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.containsArg(opt)) {
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.optionCat(), true);
                        }
                        break;
                    case C30_SUITE:
                    case XC16_SUITE:
                        if (MCPSuiteOpt.SuiteOptions.FILE_OUTPUT_FORMAT.containsArg(opt)) {
                            if (MCPSuiteOpt.OMF_COFF.arg().equals(opt)) {
                                this.setProjectLibType(MCPSuiteOpt.OMF_COFF, inputLanguage, this.hasLibs());
                            } else if (MCPSuiteOpt.OMF_ELF.arg().equals(opt)) {
                                this.setProjectLibType(MCPSuiteOpt.OMF_ELF, inputLanguage, this.hasLibs());
                            }
                            outputFormatFound = true;
                        } else if (MCPSuiteOpt.SuiteOptions.GENERIC_16BIT.containsArg(opt)) {
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.GENERIC_16BIT.optionCat(), true);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (!outputFormatFound && (suite == MP8LanguageSuite.XC16_SUITE || suite == MP8LanguageSuite.C30_SUITE)) {
                this.setProjectLibType(MCPSuiteOpt.OMF_COFF, inputLanguage, this.hasLibs());
            }
        }
        return inputLanguage;
    }

    /**
     *
     * @param searchExt
     * @return true if the file extension matches
     */
    public boolean containsFileExtension(String searchExt) {
        for (LegacyFile f : legacyFileList) {
            if (f.getFile().getName().endsWith(searchExt)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Per-extension cache for getFilesWithExtension(). It is filled on first query and never
     * cleared here, so an answer reflects the file list as it was at that first query, and callers
     * share the cached list.
     */
    private final Map<String, List<LegacyFile>> extensionMap;

    public List<LegacyFile> getFilesWithExtension(String searchExt) {
        if (extensionMap.containsKey(searchExt)) {
            return extensionMap.get(searchExt);
        }
        List<LegacyFile> extensionList = new ArrayList<LegacyFile>();
        for (LegacyFile f : legacyFileList) {
            String filename = f.getFile().getName();
            if (filename.endsWith(searchExt)) {
                extensionList.add(f);
            }
        }
        extensionMap.put(searchExt, extensionList);
        return extensionList;
    }

    /**
     * Cuts the pattern from its first dot, so "*.lib" and ".lib" both search for ".lib". Passing
     * true also searches files already moved to the missing list.
     */
    public boolean containsFileExtension(String searchExt, boolean searchMissingFiles) {// search ex = ".lib" or ".gld"
        List<LegacyFile> searchList = new ArrayList<LegacyFile>(legacyFileList);
        if (searchMissingFiles) {
            searchList.addAll(missingFileList);
        }
        String extensionSubstring = searchExt.substring(searchExt.indexOf("."), searchExt.length());
        for (LegacyFile f : searchList) {
            if (f.getFile().getName().endsWith(extensionSubstring)) {
                return true;
            }
        }
        return false;
    }

    // finds the logical folder whose category filter matches the file
    public Folder getLogicalFolder(Folder root, LegacyFile file) {
        Map<String, String> foldersAndFilters = new TreeMap<String, String>();
        if (!file.isOther()) {
            for (LegacyProjectToken p : LegacyProjectToken.values()) {
                if (p.filter().length() > 0) {
                    foldersAndFilters.put(p.folderName(), this.getProperty(MCPSection.CATFILTERS.heading(), p.filter()));
                }
            }

            for (Map.Entry<String, String> e : foldersAndFilters.entrySet()) {
                if (e.getValue().length() > 0) {
                    for (String currentFilter : e.getValue().split(";")) {

                        // Replace wildcard with a regexp
                        currentFilter = currentFilter.replace("*.", ".+\\.").toLowerCase();
                        Matcher extensionMatcher = Pattern.compile(currentFilter).
                                matcher(file.getName().toLowerCase());
                        if (extensionMatcher.matches()) {
                            if (file.getSubfolder().equals(".") || file.getSubfolder().isEmpty()) {
                                return root.findFolderByName(e.getKey());
                            } else if (file.getSubfolder().length() > 0) {
                                return root.findFolderByName(e.getKey()).findFolderByName(file.getSubfolder());
                            }
                        }
                    }
                }
            }
        } else if (file.isOther()) {
            return root.findFolderByName(LegacyProjectToken.OTHER.folderName());
        }

        return null;
    }

    /**
     * For five categories, looks up the category folder under root and adds one subfolder for each
     * ";"-separated name in its subfolder setting, copying the parent's project-files flag. It
     * must run before getLogicalFolder() needs those subfolders.
     */
    public void addLogicalFolders(Folder root) {
        Map<LegacyProjectToken, Folder> subfolderSettings = new EnumMap<LegacyProjectToken, Folder>(LegacyProjectToken.class);
        subfolderSettings.put(LegacyProjectToken.COMPILER, root.findFolderByName(LegacyProjectToken.COMPILER.folderName()));
        subfolderSettings.put(LegacyProjectToken.HEADER, root.findFolderByName(LegacyProjectToken.HEADER.folderName()));
        subfolderSettings.put(LegacyProjectToken.LINKER, root.findFolderByName(LegacyProjectToken.LINKER.folderName()));
        subfolderSettings.put(LegacyProjectToken.OBJECT, root.findFolderByName(LegacyProjectToken.OBJECT.folderName()));
        subfolderSettings.put(LegacyProjectToken.LINKERSCRIPT, root.findFolderByName(LegacyProjectToken.LINKERSCRIPT.folderName()));
        String subfolder = null;
        for (Map.Entry<LegacyProjectToken, Folder> folderMap : subfolderSettings.entrySet()) {
            subfolder = this.getProperty(MCPSection.CATSUBFOLDERS.heading(), folderMap.getKey().subfolder());
            if (subfolder != null && !subfolder.isEmpty()) {
                String[] pathLiteral = subfolder.split(";");
                for (String newLogicalFolder : pathLiteral) {
                    folderMap.getValue().addNewFolder(newLogicalFolder, newLogicalFolder, folderMap.getValue().isProjectFiles());
                }
            }
        }
    }

    /**
     * Reads the file line by line. A section line starts a fresh Properties, so a repeated heading
     * discards the keys read before it. Key/value lines inside a section are stored with a
     * lowercased key, and those before any section go into globalProperties unchanged. Lines
     * matching neither pattern are ignored. The suite and the tool list are then resolved from the
     * parsed data.
     */
    public static ParseLegacyProject load(String sFilename) throws FileNotFoundException, EOFException, PatternSyntaxException {

        ParseLegacyProject returnProj = new ParseLegacyProject();
        String current_section = null;
        String key = null;
        String value = null;
        returnProj.fFile = new File(sFilename);

        Scanner scanner = new Scanner(returnProj.fFile);
        try {
            String sCurrentLine;
            while (scanner.hasNextLine()) {
                sCurrentLine = scanner.nextLine();
                Matcher sectionMatcher = sectionPattern.matcher(sCurrentLine);
                Matcher keyValueMatcher = keyValuePattern.matcher(sCurrentLine);
                if (sectionMatcher.matches()) {
                    current_section = sectionMatcher.group(1);
                    returnProj.properties.put(current_section, new Properties());
                } else if (keyValueMatcher.matches()) {
                    key = keyValueMatcher.group(1);
                    value = keyValueMatcher.group(2);
                    if (current_section != null) {
                        returnProj.setProperty(current_section, key.toLowerCase(), value);
                    } else {
                        returnProj.setProperty(key, value);
                    }
                }
            }
        } finally {
            // Closed in finally so the file handle is released even when parsing throws.
            scanner.close();
        }

        // Braces and dashes are stripped here, and getLanguageSuiteByGUID() lowercases the rest
        // before comparing.
        String suiteGuid = ParseLegacyProject.stripGUID(returnProj.getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_GUID.key()));
        MP8LanguageSuite suite = ParseLegacyProject.getLanguageSuiteByGUID(suiteGuid);
        returnProj.currentLanguageSuite = suite;
        returnProj.projectLanguageTools = returnProj.getLanguageTools();
        return returnProj;
    }

    /**
     * Considers only whole-project keys of the form "ts{hex-and-dashes}" with nothing after the
     * brace, so per-file keys are skipped. After stripGUID() only the "ts" prefix can contain a t
     * or s, since hex digits have neither, so replace() removes just that prefix. One GUID may
     * give several tool nodes; each is added only once.
     */
    private List<MP8LanguageToolNode> getLanguageTools() {
        List<MP8LanguageToolNode> tools = new ArrayList<MP8LanguageToolNode>(1);
        Iterator<String> i = this.properties(MCPSection.TOOLSETTINGS.heading());
        Pattern tsMatch = Pattern.compile("ts\\{[a-f0-9\\-]+\\}$");

        while (i.hasNext()) {
            String p = i.next();
            if (tsMatch.matcher(p).matches()) {
                String guid = ParseLegacyProject.stripGUID(p).toLowerCase();
                guid = guid.replace("ts", "");
                for (MP8LanguageToolNode tool : getLanguageToolByGUID(guid)) {
                    if (tool != null && !tools.contains(tool)) {
                        tools.add(tool);
                    }
                }
            }
        }
        return tools;
    }

    /**
     * Collects every tool node with this GUID whose toolchain supports the project's device, one
     * per supporting toolchain; the list may be empty.
     */
    public List<MP8LanguageToolNode> getLanguageToolByGUID(String GUID) {
        List<MP8LanguageToolNode> collection = new ArrayList<MP8LanguageToolNode>();
        GUID = GUID.toLowerCase();
        String device = getProperty(MCPSection.HEADER.heading(), MCPSection.MCPKey.HEADER_DEVICE.key());
        for (LanguageToolchainMeta tcMeta : LanguageToolchainMetaManager.getToolchainsSupportingDevice(device)) {
            for (MP8LanguageToolNode t : MP8LanguageToolNode.values()) {
                if (GUID.equals(t.guid()) && t.toolchainID().equals(tcMeta.getID())) {
                    collection.add(t);
                }
            }
        }
        return collection;
    }

    /**
     * True only when the stored value parses to 1; a non-numeric value makes Integer.valueOf()
     * throw NumberFormatException.
     */
    public boolean isInstrumentedTraceEnabled() {
        Object traceEnabled = getProperty(MCPSection.MCPKey.INSTTRACE_ENABLE.parent().heading(), MCPSection.MCPKey.INSTTRACE_ENABLE.key());
        if (traceEnabled != null) {
            return (Integer.valueOf((String) traceEnabled) == 1) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Returns the first TraceMedium whose legacy number equals the stored value, e.g. "13" gives
     * SPI1; non-numeric text throws NumberFormatException.
     */
    public TraceMedium getInstrumentedTraceMode() {
        Object traceMode = getProperty(MCPSection.MCPKey.INSTTRACE_TRANSPORT.parent().heading(), MCPSection.MCPKey.INSTTRACE_TRANSPORT.key());
        if (traceMode != null) {
            int traceModeVal = Integer.valueOf((String) traceMode);
            for (TraceMedium i : TraceMedium.values()) {
                if (i.mplab8Medium() == traceModeVal) {
                    return i;
                }
            }
        }
        return TraceMedium.NATIVE; // default
    }

    /**
     * Removes every brace and dash without changing case, e.g. "{Ab-Cd}" becomes "AbCd".
     */
    public static String stripGUID(String GUID) {
        GUID = GUID.replace("{", "").replace("}", "").replace("-", "");
        return GUID;
    }

    /**
     * Lowercases the input and compares it with each GUID string a suite lists; first match wins,
     * null if none.
     */
    public static MP8LanguageSuite getLanguageSuiteByGUID(String GUID) {
        GUID = GUID.toLowerCase();
        for (MP8LanguageSuite t : MP8LanguageSuite.values()) {
            for (String guid : t.guid()) {
                if (GUID.equals(guid)) {
                    return t;
                }
            }
        }
        return null;
    }

    public String getProperty(String name) {
        return globalProperties.getProperty(name);
    }

    /**
     * For each key in the file-info section, reads the path and the same key in the other-files,
     * subfolder and generated-files sections. A path without a backslash is joined to the
     * canonical root folder. Otherwise backslashes are converted and the path is tried as given,
     * then under the root. When found under the root, relativePath becomes its folder part and the
     * path is canonicalized; when found nowhere, relativePath is the whole path. Files equal to
     * one already listed are skipped, and the list is finally sorted by numeric file number.
     */
    public void constructFileList(File rootFolder) throws IOException {
        Iterator<String> filePaths = this.properties(MCPSection.FILEINFO.heading());
        LegacyFile newFile = null;
        String currentFilePath = null, currentFileKey = null, otherFileValue = null, folderFileValue = null, generatedFileValue = null;
        String relativePath = "";
        if (filePaths != null) {
            while (filePaths.hasNext()) {
                currentFileKey = filePaths.next();
                relativePath = "";
                currentFilePath = this.getProperty(MCPSection.FILEINFO.heading(), currentFileKey);
                otherFileValue = this.getProperty(MCPSection.OTHERFILES.heading(), currentFileKey);
                folderFileValue = this.getProperty(MCPSection.FILESUBFOLDERS.heading(), currentFileKey);
                generatedFileValue = this.getProperty(MCPSection.GENERATEDFILES.heading(), currentFileKey);
                // a bare file name refers to a file in the project's root folder
                if (!currentFilePath.contains("\\")) {
                    currentFilePath = rootFolder.getCanonicalPath() + File.separator + currentFilePath;
                } else {
                    if (File.separator.equals("\\")) {
                        //Don't need to replace
                    } else {
                        currentFilePath = currentFilePath.replace("\\", File.separator);
                    }
                    newFile = new LegacyFile(currentFilePath);
                    if (!newFile.exists()) {
                        newFile = new LegacyFile(rootFolder.getCanonicalPath() + File.separator + currentFilePath);
                        if (newFile.exists()) {
                            // the path is relative to the project's root folder
                            relativePath = currentFilePath.substring(0, currentFilePath.lastIndexOf(File.separator));
                            currentFilePath = newFile.getCanonicalPath();
                        } else {
                            relativePath = currentFilePath;
                        }
                    }
                }
                boolean otherFileToken = false;
                if (otherFileValue != null) {
                    // The other flag accepts "yes"/"no" in any case; the generated flag below
                    // accepts only exact lowercase values, and anything else leaves false.
                    if (otherFileValue.toLowerCase().equals("no")) {
                        otherFileToken = false;
                    } else if (otherFileValue.toLowerCase().equals("yes")) {
                        otherFileToken = true;
                    }
                } else {
                    otherFileToken = false;
                }

                boolean generatedFileToken = false;
                if (generatedFileValue != null) {
                    if (generatedFileValue.equals("no")) {
                        generatedFileToken = false;

                    } else if (generatedFileValue.equals("yes")) {
                        generatedFileToken = true;
                    }
                } else if (generatedFileValue == null) {
                    generatedFileToken = false;
                }
                String folderFileToken = "";
                if (folderFileValue != null) {
                    folderFileToken = folderFileValue;
                }
                newFile = new LegacyFile(currentFilePath, folderFileToken, otherFileToken, generatedFileToken, relativePath);
                // The key must be "file_" plus exactly three digits; "file_007" gives number
                // "007", which sorts as 7.
                Matcher fileNumberMatcher = Pattern.compile("file_([0-9]{3})").matcher(currentFileKey);
                if (fileNumberMatcher.matches()) {
                    newFile.setFileNumber(fileNumberMatcher.group(1));
                }

                Iterator<String> i = this.properties(MCPSection.ACTIVEFILESETTINGS.heading());
                // Per-file activation keys look like the tool settings key plus the file number
                // and "_active".
                Pattern activePattern = Pattern.compile("ts\\{[a-f\\-0-9]+\\}" + newFile.getFileNumber() + "_active");
                while (i != null && i.hasNext()) {
                    String activeKey = i.next();
                    if (activePattern.matcher(activeKey).matches()) {
                        // For suites other than XC8 and the HITECH ones, any activation key marks
                        // the file as having build options.
                        if (currentLanguageSuite != MP8LanguageSuite.XC8_SUITE && currentLanguageSuite != MP8LanguageSuite.HITECH_PICC && currentLanguageSuite != MP8LanguageSuite.HITECH_PICC18 && currentLanguageSuite != MP8LanguageSuite.HITECH_PICC32 && currentLanguageSuite != MP8LanguageSuite.HITECH_PICC_DSPIC) {
                            newFile.setHasBuildOptions(true);
                        } else {
                            // HI-TECH style suites: the file has build options only if its tool settings are not empty
                            String toolsettingsKey = activeKey.replace("_active", "");
                            String toolSettingsProp = getProperty(MCPSection.TOOLSETTINGS.heading(), toolsettingsKey);
                            if (toolSettingsProp != null && !toolSettingsProp.isEmpty()) {
                                newFile.setHasBuildOptions(true);
                            } else {
                                newFile.setHasBuildOptions(false);
                            }
                        }
                    }
                }

                if (!legacyFileList.contains(newFile)) {
                    addLegacyFile(newFile);
                }
            }
            // sort legacy file array by file number
            Collections.sort(legacyFileList, new Comparator<LegacyFile>() {
                @Override
                public int compare(LegacyFile o1, LegacyFile o2) {
                    // Numbers are compared as integers, so "010" sorts after "009".
                    return Integer.parseInt(o1.getFileNumber()) - Integer.parseInt(o2.getFileNumber());
                }
            });
        }
    }

    public List<LegacyFile> getLegacyFileList() {
        return legacyFileList;
    }

    /**
     * Iterates over a copy while moving each file that does not exist into missingFileList. The
     * returned list is the internal one, and later calls only add files that vanished since.
     */
    public List<LegacyFile> reconcileMissingFiles() throws IOException {
        for (LegacyFile f : new ArrayList<LegacyFile>(legacyFileList)) {
            if (!f.exists()) {
                missingFileList.add(f);
                removeLegacyFile(f);
            }
        }
        return missingFileList;
    }

    public List<LegacyFile> getMissingFiles() {
        return missingFileList;
    }

    void setProperty(String name, String value) {
        globalProperties.setProperty(name, value);
    }

    /**
     * The file version must be exactly "0.9" or "1.0"; anything else, or a missing value, gives
     * BAD_FILE_VERSION. For HITECH suites the suite state and then every tool settings value must
     * pass HITECHConverter.rawOptionsCompatible(). The first one that fails returns
     * NEED_HITECH_RESAVE at once.
     */
    public ProjectCheck isValid() {
        ProjectCheck result = ProjectCheck.OK;
        String fileVersion = null, suiteOptions = null;
        fileVersion = getProperty(MCPSection.HEADER.heading(), "file_version");
        suiteOptions = getProperty(MCPSection.SUITEINFO.heading(), "suite_state");

        if (fileVersion != null) {
            if (!fileVersion.equals("0.9") && !fileVersion.equals("1.0")) {
                result = ProjectCheck.BAD_FILE_VERSION;
            }
        } else {
            result = ProjectCheck.BAD_FILE_VERSION;
        }

        /* HI-TECH projects whose options are incompatible according to
         * {@code HITECHConverter.rawOptionsCompatible()} have to be resaved.
         */
        String toolchainGUID = getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_GUID.key());
        toolchainGUID = stripGUID(toolchainGUID);
        MP8LanguageSuite t = getLanguageSuiteByGUID(toolchainGUID);
        if (t == MP8LanguageSuite.HITECH_PICC || t == MP8LanguageSuite.HITECH_PICC18 || t == MP8LanguageSuite.HITECH_PICC32 || t == MP8LanguageSuite.HITECH_PICC_DSPIC) {
            if (HITECHConverter.rawOptionsCompatible(suiteOptions)) {
                Iterator<String> i = this.properties(MCPSection.TOOLSETTINGS.heading());
                while (i.hasNext()) {
                    String key = i.next();
                    String props = this.getProperty(MCPSection.TOOLSETTINGS.heading(), key);
                    if (!HITECHConverter.rawOptionsCompatible(props)) {
                        return ProjectCheck.NEED_HITECH_RESAVE;
                    }
                }
            } else {
                return ProjectCheck.NEED_HITECH_RESAVE;
            }
        }
        return result;
    }

    /**
     * Iterates the names of the properties found before any section.
     */
    Iterator<String> properties() {
        return new IteratorFromEnumeration<String>((Enumeration<String>) globalProperties.propertyNames());
    }

    /**
     * Null when either the section or the key is absent; section keys were lowercased at load.
     */
    public String getProperty(String section, String name) {
        Properties p = properties.get(section);
        return p == null ? null : p.getProperty(name);
    }

    /**
     * Creates the section on first write, so callers need not check for it.
     */
    void setProperty(String section, String name, String value) {
        Properties p = properties.get(section);
        if (p == null) {
            p = new Properties();
            properties.put(section, p);
        }
        p.setProperty(name, value);
    }

    /**
     * Returns null, not an empty iterator, when the section does not exist; constructFileList()
     * checks for this.
     */
    Iterator<String> properties(String section) {
        Properties p = properties.get(section);
        if (p == null) {
            return null;
        }
        return new IteratorFromEnumeration<String>((Enumeration<String>) p.propertyNames());
    }

    public Iterator<String> sections() {
        return properties.keySet().iterator();
    }

    @Override
    public String toString() {
        if (fFile != null) {
            return fFile.getPath();
        } else {
            return "emptyProject";
        }

    }

    /**
     * Equal only when both have the same file, the same section data and the same file list.
     * Without a file no other instance is equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ParseLegacyProject) {
            ParseLegacyProject objCast = (ParseLegacyProject) obj;
            boolean equalsValue = fFile != null ? fFile.equals(objCast.fFile) : false;
            equalsValue = equalsValue && properties.equals(objCast.properties);
            equalsValue = equalsValue && legacyFileList.equals(objCast.legacyFileList);
            return equalsValue;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + (this.projectConvertedToELF ? 1 : 0);
        hash = 53 * hash + (this.legacyFileList != null ? this.legacyFileList.hashCode() : 0);
        hash = 53 * hash + (this.fFile != null ? this.fFile.hashCode() : 0);
        hash = 53 * hash + (this.properties != null ? this.properties.hashCode() : 0);
        return hash;
    }

    //returns a readable representation of this class
    String dump() {
        Iterator<String> props = properties();
        StringBuilder output = new StringBuilder(1024);
        while (props.hasNext()) {
            String name = props.next();
            output.append(name).append(" = ").append(dumpEscape(getProperty(name))).append("\n");
        }
        Iterator<String> sections = sections();
        while (sections.hasNext()) {
            String section = sections.next();
            output.append("\n").append(section).append("\n");
            props = properties(section);
            while (props.hasNext()) {
                String name = props.next();
                output.append("KEY: ").append(name).append("\t").append("VALUE: ").append(dumpEscape(getProperty(section, name))).append("\n");
            }
        }
        return output.toString();
    }

    /**
     * Doubles backslashes and escapes ';', '#' and line breaks with a backslash. Example: "a;b"
     * becomes "a\;b", and a newline becomes a backslash followed by that newline.
     */
    private static String dumpEscape(String s) {
        return s.replaceAll("\\\\", "\\\\\\\\").
                replaceAll(";", "\\\\;").
                replaceAll("#", "\\\\#").
                replaceAll("(\r?\n|\r)", "\\\\$1");
    }

    /**
     * Adapts an Enumeration so Properties names can be walked as an Iterator; the adapter is
     * read-only.
     */
    private static class IteratorFromEnumeration<E> implements Iterator<E> {

        private final Enumeration<E> e;

        public IteratorFromEnumeration(Enumeration<E> e) {
            this.e = e;
        }

        @Override
        public boolean hasNext() {
            return e.hasMoreElements();
        }

        @Override
        public E next() {
            return e.nextElement();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(importSummary.getString("IMPORTSUMMARY_CAN'T_CHANGE_UNDERLYING_ENUMERATION"));
        }
    }

    /**
     * With the root check, paths on different roots return the child path unchanged. Otherwise the
     * child is made relative by URI, and when it is not under the parent the method retries from
     * the parent's parent, adding "../". Example: parent /a/b and child /a/c/d fail first, then /a
     * gives "c/d", so the result is "../c/d". An existing child directory gives a trailing slash.
     */
    public static String getRelativePathForMake(File parent, File child, boolean checkForRoot) {
        StringBuilder returnPath = new StringBuilder(100);

        // paths on different roots, e.g. c:\a\b\c.txt and /a/b/d, cannot be relativized
        File parentRoot = null;
        File childRoot = null;
        if (checkForRoot) {
            parentRoot = getRoot(parent);
            childRoot = getRoot(child);
        }

        if (parentRoot != null && childRoot != null && !(parentRoot.getPath().equals(childRoot.getPath()))) {
            returnPath.append(child.getPath());
            return returnPath.toString();
        } else {
            if (parent != null) {
                URI relativePath = parent.toURI().relativize(child.toURI());
                if (relativePath.equals(child.toURI())) {
                    returnPath.append("../").append(getRelativePathForMake(parent.getParentFile(), child, false));
                } else {
                    returnPath.append(relativePath.getPath());
                }
            }

            return returnPath.toString();
        }
    }
    
    /**
     * Makes the path absolute, then climbs parents until none is left: "/x/y" gives "/", and
     * "C:\a\b" gives "C:\".
     */
    public static File getRoot(File path) {
        if (!path.isAbsolute()) {
            return getRoot(path.getAbsoluteFile());
        } else if (path.getParentFile() == null) {
            return path;
        } else {
            return getRoot(path.getParentFile());
        }
    }
}
