/*
 * Extends the basic register, interrupt and property lookups with an array of additional
 * properties and an array of modules. The copy constructor passes the other instance's arrays and
 * maps by reference, so both objects share them and changes through one are visible in the other.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.AdditionalProperty;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.Property;
import com.microchip.mplab.modules.pcg.core.elements.Register;

import java.util.Map;

public class ManagerDataImpl extends BasicDataImpl implements ManagerData {

  AdditionalProperty[] additionalProperties;
  private Module[] moduleList = null;

  public ManagerDataImpl(ManagerDataImpl data) {
    this(data.registers, data.interrupts, data.properties, data.additionalProperties, data.moduleList);
  }

  public ManagerDataImpl(Register[] registers, Map<String, Interrupt> interrupts, Map<String, Map < String, Property>> properties, AdditionalProperty[] additionalProperties, Module[] modules) {
    super(registers, interrupts, properties);
    this.additionalProperties = additionalProperties;
    this.moduleList = modules;
  }

  @Override
  public AdditionalProperty[] getAdditionalProperties() {
    return additionalProperties;
  }

  /**
   * Linear scan returning the first module whose name matches ignoring case, e.g. "tmr1" finds
   * "TMR1"; a null list or no match gives null.
   */
  public Module getModule(String moduleName) {
    if (moduleList != null) {
      for (Module module : moduleList) {
        if (module.getModuleName().equalsIgnoreCase(moduleName)) {
          return module;
        }
      }
    }
    return null;
  }

  @Override
  public Module[] getModuleList() {
    return moduleList;
  }
}
