/*
 * Checks how many memory-write entries PIC32MECDebuggerModule makes when the emulation
 * capabilities report no breakpoints. The assembly's lookup returns a proxy ControlPointMediator
 * for that type and defers to the real lookup for any other. The mediator's methods return a proxy
 * EmulationCapabilities whose methods return 0.
 */
package com.microchip.mplab.mdbcore.RI4Tool.debuggermodules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.assemblies.assembly.MCAssembly;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class PIC32MECDebuggerModuleTest {

    /**
     * Methods with a long return type get 0L, because a boxed Integer cannot be returned where a
     * long is expected. Every other method returns answer.
     */
    private static <T> T proxy(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getReturnType() == long.class ? (Object) 0L : answer));
    }

    /** Capabilities that give no breakpoint counts leave 6 program and 2 data breakpoint slots. */
    @Test
    void zeroBreakpointCountsFallBackToSixAndTwo() throws Exception {
        ControlPointMediator cpm = proxy(ControlPointMediator.class, proxy(EmulationCapabilities.class, 0));
        MCAssembly assembly = new MCAssembly("PIC32MX250F128B",
                new File("packs/Microchip/PIC32MX_DFP/1.0.0/edc/PIC32MX250F128B.PIC")) {
            @Override
            public synchronized <T> T lookup(Class<T> type) {
                return type == ControlPointMediator.class ? type.cast(cpm) : super.lookup(type);
            }
        };
        PIC32MECDebuggerModule module = new PIC32MECDebuggerModule(proxy(RI4DataInterface.class, null), assembly, null);
        // The expected length is the fallback counts of 6 and 2 plus one further entry.
        assertEquals(6 + 2 + 1, module.MemWrites.length);
    }
}
