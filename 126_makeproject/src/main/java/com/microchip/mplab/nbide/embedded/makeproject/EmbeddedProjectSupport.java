/*
 * Static helpers that treat a project as embedded when it is a MakeProject and as a suite member
 * when its SuiteProvider reports a suite directory. The option getters find the
 * ConfigurationBookProvider in the project's lookup, get its book, pick a configuration, and read
 * one key from a Properties set. getOption reads the configuration's own properties aux object.
 * Both getSynthesizedOption overloads instead ask the book for the option configuration it builds
 * for a configuration name, option book and item path. A missing provider, book, configuration or
 * aux object of the wrong kind yields null instead of an exception.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;

import java.io.File;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class EmbeddedProjectSupport {

    public EmbeddedProjectSupport() {
    }

    public static boolean isEmbeddedProject(Project project) {

        // Determines whether a project is an embedded project or not ...

        // Just check for object type for now ...
        return (project instanceof MakeProject);

    }

    /**
     * Only the SuiteProvider's answer is checked; whether the suite directory exists on disk is
     * not looked at.
     */
    public static boolean isEmbeddedMemberProject(Project project) {

        // Determines whether a project is an embedded member project or not ...

        // First check for object type for now ...
        if (!(project instanceof MakeProject)) {
            return false;
        }

        // Determine if it is a member of a suite ...
        SuiteProvider suiteProvider = project.getLookup().lookup(SuiteProvider.class);
        if (suiteProvider == null) {
            return false;
        }

        File suiteDir = suiteProvider.getSuiteDirectory();
        // An empty path counts the same as no suite, so for example new File("") gives false.
        if (suiteDir == null || "".equals(suiteDir.getPath())) {
            return false;
        }

        return true;
    }

    public static String getName(Project project) {
        if (project instanceof MakeProject == false) {
            return null;
        }
        MakeProject mProject = (MakeProject) project;
        return mProject.getName();
    }

    public static String getCreationUUID(Project project) {
        if (project instanceof MakeProject == false) {
            return null;
        }
        MakeProject mProject = (MakeProject) project;
        return mProject.getCreationUUID();
    }

    /**
     * Reads from the active configuration only: optionBookID picks the aux object, optionID is the
     * property key, and a key that is not set returns null from Properties.getProperty.
     */
    @SuppressWarnings("unchecked")
    public static String getOption(Project project, String optionBookID, String optionID) {

        // The project must be non-null, because its lookup is read at once.
        ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider == null) {
            return null;
        }
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            return null;
        }

        MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();
        if (makeConf == null) {
            return null;
        }
        ConfigurationAuxObject auxConf = makeConf.getAuxObject(optionBookID);
        // The instanceof test also rejects a null aux object, so an unknown optionBookID returns
        // null.
        if (!(auxConf instanceof PropertiesConfiguration)) {
            return null;
        }
        PropertiesConfiguration propsConf = ((PropertiesConfiguration) auxConf);
        return propsConf.getProperties().getProperty(optionID);
    }


    /**
     * The value comes from the book's synthesized option configuration for the active
     * configuration's name and itemPath, not from the stored aux object.
     */
    @SuppressWarnings("unchecked")
    public static String getSynthesizedOption(Project project, String optionBookID, String optionID, String itemPath) {

        ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider == null) {
            return null;
        }
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            return null;
        }

        MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();
        if (makeConf == null) {
            return null;
        }

        OptionConfiguration optionConf
                = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionBookID, itemPath);
        return optionConf.getProperties().getProperty(optionID);
    }


    /**
     * Same as the overload above, except that the caller chooses the configuration and the active
     * configuration is ignored.
     */
    @SuppressWarnings("unchecked")
    public static String getSynthesizedOption(Project project, ProjectConfiguration projectConf, String optionBookID, String optionID, String itemPath) {

        ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        if (confBookProvider == null) {
            return null;
        }
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (makeConfBook == null) {
            return null;
        }

        // Any ProjectConfiguration that is not a MakeConfiguration returns null before the book is
        // asked for options.
        if (projectConf instanceof MakeConfiguration == false) {
            return null;
        }
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;

        OptionConfiguration optionConf
                = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionBookID, itemPath);
        return optionConf.getProperties().getProperty(optionID);
    }

}
