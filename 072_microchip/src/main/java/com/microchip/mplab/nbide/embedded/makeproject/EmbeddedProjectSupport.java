package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.PropertiesConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.suite.SuiteProject;

import java.io.File;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 *
 *  This class provides methods for asking information about a project of 
 * the embedded flavor.
 */
public class EmbeddedProjectSupport {
 
    /**
     * 
     * @param project
     * @return true if the project is either MakeProject or SuiteProject leaf types
     */
    public static boolean isEmbeddedProject(Project project) {
        return ((project instanceof MakeProject) || 
                (project instanceof SuiteProject));
    }
        
    
    /**
     * 
     * @param project
     * @return True if the project is a member of a suite
     */
    public static boolean isEmbeddedMemberProject(Project project) {
        // A suite counts as embedded but never as a member.
        if (project instanceof SuiteProject) {
            return false;
        }
        if (!(project instanceof MakeProject)) {
            return false;
        }
        
        SuiteProvider suiteProvider = (SuiteProvider) 
                (project.getLookup().lookup(SuiteProvider.class));
        if (null == suiteProvider) {
            return false;
        }
        
        // if has suite-directory, then it's a suite member
        File suiteDir = suiteProvider.getSuiteDirectory();
        // A suite directory that is missing or has an empty path means the project does not belong
        // to a suite.
        if ((null == suiteDir) || "".equals(suiteDir.getPath())) {
            return false;
        }
        
        return true;
    }
    
    public static String getName(Project project) {
        if (project instanceof MakeProject) {
            return ((MakeProject) project).getName();
            
        } else if (project instanceof SuiteProject) {
            return ((SuiteProject) project).getName();
        }
        
        return null;
    }

    public static String getCreationUUID(Project project) {
        if (project instanceof MakeProject) {
            return ((MakeProject) project).getCreationUUID();
            
        } else if (project instanceof SuiteProject) {
            return ((SuiteProject) project).getCreationUUID();
        }
        
        return null;
    }
    
    /**
     * Get an option from the active configuration in the project
     * @param  project
     * @param optionBookID The Book corresponding to the desired option
     * @param optionID The specific option that is of interest per the desired book
     * @return the option value, or null if it is not available
     */
    public static String getOption(Project project, String optionBookID, String optionID) {
        // The project must not be null; any step that finds nothing makes the method return null.
        ConfigurationBookProvider confBookProvider =
            project.getLookup().lookup(ConfigurationBookProvider.class);
        if (null == confBookProvider) {
            return null;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            return null;
        }
        
        MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();
        if (null == makeConf) {
            return null;
        }
        
        ConfigurationAuxObject auxConf = makeConf.getAuxObject(optionBookID);
        // The instanceof check also covers the case where no aux object exists under optionBookID.
        if (!(auxConf instanceof PropertiesConfiguration)) {
            return null;
        }
        PropertiesConfiguration propsConf = (PropertiesConfiguration) auxConf;
        
        return propsConf.getProperties().getProperty(optionID);
    }
    /**
     * Get Synthesized option from the active configuration in the project
     * @param  project
     * @param optionBookID The Book corresponding to the desired option
     * @param optionID The specific option that is of interest per the desired book
     * @param itemPath
     * @return the option value, or null if it is not available
     */
    public static String getSynthesizedOption(Project project, String optionBookID, String optionID, String itemPath) {
        ConfigurationBookProvider confBookProvider =
            project.getLookup().lookup(ConfigurationBookProvider.class);
        if (null == confBookProvider) {
            return null;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            return null;
        }
        
        MakeConfiguration makeConf = makeConfBook.getActiveConfiguration();
        if (null == makeConf) {
            return null;
        }
        
        // The options are merged for itemPath within the active configuration. The result is
        // dereferenced without a null check.
        OptionConfiguration optionConf = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionBookID, itemPath);
        
        return optionConf.getProperties().getProperty(optionID);
    }
   
   /**
    * Get Synthesized option from the given configuration instead of the
    * active one.
    * 
    * @param project
    * @param projectConf The specific configuration to use when fetching compile options
    * @param optionBookID The Book corresponding to the desired option
    * @param optionID The specific option that is of interest per the desired book. e.g. location of the compiler
    * @param itemPath The name of the source item.
    * @return the option value, or null if it is not available
    */
   public static String getSynthesizedOption(Project project, ProjectConfiguration projectConf, String optionBookID, String optionID, String itemPath) {
        ConfigurationBookProvider confBookProvider =
            project.getLookup().lookup(ConfigurationBookProvider.class);
        if (null == confBookProvider) {
            return null;
        }
        
        MakeConfigurationBook makeConfBook = confBookProvider.getConfigurationBook();
        if (null == makeConfBook) {
            return null;
        }
        
        // Configurations that are not MakeConfiguration return null instead of throwing.
        if (!(projectConf instanceof MakeConfiguration)) {
            return null;
        }
        
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        
        OptionConfiguration optionConf = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionBookID, itemPath);
        
        return optionConf.getProperties().getProperty(optionID);
    }
    
}
