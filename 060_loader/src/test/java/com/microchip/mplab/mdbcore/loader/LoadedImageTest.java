package com.microchip.mplab.mdbcore.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.disasm.DisAsm;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * A HEX image loaded into the memory models of an assembly for the shipped device: saved back,
 * checksummed and disassembled by the assembly's own services.
 */
public class LoadedImageTest {
    // movlw 5; movwf 0x20; incf 0x20,f; goto 2
    static final String HEX = ":080000000530A000A00A02284F\n:00000001FF\n";

    @BeforeAll
    static void packs() {
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void loadSaveCrcAndDisassemble(@TempDir File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        Files.writeString(hex.toPath(), HEX);
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        Loader loader = assembly.getLookup().lookup(Loader.class);
        assertEquals(0, loader.Load(hex.getPath()));

        File saved = new File(dir, "saved.hex");
        loader.Save(saved.getPath());
        assertTrue(Files.readString(saved.toPath()).contains(":080000000530A000A00A02284F"));

        Checksum checksum = assembly.getLookup().lookup(Checksum.class);
        CRC32 crc = new CRC32();
        crc.update(HEX.getBytes());
        assertEquals(crc.getValue(), checksum.getCRC32FileChecksum(hex));

        DisAsm disasm = assembly.getLookup().lookup(DisAsm.class);
        String[] expected = {"MOVLW 0x5", "MOVWF 0x20", "INCF 0x20, F", "GOTO 0x2"};
        for (int pc = 0; pc < expected.length; ++pc)
            assertEquals(expected[pc], disasm.Disassemble(pc, DisAsm.OPTIONS.NO_SYMBOLS, new DisAsm.Instruction()).instruction);
    }
}
