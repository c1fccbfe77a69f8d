/*
 * Gathers, while an IAR project is imported, the properties for each pair of option configuration
 * and make configuration, and then applies them all in one final pass. addSearchPathOptions
 * records include paths and addOptionsToXCCompiler records compiler settings. Both go through
 * setRuntimePropertiesForOption and addPropertiesForOption into the shared optionsToProperties
 * map. assignOptionsToXConfiguration must run after all of these calls. It loads each option
 * language, replays the stored property sets, saves the result into the option configuration and
 * attaches that to its make configuration.
 */
package com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.opt.OptionLanguage;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Item;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ItemConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.IARParser;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Configuration;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Data;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Option;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.iar.data.project.Settings;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.LegacyProjectToken;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MP8LanguageSuite;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.MP8LanguageToolNode;
import com.microchip.mplab.nbide.embedded.makeproject.ui.importproject.mplab8.ParseLegacyProject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.netbeans.modules.cnd.utils.CndPathUtilitities;
import org.xml.sax.SAXException;

public class IARProjectOptionHandler {

    /**
     * Keyed by option id plus make configuration name, so repeated calls for the same tool and
     * configuration add to one PropertyPair instead of creating a new one.
     */
    Map<OptionMakeKey, PropertyPair> optionsToProperties;

    /**
     * Equality and hash use only the two ids. When a second key with the same ids is looked up,
     * the map keeps the first key object, so the first optConf and conf are the ones
     * assignOptionsToXConfiguration later fills and attaches.
     */
    public static class OptionMakeKey {

        private String optionConfId;
        private String makeConfigurationId;

        private OptionConfiguration optConf;
        //used to assign options to a make configuration but not
        //for use in equals or hashcode
        private MakeConfiguration conf;

        /**
         * Both arguments are dereferenced at once, so a null optConf or conf throws
         * NullPointerException here.
         */
        public OptionMakeKey(OptionConfiguration optConf, MakeConfiguration conf) {
            this.optConf = optConf;
            this.conf = conf;
            this.optionConfId = optConf.getId();
            this.makeConfigurationId = conf.getName();
        }

        @Override
        public String toString() {
            return String.format("%s %s", optionConfId, makeConfigurationId);
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof OptionMakeKey) {
                OptionMakeKey castOMK = (OptionMakeKey) other;
                boolean optionConfIdEqual = optionConfId.equals(castOMK.optionConfId);
                boolean makeConfIdEqual = makeConfigurationId.equals(castOMK.makeConfigurationId);
                return optionConfIdEqual && makeConfIdEqual;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Combines the same two ids that equals compares, so equal keys always land in the
            // same bucket.
            int hash = 7;
            hash = 47 * hash + (this.optionConfId != null ? this.optionConfId.hashCode() : 0);
            hash = 47 * hash + (this.makeConfigurationId != null ? this.makeConfigurationId.hashCode() : 0);
            return hash;
        }

        public String getOptionConfId() {
            return this.optionConfId;
        }

        public String getMakeConfId() {
            return this.makeConfigurationId;
        }

        public OptionConfiguration getOptConf() {
            return this.optConf;
        }

        /**
         * Changes where assignOptionsToXConfiguration attaches the options without changing map
         * lookup, because conf takes no part in equality.
         */
        public void setMakeConfiguration(MakeConfiguration conf) {
            this.conf = conf;
        }

        public MakeConfiguration getMakeConfiguration() {
            return this.conf;
        }
    }

    /**
     * runtimeProperties seeds the OptionLanguage, and optionProperties are replayed onto it in
     * insertion order, so a key set in a later Properties overrides the same key set earlier.
     */
    public static class PropertyPair {

        List<Properties> optionProperties;
        Properties runtimeProperties;

        private PropertyPair(Properties runtimeProperties) {
            this.runtimeProperties = runtimeProperties;
            this.optionProperties = new ArrayList<Properties>();
        }
    }

    public IARProjectOptionHandler() {
        optionsToProperties = new HashMap<OptionMakeKey, PropertyPair>();
    }

    /**
     * Replaces only the runtime properties and keeps any option properties already collected; when
     * called twice, the last call wins.
     */
    void setRuntimePropertiesForOption(OptionConfiguration opt, MakeConfiguration conf, Properties runTimeProperties) {
        OptionMakeKey key = new OptionMakeKey(opt, conf);
        if (!optionsToProperties.containsKey(key)) {
            PropertyPair pp = new PropertyPair(runTimeProperties);
            optionsToProperties.put(key, pp);
        } else {
            PropertyPair pp = optionsToProperties.get(key);
            pp.runtimeProperties = runTimeProperties;
        }
    }

    /**
     * For every language tool of the toolchain, this records runtime properties first, including
     * for suites and for tools that end up with no paths. Only non-suite tools then get search
     * paths. Their legacy assembler, compiler or linker token selects the matching IAR path list.
     */
    public void addSearchPathOptions(IARProject iarProject, Configuration iarConf, MakeConfiguration conf, File projectDestFolder, List<IARFile> addedFiles, MakeProject newProject) throws IOException {
        assert newProject != null : "Project cannot be null in IARProject.addSearchPathOptions";
        Map<IARProjectToken, List<File>> searchPathMap = extractIncludeDirectories(iarConf, projectDestFolder, iarProject);
        LanguageToolchainMeta toolchainMeta = conf.getLanguageToolchain().getToolchainMeta();
        if (toolchainMeta != null) {
            List<String> languageToolIDS = toolchainMeta.getConfigurationObjectIDs();
            for (String languageToolID : languageToolIDS) {
                Properties runtimeProperties = ParseLegacyProject.getLanguageRuntimeProperties(languageToolID, toolchainMeta, conf, newProject);
                OptionConfiguration opt = new OptionConfiguration(languageToolID, toolchainMeta.getSignature(languageToolID));
                setRuntimePropertiesForOption(opt, conf, runtimeProperties);
                // Suites are skipped for search paths, but their runtime properties were already
                // recorded above, so they still get an entry in the map.
                boolean optionIsSuite = MP8LanguageSuite.getLanguageSuite(languageToolID, toolchainMeta.getID()) != null;
                if (!optionIsSuite) {
                    MP8LanguageToolNode node = MP8LanguageToolNode.getLanguageToolNode(languageToolID, toolchainMeta.getID());
                    // A tool that is none of the three kinds leaves pathToken null. Both the
                    // EnumMap and the empty map return null for a null key, so such a tool is
                    // skipped below.
                    IARProjectToken pathToken = null;
                    if (node.projectToken() == LegacyProjectToken.ASSEMBLER) {
                        pathToken = IARProjectToken.ASM_SEARCH_PATHS;
                    } else if (node.projectToken() == LegacyProjectToken.COMPILER) {
                        pathToken = IARProjectToken.C_SEARCH_PATHS;
                    } else if (node.projectToken() == LegacyProjectToken.LINKER) {
                        pathToken = IARProjectToken.LKR_SEARCH_PATHS;
                    }
                    // Null when the IAR configuration has no option for this token: no paths.
                    List<File> searchPaths = searchPathMap.get(pathToken);
                    if (searchPaths == null) {
                        continue;
                    }
                    Properties langProps = createSearchPathProperties(addedFiles, languageToolID, toolchainMeta.getID(), searchPaths);
                    addPropertiesForOption(opt, conf, langProps);
                }
            }
        }
    }

    /**
     * Joins the paths with ';' and drops the trailing separator, e.g. [inc, ../lib] gives
     * "inc;../lib". An empty list gives "", which is still assigned. An unknown tool node yields
     * empty Properties.
     */
    Properties createSearchPathProperties(List<IARFile> projectFiles, String languageNodeID, String languageSuiteID, List<File> searchPaths) {
        Properties languageProperties = new Properties();
        MP8LanguageToolNode toTool = MP8LanguageToolNode.getLanguageToolNode(languageNodeID, languageSuiteID);
        if (toTool != null) {
            StringBuilder directoryString = new StringBuilder(256);
            for (File f : searchPaths) {
                directoryString.append(f).append(";");
            }
            if (directoryString.length() > 0) {
                directoryString.deleteCharAt(directoryString.length() - 1);
            }
            assignSearchPath(projectFiles, toTool, directoryString.toString(), languageProperties);
        }
        return languageProperties;

    }

    /**
     * Returns an immutable empty map if any argument is null. Otherwise it scans every option of
     * every settings block. Each matching option puts a fresh list for its token, so a later
     * option with the same token replaces an earlier one.
     */
    Map<IARProjectToken, List<File>> extractIncludeDirectories(Configuration iarProjectConfig, File xProjectDirectory, IARProject iarProject) {
        Map<IARProjectToken, List<File>> includeDirectories = Collections.emptyMap();
        if (iarProjectConfig == null || xProjectDirectory == null || iarProject == null) {
            return includeDirectories;
        }

        includeDirectories = new EnumMap<IARProjectToken, List<File>>(IARProjectToken.class);
        for (Settings s : iarProjectConfig.getSettings()) {
            Data configData = s.getData();
            if (configData == null) {
                continue;
            }
            for (Option opt : configData.getOption()) {
                if (opt == null) {
                    continue;
                }
                String optName = opt.getName();

                IARProjectToken token = null;
                // Matching is by substring, tested in C, ASM, LKR order, so a name containing
                // several tokens goes to the first one that matches.
                if (optName.contains(IARProjectToken.C_SEARCH_PATHS.token())) {
                    token = IARProjectToken.C_SEARCH_PATHS;
                } else if (optName.contains(IARProjectToken.ASM_SEARCH_PATHS.token())) {
                    token = IARProjectToken.ASM_SEARCH_PATHS;
                } else if (optName.contains(IARProjectToken.LKR_SEARCH_PATHS.token())) {
                    token = IARProjectToken.LKR_SEARCH_PATHS;
                }
                if (token == null) {
                    continue;
                }
                List<File> filesToAdd = new ArrayList<File>();
                // The list is stored before it is filled. If every state is uninitialized, the
                // token maps to an empty list, which produces an empty directory string instead of
                // being skipped.
                includeDirectories.put(token, filesToAdd);
                for (String optState : opt.getState()) {
                    if (optState.contains("###Uninitialized")) {
                        continue;
                    }
                    File pathToDir = convertPathToLocalFile(optState, iarProject);
                    // The path is made relative to the destination project folder. When
                    // getRelativePath hands back the absolute path unchanged, "." is used in its
                    // place.
                    String relativePath = CndPathUtilitities.getRelativePath(xProjectDirectory.getPath(), pathToDir.getPath());
                    if (relativePath.equals(pathToDir.getPath()) && pathToDir.isAbsolute()) {
                        relativePath = ".";
                    }
                    File pathToAdd = new File(relativePath);
                    filesToAdd.add(pathToAdd);
                }
            }
        }

        return includeDirectories;
    }

    /**
     * Only entries whose key and value are both Strings are applied. "true" and "false" in any
     * case become Boolean options, and every other value is passed through with its case intact.
     */
    void assignPropertyToOptionLanguage(Properties properties, OptionLanguage returnLang) {
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            boolean keyIsString = entry.getKey() instanceof String;
            boolean valueIsString = entry.getValue() instanceof String;
            if (keyIsString && valueIsString) {
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                String lowerCaseValue = value.toLowerCase();
                if ("false".equals(lowerCaseValue) || "true".equals(lowerCaseValue)) {
                    returnLang.assignOption(key, Boolean.valueOf(lowerCaseValue));
                } else {
                    returnLang.assignOption(key, value);
                }
            }
        }
    }

    /**
     * If no entry exists yet, it is created with null runtime properties, which a later
     * setRuntimePropertiesForOption call can fill in; existing entries just get props appended.
     */
    void addPropertiesForOption(OptionConfiguration opt, MakeConfiguration conf, Properties props) {
        OptionMakeKey omk = new OptionMakeKey(opt, conf);
        if (!optionsToProperties.containsKey(omk)) {
            PropertyPair pp = new PropertyPair(null);
            pp.optionProperties = new ArrayList<Properties>();
            pp.optionProperties.add(props);
            optionsToProperties.put(omk, pp);
        } else {
            PropertyPair pp = optionsToProperties.get(omk);
            // Guards against a PropertyPair whose list was cleared to null, so appending never
            // throws.
            if (pp.optionProperties == null) {
                pp.optionProperties = new ArrayList<Properties>();
            }
            pp.optionProperties.add(props);
        }
    }

    /**
     * Only XC8, XC16 and XC32 compiler nodes take propertyMap, and each of them gets a reference
     * to the same Properties instance along with its own runtime properties. Null ltm or
     * propertyMap does nothing.
     */
    public void addOptionsToXCCompiler(Properties propertyMap, LanguageToolchainMeta ltm, MakeConfiguration conf, MakeProject project) {
        if (ltm == null || propertyMap == null) {
            return;
        }
        List<String> languageToolIDs = ltm.getConfigurationObjectIDs();
        for (String languageToolID : languageToolIDs) {
            boolean optionIsSuite = (MP8LanguageSuite.getLanguageSuite(languageToolID, ltm.getID())) != null;
            if (optionIsSuite) {
                continue; //suites are not added
            }
            OptionConfiguration opt = new OptionConfiguration(languageToolID, ltm.getSignature(languageToolID));
            MP8LanguageToolNode node = MP8LanguageToolNode.getLanguageToolNode(languageToolID, ltm.getID());
            if (node != null) {
                switch (node) {
                    case XC16_COMPILER:
                    case XC32_COMPILER:
                    case XC8_COMPILER:
                        Properties runtimeProperties = ParseLegacyProject.getLanguageRuntimeProperties(languageToolID, ltm, conf, project);
                        setRuntimePropertiesForOption(opt, conf, runtimeProperties);
                        addPropertiesForOption(opt, conf, propertyMap);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Marks a file's project item as excluded in conf when the IAR file lists that exact
     * configuration name among its excluded configurations.
     */
    public void disableDisjointFiles(List<IARFile> filesInConfiguration, com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration conf) {
        for (IARFile f : filesInConfiguration) {
            List<String> excludedConfigs = f.getExcludedConfigurations();
            for (String configNames : excludedConfigs) {
                // A name listed twice just sets the same flag again, with no other effect.
                if (configNames.equals(conf.getName())) {
                    Item item = f.getProjectItem();
                    ItemConfiguration c = item.getItemConfiguration(conf);
                    c.getExcluded().setValue(true);
                }
            }
        }
    }

    /**
     * A null directoryString leaves the properties untouched. Otherwise the tool's directory
     * option is set, and the assembler case below adds the preprocessor include.
     */
    void assignSearchPath(List<IARFile > fileList, MP8LanguageToolNode toolID, String directoryString, Properties languageProperties) {
        if (directoryString != null) {
            // this is for normal search directories, not preprocessor defines
            languageProperties.setProperty(toolID.directoryOption(), directoryString);
            // assembler files (ASM30 and ASM32) need preprocessor as well as normal folders
            if (toolID == MP8LanguageToolNode.ASM30 || toolID == MP8LanguageToolNode.ASM32) {
                // The preprocessor include is added only when the project contains a file with the
                // ".S" extension.
                if (IARProject.containsFileExtension(fileList, ".S")) {
                    String preprocDirective = toolID.toolchainLang().preprocInclude();
                    languageProperties.setProperty(preprocDirective, directoryString);
                }
            }
        }
    }

    /**
     * Runs once after all options have been collected. A key whose option language stream is null
     * is skipped entirely, so its option configuration is never attached.
     */
    public void assignOptionsToXConfiguration() throws Anomaly, SAXException, IOException, ParserConfigurationException {
        for (Map.Entry<OptionMakeKey, PropertyPair> entry : optionsToProperties.entrySet()) {
            OptionMakeKey opt = entry.getKey();
            PropertyPair pp = entry.getValue();
            InputStream optLangStream = opt.getOptConf().openOptionLanguageStream();
            if (optLangStream != null) {
                // runtimeProperties may be null here when only addPropertiesForOption was called
                // for this key.
                OptionLanguage optLang = new OptionLanguage(optLangStream, null, pp.runtimeProperties, Thread.currentThread().getContextClassLoader());
                for (Properties p : pp.optionProperties) {
                    assignPropertyToOptionLanguage(p, optLang);
                }
                // The stored result replaces the option configuration's properties before it is
                // attached as an aux object of the make configuration.
                Properties langProps = optLang.store();
                opt.getOptConf().assignProperties(langProps);
                opt.getMakeConfiguration().addAuxObject(opt.getOptConf());
                optLangStream.close();
            }

        }
    }

    /**
     * Only the project-directory macro is expanded here, using the IAR project's own directory.
     */
    File convertPathToLocalFile(String filePath, IARProject iarProject) {
        //expand the project directory macro
        String convertedPath = IARParser.convertMacroInPath(filePath, IARParser.WorkbenchMacro.PROJECT_DIR, iarProject.getProjectDirectory().getPath());
        return new File(convertedPath);
    }
}
