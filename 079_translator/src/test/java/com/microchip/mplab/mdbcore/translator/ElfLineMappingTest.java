package com.microchip.mplab.mdbcore.translator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.AssemblyFactory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.spi.IProgramFileProviderFactory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.Lookup;

/**
 * An ELF with DWARF line information (prog.c built with gcc -m32 -g -nostdlib -static; its machine field
 * set to ARM, a machine the program reader takes) merged into the translator of an assembly: addresses map to
 * source lines and names to symbols.
 */
public class ElfLineMappingTest {

    @BeforeAll
    static void packs() {
        // Runs once before any test, so the property is set before an assembly is created.
        System.setProperty("packslib.packsfolder", "packs");
    }

    @Test
    void addressesMapToLinesAndNamesToSymbols(@TempDir File dir) throws Exception {
        File elf = new File(dir, "prog.elf");
        // REPLACE_EXISTING keeps the copy from throwing if prog.elf is already there.
        Files.copy(getClass().getResourceAsStream("prog.elf"), elf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Assembly assembly = Lookup.getDefault().lookup(AssemblyFactory.class).Create("PIC16F877A");
        IProgramFile program = Lookup.getDefault().lookup(IProgramFileProviderFactory.class)
                .getProvider(elf.getPath(), assembly.GetDevice());
        assertTrue(program.Load());
        ITranslator translator = assembly.getLookup().lookup(ITranslator.class);
        translator.MergeProgram(program, true);

        assertEquals(0x8049000L, translator.symbolFromName("add", 0).Address());
        assertEquals(0x804900dL, translator.symbolFromName("main", 0).Address());
        ISourceLine line = translator.sourceLinesFromAddress(0x8049010L, false).result.getFirst();
        assertEquals(8L, line.Line());
        assertTrue(line.File().endsWith("prog.c"), line.File());
    }
}
