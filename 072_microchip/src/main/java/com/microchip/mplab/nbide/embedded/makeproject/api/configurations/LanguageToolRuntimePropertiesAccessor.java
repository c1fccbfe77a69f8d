package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xPICFactory;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;

import java.util.Properties;

/**
 * Base of a toolchain's runtime properties: the values its option grammar and make rules read,
 * made for one configuration of a project (made by name, with this constructor's arguments).
 */
public class LanguageToolRuntimePropertiesAccessor extends Properties {

    /**
     * The project's assembly (its device), or null when the project has none.
     */
    protected Assembly assembly;
    private final MakeConfigurationBook desc;
    private final MakeConfiguration conf;

    public LanguageToolRuntimePropertiesAccessor(MakeConfigurationBook desc, MakeConfiguration conf) {
        this.desc = desc;
        this.conf = conf;
        // With no book or no project, assembly stays null and getPic falls back to the configured
        // device name.
        if (desc != null && desc.getProject() != null) {
            AssemblyProvider provider = desc.getProject().getLookup().lookup(AssemblyProvider.class);
            if (provider != null) {
                assembly = provider.getAssembly();
            }
        }
    }

    public MakeConfigurationBook getDesc() {
        return desc;
    }

    public MakeConfiguration getConf() {
        return conf;
    }

    /**
     * The configuration's device: the assembly's, else (no assembly yet, e.g. while the project's
     * configurations are read) the one the configuration names; null when neither is found.
     */
    public xPIC getPic() {
        if (assembly != null) {
            return assembly.GetDevice();
        }
        try {
            // Any failure of the lookup, such as an unknown device name, gives null rather than an
            // exception.
            return conf == null ? null : (xPIC) xPICFactory.getInstance().get(conf.getDevice().getValue());
        } catch (Exception x) {
            return null;
        }
    }
}
