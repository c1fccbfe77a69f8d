package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.spi.configurations.UserDefineProvider;

import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Logic for the preprocessor or definitions
 */
public class XC16UserDefineProvider extends UserDefineProvider {

    public static final String OPT_ID = "C30"; // the compiler macros used when creating the commands line
    public static final String OPT_PROP = "preprocessor-macros";

    // note we use different opt substitution id in the global list: C30Global:oXC16glb-macros
    private final UserDefineProvider udp = new UserDefineProvider("C30Global", "oXC16glb-macros");

    public XC16UserDefineProvider() {
        super(OPT_ID, OPT_PROP);
    }

    @Override
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath) {
        ArrayList<String> ret = new ArrayList<>();
        // Configuration macros come before the global ones in the returned list.
        ret.addAll(getEffectiveStrings(project, projectConf, itemPath));
        ret.addAll(udp.getEffectiveStrings(project, projectConf, itemPath));
        return ret;
    }
}
