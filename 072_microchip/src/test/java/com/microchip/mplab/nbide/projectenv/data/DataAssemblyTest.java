package com.microchip.mplab.nbide.projectenv.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.assemblies.assembly.MCAssembly;
import com.microchip.mplab.mdbcore.loader.Loader;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * The dashboard's figures for a project's device before and after its image is loaded: the
 * device, the checksum and the program memory used, as its tree shows them.
 */
public class DataAssemblyTest {

    @BeforeAll
    static void packs() {
        // Relative to the working directory; the device lookups need it.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void checksumAndMemoryUseFollowTheLoadedImage() throws Exception {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        // Built before any image is loaded, so these are the blank device's figures.
        DataAssembly blank = new DataAssembly(null, assembly, "Simulator");
        assertEquals("PIC16F877A", blank.getDeviceName());
        assertEquals("0x0FCF", blank.getChecksum());
        // The program memory of 8192 words is 0x2000.
        assertEquals(" 8192 (0x2000) words", blank.getTotalMemory(DataMemoryStats.eMemoryType.eMTProgram));
        assertEquals("Used: 0 (0x0) Free: 8192 (0x2000)", blank.getUsedFreeMemory(DataMemoryStats.eMemoryType.eMTProgram));

        // movlw 5; movwf 0x20; incf 0x20,f; goto 2 in .text at 0 (the loader's test image)
        File elf = new File(DataAssemblyTest.class.getResource("loop.elf").toURI());
        // Load returns 0 on success.
        assertEquals(0, assembly.getLookup().lookup(Loader.class).Load(elf.getPath()));
        DataAssembly loaded = new DataAssembly(null, assembly, "Simulator");
        assertEquals("0x731A", loaded.getChecksum());
        // 4 words used leaves 8192 - 4 = 8188 (0x1FFC) free.
        assertEquals("Used: 4 (0x4) Free: 8188 (0x1FFC)", loaded.getUsedFreeMemory(DataMemoryStats.eMemoryType.eMTProgram));
    }

    /**
     * A HEX image names no sections: the words it loads are the program memory used.
     */
    @Test
    void hexImageMemoryUseIsTheLoadedWords(@TempDir File dir) throws Exception {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        File hex = new File(dir, "loop.hex");
        // The record's byte count is 0x08: 8 data bytes, which are 4 program words at 2 bytes a
        // word.
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        assertEquals(0, assembly.getLookup().lookup(Loader.class).Load(hex.getPath()));
        assertEquals("Used: 4 (0x4) Free: 8188 (0x1FFC)", new DataAssembly(null, assembly, "Simulator").getUsedFreeMemory(DataMemoryStats.eMemoryType.eMTProgram));
    }

    /**
     * An assembly that gives no device has no family: its program memory shows as 0 bytes.
     */
    @Test
    void assemblyWithoutDeviceShowsNoProgramMemory() throws Exception {
        // GetDevice gives null, so there is no family to size the memory by.
        Assembly assembly = new MCAssembly("PIC16F877A") {
            @Override
            public xPIC GetDevice() {
                return null;
            }
        };
        DataAssembly data = new DataAssembly(null, assembly, "Simulator");
        // Without a device the unit shown is bytes, not words.
        assertEquals(" 0 (0x0) bytes", data.getTotalMemory(DataMemoryStats.eMemoryType.eMTProgram));
    }

    /**
     * The 16-bit device's configuration words give a checksum too (the checksum reads each
     * word's unused bits).
     */
    @Test
    void pic24ChecksumIsShown() throws Exception {
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC24FJ64GA002");
        assertEquals("0x03FC", new DataAssembly(null, assembly, "Simulator").getChecksum());
    }
}
