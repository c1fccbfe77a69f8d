package com.microchip.mplab.mdbcore.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
        // Packs are looked up in the "packs" folder under the working directory. The property is
        // set before any assembly is created.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void loadSaveCrcAndDisassemble(@TempDir File dir) throws Exception {
        File hex = new File(dir, "loop.hex");
        Files.writeString(hex.toPath(), HEX);
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        Loader loader = assembly.getLookup().lookup(Loader.class);
        // The test expects Load to return 0 for a file it accepts.
        assertEquals(0, loader.Load(hex.getPath()));

        File saved = new File(dir, "saved.hex");
        loader.Save(saved.getPath());
        // Saving must give back the same data record, checksum byte included.
        assertTrue(Files.readString(saved.toPath()).contains(":080000000530A000A00A02284F"));

        Checksum checksum = assembly.getLookup().lookup(Checksum.class);
        CRC32 crc = new CRC32();
        // The file checksum is the CRC-32 of the file's bytes as written, so it must equal the CRC
        // of the HEX text.
        crc.update(HEX.getBytes());
        assertEquals(crc.getValue(), checksum.getCRC32FileChecksum(hex));
        // code protection off: program words 0..0x1FFF (four loaded, the rest erased 0x3FFF) plus
        // the configuration word 0x3FFF & 0x2FCF, kept to 16 bits
        assertEquals(0x731AL, checksum.getChecksum(false));

        DisAsm disasm = assembly.getLookup().lookup(DisAsm.class);
        String[] expected = {"MOVLW 0x5", "MOVWF 0x20", "INCF 0x20, F", "GOTO 0x2"};
        for (int pc = 0; pc < expected.length; ++pc)
            assertEquals(expected[pc], disasm.Disassemble(pc, DisAsm.OPTIONS.NO_SYMBOLS, new DisAsm.Instruction()).instruction);
    }

    /**
     * The same four instructions in an ELF for the 8-bit PIC machine (204, OSABI 67: PIC14): an
     * allocated, executable .text section at address 0, a symbol table naming it "main", and the
     * string tables.
     */
    static byte[] loopElf() {
        byte[] code = {0x05, 0x30, (byte) 0xA0, 0x00, (byte) 0xA0, 0x0A, 0x02, 0x28};
        byte[] strtab = "\0main\0".getBytes();
        byte[] shstrtab = "\0.text\0.symtab\0.strtab\0.shstrtab\0".getBytes();
        // The ELF header is 52 bytes. The 8 code bytes follow it, then two 16-byte symbols (null
        // and main), then the two string tables.
        int text = 52, symtab = text + code.length, str = symtab + 32, shstr = str + strtab.length;
        // Because & binds more loosely than +, this rounds the sum up to a multiple of 4 for the
        // section header table.
        int shoff = shstr + shstrtab.length + 3 & ~3;
        // Five 40-byte section headers; the first is left all zero as the null section.
        ByteBuffer b = ByteBuffer.allocate(shoff + 5 * 40).order(ByteOrder.LITTLE_ENDIAN);
        // ELFCLASS32, little-endian, version 1, OSABI 67, then 8 padding bytes, which makes the
        // 16-byte identification.
        b.put(new byte[] {0x7F, 'E', 'L', 'F', 1, 1, 1, 67}).put(new byte[8]);
        // ET_EXEC, machine 204, version 1, entry 0, no program headers, then the section header
        // offset and flags 0.
        b.putShort((short) 2).putShort((short) 204).putInt(1).putInt(0).putInt(0).putInt(shoff).putInt(0);
        // Header size 52, no program headers, 40-byte section headers, 5 sections, with the
        // section name table at index 4.
        b.putShort((short) 52).putShort((short) 0).putShort((short) 0).putShort((short) 40).putShort((short) 5).putShort((short) 4);
        // Symbol 0 is all zero. Symbol 1 has name offset 1 ("main"), value 0, size 8, info 0x12
        // (global function) and other 0, and lies in section 1 (.text).
        b.put(code).put(new byte[16]).putInt(1).putInt(0).putInt(code.length).put((byte) 0x12).put((byte) 0).putShort((short) 1);
        // Moving the position past the first header leaves the null section header zero.
        b.put(strtab).put(shstrtab).position(shoff + 40);
        // name, type, flags, addr, offset, size, link, info, addralign, entsize
        int[][] sections = {{1, 1, 6, 0, text, code.length, 0, 0, 2, 0}, {7, 2, 0, 0, symtab, 32, 3, 1, 4, 16},
                            {15, 3, 0, 0, str, strtab.length, 0, 0, 1, 0}, {23, 3, 0, 0, shstr, shstrtab.length, 0, 0, 1, 0}};
        for (int[] section : sections)
            for (int field : section)
                b.putInt(field);
        return b.array();
    }

    @Test
    void loadElfAndSaveHex(@TempDir File dir) throws Exception {
        File elf = new File(dir, "loop.elf");
        Files.write(elf.toPath(), loopElf());
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        Loader loader = assembly.getLookup().lookup(Loader.class);
        // An ELF with the same code must load and save to the same HEX record as the HEX input.
        assertEquals(0, loader.Load(elf.getPath()));

        File saved = new File(dir, "saved.hex");
        loader.Save(saved.getPath());
        assertTrue(Files.readString(saved.toPath()).contains(":080000000530A000A00A02284F"));
    }

    /**
     * On PIC32MX250F128B a HEX image (which names no RAM) maps the RAM into the uncached segment,
     * whose addresses the Data Memory view shows: physical 0x10 is 0xA0000010.
     */
    @Test
    void pic32HexLoadMapsTheRam(@TempDir File dir) throws Exception {
        File hex = new File(dir, "p32.hex");
        // The extended linear address record puts the 8 data bytes at physical 0x1FC00000.
        Files.writeString(hex.toPath(), ":020000041FC01B\n:08000000FFFF001000000000EA\n:00000001FF\n"); // b .; nop
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC32MX250F128B");
        assertEquals(0, assembly.getLookup().lookup(Loader.class).Load(hex.getPath()));
        // Physical 0x10 is seen at 0xA0000010, the uncached segment base plus the physical
        // address.
        assertEquals(0xA0000010L, assembly.getLookup().lookup(VATT.class).GetVirtualAddress(0x10));
    }

    /** A file of no format the loader reads (a text file) is refused with the loader's message. */
    @Test
    void textFileIsRefused(@TempDir File dir) throws Exception {
        File text = new File(dir, "notes.hex");
        Files.writeString(text.toPath(), "just some notes\n");
        Loader loader = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A").getLookup().lookup(Loader.class);
        // Load reports a file it cannot read by throwing, not through its return value.
        LoadException x = assertThrows(LoadException.class, () -> loader.Load(text.getPath()));
        assertInstanceOf(ProgramFileProcessingException.class, x.getCause());
        // The message names the full path exactly as it was passed to Load.
        assertEquals("The loader does not know the format of " + text.getPath() + ".", x.getMessage());
    }
}
