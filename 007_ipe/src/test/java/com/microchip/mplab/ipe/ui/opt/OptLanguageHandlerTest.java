package com.microchip.mplab.ipe.ui.opt;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.microchip.mplab.ipe.common.PreferencesHandler;
import com.microchip.mplab.mdbcore.PK4Tool.opt.PK4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The programming GUI's option language, as Apply starts it for PIC16F877A and the PICkit 4 (on
 * a thread of its own, as the FX thread is), builds the tool's runtime properties and puts them
 * in the session, whichever order reflection lists the properties' constructors in.
 */
public class OptLanguageHandlerTest {

    @Test
    public void applyBuildsThePICkit4RuntimeProperties() throws Exception {
        // A relative packs folder, so the test must run from the module's folder.
        System.setProperty("packslib.packsfolder", "packs");
        PreferencesHandler.getSingletonInstance().fetchUserPreferencesInst();
        PreferencesHandler.getSingletonInstance().fetchCorePreferencesInst();
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        OptLanguageHandler handler = OptLanguageHandler.getInstance();
        // Runs off the test's thread, as on the FX thread. Joining waits for the result and makes
        // what the handler set visible to the assertions.
        Thread apply = new Thread(() -> handler.initializeOptionLanguage(assembly, "pk4hybrid", false, false));
        apply.start();
        apply.join();
        assertInstanceOf(PK4ToolRuntimeProperties.class, handler.getToolProperties());
        // The session must hold the very same object, not an equal one.
        assertSame(handler.getToolProperties(), assembly.GetToolProperties());
    }
}
