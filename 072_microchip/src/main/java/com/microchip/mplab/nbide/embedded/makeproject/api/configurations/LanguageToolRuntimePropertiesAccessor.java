package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.crownkingx.xPIC;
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
     * The configuration's device, or null when there is no assembly.
     */
    public xPIC getPic() {
        return assembly == null ? null : assembly.GetDevice();
    }
}
