/*
 * Supplies XC8 builtin names to the IDE through the BuiltinProvider service. The set is filled
 * once, when the class loads.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.spi.BuiltinProvider;

import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC8BuiltinProvider implements BuiltinProvider {
    private static final Set<String> BUILTINS = new HashSet<String>();
    static {
        BUILTINS.add("_nop");
        BUILTINS.add("_delay");
        BUILTINS.add("_delaywdt");
        BUILTINS.add("_delay3");
        BUILTINS.add("__va_start");
        BUILTINS.add("__va_arg");
	BUILTINS.add("__builtin_enum_label");
	BUILTINS.add("__builtin_ittype");
	BUILTINS.add("__builtin_unique_id");
    }
    /**
     * Ignores all three arguments and returns the shared static set itself, so any change a caller
     * makes to it shows up in every later call.
     */
    public Set<String> getBuiltins(Project project, ProjectConfiguration projectConf, String itemPath) {
 	return BUILTINS;
    }
}
