/*
 * Abstract base that keeps the ManagerData given at construction and finds the data of a module
 * within it by name.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.elements.ManagerData;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public abstract class FunctionalityManagerModel extends InitializerModel {
    protected final ManagerData data;

    public FunctionalityManagerModel(ManagerData data) {
        this.data = data;
    }

    public ManagerData getManagerData() {
       return data;
    }

    /**
     * Names are matched ignoring case, and the first match's data is returned. The result is null
     * when the manager data or its module list is null, or when no name matches.
     */
    public ModuleData getModuleData(String moduleName) {
        if (data != null) {
            Module[] moduleList = data.getModuleList();
            if (moduleList != null) {
                for (Module module : moduleList) {
                    if (module.getModuleName().equalsIgnoreCase(moduleName)) {
                        return module.getModuleData();
                    }
                }
            }
        }
        return null;
    }


}
