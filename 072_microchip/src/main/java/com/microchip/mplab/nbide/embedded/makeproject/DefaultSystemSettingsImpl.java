/*
 * Supplies C and C++ system include paths and macros by resolving the default toolchain's compiler
 * for the requested language and returning empty lists.
 */
package com.microchip.mplab.nbide.embedded.makeproject;

import com.microchip.mplab.nbide.embedded.api.LanguageTool;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchain;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainManager;

import java.util.Collections;
import java.util.List;

import org.netbeans.modules.cnd.api.project.DefaultSystemSettings;
import org.netbeans.modules.cnd.api.project.NativeFileItem;

public class DefaultSystemSettingsImpl extends DefaultSystemSettings {

    /**
     * C maps to tool kind 0 and C++ to kind 1; any other language returns null before the
     * toolchain is consulted. The tool is returned only when it is a Compiler.
     */
    private static com.microchip.mplab.nbide.embedded.api.Compiler getDefaultCompiler(NativeFileItem.Language language) {
        int kind;
        switch(language) {
            case C:     kind = 0; break;
            case CPP:   kind = 1; break;
            default: 
                return null;
        }
        
        LanguageToolchain compilerSet = LanguageToolchainManager.getDefault().getDefaultToolchain();
        LanguageTool compiler = compilerSet.getTool(kind);
        // Casting to Object first lets the instanceof and cast compile whatever relationship Java
        // sees between LanguageTool and Compiler.
        if (compiler != null && (Object) compiler instanceof com.microchip.mplab.nbide.embedded.api.Compiler) {
            return (com.microchip.mplab.nbide.embedded.api.Compiler) (Object) compiler;
        }
        return null;
    }

    public List<String> getSystemIncludes(NativeFileItem.Language language) {
        getDefaultCompiler(language);
        // Collections.emptyList is immutable, so callers cannot add entries to the returned list.
        return Collections.<String>emptyList();
    }

    public List<String> getSystemMacros(NativeFileItem.Language language) {
        getDefaultCompiler(language);
        return Collections.<String>emptyList();
    }
}
