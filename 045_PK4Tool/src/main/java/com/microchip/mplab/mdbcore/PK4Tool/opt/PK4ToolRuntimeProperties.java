/*
 * PICkit 4 runtime tool properties. They can be bound to the assembly of a project configuration,
 * and they limit the allowed Vdd range to what both the device and the PICkit 4 support.
 */
package com.microchip.mplab.mdbcore.PK4Tool.opt;

import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.AssemblyProvider;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.netbeans.api.project.ProjectManager;
import org.openide.filesystems.FileUtil;
import org.openide.util.Lookup;

public class PK4ToolRuntimeProperties extends RI4ToolRuntimeProperties {

    /**
     * This form leaves the assembly unset; PK4ToolBase.getRunTimePropertiesProvider uses it.
     */
    public PK4ToolRuntimeProperties() {
    }

    /**
     * The form a project's option set is initialized with: the properties (e.g.
     * poweroptions.DefaultPower) of the configuration's assembly.
     */
    public PK4ToolRuntimeProperties(MakeConfigurationBook desc, MakeConfiguration conf) throws IOException {
        // Finds the project from the configuration's base directory, then asks its
        // AssemblyProvider for the assembly named after the configuration.
        Assembly assembly = ProjectManager.getDefault().findProject(FileUtil.toFileObject(new File(conf.getBaseDir())))
                .getLookup().lookup(AssemblyProvider.class).getAssembly(conf.getName());
        if (assembly.GetToolProperties() == null) { // as MakeCustomizer's
            // Registers this instance through the global AssemblyFactory only when the assembly
            // has no tool properties yet, so properties already set are kept.
            Lookup.getDefault().lookup(AssemblyFactory.class).SetToolProperties(assembly, this);
        }
        setAssembly(assembly);
    }

    @Override
    protected ArrayList<Float> getMinAndMaxVdd() {
        // The validator takes the larger of the device minimum and 1.8 V, and the smaller of the
        // device maximum and 5.0 V; for example, a device rated 1.6 to 5.5 V gives [1.8, 5.0]. The
        // validator's list is copied into an ArrayList to match the return type.
        return new ArrayList<Float>(PK4VoltageLevelValidator.getMinAndMaxVdd(getPic()));
    }

}
