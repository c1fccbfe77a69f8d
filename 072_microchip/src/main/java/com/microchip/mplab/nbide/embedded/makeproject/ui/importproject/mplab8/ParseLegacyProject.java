/*
 * Reads a legacy project file made of "[section]" headings and "key=value" lines into one
 * Properties map per section, then turns that data into a file list, logical folders, search paths
 * and option configurations for a new MakeConfiguration. load() must run first: it fills the
 * section maps, then resolves the current language suite from the suite GUID and collects the
 * project's tools from tool-settings keys. constructFileList and reconcileMissingFiles then fill
 * the file list and the missing list, which the extension checks, library detection and
 * search-path reconciliation read. parseOptions checks each old-to-new suite or tool transition,
 * parses the stored flags into an OptionLanguage, and routes leftover tokens into the suite
 * configuration or a tool appendix.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.opt.Option;
import com.microchip.crownking.opt.OptionCategory;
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
import java.io.InputStream;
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

public class ParseLegacyProject implements ConvertedProject {

    /**
     * Used only for the message thrown by IteratorFromEnumeration.remove.
     */
    private static final ResourceBundle importSummary = ResourceBundle.getBundle("com/microchip/mplab/nbide/embedded/makeproject/ui/wizards/Bundle");

    /**
     * The upper-case suffix differs from cExtension only in case, which is the change
     * convertExtensionToC makes to a trailing C.
     */
    public static final String cppExtension = ".C";

    public static final String cExtension = ".c";

    /**
     * Written by setProjectLibType each time a suite output format is resolved; hashCode includes
     * it but equals does not compare it.
     */
    private boolean projectConvertedToELF = false;

    /**
     * Hands out the field itself, so callers see files that reconcileMissingFiles later removes.
     */
    @Override
    public List<? extends ConvertedFile> getFileList() {
        return legacyFileList;
    }

    /**
     * Pairs each legacy build-step macro with its replacement; an empty replacement deletes the
     * macro from the step text, so "$(OutputDir)\x.hex" becomes "\x.hex" while "copy $(TargetPath)
     * a" becomes "copy ${ImagePath} a".
     */
    public enum CustomBuildMacro {

        OUTPUT_DIR("$(OutputDir)", ""),
        INTERMEDIATE_DIR("$(IntermediateDir)", ""),
        PROJECT_PATH("$(ProjectPath)", ""),
        PROJECT_DIR("$(ProjectDir)", "${ProjectDir}"),
        PROJECT_NAME("$(ProjectName)", ""),
        TARGET_PATH("$(TargetPath)", "${ImagePath}"),
        TARGET_DIR("$(TargetDir)", "${ImageDir}"),
        TARGET_NAME("$(TargetName)", "${ImageName}"),
        DEVICE("$(Device)", "${Device}");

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
        /**
         * Both strings are fixed per constant; getCustomBuildSteps applies them with
         * String.replace, which replaces every occurrence.
         */
        private final String macroIn8;
        private final String macroInX;

    }

    /**
     * Chosen by getProjectType from the suite state string.
     */
    public enum ProjectType {

        APPLICATION,
        LIBRARY;

    }

    /**
     * Builds the build-step map once and caches it in customBuildSteps; later calls return the
     * same map even if the section data changes. All four keys come from the custom-build section,
     * and a key missing from the file is stored with a null value, which EnumMap allows. Only the
     * pre-build and post-build texts get macro substitution; the two enabled flags stay raw for
     * assignBuildSteps to compare with "1".
     */
    public Map<MCPSection.MCPKey, String> getCustomBuildSteps() {

        if (customBuildSteps == null) {

            Map<MCPSection.MCPKey, String> buildSteps = new EnumMap<MCPSection.MCPKey, String>(MCPSection.MCPKey.class);

            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD, getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_PREBUILD.key()));

            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD, getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD.key()));

            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD_ENABLED, getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD_ENABLED.key()));

            buildSteps.put(MCPSection.MCPKey.CUSTOMBUILD_PREBUILD_ENABLED, getProperty(MCPSection.CUSTOMBUILD.heading(), MCPSection.MCPKey.CUSTOMBUILD_PREBUILD_ENABLED.key()));

            // Putting a new value under a key that already exists is not a structural change, so
            // this iterator stays valid while the loop rewrites entries.
            Iterator<Map.Entry<MCPSection.MCPKey, String>> it = buildSteps.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<MCPSection.MCPKey, String> e = it.next();

                MCPSection.MCPKey key = e.getKey();

                switch (key) {

                    case CUSTOMBUILD_PREBUILD:

                    case CUSTOMBUILD_POSTBUILD:

                        String val = e.getValue();

                        if (val != null) {

                            // Macros are applied one after another on the running string, and the
                            // map entry is rewritten after each one, so the value left when the
                            // loop ends has every macro replaced.
                            for (CustomBuildMacro m : CustomBuildMacro.values()) {
                                val = val.replace(m.macroIn8(), m.macroInX());
                                buildSteps.put(key, val);

                            }

                        }

                        break;

                }

            }
            // Setting the cache only after the loop means a thrown exception leaves the field null
            // and the next call rebuilds the map.
            customBuildSteps = buildSteps;

        }

        return customBuildSteps;

    }

    /**
     * Copies the cached build steps into the configuration's customization settings. An enabled
     * flag counts only when it is exactly "1" and the matching step text is non-empty; for
     * example, an empty pre-build step with flag "1" still gives setApplyPreBuildStep(false). The
     * enabled cases read the step text straight from the map, so the order in which EnumMap visits
     * keys does not change the outcome.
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

                    if (prebuildStep != null && !prebuildStep.isEmpty()) {
                        boolean b = "1".equals(e.getValue());

                        mcc.setApplyPreBuildStep(b);

                    } else {

                        mcc.setApplyPreBuildStep(false);

                    }

                    break;

                case CUSTOMBUILD_POSTBUILD_ENABLED:
                    String postbuildStep = buildSteps.get(MCPSection.MCPKey.CUSTOMBUILD_POSTBUILD);

                    if (postbuildStep != null && !postbuildStep.isEmpty()) {
                        boolean b = "1".equals(e.getValue());

                        mcc.setApplyPostBuildStep(b);

                    } else {

                        mcc.setApplyPostBuildStep(false);

                    }

                    break;

            }

        }

    }

    /**
     * Builds one OptionConfiguration for each configuration object ID of the toolchain, in the
     * order the meta lists them. The suite object's suite, configuration and parsed language are
     * kept so that later tools can merge leftover tokens into the suite and the linker can read
     * the suite's leftovers. If the suite ID comes after a tool, that tool still sees null suite
     * variables and its leftovers are not merged. Any exception is printed and the objects built
     * so far are returned; a null meta gives an empty list.
     */
    public List<ConfigurationAuxObject> parseOptions(String objID, LanguageToolchainMeta meta, String projectName, MakeConfiguration conf, MakeProject project) {
        List<ConfigurationAuxObject> configList = new ArrayList<ConfigurationAuxObject>();

        if (meta != null) {
            List<String> languageToolIDS = meta.getConfigurationObjectIDs();

            try {
                MP8LanguageSuite suite = null;

                OptionConfiguration suiteConfiguration = null;

                OptionLanguage suiteLanguage = null;

                for (String languageToolID : languageToolIDS) {
                    OptionConfiguration opt = new OptionConfiguration(languageToolID, meta.getSignature(languageToolID));

                    // A null stream means the object has no option language; it is still added to
                    // the result, with no properties assigned.
                    if (opt.openOptionLanguageStream() != null) {
                        boolean optionIsSuite = MP8LanguageSuite.getLanguageSuite(languageToolID, meta.getID()) != null;

                        if (optionIsSuite) {
                            suite = MP8LanguageSuite.getLanguageSuite(languageToolID, meta.getID());

                            // suite and suiteConfiguration are always set together, and
                            // suiteLanguage follows once getOptions succeeds, so
                            // assignUnmatchedTokens can rely on all three whenever the suite is
                            // one it accepts.
                            suiteConfiguration = opt;

                        }

                        // Runtime properties come from the tool's customizer node, so option
                        // conditions that depend on the device or configuration evaluate the same
                        // way they do in the customizer.
                        Properties props = getLanguageRuntimeProperties(languageToolID, meta, conf, project);
                        OptionLanguage lang = getOptions(languageToolID, meta.getID(), objID, opt.openOptionLanguageStream(), props, optionIsSuite);

                        // A null language means the transition was refused or a per-file entry has
                        // no options; the loop stops here and the current object is left out of
                        // the result.
                        if (lang == null) {

                            return configList;

                        }

                        if (optionIsSuite) {

                            suiteLanguage = lang;

                        }
                        MP8LanguageToolNode tool = getLanguageToolNode(languageToolID, meta.getID());

                        if (tool != null) {

                            // Leftover CCS compiler tokens are joined, each with a leading space,
                            // and kept as the appendix; tokens "-a" and "-b" give " -a -b".
                            if (tool == MP8LanguageToolNode.CCS_COMPILER && !lang.getUnmatchedTokens().isEmpty()) {
                                StringBuilder flags = new StringBuilder(5);

                                for (String s : lang.getUnmatchedTokens()) {
                                    flags.append(" ").append(s);

                                }
                                opt.setAppendix(flags.toString());

                            } else if ((tool == MP8LanguageToolNode.XC32_LINKER || tool == MP8LanguageToolNode.LINK32) && suiteLanguage != null && suiteLanguage.getUnmatchedTokens() != null) {

                                for (String s : suiteLanguage.getUnmatchedTokens()) {

                                    if (MCPSuiteOpt.SuiteOptions.NO_START_FILES.containsArg(s)) {

                                        lang.assignOption(MCPSuiteOpt.SuiteOptions.NO_START_FILES.optionCat(), true);

                                        break;

                                    }

                                }

                            }

                        }

                        // HITECH tools merge their leftovers and also apply the build steps; other
                        // tools only merge leftovers; the suite object only applies build steps.
                        // assignBuildSteps reads the cached map, so calling it more than once
                        // writes the same values.
                        if (tool != null && tool.isHITECH()) {

                            assignUnmatchedTokens(lang.getUnmatchedTokens(), suite, suiteConfiguration, suiteLanguage, meta, opt);

                            assignBuildSteps(conf);

                        } else if (!optionIsSuite) {

                            assignUnmatchedTokens(lang.getUnmatchedTokens(), suite, suiteConfiguration, suiteLanguage, meta, opt);

                        } else {

                            assignBuildSteps(conf);

                        }
                        // Prefixes the image-type placeholder with the project name, spaces turned
                        // into underscores: for project "My Proj", "${DISTDIR}/${IMAGE_TYPE}.map"
                        // becomes "${DISTDIR}/My_Proj.${IMAGE_TYPE}.map".
                        String mapFile = lang.getOptionValueAsString("map-file");

                        if (mapFile != null && mapFile.contains("${IMAGE_TYPE}")) {
                            mapFile = mapFile.replace("${IMAGE_TYPE}", new StringBuilder().append(projectName.replace(" ", "_")).append(".").append("${IMAGE_TYPE}").toString());

                            lang.assignOption("map-file", mapFile);

                        }

                        // Parsed option values are stored back into the configuration as
                        // properties, which is what the new project keeps.
                        Properties langProps = lang.store();

                        opt.assignProperties(langProps);

                    }
                    configList.add(opt);

                }

            } catch (Exception ex) {

                Exceptions.printStackTrace(ex);

            }

        }

        return configList;
    }

    /**
     * Re-parses tokens that a tool's own language did not recognise against the suite language,
     * for the six suites listed. A scratch language is seeded with every current suite value
     * (boolean if the option has one, otherwise string), the leftovers are parsed on top, and any
     * stored result is merged into the suite configuration through a temporary
     * OptionConfiguration. Tokens the suite also rejects go, space-joined and trimmed, into the
     * tool's appendix. With no leftovers or another suite, nothing changes.
     */
    private void assignUnmatchedTokens(List<String> unmatchedTokens, MP8LanguageSuite suite, OptionConfiguration suiteConfiguration, OptionLanguage suiteLanguage, LanguageToolchainMeta meta, OptionConfiguration opt) throws Anomaly, ParserConfigurationException, SAXException, IOException {

        boolean validSuite = suite == MP8LanguageSuite.C32_SUITE;

        validSuite |= suite == MP8LanguageSuite.C30_SUITE;

        validSuite |= suite == MP8LanguageSuite.C18_SUITE;

        validSuite |= suite == MP8LanguageSuite.XC8_SUITE;

        validSuite |= suite == MP8LanguageSuite.XC16_SUITE;

        validSuite |= suite == MP8LanguageSuite.XC32_SUITE;

        if (!unmatchedTokens.isEmpty() && validSuite) {
            // Seeding from the current suite values makes the stored result hold the existing
            // settings plus whatever the leftover tokens change, so the merge cannot wipe options
            // already set.
            OptionLanguage tempLang = new OptionLanguage(suiteConfiguration.openOptionLanguageStream(), null, null, null);

            for (OptionCategory oc : suiteLanguage.getOptionCategories()) {

                for (Option o : oc.getOptions()) {
                    Object val = o.getValueAsBoolean();

                    if (val != null) {

                        tempLang.assignOption(o.getID(), (Boolean) val);

                    } else {
                        val = o.getValueAsString();

                        if (val != null) {

                            tempLang.assignOption(o.getID(), (String) val);

                        }

                    }

                }

            }
            tempLang.parse(unmatchedTokens, false);
            Properties newSuiteProps = tempLang.store();

            if (!newSuiteProps.isEmpty()) {
                OptionConfiguration subOpt = new OptionConfiguration(suite.configID(), meta.getSignature(suite.configID()));

                subOpt.assignProperties(newSuiteProps);
                suiteConfiguration.merge(subOpt);

            }

            // Tokens neither language recognises are kept as raw flags on the tool, so nothing
            // from the old command line is silently dropped.
            if (!suite.isHitechSuite() && !tempLang.getUnmatchedTokens().isEmpty()) {
                StringBuilder s = new StringBuilder(10);

                for (String o : tempLang.getUnmatchedTokens()) {
                    s.append(o);
                    s.append(" ");

                }

                opt.setAppendix(s.toString().trim());

            }

        }

    }

    /**
     * Instances are made only through load, which also sets fFile, the current suite and the
     * project tools that other methods read.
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
     * Linear search for the tool node whose configuration object ID and toolchain language ID both
     * match; null when none does.
     */
    public static MP8LanguageToolNode getLanguageToolNode(String sID, String langID) {

        for (MP8LanguageToolNode t : MP8LanguageToolNode.values()) {

            if (t.configObjID().equals(sID)) {

                if (t.toolchainLang().langID().equals(langID)) {

                    return t;

                }

            }

        }

        return null;

    }

    /**
     * Any occurrence of "build-library" in the suite state makes the project a library. The suite
     * state entry must be present, because contains is called on it directly.
     */
    public ProjectType getProjectType() {

        if (getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_STATE.key()).contains("build-library")) {

            return ProjectType.LIBRARY;

        }

        return ProjectType.APPLICATION;

    }

    /**
     * fFile is set by load, so this is the path the project was read from.
     */
    String getProjectPath() {

        return fFile.getPath();

    }

    /**
     * Copies the whole source file into the destination through channels. File.equals compares
     * abstract paths, so a copy onto itself is skipped only when both paths are spelled the same.
     * Transfer errors are printed rather than thrown, and both channels are closed in finally,
     * destination first.
     */
    public static void copyFileStream(File sourceFile, File destFile) throws IOException {

        if (!sourceFile.equals(destFile)) {
            FileChannel src = new FileInputStream(sourceFile).getChannel();

            FileChannel dest = new FileOutputStream(destFile).getChannel();

            try {
                dest.transferFrom(src, 0, src.size());

            } catch (Exception ex) {

                Exceptions.printStackTrace(ex);

            } finally {
                dest.close();
                src.close();

            }

        }

    }

    /**
     * Copies a file into dirF, recreating its relative folder. A relative path holding ".." keeps
     * only the text after the first ".." and places it under dirF's parent: dirF "/new/proj" and
     * "../lib" give "/new/lib". Otherwise the relative path goes under dirF itself, and an empty
     * relative path copies straight into dirF. Only the subfolder and other flags carry over to
     * the returned file.
     */
    public LegacyFile copyFile(File dirF, LegacyFile f) {
        File destFilePath = null;

        LegacyFile destFile = null;

        if (f.getRelativePath().length() > 0) {
            String relativePath = f.getRelativePath();

            if (relativePath.contains("..")) {
                relativePath = relativePath.substring(relativePath.indexOf("..") + 2);

                destFilePath = new File(dirF.getParent() + File.separator + relativePath);

                // mkdirs also returns false when the folder already exists, so isDirectory tells
                // an existing folder from a failure; on failure the copy falls back into dirF.
                if (!destFilePath.mkdirs()) {

                    if (!destFilePath.isDirectory()) {

                        destFilePath = null;

                    }

                }

            } else {

                destFilePath = new File(dirF + File.separator + relativePath);

                if (!destFilePath.mkdirs()) {

                    if (!destFilePath.isDirectory()) {

                        destFilePath = null;

                    }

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
     * When a file name ends in upper-case C or H, only the last character of the full path is
     * lowered, so "MAIN.C" becomes "MAIN.c" and "MAIN.H" becomes "MAIN.h"; flags, relative path
     * and file number carry over. Other names return the same object.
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
     * Sets the tool's directory option from the search path stored for the tool's project token.
     * For the 16-bit and 32-bit assemblers, when any project file name ends in ".S"
     * (case-sensitive), the compiler search path is also given to the assembler's preprocessor
     * include option.
     */
    private void processSearchPaths(MP8LanguageToolNode toolID, OptionLanguage outputLanguage) {

        String directoryString = getProperty(MCPSection.PATHINFO.heading(), toolID.projectToken().searchPath());

        if (directoryString != null) {

            outputLanguage.assignOption(toolID.directoryOption(), directoryString);

        }

        if (toolID == MP8LanguageToolNode.ASM30 || toolID == MP8LanguageToolNode.ASM32 || toolID == MP8LanguageToolNode.XC32_ASSEMBLER || toolID == MP8LanguageToolNode.XC16_ASSEMBLER) {

            if (containsFileExtension(".S")) {

                directoryString = getProperty(MCPSection.PATHINFO.heading(), LegacyProjectToken.COMPILER.searchPath());

                if (directoryString != null) {

                    String preprocDirective = toolID.toolchainLang().preprocInclude();

                    outputLanguage.assignOption(preprocDirective, directoryString);

                }

            }

        }

    }

    /**
     * Adds each listed file's folder to the matching search path: ".h" to the compiler, ".gld" to
     * the linker, ".inc" to the assembler, all case-sensitive. When copying, the folder is the
     * file's relative path in the new tree; otherwise it is the file's absolute parent folder.
     */
    private void reconcileIncludeSearchPaths(boolean copyFiles) {

        for (LegacyFile lf : legacyFileList) {
            String newFilePath = copyFiles ? lf.getRelativePath() : lf.getFile().getParent();

            if (lf.getFile().getName().endsWith(".h")) {

                appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.COMPILER, newFilePath);

                continue;

            }

            if (lf.getFile().getName().endsWith(".gld")) {

                appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.LINKER, newFilePath);

                continue;

            }

            if (lf.getFile().getName().endsWith(".inc")) {

                appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.ASSEMBLER, newFilePath);

            }

        }

    }

    /**
     * Appends a path to a semicolon-separated search list only if the exact string is not already
     * there: "a;b" plus "c" gives "a;b;c", plus "a" stays "a;b". A missing or empty list is
     * replaced by the path alone.
     */
    private void appendSearchPath(MCPSection section, LegacyProjectToken pt, String path) {
        String appendProperty = getProperty(section.heading(), pt.searchPath());

        if (appendProperty != null && appendProperty.length() > 0) {
            List<String> allPaths = Arrays.asList(appendProperty.split(";"));

            if (!allPaths.contains(path)) {

                setProperty(section.heading(), pt.searchPath(), appendProperty + ";" + path);

            }

        } else {

            setProperty(section.heading(), pt.searchPath(), path);

        }

    }

    /**
     * Rewrites the assembler, compiler, linker-script and linker search lists so each entry is
     * relative to rootPath. File folders are merged in first, then each entry is resolved against
     * originalPath, made relative, de-duplicated and written back with a ";" after every entry.
     * Afterwards "." is appended to the compiler, assembler and linker lists, but not to the
     * linker-script list.
     */
    public void relativizePaths(File originalPath, File rootPath, boolean copyFiles) {
        List<String> pathKeys = new ArrayList<String>();

        pathKeys.add(LegacyProjectToken.ASSEMBLER.searchPath());

        pathKeys.add(LegacyProjectToken.COMPILER.searchPath());

        pathKeys.add(LegacyProjectToken.LINKERSCRIPT.searchPath());

        pathKeys.add(LegacyProjectToken.LINKER.searchPath());

        reconcileIncludeSearchPaths(copyFiles);

        for (String key : pathKeys) {
            List<String> pathList = new ArrayList<String>();
            String dirList = getProperty(MCPSection.PATHINFO.heading(), key);

            if (dirList != null) {

                for (String p : dirList.split(";")) {
                    StringBuilder pathName = new StringBuilder(100);
                    // Catches entries that refer to the old project folder: "." resolves to
                    // originalPath and ".\src" (or "\src") to originalPath/src, group 2 holding
                    // the text after the separator. The empty string also matches, hence the
                    // length check.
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
                        File pathNav = new File(originalPath.getPath());

                        // Each "..\" climbs one folder from originalPath, and the text after the
                        // last one is appended: originalPath "/w/proj/a" with "..\..\lib" gives
                        // "/w/lib".
                        for (int pathIndex = p.indexOf("..\\"); pathIndex > -1; pathIndex = p.indexOf("..\\", pathIndex + 1)) {

                            pathNav = pathNav.getParentFile();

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

                        // Absolute entries are kept as they are; relative ones are joined under
                        // the old project folder.
                        if (!(new File(p).isAbsolute())) {

                            pathName.append(originalPath.getPath());

                            pathName.append(File.separator);

                        }
                        pathName.append(p);

                    }

                    if (pathName.length() > 0) {

                        // Legacy entries use backslashes; on other platforms they are turned into
                        // the local separator before the File is built.
                        if (!File.separator.equals("\\")) {
                            pathName = new StringBuilder(pathName.toString().replace("\\", File.separator));

                        }
                        // With the root check on, an entry on another drive root comes back as its
                        // full path instead of a chain of "../".
                        String newProperty = getRelativePathForMake(rootPath, new File(pathName.toString()), true);

                        if (newProperty != null && newProperty.length() > 0) {

                            // File.toURI adds a trailing "/" for existing directories, so it is
                            // trimmed to keep entries comparable in the duplicate check.
                            if (newProperty.charAt(newProperty.length() - 1) == '/') {

                                newProperty = newProperty.substring(0, newProperty.length() - 1);

                            }

                            if (!pathList.contains(newProperty)) {

                                pathList.add(newProperty);

                            }

                        } else if (newProperty != null) {

                            // An empty relative path means the entry is rootPath itself, which is
                            // written as ".".
                            pathList.add(".");

                        }

                    }

                }
                StringBuilder newValue = new StringBuilder(100);

                for (String p : pathList) {
                    newValue.append(p);

                    newValue.append(";");

                }
                setProperty(MCPSection.PATHINFO.heading(), key, newValue.toString());

            }

        }
        appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.COMPILER, ".");

        appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.ASSEMBLER, ".");

        appendSearchPath(MCPSection.PATHINFO, LegacyProjectToken.LINKER, ".");

    }

    /**
     * Keeps the list and the number-keyed map in step; a second file with the same number replaces
     * the first in the map but both stay in the list.
     */
    protected void addLegacyFile(LegacyFile file) {

        legacyFileList.add(file);

        legacyFilemap.put(file.getFileNumber(), file);

    }

    protected void removeLegacyFile(LegacyFile file) {

        legacyFileList.remove(file);

        legacyFilemap.remove(file.getFileNumber());

    }

    /**
     * Looks a file up by its three-digit number; null or empty numbers throw, and an unknown
     * number returns null.
     */
    protected LegacyFile getLegacyFile(String fileNumber) {

        if (fileNumber == null || fileNumber.isEmpty()) {

            throw new IllegalArgumentException("fileNumber cannot be null or empty");

        } else {

            if (legacyFilemap.containsKey(fileNumber)) {

                return legacyFilemap.get(fileNumber);

            }

        }

        return null;

    }

    /**
     * Finds the customizer registered for the tool ID in three parallel lists and builds its node
     * through the context class loader, with no child nodes. The configuration is attached and the
     * panel built before the context properties are read from the node. An unknown ID or an empty
     * class name gives a new empty Properties, so callers never receive null.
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

                if (!className.isEmpty()) {
                    ClassLoader cl = Thread.currentThread().getContextClassLoader();
                    List<CustomizerNode> children = new ArrayList<CustomizerNode>();
                    OptionCustomizerNode node = OptionCustomizerNode.createImpl(cl, className, id, name, children.toArray(new CustomizerNode[children.size()]), meta.getSignature(id));
                    node.setConfiguration(conf);

                    node.getPanel(mp, null);
                    return node.getOptionLanguageContextProperties();

                }
                break;

            }

        }
        Properties blankProperties = new Properties();

        return blankProperties;
    }

    /**
     * Builds the target language and fills it from the legacy data. For a suite, the project's
     * resolved suite must be known and allowed to move to the target suite, or null is returned.
     * For a tool, the project tool sharing the target's project token is the source; an allowed
     * transition parses its options, a refused one returns null. A target with no matching tool
     * node, or no source tool in the project, comes back unparsed with defaults.
     */
    public OptionLanguage getOptions(String languageNodeID, String languageSuiteID, String fileID, InputStream optLangStream, Properties runtimeProperties, boolean suite) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        OptionLanguage returnLang = new OptionLanguage(optLangStream, null, runtimeProperties, Thread.currentThread().getContextClassLoader());

        if (suite) {
            MP8LanguageSuite suiteID = MP8LanguageSuite.getLanguageSuite(languageNodeID, languageSuiteID);

            if (currentLanguageSuite != null && validateSuiteTransition(currentLanguageSuite, suiteID)) {
                returnLang = parseSuiteOptions(suiteID, returnLang);

            } else {

                returnLang = null;

            }

        } else {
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

                    // Between two HITECH nodes the source is replaced by the target, so the
                    // transition check passes and the target's own GUID is used to find the stored
                    // settings.
                    if (fromTool.isHITECH() && toTool.isHITECH()) {

                        fromTool = toTool;

                    }

                    if (validateNodeTransition(fromTool, toTool)) {

                        returnLang = parseNodeOptions(fromTool, fileID, returnLang);

                        return returnLang;

                    } else {

                        returnLang = null;

                    }

                }
                return returnLang;

            }

        }
        return returnLang;
    }

    /**
     * Splits the suite state on single spaces, parses the tokens into the language, then applies
     * the suite-specific rules in assignSuiteOptions. Without a suite state entry the language is
     * returned unparsed.
     */
    private OptionLanguage parseSuiteOptions(MP8LanguageSuite suite, OptionLanguage outputLanguage) {
        MCPSection toolSection = MCPSection.SUITEINFO;
        String toolKey = "suite_state";
        String toolOpts = getProperty(toolSection.heading(), toolKey.toLowerCase());
        List<String> toolOptionsList = new ArrayList<String>();

        if (toolOpts != null) {
            toolOptionsList.addAll(Arrays.asList(toolOpts.split(" ")));

            outputLanguage.parse(toolOptionsList);

            outputLanguage = assignSuiteOptions(outputLanguage, toolOpts, suite);

        }

        return outputLanguage;
    }

    /**
     * Builds the tool-settings key "ts{" + dashed GUID + "}", plus the file number for per-file
     * options, as in "ts{...}001". A per-file request returns null unless that file is known and
     * flagged as having build options; a null tool also gives null.
     */
    private OptionLanguage parseNodeOptions(MP8LanguageToolNode toolID, String fileID, OptionLanguage outputLanguage) {

        if (toolID != null) {
            StringBuilder toolKey = new StringBuilder(100);

            toolKey.append("ts{");
            toolKey.append(toolID.guidWithDashes());
            toolKey.append("}");
            LegacyFile f = null;
            boolean isFile = !fileID.isEmpty();

            if (isFile) {

                toolKey.append(fileID);

                f = getLegacyFile(fileID);

            }

            if (!isFile || (f != null && f.hasBuildOptions())) {

                return parseNodeBuildOptions(toolKey.toString(), MCPSection.TOOLSETTINGS.heading(), toolID, isFile, outputLanguage);

            }

        }

        return null;
    }

    /**
     * Keys are lowercased because load stored every key in lower case. XC8 and HITECH settings are
     * raw and go through the converter; for a per-file key they are used only when the converter
     * marks them file-specific with "1", and an AssertionError from the converter gives null.
     * Other tools use space-separated flags. Search paths are applied even when no options string
     * is stored.
     */
    private OptionLanguage parseNodeBuildOptions(String toolKey, String toolSection, MP8LanguageToolNode toolID, boolean isFile, OptionLanguage outputLanguage) {

        String toolOpts = getProperty(toolSection, toolKey.toLowerCase());

        if (toolOpts != null && !toolOpts.isEmpty()) {
            List<String> optionsList = Collections.emptyList();

            if (toolID == MP8LanguageToolNode.XC8_COMPILER || toolID == MP8LanguageToolNode.XC8_LINKER || toolID.isHITECH()) {

                try {
                    Map<HITECHConverter.HTOption, String> commandLine = HITECHConverter.convertRawOptions(toolOpts);

                    if (!isFile || "1".equals(commandLine.get(HITECHConverter.HTOption.FILESPECIFIC))) {

                        optionsList = HITECHConverter.buildArgs(commandLine, commandLine);

                    } else {
                        return null;

                    }

                } catch (AssertionError ae) {
                    return null;

                }

            } else {

                optionsList = processCXXStyleOptions(toolOpts);

            }

            if (!optionsList.isEmpty()) {

                outputLanguage.parse(optionsList);

            }

        }

        processSearchPaths(toolID, outputLanguage);

        return outputLanguage;
    }

    /**
     * Splits the flags on spaces, rewrites "-Map" tokens through ReplaceOptions and drops every
     * token starting with "-o". "-Map=$(BINDIR_)$(TARGETBASE).map -o a.cof" becomes
     * ["-Map=${DISTDIR}/${IMAGE_TYPE}.map"]. The loop walks a copy because the list is changed
     * inside it, and a rewritten "-Map" moves to the end.
     */
    private List<String> processCXXStyleOptions(String toolOpts) {
        List<String> toolOptionsList = new ArrayList<String>();

        String opt = "";
        toolOptionsList.addAll(Arrays.asList(toolOpts.split(" ")));

        for (String s : new ArrayList<String>(toolOptionsList)) {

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

            }

        }

        return toolOptionsList;
    }

    /**
     * Allows moving to the newer suite of the same device family, or staying on the same suite:
     * C18_SUITE to XC8_SUITE is allowed, C18_SUITE to C30_SUITE is not. C30_SUITE may also move to
     * C24_SUITE. Any source suite outside the three groups is refused.
     */
    public static boolean validateSuiteTransition(MP8LanguageSuite from, MP8LanguageSuite to) {

        switch (from) {

            case C18_SUITE:
            case XC8_SUITE:
            case MPASMWIN:
            case HITECH_PICC:
            case HITECH_PICC18:

                if (to == MP8LanguageSuite.XC8_SUITE) {

                    return true;

                }

                return from == to;

            case C30_SUITE:
            case XC16_SUITE:
            case HITECH_PICC_DSPIC:

                if (MP8LanguageSuite.C30_SUITE == from && MP8LanguageSuite.C24_SUITE == to) {

                    return true;

                }

                if (to == MP8LanguageSuite.XC16_SUITE) {

                    return true;

                }

                return from == to;

            case XC32_SUITE:
            case C32_SUITE:
            case HITECH_PICC32:

                if (to == MP8LanguageSuite.XC32_SUITE) {

                    return true;

                }

                return from == to;

            default:

                return false;

        }

    }

    /**
     * Tools must share a project token before the family rules apply. 16-bit tools may move to a
     * tool of the XC16 suite, C30 tools also to C24 tools; 8-bit compiler and linker nodes may
     * move to the XC8 compiler or linker; 32-bit nodes may move to any of the four XC32 nodes.
     * Every other case allows only the same node.
     */
    public static boolean validateNodeTransition(MP8LanguageToolNode from, MP8LanguageToolNode to) {

        if (from.projectToken() == to.projectToken()) {

            switch (from) {

                case C24:
                case C30:
                case XC16_COMPILER:

                case LINK24:
                case LINK30:
                case XC16_LINK:

                case ASM24:
                case ASM30:
                case XC16_ASSEMBLER:

                case LIB24:
                case LIB30:
                    if (from.toolchainLang() == MP8LanguageSuite.C30_SUITE && to.toolchainLang() == MP8LanguageSuite.C24_SUITE) {

                        return true;

                    }

                    if (to.toolchainLang() == MP8LanguageSuite.XC16_SUITE) {

                        return true;

                    }

                    return from == to;

                case XC8_COMPILER:
                case XC8_LINKER:

                case HITECH_PICC_COMP:
                case HITECH_PICC18_COMP:

                case HITECH_PICC_LINK:
                case HITECH_PICC18_LINK:

                    if (to == MP8LanguageToolNode.XC8_COMPILER || to == MP8LanguageToolNode.XC8_LINKER) {

                        return true;

                    }

                    return from == to;

                case XC32_COMPILER:

                case C32:
                case HITECH_PICC32_COMP:

                case HITECH_PICC32_LINK:

                case LIB32:
                case LINK32:

                case XC32_LINKER:

                case ASM32:

                case XC32_ASSEMBLER:

                case XC32_LIBRARY:
                    if (to == MP8LanguageToolNode.XC32_ASSEMBLER || to == MP8LanguageToolNode.XC32_LIBRARY || to == MP8LanguageToolNode.XC32_LINKER || to == MP8LanguageToolNode.XC32_COMPILER) {

                        return true;

                    }

                    return from == to;

                default:

                    return from == to;

            }

        }
        return false;
    }

    /**
     * Looks at the library and object category filters; each glob such as "*.a;*.lib" is reduced
     * to its extension and checked against present and missing files. One match makes the project
     * count as using libraries.
     */
    public boolean hasLibs() {
        List<String> filterList = Arrays.asList(new String[]{getProperty(MCPSection.CATFILTERS.heading(), MCPSection.MCPKey.CATFILTER_LIB.key()), getProperty(MCPSection.CATFILTERS.heading(), MCPSection.MCPKey.CATFILTER_OBJ.key())});

        for (String filter : filterList) {

            if (filter != null && !filter.isEmpty()) {

                for (String glob : filter.split(";")) {

                    if (containsFileExtension(glob, true)) {

                        return true;

                    }

                }

            }

        }
        return false;
    }

    /**
     * Only a COFF project without libraries converts to ELF; ELF projects and any other argument
     * are left as they are.
     */
    public boolean convertProjectToELF(MCPSuiteOpt arg, boolean hasLibs) {

        if (arg == MCPSuiteOpt.OMF_COFF) {

            if (hasLibs) {

                return false;

            } else {

                return true;

            }

        } else if (arg == MCPSuiteOpt.OMF_ELF) {

            return false;

        }
        return false;
    }

    /**
     * Records the conversion decision and sets the output format to the text after the first "="
     * of the ELF argument when converting; otherwise to the text after the first "=" of the
     * argument passed in.
     */
    private void setProjectLibType(MCPSuiteOpt arg, OptionLanguage input, boolean hasLibs) {

        projectConvertedToELF = convertProjectToELF(arg, hasLibs);

        if (projectConvertedToELF) {

            if (MCPSuiteOpt.OMF_ELF.arg().contains("=")) {
                String elf = MCPSuiteOpt.OMF_ELF.arg().split("=")[1];

                input.assignOption(MCPSuiteOpt.SuiteOptions.FILE_OUTPUT_FORMAT.optionCat(), elf);

            }

        } else {

            if (MCPSuiteOpt.OMF_COFF.arg().contains("=")) {
                String coff = arg.arg().split("=")[1];

                input.assignOption(MCPSuiteOpt.SuiteOptions.FILE_OUTPUT_FORMAT.optionCat(), coff);

            }

        }

    }

    /**
     * Maps suite-state tokens onto options for each suite. A C18 stack-analysis token sets three
     * options and leaves the switch before the extended-mode check. For C30 and XC16 an
     * output-format token resolves ELF or COFF; when no such token appears, the project is treated
     * as COFF, so it becomes ELF unless it has libraries. A break inside the switch ends only that
     * token's handling, not the loop. The asserts run only with assertions enabled.
     */
    private OptionLanguage assignSuiteOptions(OptionLanguage inputLanguage, String options, MP8LanguageSuite suite) {
        assert (inputLanguage != null);
        assert (options != null);
        assert (suite != null);

        String[] parsedOptions = options.split(" ");
        boolean outputFormatFound = false;

        synchronized (inputLanguage) {

            for (String opt : parsedOptions) {

                switch (suite) {

                    case C18_SUITE:

                        if (MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.containsArg(opt)) {

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.optionCat(), true);

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS_MCC18.optionCat(), true);

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS_MPLINK.optionCat(), true);

                            break;

                        }

                        if (MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.containsArg(opt)) {

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.optionCat(), true);

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE_MCC18.optionCat(), true);

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE_MPASM.optionCat(), true);

                        }

                        break;

                    case MPASMWIN:

                        if (MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.containsArg(opt)) {

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.EXTENDED_MODE.optionCat(), true);

                            break;

                        } else if (MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.containsArg(opt)) {

                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.STACK_ANALYSIS.optionCat(), true);

                        }

                        break;

                    case C30_SUITE:

                    case XC16_SUITE:

                        if (MCPSuiteOpt.SuiteOptions.FILE_OUTPUT_FORMAT.containsArg(opt)) {

                            if (MCPSuiteOpt.OMF_COFF.arg().equals(opt)) {

                                setProjectLibType(MCPSuiteOpt.OMF_COFF, inputLanguage, hasLibs());

                            } else if (MCPSuiteOpt.OMF_ELF.arg().equals(opt)) {

                                setProjectLibType(MCPSuiteOpt.OMF_ELF, inputLanguage, hasLibs());

                            }
                            outputFormatFound = true;

                            break;

                        }

                        // After the output-format check a C30 or XC16 token also falls through to
                        // the default case, which does nothing more.
                        if (MCPSuiteOpt.SuiteOptions.GENERIC_16BIT.containsArg(opt)) {
                            inputLanguage.assignOption(MCPSuiteOpt.SuiteOptions.GENERIC_16BIT.optionCat(), true);

                        }

                    default:

                        break;

                }

            }

            if (!outputFormatFound) {
                if (suite == MP8LanguageSuite.XC16_SUITE || suite == MP8LanguageSuite.C30_SUITE) {

                    setProjectLibType(MCPSuiteOpt.OMF_COFF, inputLanguage, hasLibs());

                }

            }

        }
        return inputLanguage;
    }

    /**
     * Case-sensitive suffix test over the present files only; missing files are not searched.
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
     * Results are cached per suffix in extensionMap and never cleared, so a later change to the
     * file list does not appear in a suffix already asked for; the same list object is returned
     * each time.
     */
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
     * Reduces the pattern to its text from the first "." on, so "*.lib" checks ".lib"; the pattern
     * must contain a dot. Missing files are searched as well only when asked.
     */
    public boolean containsFileExtension(String searchExt, boolean searchMissingFiles) {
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

    /**
     * Files flagged as other go to the OTHER folder. For the rest, each category filter such as
     * "*.c;*.h" becomes a regex like ".+\.c" and is matched case-insensitively against the file
     * name; the TreeMap checks folders in alphabetical order of name, so the first matching
     * category wins. A file with subfolder "." or "" lands in the category folder, otherwise in
     * the named subfolder inside it. No match gives null.
     */
    public Folder getLogicalFolder(Folder root, LegacyFile file) {
        Map<String, String> foldersAndFilters = new TreeMap<String, String>();

        if (!file.isOther()) {

            for (LegacyProjectToken p : LegacyProjectToken.values()) {

                if (p.filter().length() > 0) {

                    foldersAndFilters.put(p.folderName(), getProperty(MCPSection.CATFILTERS.heading(), p.filter()));

                }

            }

            for (Map.Entry<String, String> e : foldersAndFilters.entrySet()) {

                if (e.getValue().length() > 0) {

                    for (String currentFilter : e.getValue().split(";")) {
                        currentFilter = currentFilter.replace("*.", ".+\\.").toLowerCase();

                        Matcher extensionMatcher = Pattern.compile(currentFilter).matcher(file.getName().toLowerCase());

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
     * For five categories, creates each subfolder listed, semicolon-separated, in the
     * category-subfolder section under the category folder, using the same text as name and
     * display name and copying the parent's project-files flag.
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
            subfolder = getProperty(MCPSection.CATSUBFOLDERS.heading(), folderMap.getKey().subfolder());

            if (subfolder != null && !subfolder.isEmpty()) {
                String[] pathLiteral = subfolder.split(";");

                for (String newLogicalFolder : pathLiteral) {

                    folderMap.getValue().addNewFolder(newLogicalFolder, newLogicalFolder, folderMap.getValue().isProjectFiles());

                }

            }

        }

    }

    /**
     * Reads the file line by line. A whole line like "[NAME]" starts a section, stored under the
     * matched text including brackets and replacing any earlier section of that name. A
     * "key=value" line goes to the current section with its key lowercased, or to the global
     * properties before any heading; other lines are ignored. Afterwards the suite is resolved
     * from its GUID and the project tools collected, both needed by getOptions.
     */
    public static ParseLegacyProject load(String sFilename) throws FileNotFoundException, EOFException, PatternSyntaxException {
        ParseLegacyProject returnProj = new ParseLegacyProject();

        String current_section = null;
        String key = null;
        String value = null;
        returnProj.fFile = new File(sFilename);

        Scanner scanner = new Scanner(returnProj.fFile);

        try {

            while (scanner.hasNextLine()) {
                String sCurrentLine = scanner.nextLine();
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

            scanner.close();

        }
        // Braces and dashes are stripped so the GUID compares with the bare forms held by
        // MP8LanguageSuite; an unknown GUID leaves the current suite null.
        String suiteGuid = stripGUID(returnProj.getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_GUID.key()));
        MP8LanguageSuite suite = getLanguageSuiteByGUID(suiteGuid);

        returnProj.currentLanguageSuite = suite;

        returnProj.projectLanguageTools = returnProj.getLanguageTools();

        return returnProj;
    }

    /**
     * Only keys that are exactly "ts{hex-and-dashes}" name project-wide tool settings; per-file
     * keys carry a number after the brace and are skipped. After stripping, "ts" can only be the
     * prefix, since the GUID part holds only a-f and digits, so the replace leaves the bare GUID.
     * Tools found twice are added once.
     */
    private List<MP8LanguageToolNode> getLanguageTools() {
        List<MP8LanguageToolNode> tools = new ArrayList<MP8LanguageToolNode>(1);
        Iterator<String> i = properties(MCPSection.TOOLSETTINGS.heading());
        Pattern tsMatch = Pattern.compile("ts\\{[a-f0-9\\-]+\\}$");

        while (i.hasNext()) {
            String p = i.next();

            if (tsMatch.matcher(p).matches()) {
                String guid = stripGUID(p).toLowerCase();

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
     * For every toolchain that supports the project's device, adds each tool node whose GUID and
     * toolchain ID both match, so one GUID can give several nodes.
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
     * The stored flag must parse as an integer; only 1 means enabled, and a non-numeric value
     * throws NumberFormatException.
     */
    public boolean isInstrumentedTraceEnabled() {
        Object traceEnabled = getProperty(MCPSection.MCPKey.INSTTRACE_ENABLE.parent().heading(), MCPSection.MCPKey.INSTTRACE_ENABLE.key());

        if (traceEnabled != null) {

            return Integer.valueOf((String) traceEnabled) == 1;

        } else {

            return false;

        }

    }

    /**
     * Matches the stored integer against each constant's legacy medium number, so "13" gives SPI1;
     * an absent or unknown value gives NATIVE.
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
        return TraceMedium.NATIVE;
    }

    /**
     * Removes every brace and dash, so "{AB-CD}" becomes "ABCD"; case is kept for callers to
     * lower.
     */
    public static String stripGUID(String GUID) {
        GUID = GUID.replace("{", "").replace("}", "").replace("-", "");
        return GUID;
    }

    /**
     * Compares lowercased against every GUID a suite lists and returns the first suite in enum
     * order that matches, or null.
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

    /**
     * Global properties hold only lines that came before the first section heading.
     */
    public String getProperty(String name) {
        return globalProperties.getProperty(name);

    }

    /**
     * Builds a LegacyFile for every file-info key. A path with no backslash is joined to the
     * canonical root; a backslash path is converted to local separators and, if missing as given,
     * retried under the root. Found there, its folder part becomes the relative path; not found,
     * the whole path does. The other flag ("yes"/"no", any case), generated flag ("yes"/"no"
     * exactly) and subfolder come from sibling sections, all defaulting to false or "". The list
     * is finally sorted by file number.
     */
    public void constructFileList(File rootFolder) throws IOException {
        Iterator<String> filePaths = properties(MCPSection.FILEINFO.heading());
        LegacyFile newFile = null;
        String currentFilePath = null;
        String currentFileKey = null;
        String otherFileValue = null;
        String folderFileValue = null;
        String generatedFileValue = null;
        String relativePath = "";

        if (filePaths != null) {

            while (filePaths.hasNext()) {

                currentFileKey = filePaths.next();

                relativePath = "";

                currentFilePath = getProperty(MCPSection.FILEINFO.heading(), currentFileKey);

                otherFileValue = getProperty(MCPSection.OTHERFILES.heading(), currentFileKey);

                folderFileValue = getProperty(MCPSection.FILESUBFOLDERS.heading(), currentFileKey);

                generatedFileValue = getProperty(MCPSection.GENERATEDFILES.heading(), currentFileKey);

                if (!currentFilePath.contains("\\")) {

                    // A bare file name sits beside the project file, so the relative path stays
                    // empty and the file maps to the top of its category.
                    currentFilePath = rootFolder.getCanonicalPath() + File.separator + currentFilePath;

                } else {

                    if (!File.separator.equals("\\")) {

                        currentFilePath = currentFilePath.replace("\\", File.separator);

                    }

                    newFile = new LegacyFile(currentFilePath);

                    if (!(newFile.exists())) {

                        newFile = new LegacyFile(rootFolder.getCanonicalPath() + File.separator + currentFilePath);

                        if ((newFile.exists())) {

                            relativePath = currentFilePath.substring(0, currentFilePath.lastIndexOf(File.separator));

                            currentFilePath = newFile.getCanonicalPath();

                        } else {

                            relativePath = currentFilePath;

                        }

                    }

                }

                boolean otherFileToken = false;

                if (otherFileValue != null) {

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
                // Keys were lowercased on load, so "file_007" gives number "007"; a key not of
                // this form leaves the file without a number.
                Matcher fileNumberMatcher = Pattern.compile("file_([0-9]{3})").matcher(currentFileKey);

                if (fileNumberMatcher.matches()) {

                    newFile.setFileNumber(fileNumberMatcher.group(1));

                }
                Iterator<String> i = properties(MCPSection.ACTIVEFILESETTINGS.heading());
                // A per-file "ts{guid}NNN_active" key marks that the file carries its own build
                // options. For XC8 and HITECH suites the mark counts only when the matching
                // tool-settings entry is non-empty.
                Pattern activePattern = Pattern.compile("ts\\{[a-f\\-0-9]+\\}" + newFile.getFileNumber() + "_active");

                while ((i != null) && i.hasNext()) {
                    String activeKey = i.next();

                    if (activePattern.matcher(activeKey).matches()) {

                        if (currentLanguageSuite == MP8LanguageSuite.XC8_SUITE || currentLanguageSuite == MP8LanguageSuite.HITECH_PICC || currentLanguageSuite == MP8LanguageSuite.HITECH_PICC18 || currentLanguageSuite == MP8LanguageSuite.HITECH_PICC32 || currentLanguageSuite == MP8LanguageSuite.HITECH_PICC_DSPIC) {
                            String toolsettingsKey = activeKey.replace("_active", "");
                            String toolSettingsProp = getProperty(MCPSection.TOOLSETTINGS.heading(), toolsettingsKey);

                            if (toolSettingsProp != null && !toolSettingsProp.isEmpty()) {

                                newFile.setHasBuildOptions(true);

                            } else {

                                newFile.setHasBuildOptions(false);

                            }

                        } else {

                            newFile.setHasBuildOptions(true);

                        }

                    }

                }

                if (!legacyFileList.contains(newFile)) {

                    addLegacyFile(newFile);

                }

            }
            // Numbers are three digits, so the subtraction cannot overflow; every file must have a
            // number here or parseInt throws.
            Collections.sort(legacyFileList, new Comparator<LegacyFile>() {

                @Override
                public int compare(LegacyFile a, LegacyFile b) {

                    return Integer.parseInt(a.getFileNumber()) - Integer.parseInt(b.getFileNumber());

                }

            });

        }

    }

    /**
     * Returns the live list, sorted by file number after constructFileList.
     */
    public List<LegacyFile> getLegacyFileList() {
        return legacyFileList;
    }

    /**
     * Moves every file that does not exist from the file list into the missing list, walking a
     * copy because removal changes the list. The missing list is returned live and is later
     * searched by hasLibs.
     */
    public List<LegacyFile> reconcileMissingFiles() throws IOException {

        for (LegacyFile f : new ArrayList<LegacyFile>(legacyFileList)) {

            if (!(f.exists())) {

                missingFileList.add(f);

                removeLegacyFile(f);

            }

        }
        return missingFileList;
    }

    public List<LegacyFile> getMissingFiles() {

        return missingFileList;

    }

    /**
     * Package-level setter for the global properties.
     */
    void setProperty(String name, String value) {

        globalProperties.setProperty(name, value);

    }

    /**
     * The header file version must be "0.9" or "1.0", otherwise BAD_FILE_VERSION. For HITECH
     * suites the suite state and every tool-settings value must be raw-options compatible; the
     * first incompatible one returns NEED_HITECH_RESAVE at once, even over a bad version.
     */
    public ProjectCheck isValid() {
        ProjectCheck result = ProjectCheck.OK;

        String fileVersion = null;

        String suiteOptions = null;

        fileVersion = getProperty(MCPSection.HEADER.heading(), "file_version");

        suiteOptions = getProperty(MCPSection.SUITEINFO.heading(), "suite_state");

        if (fileVersion != null) {

            if (!fileVersion.equals("0.9") && !fileVersion.equals("1.0")) {

                result = ProjectCheck.BAD_FILE_VERSION;

            }

        } else {

            result = ProjectCheck.BAD_FILE_VERSION;

        }
        String toolchainGUID = getProperty(MCPSection.SUITEINFO.heading(), MCPSection.MCPKey.SUITE_GUID.key());

        toolchainGUID = stripGUID(toolchainGUID);

        MP8LanguageSuite t = getLanguageSuiteByGUID(toolchainGUID);

        if (t == MP8LanguageSuite.HITECH_PICC || t == MP8LanguageSuite.HITECH_PICC18 || t == MP8LanguageSuite.HITECH_PICC32 || t == MP8LanguageSuite.HITECH_PICC_DSPIC) {

            if (HITECHConverter.rawOptionsCompatible(suiteOptions)) {
                Iterator<String> i = properties(MCPSection.TOOLSETTINGS.heading());

                while (i.hasNext()) {
                    String key = i.next();
                    String props = getProperty(MCPSection.TOOLSETTINGS.heading(), key);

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
     * Results of isValid; OK only when no check failed.
     */
    public enum ProjectCheck {

        OK,
        BAD_FILE_VERSION,
        NEED_HITECH_RESAVE;

    }

    /**
     * Placeholders rewritten inside "-Map" tokens by processCXXStyleOptions, turning the legacy
     * output folder and target base name into make variables.
     */
    private enum ReplaceOptions {

        MAPFILE_BINDIR("$(BINDIR_)", "${DISTDIR}/"),
        MAPFILE_TARGETBASE("$(TARGETBASE)", "${IMAGE_TYPE}");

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

        private final String original;

        private final String replacement;

    }

    /**
     * Trace transport kinds with their streaming medium code; NATIVE and DISABLED both carry 0.
     */
    public enum InstrumentedTraceMode {
        NATIVE(0),
        SPI(2),
        PORT(1),
        DISABLED(0);
        private final int streamingDataMedium;

        InstrumentedTraceMode(int streamingDataMedium) {
            this.streamingDataMedium = streamingDataMedium;

        }

        public int streamingDataMedium() {
            return streamingDataMedium;

        }

    }

    /**
     * The first number is the value stored in the legacy project, matched by
     * getInstrumentedTraceMode; the second is the index within the constant's mode, 0 to 8 for
     * ports and 0 to 1 for SPI.
     */
    public enum TraceMedium {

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

        private final int mplab8Medium;

        private final int streamingDataMedium;

        private final InstrumentedTraceMode mode;

    }

    /**
     * Mirrors legacyFilemap entry for entry through addLegacyFile and removeLegacyFile.
     */
    private List<LegacyFile> legacyFileList;

    /**
     * Keyed by three-digit file number string, as parsed from "file_NNN" keys.
     */
    private Map<String, LegacyFile> legacyFilemap;

    /**
     * Files removed by reconcileMissingFiles; still searched by containsFileExtension when asked.
     */
    private List<LegacyFile> missingFileList;

    private Properties globalProperties;

    /**
     * Set once in load; getOptions picks its source tool from here by project token.
     */
    private List<MP8LanguageToolNode> projectLanguageTools;

    /**
     * Set in load from the suite GUID; null makes every suite request in getOptions return null.
     */
    private MP8LanguageSuite currentLanguageSuite;

    private File fFile;

    /**
     * Section name, brackets included, to that section's entries; keys added by load are
     * lowercased.
     */
    private Map<String, Properties> properties;

    /**
     * Only a whole line of letters and underscores in brackets counts as a heading; trailing
     * spaces make it fail.
     */
    private static final Pattern sectionPattern = Pattern.compile("(\\[[a-zA-Z_]+\\]){1}");

    /**
     * Key is one or more non-space characters other than "=", value is the rest of the line after
     * the first "=", possibly empty.
     */
    private static final Pattern keyValuePattern = Pattern.compile("([\\S&&[^=]]+)=(.*)");

    /**
     * Null until the first getCustomBuildSteps call fills it.
     */
    private Map<MCPSection.MCPKey, String> customBuildSteps;

    /**
     * Cache behind getFilesWithExtension, keyed by the exact suffix asked for.
     */
    private Map<String, List<LegacyFile>> extensionMap;

    /**
     * Iterates the global property names through the enumeration adapter.
     */
    Iterator<String> properties() {

        return new IteratorFromEnumeration<String>((Enumeration<String>) globalProperties.propertyNames());

    }

    /**
     * Null when either the section or the key is absent; keys must be lowercase to match those
     * stored by load.
     */
    public String getProperty(String section, String name) {
        Properties p = properties.get(section);

        return p == null ? null : p.getProperty(name);
    }

    /**
     * Creates the section on first use, so writes never need a prior load of that section.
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
     * Returns null rather than an empty iterator when the section does not exist, so callers must
     * check.
     */
    Iterator<String> properties(String section) {
        Properties p = properties.get(section);

        if (p == null) {

            return null;

        } else {

            return new IteratorFromEnumeration<String>((Enumeration<String>) p.propertyNames());

        }

    }

    /**
     * Iterates the live key set of a HashMap, so the order of sections is unspecified.
     */
    public Iterator<String> sections() {
        Map<?, ?> m = properties;

        return (Iterator<String>) m.keySet().iterator();
    }

    /**
     * Shows the source path, or a fixed placeholder when no file is set.
     */
    @Override
    public String toString() {
        if (fFile != null) {

            return fFile.getPath();

        } else {

            return "emptyProject";

        }

    }

    /**
     * Projects are equal only when both have the same non-null source path, the same section data
     * and the same file list; a project without a path equals only itself.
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

        }

        return false;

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

    /**
     * Lists global entries as "name = value", then each section with "KEY:"/"VALUE:" lines, values
     * escaped; order follows the hash tables.
     */
    String dump() {
        Iterator<String> props = properties();
        StringBuilder output = new StringBuilder(1024);

        while (props.hasNext()) {
            String name = props.next();

            output.append(name);
            output.append(" = ");
            output.append(dumpEscape(getProperty(name)));
            output.append("\n");

        }

        Iterator<String> sections = sections();

        while (sections.hasNext()) {
            String section = sections.next();

            output.append("\n");
            output.append(section);
            output.append("\n");

            props = properties(section);

            while (props.hasNext()) {
                String name = props.next();

                output.append("KEY: ");
                output.append(name);
                output.append("\tVALUE: ");
                output.append(dumpEscape(getProperty(section, name)));
                output.append("\n");

            }

        }

        return output.toString();
    }

    /**
     * Backslashes are doubled first so the escapes added after them are not doubled again; ";",
     * "#" and each line break then get a leading backslash, so "a;b" becomes "a\;b".
     */
    private static String dumpEscape(String s) {

        return s.replaceAll("\\\\", "\\\\\\\\")
                .replaceAll(";", "\\\\;")
                .replaceAll("#", "\\\\#")
                .replaceAll("(\r?\n|\r)", "\\\\$1");
    }

    /**
     * Adapts an Enumeration to Iterator so property names can be walked with Iterator code;
     * removal is refused because the enumeration cannot remove.
     */
    private static class IteratorFromEnumeration<E> implements Iterator<E> {

        private Enumeration<E> e;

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

            throw new UnsupportedOperationException(ParseLegacyProject.importSummary.getString("IMPORTSUMMARY_CAN'T_CHANGE_UNDERLYING_ENUMERATION"));

        }

    }

    /**
     * Builds a make-style path from parent to child. With the root check on, a child under another
     * root is returned as its full path. Otherwise the URIs are relativized; when the child is not
     * under the parent, "../" is added and the search repeats from the parent's parent without the
     * root check. Parent "/w/proj" and child "/w/lib" give "../lib", with a trailing "/" when that
     * folder exists.
     */
    public static String getRelativePathForMake(File parent, File child, boolean checkForRoot) {
        StringBuilder returnPath = new StringBuilder(100);

        URI relativePath;

        File parentRoot = null;

        File childRoot = null;

        if (checkForRoot) {
            parentRoot = getRoot(parent);

            childRoot = getRoot(child);

        }

        if (parentRoot != null && childRoot != null) {

            if (!parentRoot.getPath().equals(childRoot.getPath())) {

                returnPath.append(child.getPath());

                return returnPath.toString();

            }

        }

        if (parent != null) {

            relativePath = parent.toURI().relativize(child.toURI());

            if (relativePath.equals(child.toURI())) {

                returnPath.append("../");

                returnPath.append(getRelativePathForMake(parent.getParentFile(), child, false));

            } else {

                returnPath.append(relativePath.getPath());

            }

        }

        return returnPath.toString();
    }

    /**
     * Climbs from an absolute path to its top folder, such as "/" or a drive root; a relative path
     * is first made absolute against the working folder.
     */
    public static File getRoot(File path) {

        if (path.isAbsolute()) {

            if (path.getParentFile() != null) {

                return getRoot(path.getParentFile());

            } else {

                return path;

            }

        } else {

            return getRoot(path.getAbsoluteFile());

        }

    }

}
