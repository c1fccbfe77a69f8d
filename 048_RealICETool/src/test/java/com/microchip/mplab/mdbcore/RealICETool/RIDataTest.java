/*
 * Checks that RIData.GetRegisterAddr returns the address the device pack gives a named register.
 * It uses an assembly that the default Lookup's AssemblyFactory creates from the relative packs
 * folder set before the test.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * RIData looks registers up in the assembly's register view.
 */
public class RIDataTest {

    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void registerAddressIsTheNamedRegisters() {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        assertEquals(0x3L, new RIData("PIC16F877A", null, assembly).GetRegisterAddr("STATUS"));
    }
}
