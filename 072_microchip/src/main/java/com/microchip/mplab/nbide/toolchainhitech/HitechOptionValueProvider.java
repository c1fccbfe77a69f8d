package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.spi.IOptionValueProvider;

import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Supplies option values (the preferred license) of HI-TECH toolchain projects
 * from the project configuration's synthesized options.
 * 
 */
public class HitechOptionValueProvider implements IOptionValueProvider {
    
    @Override
    public String getValueOf(OptionIdentifier optionId, Project project, ProjectConfiguration projectConf) {
        // Only PREFERRED_LICENSE is answered; any other identifier throws.
        String ret = null;
        
        if(OptionIdentifier.PREFERRED_LICENSE == optionId) {
            // we base our evaluation fully on the RTP value and don't have to worry about subtools
            ret = EmbeddedProjectSupport.getSynthesizedOption(project, projectConf, "HI-TECH-COMP", "operation-mode", null);
            
            // A missing operation-mode value is logged and falls back to "lite", so this branch
            // never returns null.
            if(null == ret) {
                 MPLABLogger.mplog.log(Level.SEVERE, "HitechOptionValueProvider::getValueOf, can't determine the option value: [HI-TECH-COMP/operation-mode].");
                 ret = "lite";
            }
            
            return ret;
        }
        
        throw new UnsupportedOperationException("unknown option name: " + optionId);
    }
}
