/*
 * Builds the macros that pre- and post-build steps can use, from the current configuration and
 * project book. Each PrePostMacros constant supplies a name and a computed value.
 * getMacrosForPrePostStepAsMakeCode writes them as make variable assignments followed by a make
 * conditional for IsDebug. getMacroNames and getMacroValues return parallel lists in the same enum
 * order, with IsDebug last.
 */
package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Handles macros that are replaced as makefile variables in the pre and post build steps
 */
public class PrePostBuildStepMacroHandler {
    public PrePostBuildStepMacroHandler(MakeConfigurationBook confDescriptor, MakeConfiguration conf)
    {
        this.confDescriptor = confDescriptor;
        this.conf = conf;
        IsDebugDisplay = getString("PrePostBuildStepMacroHandler.IsDebugDisplay");
    }

    MakeConfigurationBook confDescriptor;
    MakeConfiguration conf;
    private static final String IsDebugName =  "IsDebug";
    /**
     * Localized text shown as the IsDebug value; it is read in the constructor, so a missing
     * bundle key makes construction throw MissingResourceException.
     */
    private final String IsDebugDisplay;

    /**
     * Make fragment that sets IsDebug to a quoted true only when TYPE_IMAGE equals DEBUG_RUN, and
     * to a quoted false otherwise.
     */
    private static final String IsDebugMake =  "ifeq ($(TYPE_IMAGE), DEBUG_RUN)\nIsDebug=\"true\"\nelse\nIsDebug=\"false\"\nendif\n";


    enum PrePostMacros { Device("Device"), ProjectDir("ProjectDir"), ConfName("ConfName"),
        ImagePath("ImagePath"), ImageDir("ImageDir"), ImageName("ImageName");
        private String userName;

        PrePostMacros(String userName) { this.userName  = userName; }
        public String getUserName() { return userName; }
    }

    /**
     * Path values have the ${CND_CONF} placeholder replaced with the configuration name and are
     * then fixed for the host OS. Example: pattern dist/${CND_CONF}/app.hex with configuration
     * default gives ImagePath dist/default/app.hex before fixing. ConfName and Device are used as
     * they are.
     */
    private  String getMacroValue(PrePostMacros m) {
        String value = "";
        String confName = conf.getName();
        switch (m) { 
            case ConfName:
                value = confName;
                break;
            case Device:
                value = conf.getDevice().getValue();
                break;
            case ImageDir:
                value = XMLBaseMakefileWriter.getDirName(conf.getOutputFilePattern());
                value = value.replace("${CND_CONF}", confName);
                value = fixForOS(value);
                break;
            case ImageName:
                value = XMLBaseMakefileWriter.getBaseName(conf.getOutputFilePattern()); //this is the filename part of ImagePath
                value =  value.replace("${CND_CONF}", confName);
                value = fixForOS(value);
                break;
            case ImagePath:
                value = conf.getOutputFilePattern();
                value =  value.replace("${CND_CONF}", confName);
                value = fixForOS(value);
                break;
            case ProjectDir:
                value = confDescriptor.getBaseDir();
                value = fixForOS(value);
                break;
            // Reached only if a constant is added to PrePostMacros without a matching case here.
            default:
                throw new UnsupportedOperationException("Need to add support for " + m);
        }
        return value;
    }
    /**
     * fix as necessary and add quotes if needed
     */
    public String fixForOS(String path)
    {
        String res = null;
        if (Utilities.isWindows()) {
            // windows needs quotes and reversed slashes
            res = "\"" + path.replace("/","\\") + "\"";
        }
        else
        {
            res = (XMLBaseMakefileWriter.escapeOddCharacters(path));
        }
        return res;
    }

     /**
      * Lines follow the enum order, then the IsDebug conditional; each value is inserted exactly
      * as getMacroValue returns it.
      */
     public String getMacrosForPrePostStepAsMakeCode() {
        StringBuilder res = new StringBuilder();
        res.append("# ");
        res.append(getString("PrePostBuildStepMacroHandler.COMMENT_BEFORE_MACRO_DEFINITIONS"));
        res.append("\n");
        for (PrePostMacros m : PrePostMacros.values()) {
                res.append(m.getUserName());
                res.append("=");
                String value = getMacroValue(m);
                res.append(value);
                res.append("\n");
        }
        res.append(IsDebugMake);
        res.append("\n");
        return res.toString();
    }

    public List< String > getMacroValues() {
        List<String> list = new ArrayList<>();
        for (PrePostMacros m : PrePostMacros.values()) {
            list.add( getMacroValue(m));
        }
        list.add(IsDebugDisplay); //variable value needs localization
        return list;
    }
    public List< String > getMacroNames() {
        List<String> list = new ArrayList<>();
        for (PrePostMacros m : PrePostMacros.values()) {
            list.add(m.getUserName());
        }
        list.add( IsDebugName);
        return list;
    }

    /**
     * Loaded on the first getString call and reused for later lookups.
     */
    private ResourceBundle bundle;
    private String getString(String s)
    {
        if (bundle == null)
        {
            bundle = NbBundle.getBundle(PrePostBuildStepMacroHandler.class); 
        }
        return bundle.getString(s);
    }
}
