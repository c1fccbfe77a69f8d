/*
 * Looks up javax.script engines by name through a manager bound to this class's loader, so engines
 * visible to that loader are found. An unknown name yields null.
 */
package com.microchip.mplab.lib.scripting;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class EngineCreator {
    private final ScriptEngineManager scriptEngineManager;

    public EngineCreator() {
        scriptEngineManager = new ScriptEngineManager(getClass().getClassLoader());
    }

    public ScriptEngine getEngineByName(String str) {
        return scriptEngineManager.getEngineByName(str);
    }

}
