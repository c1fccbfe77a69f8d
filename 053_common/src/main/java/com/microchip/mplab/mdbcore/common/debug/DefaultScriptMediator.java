/*
 * Holds the assembly given by Engage and a cache with at most one script runner per runner type,
 * created on first request. setupRunner takes the JYTHON2_7 runner and points it at the device
 * scripts of the assembly's pack for the given tool id. It reads the assembly, so it needs Engage
 * first and must not run after Dismiss. Dismiss drops the assembly and every cached runner, so the
 * next request builds new runners.
 */
package com.microchip.mplab.mdbcore.common.debug;

import com.microchip.mplab.lib.scripting.EngineCreator;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.scripting.runner.ScriptRunner;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ScriptMediator;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import org.openide.util.lookup.ServiceProvider;

/**
 * The script mediator of one assembly: keeps one script runner per type and points it at the device
 * scripts of the assembly's pack for a tool.
 */
@ServiceProvider(service = ScriptMediator.class)
public class DefaultScriptMediator implements ScriptMediator {

    private Assembly assembly = null;
    private final Map<ScriptRunner.Type, ScriptRunner> runners = new EnumMap<>(ScriptRunner.Type.class);

    @Override
    public void Engage(Assembly aReference) throws PartyException {
        assembly = aReference;
    }

    @Override
    public void Dismiss() {
        runners.clear();
        assembly = null;
    }

    @Override
    public ScriptRunner getScriptRunner(ScriptRunner.Type type) {
        // computeIfAbsent builds a runner only on the first request for a type, and later calls
        // return that runner; the engine is handed over as a supplier of a "python" engine rather
        // than as a created engine.
        return runners.computeIfAbsent(type, t -> ScriptRunner.create(() -> new EngineCreator().getEngineByName("python"), null, actions -> { }));
    }

    @Override
    public ScriptRunner setupRunner(String id, String name) {
        // The runner type is fixed here whatever tool is set up, so it shares its runner with
        // getScriptRunner(JYTHON2_7) and loadScript for that type.
        ScriptRunner runner = getScriptRunner(ScriptRunner.Type.JYTHON2_7);
        Device dev = assembly.GetPackDeviceInfo();
        // Without pack device info the runner comes back without repo info or default modules.
        if (dev != null) {
            // the tool id is the prefix of the tool's device scripts (<id>_<device>.py)
            runner.setRepoInfo(dev, assembly.GetDevice().getArchitecture(), id, id, name);
            // The default modules are loaded only when the repo info just set leads to a tool
            // device file.
            if (runner.getToolDeviceFile() != null) {
                runner.loadDefaultModules();
            }
        }
        return runner;
    }

    @Override
    public void loadScript(ScriptRunner.Type type, File scriptFile) {
        // Loads into the cached runner of that type and creates it first if needed.
        getScriptRunner(type).loadModule(scriptFile);
    }
}
