/*
 * Sets the make property USE_RESPONSE_FILES when constructed, storing a boxed Boolean rather than
 * a string. getUseResponseFiles answers false on any non-Windows host. On Windows it answers true
 * only when the configuration's HI-TECH-LINK option set emits the pair
 * additional-options-use-response-files=true, evaluated against XC8RuntimeProperties built for the
 * same project and configuration.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.crownking.Pair;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfigurationBook;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.util.List;
import java.util.Properties;

import org.openide.util.Utilities;

/**
 * Wrapper for make variables which make sense only upon running the Make command.
 *
 */
public class XC8GlobalMakeRuntimeProperties {
    
    public XC8GlobalMakeRuntimeProperties(MakeConfigurationBook projectDescriptor, MakeConfiguration conf, 
            Properties commandLineProperties) {
        commandLineProperties.put("USE_RESPONSE_FILES", getUseResponseFiles(projectDescriptor, conf));
    }
    
    public boolean getUseResponseFiles(MakeConfigurationBook projectDescriptor, MakeConfiguration conf) {
        boolean res = false;
        
        // Checked first, so the option lookup and the XC8RuntimeProperties construction run only
        // on Windows.
        if (!Utilities.isWindows())
            return res;
        
        // A null option configuration, a null pair list or no matching pair all leave the result
        // false.
        OptionConfiguration confObject = projectDescriptor.getSynthesizedOptionConfiguration(conf.getName(), "HI-TECH-LINK", null);
        if (confObject != null) {
            XC8RuntimeProperties rtp = new XC8RuntimeProperties(projectDescriptor, conf);
            final XC8RuntimeProperties props = rtp;
            if (props != null) {
                List<Pair<String, String>> emissionPairs = confObject.getEmissionPairs(props, null);
                if (emissionPairs != null) {
                    for (Pair<String, String> pair : emissionPairs) {
                        // Both the name and the value must match exactly, and the first match ends
                        // the scan.
                        if (pair.first.equals("additional-options-use-response-files") && pair.second.equals("true")) {
                            res = true;
                            break;
                        }
                    }
                }
            }
        }
        
        return res;
    }
    
}
