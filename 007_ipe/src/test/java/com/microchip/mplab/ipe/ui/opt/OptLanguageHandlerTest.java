package com.microchip.mplab.ipe.ui.opt;

import static org.junit.jupiter.api.Assertions.assertFalse;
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

    /**
     * The preferences are fetched before the assembly is created for the part.
     */
    private static Assembly pic16f877a() {
        System.setProperty("packslib.packsfolder", "packs");
        PreferencesHandler.getSingletonInstance().fetchUserPreferencesInst();
        PreferencesHandler.getSingletonInstance().fetchCorePreferencesInst();
        return Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
    }

    @Test
    public void applyBuildsThePICkit4RuntimeProperties() throws Exception {
        Assembly assembly = pic16f877a();
        OptLanguageHandler handler = OptLanguageHandler.getInstance();
        // Apply runs on a thread of its own, like the FX thread. The join makes the results
        // visible to the assertions.
        Thread apply = new Thread(() -> handler.initializeOptionLanguage(assembly, "pk4hybrid", false, false));
        apply.start();
        apply.join();
        assertInstanceOf(PK4ToolRuntimeProperties.class, handler.getToolProperties());
        // The session must hold the very instance the handler built, not a separate object.
        assertSame(handler.getToolProperties(), assembly.GetToolProperties());
    }

    /** A tool id that no tool has fails the start instead of throwing. */
    @Test
    public void anUnknownToolIsRefused() throws Exception {
        // An unknown tool id makes the start return false.
        assertFalse(OptLanguageHandler.getInstance().initializeOptionLanguage(pic16f877a(), "notatool", false, false));
    }
}
