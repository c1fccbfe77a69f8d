/*
 * Checks that the register view built for a device holds its special function registers and reads
 * and writes their bit fields. Each test creates an assembly by device name through the
 * AssemblyFactory from the Lookup, then takes the RegisterViewProvider from that assembly's own
 * lookup. From there it looks registers up by address or by name.
 */
package com.microchip.mplab.mdbcore.registerview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRField;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

/**
 * The program's AssemblyFactory makes an assembly for the shipped device, whose register view
 * builds the SFR model from the device description.
 */
public class SFRModelTest {

    @BeforeAll
    static void packs() {
        // Must be set before Create so the device description can be found.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void assemblyBuildsTheSFRModelOfTheDevice() {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        assertEquals("PIC16F877A", assembly.GetDevice().getName());
        RegisterViewProvider view = assembly.getLookup().lookup(RegisterViewProvider.class);
        // The eAllRegisters filter asks for the full set, so registers outside the current view
        // are found too.
        SFRegisters sfrs = view.getInitializedRegisters(RegisterViewProvider.eRegisterMemFilter.eAllRegisters);
        SFRegister status = sfrs.FindAddress(0x3L);
        assertEquals("STATUS", status.getName());
        assertEquals(8, status.getFieldCount());
        assertNotNull(sfrs.FindName("OPTION_REG"));
        assertEquals("SSPCON2", sfrs.FindAddress(0x91L).getName());
    }

    @Test
    void fieldEditsAndBinaryViewReadsLandInTheFieldsBits() {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        SFRegisters sfrs = assembly.getLookup().lookup(RegisterViewProvider.class)
                .getInitializedRegisters(RegisterViewProvider.eRegisterMemFilter.eAllRegisters);
        SFRegister option = sfrs.FindName("OPTION_REG");
        // Field mnemonics are compared after trimming, and get() fails the test if OPTION_REG has
        // no PS field.
        SFRField ps = option.getFields().stream().filter(f -> f.getMnemonic().trim().equals("PS")).findFirst().get();
        FileRegisters regs = assembly.getLookup().lookup(FileRegisters.class);
        // The value goes into the FileRegisters virtual memory that ReadValue reads from.
        regs.GetVirtualMemory().WriteWord(option.getAddress(), 0xF2);
        option.setViewFormat(CommonEnumerations.eNumericFormat.eFmtBin);
        try {
            option.ReadValue(regs, false, false);
        } finally {
            // Runs in finally so the binary format set above is not left persisted, even when
            // ReadValue throws.
            option.deletePersistedViewFormatInfo();
        }
        assertEquals(0xF2, option.getCurrentValue());
        // The low three bits of 0xF2 are 010, so PS holds 2.
        assertTrue(ps.valueChanged());   // PS is bits 2:0

        // Only PS's bits are replaced: 0xF2 with bits 2:0 cleared is 0xF0, and setting them to 5
        // gives 0xF5.
        assertEquals(0xF5, option.applyFieldValue(ps, "5"));
    }

    @Test
    void theToolTipMarksOnlyTheChangedBitsOfAWideRegister() throws Exception {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC24FJ64GA002");
        RegisterViewProvider view = assembly.getLookup().lookup(RegisterViewProvider.class);
        SFRegister u1mode = view.resolve("U1MODE");
        // Starting from 0 makes the next value differ in bit 15 alone.
        u1mode.setCurrentValue(0);
        u1mode.setCurrentValue(0x8000);   // UARTEN; its column is LPBACK's in the second row
        String tip = view.getSFRToolTipInfo(u1mode, 40);
        // A split with limit -1 keeps empty trailing pieces, so pieces minus one counts the red
        // markers, and just one must appear.
        assertEquals(1, tip.split("COLOR=\"red\"", -1).length - 1, tip);
    }
}
