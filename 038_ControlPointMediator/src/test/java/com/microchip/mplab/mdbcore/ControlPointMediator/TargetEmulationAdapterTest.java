/*
 * Drives the ICDV3, ICDV4, DSPIC30 and PIC32 emulation adapters against dynamic-proxy stores, then
 * checks where control points land in emulSlots and what sequence validation returns. The data
 * store proxy answers by method name from a map, and the control point store answers from a fixed
 * array. The PIC32 test calls private placement steps by reflection in a set order.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The hardware adapters on a data store of 6 instruction breakpoints and 2 sequences of up to 4
 * points; the store answers Java's defaults for everything else.
 */
public class TargetEmulationAdapterTest {

    /**
     * Keyed by interface method name. Any method missing here falls back to proxy's type defaults,
     * so the PIC32 test adds getMaxDataBPs and getAssembly to a copy of this map.
     */
    private static final Map<String, Object> LIMITS = Map.of("getMaxInstructionBPs", 6,
            "getMaxBPsInSequence", 4, "getMaxSequences", 2, "getDefaultInSequence", Integer.MAX_VALUE,
            "getDefaultInAnd", Integer.MAX_VALUE, "getDefaultEnabled", true,
            "getDefaultBreakType", ControlPoint.BreakType.PROGRAM,
            "getDefaultStopwatchToggle", ControlPoint.Toggle.NEITHER);

    private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            Object v = answers.get(m.getName());
            // A mapped value wins. An unmapped method returning an object gets null, and an
            // unmapped primitive gets false for boolean, 0L for long and Integer 0 for every other
            // primitive type.
            if (v != null || !m.getReturnType().isPrimitive())
                return v;
            return m.getReturnType() == boolean.class ? false : m.getReturnType() == long.class ? (Object) 0L : 0;
        }));
    }

    private static ControlPointMediatorDataStore dataStore() {
        return proxy(ControlPointMediatorDataStore.class, LIMITS);
    }

    /**
     * getNumberControlPoints answers the array length, and every other call returns the element
     * indexed by its first argument, cast to Integer. For example, store(start,
     * member).getControlPoint(1) gives member.
     */
    private static ControlPointStore store(ControlPoint... cps) {
        return (ControlPointStore) Proxy.newProxyInstance(ControlPointStore.class.getClassLoader(),
                new Class<?>[] {ControlPointStore.class}, (p, m, a) -> m.getName().equals("getNumberControlPoints")
                        ? (Object) cps.length : cps[(Integer) a[0]]);
    }

    /** A stopwatch start alone leaves slot 0 empty; filling the registers must not stop there. */
    @Test
    void stopwatchStartAloneIsWritten() {
        // ICDV4 is typed here as an ICDV3, so both adapters run the same placement and fill.
        for (TargetEmulationAdapterICDV3 adapter : new TargetEmulationAdapterICDV3[] {
                new TargetEmulationAdapterICDV3(), new TargetEmulationAdapterICDV4()}) {
            adapter.init(dataStore());
            DefaultControlPoint start = new DefaultControlPoint(dataStore());
            start.setStopwatchToggleNoValidate(ControlPoint.Toggle.START);
            adapter.cpStore = store(start);
            // Placement runs before fillEmulMemBuf, and the assertion checks that slot 1 still
            // holds start after the fill.
            adapter.putControlPointsInEmulSlots();
            adapter.fillEmulMemBuf();
            assertSame(start, adapter.emulSlots[1]);
        }
    }

    /** Sequence ids run from 0 to getMaxSequences() - 1: id 2 of 2 is refused. */
    @Test
    void sequenceIdAtTheMaximumIsRefused() {
        DefaultControlPoint inSeq1 = new DefaultControlPoint(dataStore());
        // inSeq1 already occupies sequence 1 in the store passed to validateInSequence, and cp is
        // the point being validated.
        inSeq1.setInSequenceNoValidate(1);
        DefaultControlPoint cp = new DefaultControlPoint(dataStore());
        for (TargetEmulationAdapter adapter : new TargetEmulationAdapter[] {
                new TargetEmulationAdapterICDV3(), new TargetEmulationAdapterDSPIC30()}) {
            adapter.init(dataStore());
            // With getMaxSequences at 2, id 1 is the highest valid id, and it is accepted even
            // though inSeq1 already uses it.
            assertEquals(ControlPointMediatorException.FailType.NO_FAIL, adapter.validateInSequence(cp, 1, store(inSeq1, cp)));
            assertEquals(ControlPointMediatorException.FailType.INVALID_SEQUENCE_ID,
                    adapter.validateInSequence(cp, 2, store(inSeq1, cp)));
        }
    }

    /**
     * PIC32: a sequence member takes the first free slot of its section, not the stopwatch start
     * slot 1; a disabled stopwatch start takes no slot.
     */
    @Test
    void pic32SequenceLeavesTheStopwatchSlotAndDisabledStopwatchTakesNone() throws Exception {
        // The property is set before the assembly is created through the lookup below.
        System.setProperty("packslib.packsfolder", "packs");
        // A mutable copy of LIMITS gains getMaxDataBPs and getAssembly, plus a new
        // getControlPointStore entry on each pass.
        Map<String, Object> answers = new HashMap<>(LIMITS);
        answers.put("getMaxDataBPs", 2);
        answers.put("getAssembly", Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC32MX250F128B"));
        // Both passes reuse the same answers map, and only the control point store entry is
        // replaced.
        for (boolean enabled : new boolean[] {true, false}) {
            DefaultControlPoint start = new DefaultControlPoint(dataStore());
            start.setStopwatchToggleNoValidate(ControlPoint.Toggle.START);
            start.setEnabledNoValidate(enabled);
            DefaultControlPoint member = new DefaultControlPoint(dataStore());
            member.setInSequenceNoValidate(0);
            answers.put("getControlPointStore", store(start, member));
            TargetEmulationAdapterPIC32 adapter = new TargetEmulationAdapterPIC32();
            adapter.init(proxy(ControlPointMediatorDataStore.class, answers));
            // The three private steps are invoked in this fixed order, starting with
            // initToTargetStores. getDeclaredMethod finds them only if TargetEmulationAdapterPIC32
            // itself declares them.
            for (String step : new String[] {"initToTargetStores", "insertStopwatchCPsIntoEmulationSlots",
                    "insertSequenceCPsIntoEmulationSlots"}) {
                Method m = TargetEmulationAdapterPIC32.class.getDeclaredMethod(step);
                m.setAccessible(true);
                m.invoke(adapter);
            }
            // Traced for enabled true, the slots are [member, start]; for false they are [member,
            // null]. Either way the member takes slot 0.
            assertSame(member, adapter.emulSlots[0]);
            assertSame(enabled ? start : null, adapter.emulSlots[1]);
        }
    }
}
