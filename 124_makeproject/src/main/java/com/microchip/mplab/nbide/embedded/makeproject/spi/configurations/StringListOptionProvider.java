/*
 * Reads one property of an option configuration as a list of strings separated by semicolons.
 * getEffectiveStrings resolves the project's MakeConfigurationBook, requires a MakeConfiguration,
 * and takes the synthesized option configuration for that configuration's name, the option ID and
 * the item path. It then reads the property named by the key and splits the value with
 * splitTokenList. Every failed check gives an empty list.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationBookProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class StringListOptionProvider {

    protected String optionConfID;
    /**
     * Key of the property inside the option configuration's Properties that holds the token list.
     */
    protected String optionPropKey;

    public StringListOptionProvider(String optionConfID, String optionPropKey) {
        this.optionConfID = optionConfID;
        this.optionPropKey = optionPropKey;
    }

    public List<String> getEffectiveStrings(Project project, ProjectConfiguration projectConf, String itemPath) {
        // A new list is built on every call, so callers can change it without touching the
        // configuration.
        List<String> results = new Vector<String>();
        MakeConfigurationBook makeConfBook = projectToConfBook(project);
        if (makeConfBook == null) {
            return results;
        }
        if (!(projectConf instanceof MakeConfiguration)) {
            return results;
        }
        MakeConfiguration makeConf = (MakeConfiguration) projectConf;
        OptionConfiguration optionConf = makeConfBook.getSynthesizedOptionConfiguration(makeConf.getName(), optionConfID, itemPath);
        Properties props = optionConf.getProperties();
        // If the key is missing, the value is null and splitTokenList returns an empty list.
        String prop = props.getProperty(optionPropKey);
        results.addAll(splitTokenList(prop));
        return results;
    }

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

    /**
     * Example: " a;;b; " is trimmed to "a;;b;", and split gives "a", "", "b" because trailing
     * empty strings are dropped. The empty token is then skipped, leaving [a, b]. Tokens are not
     * trimmed one by one, so "a; b" yields "a" and " b".
     */
    protected List<String> splitTokenList(String tokenList) {
        List<String> results = new Vector<String>();
        if (tokenList == null) {
            return results;
        }

        String[] tokens = tokenList.trim().split(";");
        for (String token : tokens) {
            if (token.length() > 0) {
                results.add(token);
            }
        }
        return results;
    }
}
