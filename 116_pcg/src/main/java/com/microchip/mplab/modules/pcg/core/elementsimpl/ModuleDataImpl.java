/*
 * Holds a module's identifying strings in final fields and passes the register, interrupt and
 * property data to BasicDataImpl through super. The identifying strings are name, type, group,
 * subgroup, version and revision. Each getter returns the value fixed at construction, with no
 * lookup or conversion.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.elements.Register;

import java.util.Map;

public class ModuleDataImpl extends BasicDataImpl implements ModuleData {


    protected final String group;
    protected final String moduleName;
    protected final String moduleType;
    protected final String revision;
    protected final String subgroup;

    protected final String version;



    /**
     * Delegates to the full constructor with group and subgroup set to null, so getModuleGroup and
     * getModuleSubGroup return null for modules built this way.
     */
    public
    ModuleDataImpl(String module, String type, String version, String revision, Register[] registers,
                   Map<String, Interrupt> interrupts, Map<String, Map<String, Property>> property_map) {
        this(module, type, null, null, version, revision, registers, interrupts, property_map);
    }

    public
    ModuleDataImpl(String module, String type, String group, String subgroup, String version, String revision, Register[] registers,
              Map<String, Interrupt> interrupts, Map<String, Map<String, Property>> property_map) {
        // Registers, interrupts and property_map go to BasicDataImpl unchanged. Only the
        // identifying strings are stored in this class.
        super(registers, interrupts, property_map);

        this.moduleName = module;
        this.moduleType = type;
        this.version = version;
        this.revision = revision;
        this.group = group;
        this.subgroup = subgroup;
    }

    @Override
    public String getModuleGroup() {
        return group;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String getModuleSubGroup() {
        return subgroup;
    }

    @Override
    public String getModuleType() {
        return moduleType;
    }

    /**
     * Returns the revision constructor argument; there is no separate sub-version field.
     */
    @Override
    public String getSubVersion() {
        return revision;
    }

     @Override
     public String getVersion() {
         return version;
     }

}
