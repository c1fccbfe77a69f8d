/*
 * A LanguageTool subtype that adds no behaviour: outside code builds one through create, and
 * createCopy builds a new one from the same environment, meta and path.
 */
package com.microchip.mplab.nbide.embedded.api;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

public class Linker extends LanguageTool {

    private Linker(ExecutionEnvironment env, LanguageToolMeta meta, String path) {
        super(env, meta, path);
    }

    @Override
    public Linker createCopy() {
        return new Linker(getExecutionEnvironment(), getMeta(), getPath());
    }

    public static Linker create(ExecutionEnvironment env, LanguageToolMeta meta, String path) {
        return new Linker(env, meta, path);
    }
}
