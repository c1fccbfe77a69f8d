/*
 * Computes the values of a fixed set of macros that pre- and post-build steps can use. These are
 * the device, project directory, configuration name and output image path, directory and name,
 * taken from a configuration and its book. getMacroValue derives each one. The public methods list
 * the macros in enum declaration order, either as make-style "Name=value" lines or as separate
 * name and value lists whose indexes line up.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public class PrePostBuildStepMacroHandler {

    MakeConfigurationBook confDescriptor;
    MakeConfiguration conf;
    private ResourceBundle bundle;

    /**
     * Declaration order fixes the order of the generated lines and of both lists.
     */
    enum PrePostMacros {

        Device("Device"),
        ProjectDir("ProjectDir"),
        ConfName("ConfName"),
        ImagePath("ImagePath"),
        ImageDir("ImageDir"),
        ImageName("ImageName");
        private String userName;

        PrePostMacros(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }
    };

    public PrePostBuildStepMacroHandler(MakeConfigurationBook confDescriptor, MakeConfiguration conf) {
        this.confDescriptor = confDescriptor;
        this.conf = conf;
    }

    /**
     * Builds one macro's value and replaces ${CND_CONF} with the configuration name; only the path
     * macros pass through fixForOS. For example, with the pattern "dist/${CND_CONF}/app.elf" and
     * configuration "default", ImagePath becomes "dist/default/app.elf" before OS formatting.
     */
    private String getMacroValue(PrePostMacros m) {
        String value = "";
        String confName = conf.getName();

        switch (m) {
            case ConfName :
                value = confName;
                break;
            case Device :
                value = conf.getDevice().getValue();
                break;
            case ImageDir :
                value = XMLBaseMakefileWriter.getDirName(conf.getOutputFilePattern());
                value = value.replace("${CND_CONF}", confName);
                value = fixForOS(value);
                break;
            case ImageName :
                value = XMLBaseMakefileWriter.getBaseName(conf.getOutputFilePattern());
                value = value.replace("${CND_CONF}", confName);
                value = fixForOS(value);
                break;
            case ImagePath :
                value = conf.getOutputFilePattern();
                value = value.replace("${CND_CONF}", confName);
                value = fixForOS(value);
                break;
            case ProjectDir :
                value = fixForOS(confDescriptor.getBaseDir());
                break;
            default:
                // Reached only if an enum constant has no case above, so each new macro needs its
                // own branch.
                throw new UnsupportedOperationException("Need to add support for " + m);
        }
        return value;
    }

    /**
     * On Windows, forward slashes become backslashes and the result is wrapped in double quotes:
     * "dist/a b" becomes "\"dist\\a b\"". Elsewhere the path is passed through
     * XMLBaseMakefileWriter.escapeOddCharacters.
     */
    public String fixForOS(String path) {
        String res = null;
        if (Utilities.isWindows()) {
            res = "\"" + path.replace("/", "\\") + "\"";
        } else {
            res = XMLBaseMakefileWriter.escapeOddCharacters(path);
        }
        return res;
    }

    /**
     * Produces a comment line from the bundle, one "Name=value" line per macro, and a blank
     * trailing line. A value containing a newline would break the line structure.
     */
    public String getMacrosForPrePostStepAsMakeCode() {
        StringBuilder res = new StringBuilder();
        res.append("# "); //NOI18N
        res.append(getString("PrePostBuildStepMacroHandler.COMMENT_BEFORE_MACRO_DEFINITIONS")); //NOI18N
        res.append("\n"); //NOI18N
        for (PrePostMacros m : PrePostMacros.values()) {
            res.append(m.getUserName());
            res.append("="); //NOI18N
            String value = getMacroValue(m);
            res.append(value);
            res.append("\n"); //NOI18N
        }
        res.append("\n"); //NOI18N
        return res.toString();
    }

    public List<String> getMacroValues() {
        List<String> list = new ArrayList<String>();
        for (PrePostMacros m : PrePostMacros.values()) {
            list.add(getMacroValue(m));
        }
        return list;
    }

    public List<String> getMacroNames() {
        List<String> list = new ArrayList<String>();
        for (PrePostMacros m : PrePostMacros.values()) {
            list.add(m.getUserName());
        }
        return list;
    }

    /**
     * Loads the bundle lazily on first use; a missing key throws MissingResourceException.
     */
    private String getString(String s) {
        if (bundle == null)
            bundle = NbBundle.getBundle(PrePostBuildStepMacroHandler.class);
        return bundle.getString(s);
    }

}
