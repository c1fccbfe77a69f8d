/*
 * Reads and writes the appendix string of one option configuration, chosen by the ID given to the
 * constructor, for a project configuration and item path. Both accessors get the project's
 * MakeConfigurationBook through projectToConfBook and require the configuration to be a
 * MakeConfiguration. They then ask the book for the synthesized option configuration by
 * configuration name, option ID and item path. When either check fails, setting does nothing and
 * getting returns an empty string.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class AdditionalOptionsModifier implements com.microchip.mplab.nbide.embedded.spi.AdditionalOptionsModifier {

    /**
     * Option configuration ID used in every lookup; it is set once per instance by the
     * constructor.
     */
    protected String optionConfID;

    public AdditionalOptionsModifier(String optionConfID) {
        this.optionConfID = optionConfID;
    }

    @Override
    public void setAdditionalOptions(Project project, ProjectConfiguration projectConf, String itemPath, String options) {
        MakeConfigurationBook makeConfBook = projectToConfBook(project);
        if (makeConfBook == null) {
            return;
        }
        if (!(projectConf instanceof MakeConfiguration)) {
            return;
        }
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        // The book is queried by the configuration's name, not by the object, so the name alone
        // selects which configuration's options are changed.
        OptionConfiguration optionConf = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionConfID, itemPath);
        optionConf.setAppendix(options);
    }

    @Override
    public String getAdditionalOptions(Project project, ProjectConfiguration projectConf, String itemPath) {
        MakeConfigurationBook makeConfBook = projectToConfBook(project);
        if (makeConfBook == null) {
            return "";
        }
        if (!(projectConf instanceof MakeConfiguration)) {
            return "";
        }
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        OptionConfiguration optionConf = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionConfID, itemPath);
        // Returns the same appendix that setAdditionalOptions writes for the same configuration
        // name, option ID and item path.
        return optionConf.getAppendix();
    }
    
    /**
     * Returns null for a null project or one that is not a MakeProject; otherwise it takes the
     * ConfigurationBookProvider from the project's lookup and casts its book to
     * MakeConfigurationBook.
     */
    protected MakeConfigurationBook projectToConfBook(Project project) {
        if (project == null) {
            return null;
        }
        if (!(project instanceof MakeProject)) {
            return null;
        }

        ConfigurationBookProvider confBookProvider = project.getLookup().lookup(ConfigurationBookProvider.class);
        ConfigurationBook confBook = confBookProvider.getConfigurationBook();
        return (MakeConfigurationBook) confBook;
    }
}
