/*
 * Checks HEX and S-record reading and writing for the PIC16F877A, plus one ELF case. Each test
 * writes a small file into a JUnit temporary folder and asks the factory found through the
 * NetBeans Lookup for a provider by path and device name. It then loads that provider and compares
 * the code blocks it builds. Saved files are read back through the same factory, so the round trip
 * covers both the writer and the reader.
 */
package com.microchip.mplab.mdbcore.program;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * A HEX file for the shipped mid-range device, read through the provider that the registered
 * factory picks.
 */
public class HexProgramFileTest {

    @BeforeAll
    static void packs() {
        // The device descriptions are looked up through this relative folder, so it must be set
        // before any provider or device is created.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void hexLoadsIntoCodeBlocksAtWordAddresses(@TempDir File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        // movlw 5; movwf 0x20; incf 0x20,f; goto 2
        Files.writeString(hex.toPath(), ":080000000530A000A00A02284F\n:00000001FF\n");
        IProgramFileProviderFactory factory = Lookup.getDefault().lookup(IProgramFileProviderFactory.class);
        IProgramFile program = factory.getProvider(hex.getPath(), "PIC16F877A");
        assertTrue(program.Load());
        // The collection is copied into a list so the blocks can be fetched by index.
        List<CODEBLOCK> blocks = new ArrayList<CODEBLOCK>(program.getCodeBlocks());
        assertEquals(1, blocks.size());
        // Eight data bytes in one record give a single block at address 0 of size 8.
        assertEquals(0L, blocks.get(0).getAddress());
        assertEquals(8, blocks.get(0).getSize());
        // Only the first eight bytes, the block's size, are compared, since getCode may return a
        // longer array.
        assertArrayEquals(new byte[] {0x05, 0x30, (byte) 0xA0, 0x00, (byte) 0xA0, 0x0A, 0x02, 0x28},
                java.util.Arrays.copyOf(blocks.get(0).getCode(), 8));
    }

    /**
     * Writes the text, gets a provider for the same device and fails the test unless Load
     * succeeds.
     */
    private static IProgramFile load(File file, String text) throws Exception {
        Files.writeString(file.toPath(), text);
        IProgramFile program = Lookup.getDefault().lookup(IProgramFileProviderFactory.class)
                .getProvider(file.getPath(), "PIC16F877A");
        assertTrue(program.Load());
        return program;
    }

    /** 304 contiguous bytes saved as INHX32 or as S-records read back as the same 304 bytes. */
    @Test
    void blockLongerThanARecordIsSavedAndReadBack(@TempDir File dir) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (int a = 0; a < 304; a += 16) {
            // An INHX32 checksum is the two's complement of the low byte of count, address bytes,
            // type and data. For a = 0x100 the sum is 16 + 1 + 0 + 768 = 785 = 0x311, so the
            // checksum is -785 & 0xFF = 0xEF.
            int sum = 16 + (a >> 8) + (a & 0xFF) + 16 * 0x30;
            hex.append(String.format(":10%04X00%s%02X%n", a, "30".repeat(16), -sum & 0xFF));
        }
        // The loop writes 19 records of 16 bytes each, from 0x000 to 0x120, and the end record
        // closes the file.
        IProgramFile program = load(new File(dir, "long.hex"), hex + ":00000001FF\n");
        for (File saved : new File[] {new File(dir, "saved.hex"), new File(dir, "saved.s19")}) {
            // The format follows the file extension, so the same blocks go through both writers.
            assertTrue(program.Save(saved.getPath(), "PIC16F877A", saved.getName().endsWith(".hex")
                    ? IProgramFile.eFileFormat.INHX32 : IProgramFile.eFileFormat.MOTSREC));
            StringBuilder read = new StringBuilder();
            // The saved file is loaded again as a new program, and its blocks are joined in the
            // order getCodeBlocks gives them.
            for (CODEBLOCK block : load(saved, Files.readString(saved.toPath())).getCodeBlocks()) {
                read.append(new String(block.getCode(), 0, block.getSize(), "ISO-8859-1"));
            }
            // 0x30 is the character '0' in ISO-8859-1, so an intact round trip gives 304 zeros;
            // the file name tells which format failed.
            assertEquals("0".repeat(304), read.toString(), saved.getName());
        }
    }

    /** The last records count without an EOF record; S-record byte 0x10 is word 8. */
    @Test
    void dataBeforeAMissingEndIsKeptAndSRecordsAreAtWordAddresses(@TempDir File dir) throws Exception {
        // The record has no end record after it, yet its data still forms one block.
        assertEquals(1, load(new File(dir, "noeof.hex"), ":080000000530A000A00A02284F\n").getCodeBlocks().size());
        List<CODEBLOCK> blocks = new ArrayList<CODEBLOCK>(
                load(new File(dir, "loop.s19"), "S10500100530B5\nS9030000FC\n").getCodeBlocks());
        // The S1 record's byte address 0x0010 becomes address 8, half of it.
        assertEquals(8L, blocks.get(0).getAddress());
    }

    /** An ELF file for a machine no reader knows (x86-64) gets no provider, not an exception. */
    @Test
    void elfOfAnUnknownMachineHasNoProvider(@TempDir File dir) throws Exception {
        byte[] elf = new byte[64];
        System.arraycopy(new byte[] {0x7F, 'E', 'L', 'F', 2, 1, 1}, 0, elf, 0, 7);
        // e_machine sits at offset 18, and its low byte comes first because byte 5 marks the file
        // little-endian.
        elf[18] = 62; // e_machine EM_X86_64
        File file = new File(dir, "host.elf");
        Files.write(file.toPath(), elf);
        // getProvider answers null here instead of throwing.
        assertNull(Lookup.getDefault().lookup(IProgramFileProviderFactory.class)
                .getProvider(file.getPath(), "PIC16F877A"));
    }
}
