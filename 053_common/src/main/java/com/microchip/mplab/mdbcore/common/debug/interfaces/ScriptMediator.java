/*
 * A Party that supplies ScriptRunner instances, either looked up by type or set up from an id and
 * name, and loads a script File for a given type.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.mplab.libs.scripting.runner.ScriptRunner;
import com.microchip.mplab.mdbcore.assemblies.Party;

import java.io.File;

public interface ScriptMediator extends Party {
	
	public ScriptRunner getScriptRunner(ScriptRunner.Type type);

    public ScriptRunner setupRunner(String id, String name);
	
	public void loadScript(ScriptRunner.Type type, File scriptFile);
}
