/*
 * Gives read-only access to the appendix string of one option configuration, chosen by the ID
 * given to the constructor. It resolves the project's MakeConfigurationBook, requires a
 * MakeConfiguration, and returns the appendix of the synthesized option configuration for that
 * configuration's name and the item path. When the project or configuration is not of the make
 * types, it returns an empty string instead.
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

public class AdditionalOptionsProvider implements com.microchip.mplab.nbide.embedded.spi.AdditionalOptionsProvider {

    /**
     * Option configuration ID fixed by the constructor and passed to every lookup.
     */
    protected String optionConfID;

    public AdditionalOptionsProvider(String optionConfID) {
        this.optionConfID = optionConfID;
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
        // The synthesized configuration is looked up per item path, so each item can have its own
        // appendix.
        OptionConfiguration optionConf = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionConfID, itemPath);
        return optionConf.getAppendix();
    }

    /**
     * Null or non-MakeProject projects yield null, which callers turn into an empty string.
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
