/*
 * Adds the __CCI__ macro to a caller's define list when the project's synthesized option, named by
 * a configuration-file ID and an option ID, reads "true" for the given configuration; subclasses
 * supply those IDs.
 */
package com.microchip.mplab.nbide.toolchainCommon.provider;

import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.spi.DefineProvider;

import java.util.List;

import org.netbeans.api.project.Project;

public abstract class CCISystemDefineProvider implements DefineProvider {

    private static String MACRO_CCI = "__CCI__";

    protected void addCCIMacro(MakeConfiguration makeConf, Project project, List<String> ret, String cciControllerCfgFileID, String cciControllerOptionID) {
        // Any null argument or empty ID leaves the list unchanged instead of failing.
        if (makeConf == null || project == null || ret == null || cciControllerCfgFileID == null || cciControllerCfgFileID.length() == 0 || cciControllerOptionID == null || cciControllerOptionID.length() == 0) {
            return;
        }
        String cciEnabled = EmbeddedProjectSupport.getSynthesizedOption(project, makeConf, cciControllerCfgFileID, cciControllerOptionID, null);
        // The match is exact and case-sensitive, so null, "TRUE" or "1" add nothing.
        if (Boolean.TRUE.toString().equals(cciEnabled)) {
            ret.add(MACRO_CCI);
        }
    }
    
}
